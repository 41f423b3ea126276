package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.JSInvokeFunctionMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;

/**
 * Represents a JavaScript Function.
 *
 */
public class JSFunction extends JSObject {

    JSFunction(long nativeObject, JSContext context) {
        super(nativeObject, context);
    }

    /**
     * Calls the JavaScript function with the specified object as the <tt>this</tt>
     * value and passed <tt>parameters</tt> object as the arguments.
     *
     * @param thisObject The object, which will be passed as a <tt>this</tt> to the function
     * @param parameters The arguments to be passed to the function
     * @return The resulting value returned by the function
     * @throws com.teamdev.jxbrowser.chromium.JSFunctionException if any error occurs during the function processing
     */
    public JSValue invoke(JSObject thisObject, Object... parameters) {
        if (getContext().isDisposed()) {
            throw new IllegalStateException("JSFunction is not valid or already disposed.");
        }

        // A null thisObject is allowed and is sent as pointer 0; a receiver from another context
        // is rejected.
        if (thisObject != null && !getContext().equals(thisObject.getContext())) {
            throw new IllegalArgumentException("The instance must have same execution context.");
        }

        long thisObjectPtr = thisObject != null ? thisObject.getObjectPtr() : 0L;
        long contextPtr = getContext().getContextPtr();

        StringBuilder sb = new StringBuilder();
        // Unlike setProperty, arguments are never bound as Java objects. Anything
        // SerializedJSValue cannot serialize is rejected before a message is sent. Serialized
        // values are concatenated with no separator.
        for (Object obj : parameters) {
            SerializedJSValue jsValue = SerializedJSValue.fromObject(obj);
            if (jsValue != null) {
                sb.append(SerializedJSValue.serialize(jsValue));
            } else {
                throw new IllegalArgumentException("Unsupported parameter type: " + obj);
            }
        }

        Channel channel = getContext().getChannel();

        JSInvokeFunctionMessage response = channel.post(
                new JSInvokeFunctionMessage(
                        MessageUIDGenerator.generate(),
                        thisObjectPtr,
                        getObjectPtr(),
                        contextPtr,
                        getContext().getFrameId(),
                        sb.toString()
                )
        );

        String error = response.getError();
        // An empty error string means success; any other text is raised as JSFunctionException.
        if (!error.isEmpty()) {
            throw new JSFunctionException(error);
        }

        return JSContextRegistry.createJSValue(SerializedJSValue.parseValue(response.getResult()), getContext());
    }

    /**
     * @return <code>true</code>
     */
    @Override
    public boolean isFunction() {
        return true;
    }

    @Override
    public JSFunction asFunction() {
        return this;
    }
}
