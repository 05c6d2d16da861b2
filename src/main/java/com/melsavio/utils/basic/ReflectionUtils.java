/*
 * Finds and invokes a static method by class and method name through reflection, deriving the
 * signature from the arguments' runtime classes.
 */
package com.melsavio.utils.basic;

import java.lang.reflect.Method;

public class ReflectionUtils {

    /**
     * Calls a static method of a class loaded by name. The parameter types are taken from the
     * runtime classes of args, so every argument must be non-null and the method must declare
     * exactly those types (e.g. String, not Object).
     */
    public static Object invokeStaticMethod(String className, String methodName, Object[] args) throws Exception {
        Class<?> clz = Class.forName(className);
        Object[] values = args != null ? args : new Object[0];
        Class<?>[] types = new Class<?>[values.length];
        for (int i = 0; i < values.length; i++) {
            types[i] = values[i].getClass();
        }
        // getDeclaredMethod finds only methods declared on that class itself, private ones
        // included, which setAccessible then makes callable. Inherited methods are not found.
        Method method = clz.getDeclaredMethod(methodName, types);
        method.setAccessible(true);
        return method.invoke(null, values);
    }
}
