/*
 * Calls public methods and reads boolean fields by name through Java reflection, and returns a
 * default instead of throwing when lookup or invocation fails. The value-only overloads take
 * parameter types from each argument's runtime class and pass them to the overloads that take
 * explicit classes, which call getMethod and then invoke. The static variants load the owner class
 * by name with Class.forName and invoke with a null receiver.
 */
package com.garrario.sdk;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ObjectHelper {

    public static Object invokeMethod(Object object, String methodName) {
        return invokeMethod(object, methodName, null);
    }

    /**
     * Types come from getClass, so a value 5 gives Integer.class, and getMethod then matches only
     * a parameter declared as Integer, not int. A null element throws NullPointerException here,
     * outside any catch.
     */
    public static Object invokeMethod(Object object, String methodName, Object[] paramsValue) {
        Object ret;
        if (paramsValue == null || paramsValue.length == 0) {
            ret = invokeMethod(object, methodName, null, null);
        } else {
            Class<?>[] paramsClass = new Class<?>[paramsValue.length];
            for (int index = 0; index < paramsValue.length; index++) {
                paramsClass[index] = paramsValue[index].getClass();
            }
            ret = invokeMethod(object, methodName, paramsClass, paramsValue);
        }
        return ret;
    }

    /**
     * null is returned both for a void method and for any exception. Null class and value arrays
     * select a no-argument method.
     */
    public static Object invokeMethod(Object object, String methodName, Class<?>[] paramsClass, Object[] paramsValue) {
        Object ret = null;
        try {
            Class<?> ownerClass = object.getClass();
            Method method = ownerClass.getMethod(methodName, paramsClass);
            ret = method.invoke(object, paramsValue);
        } catch (Exception e) {
        }
        return ret;
    }

    public static Object invokeStaticMethod(String objectClass, String methodName, Object[] paramsValue) {
        Object ret;
        if (paramsValue == null || paramsValue.length == 0) {
            ret = invokeStaticMethod(objectClass, methodName, null, null);
        } else {
            Class<?>[] paramsClass = new Class<?>[paramsValue.length];
            for (int index = 0; index < paramsValue.length; index++) {
                paramsClass[index] = paramsValue[index].getClass();
            }
            ret = invokeStaticMethod(objectClass, methodName, paramsClass, paramsValue);
        }
        return ret;
    }

    public static Object invokeStaticMethod(String objectClass, String methodName, Class<?>[] paramsClass, Object[] paramsValue) {
        Object ret = null;
        try {
            Class<?> ownerClass = Class.forName(objectClass);
            Method method = ownerClass.getMethod(methodName, paramsClass);
            ret = method.invoke(null, paramsValue);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * getDeclaredField sees only fields declared on the object's own class, not inherited ones,
     * and any failure gives false.
     */
    public static boolean getBooleanFieldValue(Object object, String fieldName) {
        boolean ret = false;
        try {
            Class<?> ownerClass = object.getClass();
            Field field = ownerClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            ret = field.getBoolean(object);
        } catch (Exception e) {
        }
        return ret;
    }
}
