package com.wa.sdk.common.utils;

import com.wa.sdk.WAConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes bean fields by reflection, keyed by field name. The fields of a class are
 * those it declares and those of its superclasses below Object; a subclass field hides a
 * superclass field of the same name.
 */
public final class BeanRefUtil {

    private BeanRefUtil() {
    }

    /**
     * Every declared field of the class and its superclasses, static ones included.
     */
    public static Map<String, Field> getFields(Class<?> clazz) {
        Map<String, Field> fields = new LinkedHashMap<>();
        // The walk goes from subclass to superclass, so the first field found under a name is the
        // subclass's. Object's fields are never included. For example, Child.id hides Base.id.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!fields.containsKey(field.getName())) {
                    fields.put(field.getName(), field);
                }
            }
        }
        return fields;
    }

    /**
     * The values of the bean's instance fields (static fields are left out). Null values are
     * kept.
     */
    public static Map<String, Object> getFieldValueMap(Object bean) {
        Map<String, Object> values = new LinkedHashMap<>();
        // A null bean throws NullPointerException here.
        for (Field field : getFields(bean.getClass()).values()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // setAccessible lets private fields be read. A field that still fails is logged
                // and left out of the map.
                field.setAccessible(true);
                values.put(field.getName(), field.get(bean));
            } catch (Exception e) {
                LogUtil.e(WAConstants.TAG, "BeanRefUtil get field " + field.getName() + " error: "
                        + LogUtil.getStackTrace(e));
            }
        }
        return values;
    }

    /**
     * Sets the bean's instance fields from the map; keys with no such field are ignored. Numbers
     * are converted to the number type of the field and other values to String for a String
     * field, so a map read back from JSON fits. A null value clears an object field and
     * leaves a primitive field as it is.
     */
    public static void setFieldValues(Object bean, Map<String, Object> values) {
        Map<String, Field> fields = getFields(bean.getClass());
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Field field = fields.get(entry.getKey());
            if (field == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // A value that convert() leaves as it is and that does not fit the field makes set()
            // throw. That field is logged and the remaining entries are still set.
            Object value = entry.getValue();
            Class<?> type = field.getType();
            if (value == null && type.isPrimitive()) {
                // A null for a primitive is skipped because set() would throw for it.
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(bean, value == null ? null : convert(value, type));
            } catch (Exception e) {
                LogUtil.e(WAConstants.TAG, "BeanRefUtil set field " + field.getName() + " error: "
                        + LogUtil.getStackTrace(e));
            }
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == String.class) {
            // Any value becomes a String. For example, 12 becomes "12" and true becomes "true".
            return String.valueOf(value);
        }
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        // The narrowing truncates. For an int, 3.9 becomes 3, and the long 4294967297 wraps to 1.
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        }
        // Other number types, such as short or BigDecimal fields, get the value unchanged. set()
        // then fails unless the value already fits the field.
        return value;
    }
}
