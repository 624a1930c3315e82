/*
 * Reads a named field declared on the object's direct superclass, even a private one, and throws
 * NoSuchFieldException for fields declared anywhere else.
 */
package com.mm.switchphone.utils;

import java.lang.reflect.Field;

/**
 * 反射工具类
 */
public class ReflectUtil {
    /**
     * 读取对象父类中声明的某个字段的值
     */
    public static Object getValue(Object object, String name) throws IllegalAccessException, NoSuchFieldException {
        Field field = object.getClass().getSuperclass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
