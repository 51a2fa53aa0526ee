/*
 * Part of the Realtime Database stand-in (no class of that name in the SDK): turns the app's
 * values into the plain tree the database stores, and back. The tree is JSON-like: String, Long,
 * Double and maps of String key to child, ordered by key. Objects are stored as maps of their
 * properties (public fields and getters / setters), leaving out those marked @Exclude and those
 * that are null. Nothing empty is stored.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Converts values to and from the stored tree by reflection. Writing turns each public field and
 * getter into a key under the property name. Reading creates the object with its no-argument
 * constructor, then hands each stored key to the matching setter or public field.
 */
final class ValueMapper {
    private ValueMapper() {
    }

    static Object toPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Long) {
            return value;
        }
        if (value instanceof Integer) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double) {
            double number = ((Number) value).doubleValue();
            // stored as a JSON number: a whole number comes back as a Long
            if (number == Math.rint(number) && Math.abs(number) < 0x1p53) {
                return (long) number;
            }
            return number;
        }
        // Any other value, including Boolean, Float, List and Map, is read here as an object of
        // properties. These classes have no public instance field or non-static getter, so they
        // become an empty map and are stored as nothing. The SDK stores booleans, lists and maps.
        Map<String, Object> map = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        Properties properties = Properties.of(value.getClass());
        for (String name : properties.readable()) {
            putPlain(map, name, properties.get(value, name));
        }
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    private static void putPlain(Map<String, Object> map, String key, Object value) {
        FirebaseDatabase.checkKey(key);
        Object plain = toPlain(value);
        if (plain != null) {
            map.put(key, plain);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T fromPlain(Object plain, Class<T> type) {
        if (plain == null) {
            return null;
        }
        return (T) convert(plain, type);
    }

    private static Object convert(Object plain, Class<?> type) {
        if (type == String.class) {
            return check(plain instanceof String, plain, type);
        }
        if (type == long.class || type == Long.class) {
            return check(plain instanceof Long, plain, type);
        }
        if (type == int.class || type == Integer.class) {
            check(plain instanceof Long && (Long) plain == ((Long) plain).intValue(), plain, type);
            return ((Long) plain).intValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) check(plain instanceof Number, plain, type)).doubleValue();
        }
        // A boolean or List target falls through to here and fails, as no stored value is a Map of
        // that type. The SDK reads both.
        check(plain instanceof Map, plain, type);
        Object object = newInstance(type);
        Properties properties = Properties.of(type);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) plain).entrySet()) {
            properties.set(object, (String) entry.getKey(), entry.getValue());
        }
        return object;
    }

    private static Object check(boolean convertible, Object plain, Class<?> type) {
        if (!convertible) {
            String stored = plain instanceof Map ? "java.util.Map" : plain.getClass().getName();
            throw new IllegalArgumentException(
                    "Failed to convert value of type " + stored + " to " + type.getName());
        }
        return plain;
    }

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(
                    "Class " + type.getName() + " does not define a no-argument constructor", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + type.getName(), e);
        }
    }

    /** The properties of a class: public fields, getters and setters, less those @Exclude'd. */
    private static final class Properties {
        private final Map<String, Field> fields = new HashMap<>();
        private final Map<String, Method> getters = new HashMap<>();
        private final Map<String, Method> setters = new HashMap<>();
        private final Set<String> excluded = new HashSet<>();

        static Properties of(Class<?> type) {
            Properties properties = new Properties();
            for (Field field : type.getFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    properties.add(properties.fields, field.getName(), field,
                            field.isAnnotationPresent(Exclude.class));
                }
            }
            for (Method method : type.getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                String name = method.getName();
                boolean exclude = method.isAnnotationPresent(Exclude.class);
                int parameters = method.getParameterCount();
                if (parameters == 0 && method.getReturnType() != void.class && name.length() > 3
                        && name.startsWith("get")) {
                    properties.add(properties.getters, propertyName(name, 3), method, exclude);
                } else if (parameters == 1 && name.length() > 3 && name.startsWith("set")) {
                    properties.add(properties.setters, propertyName(name, 3), method, exclude);
                }
            }
            return properties;
        }

        private <M> void add(Map<String, M> members, String name, M member, boolean exclude) {
            members.put(name, member);
            if (exclude) {
                excluded.add(name);
            }
        }

        private static String propertyName(String accessor, int prefix) {
            return Character.toLowerCase(accessor.charAt(prefix)) + accessor.substring(prefix + 1);
        }

        Set<String> readable() {
            Set<String> names = new HashSet<>(fields.keySet());
            names.addAll(getters.keySet());
            names.removeAll(excluded);
            return names;
        }

        Object get(Object object, String name) {
            try {
                Method getter = getters.get(name);
                return getter != null ? getter.invoke(object) : fields.get(name).get(object);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot read " + name, e);
            }
        }

        /** Keys with no writable property (or an excluded one) are skipped, as the SDK does. */
        void set(Object object, String name, Object plain) {
            if (excluded.contains(name)) {
                return;
            }
            try {
                Method setter = setters.get(name);
                if (setter != null) {
                    setter.invoke(object, convert(plain, setter.getParameterTypes()[0]));
                } else if (fields.containsKey(name)) {
                    Field field = fields.get(name);
                    field.set(object, convert(plain, field.getType()));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot set " + name, e);
            }
        }
    }
}
