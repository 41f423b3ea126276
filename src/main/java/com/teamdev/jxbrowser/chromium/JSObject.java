package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.JSGetKeysMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.JSGetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.JSHasMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.JSRemoveMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.JSSetMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Represents a JavaScript <tt>Object</tt> Java object.
 *
 */
public class JSObject extends JSValue {

    /**
     * Identifies the object to the other end of the channel and is sent in every message about it.
     */
    private final long objectPtr;
    private final JSContext context;

    JSObject(long objectPtr, JSContext context) {
        this.objectPtr = objectPtr;
        this.context = context;
    }

    /**
     * Returns a {@link List} of all properties (including inherited) of the current JavaScript Object.
     *
     * @return The {@link List} of property names
     */
    public List<String> getPropertyNames() {
        return getKeys(false);
    }

    /**
     * Returns a {@link List} of own properties of the current JavaScript Object.
     *
     * @return The {@link List} of property names
     */
    public List<String> getOwnPropertyNames() {
        return getKeys(true);
    }

    /**
     * Returns a Java boolean value which indicates if the current object
     * has the property with the specified name.
     *
     * @param name The name of the property to test
     * @return <code>true</code> if this object has a property with the given name,
     * <code>false</code> otherwise
     */
    public boolean hasProperty(String name) {
        // Each public operation checks disposal first, so a stale object fails here instead of
        // posting.
        if (context.isDisposed()) {
            throw new IllegalStateException("JSObject is not valid or already disposed.");

        }
        // Null and empty names are rejected in every property operation.
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("The name parameter cannot be null or empty string.");
        }

        JSHasMessage response = context.getChannel().post(new JSHasMessage(MessageUIDGenerator.generate(), objectPtr, name));
        return response.isHasKey();
    }

    /**
     * Returns the value of the property with the given name from the current object.
     *
     * @param name The name of the property to get
     * @return The value of the property with the given name
     */
    public JSValue getProperty(String name) {
        if (context.isDisposed()) {
            throw new IllegalStateException("JSObject is not valid or already disposed.");
        }

        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("The name parameter cannot be null or empty string.");
        }

        JSGetMessage response = context.getChannel()
                .post(new JSGetMessage(MessageUIDGenerator.generate(),
                        objectPtr,
                        context.getContextPtr(),
                        name));
        // The reply is a serialized value, wrapped as a JSValue bound to this object's context.
        SerializedJSValue jsValue = SerializedJSValue.parseValue(response.getValue());
        return JSContextRegistry.createJSValue(jsValue, context);
    }

    /**
     * Sets the value <tt>value</tt> of the property with the given name <tt>name</tt>
     * for the current {@link JSObject}.
     *
     * @param name  The name of the property to set
     * @param value The new value of the property to set
     * @return <code>true</code> - if the assignment was successful
     */
    public boolean setProperty(String name, Object value) {
        if (this.context.isDisposed()) {
            throw new IllegalStateException("JSObject is not valid or already disposed.");
        }

        if ((name == null) || (name.isEmpty())) {
            throw new IllegalArgumentException("The name parameter cannot be null or empty string.");
        }

        // Null is rejected, so a property cannot be set to null through this method.
        if (value == null) {
            throw new IllegalArgumentException("The value parameter cannot be null.");
        }

        // An object from another context is rejected before anything is bound or sent.
        if ((value instanceof JSObject)
                && (!getContext().equals(((JSObject) value).getContext()))) {
            throw new IllegalArgumentException("The value represents JSObject from a different context.");
        }

        // Uses the owner-aware overload, so a Java object bound here is recorded under this object
        // and name and can be released by removeProperty.
        String serializedValue = this.context.toJSArgument(value, this.objectPtr, name);
        JSSetMessage response = this.context.getChannel()
                .post(new JSSetMessage(MessageUIDGenerator.generate(), this.objectPtr,
                        this.context.getContextPtr(), name, serializedValue, false));
        return response.isSuccess();
    }

    /**
     * Removes the property with the given name.
     *
     * @param name The name of the property to remove
     * @return <code>true</code> if such a property has been removed, <code>false</code> otherwise
     */
    public boolean removeProperty(String name) {
        if (this.context.isDisposed()) {
            throw new IllegalStateException("JSObject is not valid or already disposed.");
        }

        if ((name == null) || (name.isEmpty())) {
            throw new IllegalArgumentException("The name parameter cannot be null or empty.");
        }

        // Releases any Java object bound at this name before the property is removed. The result
        // is ignored because the property may hold a plain value.
        this.context.removeJavaObject(this.objectPtr, name);

        JSRemoveMessage response = this.context.getChannel()
                .post(new JSRemoveMessage(MessageUIDGenerator.generate(), this.objectPtr, name));

        return response.isSuccess();
    }

    /**
     * The {@link JSContext} that current JavaScript Object belongs to.
     */
    public JSContext getContext() {
        return context;
    }

    @Override
    public boolean isObject() {
        return true;
    }

    @Override
    public JSObject asObject() {
        return this;
    }

    /**
     * Shared by both name listings; isOwn selects own properties only.
     */
    private List<String> getKeys(boolean isOwn) {
        if (getContext().isDisposed()) {
            throw new IllegalStateException("JSObject is not valid or already disposed.");
        }

        Channel channel = context.getChannel();

        JSGetKeysMessage response = channel.post(
                new JSGetKeysMessage(
                        MessageUIDGenerator.generate(),
                        objectPtr,
                        context.getContextPtr(),
                        isOwn
                )
        );
        // Names arrive as one space-separated string. Repeated spaces are skipped and an empty
        // reply gives an empty list.
        StringTokenizer tokenizer = new StringTokenizer(response.getProperties(), " ");
        List<String> list = new ArrayList<String>();
        while (tokenizer.hasMoreTokens()) {
            list.add(tokenizer.nextToken());
        }
        return list;
    }

    final long getObjectPtr() {
        return objectPtr;
    }

}
