/*
 * Calls a no-argument method by name, including private and inherited methods. The search starts
 * at the object's runtime class and climbs through its superclasses. Checked reflection failures
 * are rethrown as RuntimeException.
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionUtil {

  /**
   * The result cast to R is unchecked, so a wrong R only fails with ClassCastException where the
   * caller uses the value. An exception thrown by the called method arrives wrapped twice, first
   * in InvocationTargetException and then in RuntimeException.
   */
  public static <R, T> R invokeMethod(final T object, final String methodName) {
    final Method method;
    R result;
    try {
      method = getMethod(object.getClass(), methodName);
      method.setAccessible(true);
      result = (R) method.invoke(object);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e);
    } catch (NoSuchMethodException e) {
      throw new RuntimeException(e);
    }
    return result;
  }

  /**
   * getDeclaredMethod does not see inherited methods, so the loop climbs the superclass chain. The
   * first match from the subclass upward wins, so an override is found before the method it
   * overrides.
   */
  public static Method getMethod(Class<?> type, String methodName) throws NoSuchMethodException {
    while (type != null) {
      try {
        return type.getDeclaredMethod(methodName);
      } catch (NoSuchMethodException e) {
        type = type.getSuperclass();
      }
    }
    throw new NoSuchMethodException(methodName);
  }

}
