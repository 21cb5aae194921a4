/*
 * Builds a dynamic proxy for the interface. Its handler ignores the call and its arguments and
 * returns the zero value for a primitive return type, and null otherwise.
 */
package com.cydero.analytics;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes instances of an interface whose methods do nothing and return null, false or 0.
 */
class NoOpFactory {

  @SuppressWarnings("unchecked")
  static <T> T create(Class<T> type) {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
      @Override
      public Object invoke(Object proxy, Method method, Object[] args) {
        // Each zero must be boxed in the exact wrapper type; a null for a primitive return would
        // make the proxy throw NullPointerException on unboxing.
        Class<?> r = method.getReturnType();
        if (r == boolean.class) return false;
        if (r == int.class) return 0;
        if (r == long.class) return 0L;
        if (r == double.class) return 0d;
        if (r == float.class) return 0f;
        if (r == short.class) return (short) 0;
        if (r == byte.class) return (byte) 0;
        if (r == char.class) return (char) 0;
        // Reached for void and for every reference type, including boxed wrappers and String.
        return null;
      }
    });
  }
}
