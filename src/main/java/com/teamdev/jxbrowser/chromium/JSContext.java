/*
 * Binds Java objects into one JavaScript execution context and answers calls that script makes on
 * them over an IPC channel. toJSArgument serializes a value; a value that SerializedJSValue cannot
 * express is stored in javaObjects under a fresh numeric key. When it is called through
 * setProperty, it also records in objectEntries which object and property hold that key, so that
 * removeJavaObject can release it. ChannelMessageListener, registered at construction, handles
 * OnInvokeJSJavaEvent messages for this context's pointer. It converts the arguments to Java
 * values, then reads an array element, calls a JSFunctionCallback, or calls a reflectively matched
 * method, and writes either the serialized result or an error text onto the message. dispose
 * detaches the listener, clears both maps and notifies the dispose listeners once.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.DisposeEvent;
import com.teamdev.jxbrowser.chromium.events.DisposeListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.Channel;
import com.teamdev.jxbrowser.chromium.internal.ipc.events.ChannelListener;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.JSNewObjectMessage;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.Message;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageType;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator;
import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnInvokeJSJavaMessage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents JavaScript execution context.
 *
 */
public class JSContext {

    /**
     * Used only to report exceptions thrown by dispose listeners.
     */
    private final static Logger logger =
            LoggerProvider.getBrowserLogger();

    /**
     * Copy-on-write, so add, remove and the snapshot in getDisposeListeners need no extra locking
     * between threads.
     */
    private final List<DisposeListener<JSContext>> disposeListeners;
    /**
     * Key issued by toJSArgument to the Java object that script may call; the listener looks up
     * the object here by the id carried in each invoke message.
     */
    private final Map<Long, Object> javaObjects;
    /**
     * Key to the (object pointer, property name) pair it was bound to; only keys created through
     * the three-argument toJSArgument appear here.
     */
    private final Map<Long, Map.Entry<Long, String>> objectEntries;
    private final Channel channel;
    private final long frameId;
    private final long contextPtr;
    private final long worldId;
    private final ChannelListener channelListener;
    /**
     * Next key to hand out, starting at 0; it is read and incremented only inside the synchronized
     * toJSArgument methods and is never reset.
     */
    private long nextObjectKey;
    /**
     * Once true, it stays true: getChannel throws and dispose returns at once.
     */
    private boolean disposed;

    /**
     * channel may be null; then no listener is registered, and getChannel returns null while the
     * context is not disposed.
     */
    JSContext(Channel channel, long frameId, long worldId, long executionContextPtr) {
        this.channel = channel;
        this.frameId = frameId;
        this.worldId = worldId;
        this.contextPtr = executionContextPtr;
        this.disposeListeners = new CopyOnWriteArrayList<DisposeListener<JSContext>>();
        // Filled by the caller's thread and by the IPC thread (a Java method's result), read by both.
        this.javaObjects = new ConcurrentHashMap<Long, Object>();
        this.objectEntries = new ConcurrentHashMap<Long, Map.Entry<Long, String>>();

        // Kept in a field so that dispose removes the very instance that was registered.
        channelListener = new ChannelMessageListener();
        if (channel != null) {
            channel.addChannelListener(channelListener);
        }
    }

    /**
     * Returns unique identifier of the context's frame.
     */
    public long getFrameId() {
        return frameId;
    }

    /**
     * Returns unique identifier of the context's world.
     */
    public long getWorldId() {
        return worldId;
    }

    /**
     * Creates a new {@link JSObject} in this {@link JSContext}.
     */
    public JSObject createObject() {
        // getChannel throws if the context is disposed; the reply carries the pointer of the new
        // object, which the registry wraps for this context.
        JSNewObjectMessage response = getChannel().post(new JSNewObjectMessage(MessageUIDGenerator.generate(), 0, contextPtr));
        return JSContextRegistry.createJSObject(response.getObjectPtr(), this);
    }

    /**
     * Indicates whether the current {@link JSContext} is disposed.
     *
     * @see JSContext#dispose()
     */
    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Adds a {@link DisposeListener} to the {@link JSContext}.
     *
     * @param listener A {@link DisposeListener} to be added
     * @see JSContext#removeDisposeListener(DisposeListener)
     * @see JSContext#dispose()
     */
    public void addDisposeListener(DisposeListener<JSContext> listener) {
        // Adding a listener that is already registered keeps a single entry, so that listener is
        // notified once.
        if (!disposeListeners.contains(listener)) {
            disposeListeners.add(listener);
        }
    }

    /**
     * Removes the {@link DisposeListener} from the {@link JSContext}.
     *
     * @param listener The {@link DisposeListener} which should be removed
     * @see JSContext#addDisposeListener(DisposeListener)
     * @see JSContext#dispose()
     */
    public void removeDisposeListener(DisposeListener<JSContext> listener) {
        disposeListeners.remove(listener);
    }

    /**
     * Returns copied list of all registered {@link DisposeListener}.
     *
     * @see DisposeListener
     * @see JSContext#addDisposeListener(DisposeListener)
     * @see JSContext#dispose()
     */
    public List<DisposeListener<JSContext>> getDisposeListeners() {
        // Returns a snapshot; changing it does not change the registration.
        return new ArrayList<DisposeListener<JSContext>>(disposeListeners);
    }

    /**
     * Marks this {@link JSContext} as disposed, detaches it from the channel,
     * releases the registered Java objects and notifies the dispose listeners.
     */
    final void dispose() {
        // A second call returns here, so the listeners are notified only once.
        if (isDisposed()) return;

        // Set before the maps are cleared and the listeners run, so getChannel already throws
        // inside onDisposed callbacks.
        disposed = true;
        if (channel != null) {
            channel.removeChannelListener(channelListener);
        }

        // Releases every bound Java object and its property record.
        javaObjects.clear();
        objectEntries.clear();

        DisposeEvent<JSContext> event = new DisposeEvent<JSContext>(this);
        // Iterates over a copy; an exception from one listener is logged and the remaining
        // listeners still run.
        for (DisposeListener<JSContext> listener : getDisposeListeners()) {
            try {
                listener.onDisposed(event);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Unexpected exception in DisposeListener<JSContext>.onDisposed() event.", e);
            }
        }
    }

    final long getContextPtr() {
        return contextPtr;
    }

    /**
     * Every message sender in these classes goes through this method, so any use after dispose
     * fails with IllegalStateException before anything is posted.
     */
    final Channel getChannel() {
        if (isDisposed()) {
            throw new IllegalStateException("JSContext is already disposed.");
        }
        return channel;
    }

    /**
     * Linear scan that drops the first entry found for the pair from both maps and returns true,
     * or returns false if there is none. Example: setProperty on object pointer 7 with name "foo"
     * and a Java bean stored key 3 as (7, "foo"); removeJavaObject(7, "foo") then removes key 3
     * from both maps. If the same property was bound several times, each call removes only one of
     * its entries.
     */
    final boolean removeJavaObject(long thisObjectPtr, String propertyName) {
        for (Map.Entry<Long, Map.Entry<Long, String>> entry : objectEntries.entrySet()) {
            Map.Entry<Long, String> value = entry.getValue();
            if (value.getKey().equals(thisObjectPtr) && value.getValue().equals(propertyName)) {
                javaObjects.remove(entry.getKey());
                objectEntries.remove(entry.getKey());
                return true;
            }
        }
        return false;
    }

    /**
     * Runtime classes of the arguments; findMethod overwrites them with the declared parameter
     * types when a method matches.
     */
    private static Class[] toClassArray(Object[] paramValues) {
        Class[] parameterClasses = new Class[paramValues.length];
        for (int i = 0; i < paramValues.length; i++) {
            // A null or undefined argument from script has no class; it matches any object type.
            parameterClasses[i] = paramValues[i] == null ? null : paramValues[i].getClass();
        }
        return parameterClasses;
    }

    /**
     * Looks only at methods declared on the instance's own class, because getDeclaredMethods omits
     * inherited ones. A method matches on name and arity when every argument converts, and the
     * first match wins; the order among overloads follows getDeclaredMethods. On a match, the
     * converted values and declared types are written back into the caller's arrays in place.
     */
    private static Method findMethod(Object instance, String name, Object[] paramValues,
                                     Class[] parameterClasses) throws NoSuchMethodException {
        // Scan for a matching method
        Class clazz = instance.getClass();
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            if (name.equals(method.getName())) {
                Class[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length == parameterClasses.length) {
                    // An argument that fits no rule adds nothing here, so the size check below
                    // rejects this method.
                    List<Object> parameterValues = new ArrayList<Object>();
                    List<Class> parameterTypeList = new ArrayList<Class>();
                    // Check that the parameter lists match
                    for (int i = 0; i < parameterTypes.length; i++) {

                        // Check for exact match
                        Class paramType = parameterTypes[i];
                        Object paramValue = paramValues[i];

                        // null is accepted for any reference parameter; for a primitive parameter
                        // it falls to the else branch, matches no instanceof test and rejects the
                        // method.
                        if (paramType.isInstance(paramValue)
                                || (paramValue == null && !paramType.isPrimitive())) {
                            parameterValues.add(paramValue);
                        } else {
                            // Got a number
                            if (paramValue instanceof Number) {
                                if (paramType.equals(Byte.class) || paramType.equals(byte.class)) {
                                    parameterValues.add(((Number) paramValue).byteValue());
                                } else if (paramType.equals(Short.class) || paramType.equals(short.class)) {
                                    parameterValues.add(((Number) paramValue).shortValue());
                                } else if (paramType.equals(Integer.class) || paramType.equals(int.class)) {
                                    parameterValues.add(((Number) paramValue).intValue());
                                } else if (paramType.equals(Long.class) || paramType.equals(long.class)) {
                                    parameterValues.add(((Number) paramValue).longValue());
                                } else if (paramType.equals(Float.class) || paramType.equals(float.class)) {
                                    parameterValues.add(((Number) paramValue).floatValue());
                                } else if (paramType.equals(Double.class) || paramType.equals(double.class)) {
                                    parameterValues.add(((Number) paramValue).doubleValue());
                                } else if (paramType.equals(Number.class)) {
                                    parameterValues.add(paramValue);
                                }
                            } else if (paramValue instanceof Boolean) {
                                if (paramType.equals(Boolean.class) || paramType.equals(boolean.class)) {
                                    parameterValues.add(paramValue);
                                }
                            } else if (paramValue instanceof String) {
                                // A char parameter receives only the first character; an empty
                                // string adds nothing, which rejects the method.
                                if (paramType.equals(Character.class) || paramType.equals(char.class)) {
                                    String str = (String) paramValue;
                                    if (!str.isEmpty()) {
                                        parameterValues.add(str.charAt(0));
                                    }
                                }

                                if (paramType.equals(String.class) || paramType.equals(Object.class)) {
                                    parameterValues.add(paramValue);
                                }
                            }
                        }

                        // The declared type is recorded for every position even when conversion
                        // failed; the count of converted values decides the match.
                        parameterTypeList.add(paramType);
                    }

                    // Only when every argument converted: the converted values replace the
                    // originals, so the listener passes them straight to Method.invoke.
                    if ((parameterValues.size() == paramValues.length) &&
                            parameterTypeList.size() == parameterClasses.length) {
                        for (int i = 0; i < paramValues.length; i++) {
                            paramValues[i] = parameterValues.get(i);
                        }

                        for (int i = 0; i < parameterClasses.length; i++) {
                            parameterClasses[i] = parameterTypeList.get(i);
                        }

                        return method;
                    }
                }
            }
        }

        // Lists the runtime argument classes, with "null" for null arguments; for example
        // Calc.add(java.lang.Double, null).
        throw new NoSuchMethodException(clazz.getName() + '.' + name + describeParameterTypes(parameterClasses));
    }

    private static String describeParameterTypes(Class<?>[] types) {
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        if (types != null) {
            for (int i = 0; i < types.length; ++i) {
                if (i > 0) sb.append(", ");
                Class<?> type = types[i];
                String name = "null";
                if (type != null) name = type.getName();
                sb.append(name);
            }
        }
        sb.append(')');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof JSContext)) return false;

        JSContext that = (JSContext) o;

        if (contextPtr != that.contextPtr) return false;
        if (frameId != that.frameId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, each long folded by XORing its two halves.
        int result = (int) (contextPtr ^ (contextPtr >>> 32));
        result = 31 * result + (int) (frameId ^ (frameId >>> 32));
        return result;
    }

    /**
     * Converts the value of the named property of the given object, so that a Java object bound
     * there can be released through removeJavaObject.
     */
    final synchronized String toJSArgument(Object value, long thisObjectPtr, String propertyName) {
        // The key is read before conversion. If the inner call used it, the value was bound as a
        // Java object, so the target object and property are recorded under that key. Both methods
        // lock this context, so no other call can take the key in between. Example: nextObjectKey
        // is 4 and a bean is bound, so key 4 is used, the counter becomes 5, and objectEntries[4]
        // holds (thisObjectPtr, propertyName). Values serialized directly leave no entry.
        long key = nextObjectKey;
        String result = toJSArgument(value);
        if (nextObjectKey != key) {
            objectEntries.put(key, new AbstractMap.SimpleEntry<Long, String>(thisObjectPtr, propertyName));
        }
        return result;
    }

    final synchronized String toJSArgument(Object value) {
        SerializedJSValue jsValue = SerializedJSValue.fromObject(value);
        // When fromObject gives null, the value stays in Java under a new key, and script receives
        // a reference by that key.
        if (jsValue == null) {
            long key = nextObjectKey++;
            javaObjects.put(key, value);
            jsValue = SerializedJSValue.ofPlainObject(key);
            // A JSFunctionCallback is sent as a mapped object; the listener later calls its invoke
            // directly instead of doing a reflective lookup.
            if (value instanceof JSFunctionCallback) {
                jsValue = SerializedJSValue.ofMappedObject(key);
            }
        }

        return SerializedJSValue.serialize(jsValue);
    }

    final class ChannelMessageListener implements ChannelListener {

        @Override
        public final void onMessageReceived(Message message) {
            MessageType messageType = message.getType();

            if (messageType == MessageType.OnInvokeJSJavaEvent) {

                OnInvokeJSJavaMessage invokeMessage = (OnInvokeJSJavaMessage) message;

                // A message naming another context's pointer is left untouched, with neither a
                // return value nor an error set.
                if (contextPtr != invokeMessage.getContextPtr()) {
                    return;
                }

                long objectId = invokeMessage.getJavaObjectId();

                Object javaObject = javaObjects.get(objectId);

                // Reached for a key that removeJavaObject or dispose released, or one that was
                // never issued.
                if (javaObject == null) {
                    invokeMessage.setErrorMessage("No Java objects are associated with the given JavaScript property.");
                    return;
                }

                try {
                    // null and undefined become Java null. Wrapped booleans, numbers and strings
                    // are unwrapped to plain Java values, and objects, functions and arrays become
                    // proxies bound to this context.
                    List<SerializedJSValue> parameterJSValues = SerializedJSValue.parseValues(invokeMessage.getParameters());
                    Object[] parameterValues = new Object[parameterJSValues.size()];

                    for (int k = 0; k < parameterJSValues.size(); k++) {
                        SerializedJSValue parameterJSValue = parameterJSValues.get(k);
                        Object value = null;

                        if (!(parameterJSValue.isNull() || parameterJSValue.isUndefined())) {
                            if (parameterJSValue.isBoolean()) {
                                value = parameterJSValue.getBoolean();
                            } else if (parameterJSValue.isBooleanObject()) {
                                // Unwrapping calls valueOf, which posts further requests on the
                                // channel from inside this handler.
                                value = JSContextRegistry.createJSBooleanObject(parameterJSValue.getObjectId(), JSContext.this).valueOf();
                            } else if (parameterJSValue.isNumber()) {
                                value = parameterJSValue.getNumber();
                            } else if (parameterJSValue.isNumberObject()) {
                                value = JSContextRegistry.createJSNumberObject(parameterJSValue.getObjectId(), JSContext.this).valueOf();
                            } else if (parameterJSValue.isString()) {
                                value = parameterJSValue.getString();
                            } else if (parameterJSValue.isStringObject()) {
                                value = JSContextRegistry.createJSStringObject(parameterJSValue.getObjectId(), JSContext.this).valueOf();
                            } else if (parameterJSValue.isObject()) {
                                value = JSContextRegistry.createJSObject(parameterJSValue.getObjectId(), JSContext.this);
                            } else if (parameterJSValue.isFunction()) {
                                value = JSContextRegistry.createJSFunction(parameterJSValue.getObjectId(), JSContext.this);
                            } else if (parameterJSValue.isArray()) {
                                value = JSContextRegistry.createJSArray(parameterJSValue.getObjectId(), JSContext.this);
                            } else {
                                // Caught by the generic handler below and reported as
                                // "java.lang.IllegalArgumentException: ..." in the message's error
                                // text.
                                throw new IllegalArgumentException("Failed to convert JavaScript value to Java object: " +
                                        parameterJSValue);
                            }
                        }
                        parameterValues[k] = value;
                    }

                    // A Java array is exposed element by element. The name "length" returns its
                    // size, and any other name is parsed as an index, so "2" on a three-element
                    // array returns array[2]. "abc" throws NumberFormatException and "5" throws
                    // ArrayIndexOutOfBoundsException, and each is reported through the generic
                    // catch. A non-primitive element gets its own key through toJSArgument.
                    if (javaObject instanceof Object[]) {
                        Object[] array = (Object[]) javaObject;
                        String methodName = invokeMessage.getMethodName();

                        if ("length".equals(methodName)) {
                            invokeMessage.setReturnValue(toJSArgument(array.length));
                        } else {
                            int index = Integer.valueOf(methodName);
                            invokeMessage.setReturnValue(toJSArgument(array[index]));
                        }
                        return;
                    } else if (javaObject instanceof JSFunctionCallback) {
                        // The callback receives the converted arguments, and its result is
                        // serialized the same way as a method result.
                        invokeMessage.setReturnValue(toJSArgument(((JSFunctionCallback) javaObject).invoke(parameterValues)));
                        return;
                    }

                    Class[] classParameters = toClassArray(parameterValues);

                    // findMethod may replace entries of parameterValues with converted values;
                    // those are the ones passed to invoke.
                    Method method = findMethod(javaObject, invokeMessage.getMethodName(), parameterValues, classParameters);
                    Object result = method.invoke(javaObject, parameterValues);

                    // For a void method the return value is left unset.
                    if (!method.getReturnType().equals(void.class)) {
                        invokeMessage.setReturnValue(toJSArgument(result));
                    }
                } catch (NoSuchMethodException e) {
                    invokeMessage.setErrorMessage("NoSuchMethodException: " + e.getMessage());
                } catch (IllegalAccessException e) {
                    invokeMessage.setErrorMessage("IllegalAccessException: " + e.getMessage());
                } catch (InvocationTargetException e) {
                    // Reports the message of the exception thrown by the called method, not the
                    // wrapper's. For example, a method throwing IllegalStateException("busy")
                    // yields "InvocationTargetException: busy".
                    Throwable cause = e.getCause();
                    invokeMessage.setErrorMessage("InvocationTargetException: " + (cause != null ? cause.getMessage() : e.getMessage()));
                } catch (Exception e) {
                    invokeMessage.setErrorMessage(e.getClass().getName() + ": " + e.getMessage());
                }
            }
        }
    }
}
