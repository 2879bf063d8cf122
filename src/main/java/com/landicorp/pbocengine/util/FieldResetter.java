/*
 * Reflection helper that overwrites an object's instance fields with empty defaults. resetFields
 * picks a default from the field's type name and hands each field to setFieldValue, which opens
 * access for the write and closes it again. Only fields declared directly on the object's runtime
 * class are visited. Inherited fields, and types outside the chain such as byte, short, arrays or
 * other objects, keep their values.
 */
package com.landicorp.pbocengine.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class FieldResetter {

    /**
     * Sets every non-final, non-static field of the object to an empty default
     * ("" for strings, false, zero or a blank char).
     */
    public static void resetFields(Object object) {
        Field[] fields = object.getClass().getDeclaredFields();

        for (Field field : fields) {
            int modifiers = field.getModifiers();

            if (Modifier.isFinal(modifiers)) {
                continue;
            }
            if (Modifier.isStatic(modifiers)) {
                continue;
            }

            Class<?> type = field.getType();
            String typeName = type.getSimpleName();
            // Names are compared ignoring case, so wrapper types such as Boolean, Long, Float and
            // Double match the primitive branches too and are set through autoboxing.
            if (typeName.equalsIgnoreCase("String")) {
                setFieldValue(field, object, "");
            } else if (typeName.equalsIgnoreCase("boolean")) {
                setFieldValue(field, object, false);
            } else if (typeName.equalsIgnoreCase("int") || typeName.equalsIgnoreCase("Integer")) {
                setFieldValue(field, object, 0);
            } else if (typeName.equalsIgnoreCase("float")) {
                setFieldValue(field, object, 0.0f);
            } else if (typeName.equalsIgnoreCase("long")) {
                setFieldValue(field, object, 0L);
            } else if (typeName.equalsIgnoreCase("double")) {
                setFieldValue(field, object, 0.0);
            } else if (typeName.equalsIgnoreCase("char") || typeName.equalsIgnoreCase("Character")) {
                setFieldValue(field, object, ' ');
            }
        }
    }

    public static void setFieldValue(Field field, Object object, Object value) {
        try {
            // A failed write is printed and swallowed, so resetFields moves on to the next field.
            if (field.isAccessible()) {
                field.set(object, value);
            } else {
                field.setAccessible(true);
                field.set(object, value);
                field.setAccessible(false);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
