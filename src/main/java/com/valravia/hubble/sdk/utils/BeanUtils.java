/*
 * Copies field values by reflection, walking dst's class chain up to Object and copying the
 * declared fields of each class that src is also an instance of.
 */
package com.valravia.hubble.sdk.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BeanUtils {

    /**
     * 把 src 的每个非静态字段值复制到 dst（两者同一类型，或 dst 是 src 的父类型）
     */
    public static void copyProperty(Object dst, Object src) throws IllegalAccessException {
        if (dst == null || src == null) {
            return;
        }
        for (Class<?> cls = dst.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            if (!cls.isInstance(src)) {
                continue;
            }
            for (Field field : cls.getDeclaredFields()) {
                // Final fields are skipped as well as static ones; values are assigned by
                // reference, so the copy is shallow.
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                field.set(dst, field.get(src));
            }
        }
    }
}
