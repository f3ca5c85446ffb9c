// Stand-in for Firebase Realtime Database: the JSON tree (HashMaps of Long/Double/Boolean/String leaves),
// Firebase's key and child ordering, and conversion of values to and from Java types and plain classes.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Tree {

    private Tree() {
    }

    static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) parts.add(s);
        }
        return parts.toArray(new String[0]);
    }

    static String join(String path, String child) {
        return String.join("/", split(path + "/" + child));
    }

    static Object get(Object node, String[] parts, int from) {
        for (int i = from; i < parts.length && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(parts[i]) : null;
        }
        return node;
    }

    /** Returns a new tree with value at parts[i..]; the old tree is left as it was. Empty maps vanish. */
    static Object put(Object node, String[] parts, int i, Object value) {
        if (i == parts.length) return value;
        HashMap<String, Object> map = node instanceof Map ? new HashMap<>(cast(node)) : new HashMap<>();
        Object child = put(map.get(parts[i]), parts, i + 1, value);
        if (child == null) map.remove(parts[i]);
        else map.put(parts[i], child);
        return map.isEmpty() ? null : map;
    }

    static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (java.util.Iterator<String> it = ((JSONObject) json).keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, fromJson(((JSONObject) json).opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(fromJson(((JSONArray) json).opt(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** Any value the app writes (maps, lists, boxed values, plain objects) to tree form. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) return number((Number) value);
        if (value instanceof Enum) return ((Enum<?>) value).name();
        HashMap<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            // String.valueOf turns any key type into a String here, whereas Firebase throws a
            // DatabaseException when a map has non-string keys.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) putTree(map, String.valueOf(e.getKey()), e.getValue());
        } else if (value instanceof List) {
            for (int i = 0; i < ((List<?>) value).size(); i++) putTree(map, "" + i, ((List<?>) value).get(i));
        } else {
            // Every other type lands here, arrays included. An array has no public fields or
            // getters beyond Object's, so it becomes null and writing it deletes the location,
            // while Firebase throws a DatabaseException for arrays.
            try {
                for (Field f : value.getClass().getFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Exclude.class)) continue;
                    f.setAccessible(true);
                    putTree(map, f.getName(), f.get(value));
                }
                for (Method m : value.getClass().getMethods()) {
                    String name = getterName(m);
                    if (name == null) continue;
                    m.setAccessible(true);
                    putTree(map, name, m.invoke(value));
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not serialize " + value.getClass().getName() + ": " + e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putTree(Map<String, Object> map, String key, Object value) {
        Object v = toTree(value);
        if (v != null) map.put(key, v);
    }

    private static String getterName(Method m) {
        String n = m.getName();
        int skip = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
        if (skip == 0 || n.length() == skip || m.getParameterTypes().length != 0 || m.getDeclaringClass() == Object.class
                || Modifier.isStatic(m.getModifiers()) || m.isAnnotationPresent(Exclude.class)) return null;
        return Character.toLowerCase(n.charAt(skip)) + n.substring(skip + 1);
    }

    /** Whole numbers are Long, others Double, as Firebase gives them. */
    static Object number(Number n) {
        if (n instanceof Double || n instanceof Float || n instanceof java.math.BigDecimal) {
            double d = n.doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
        }
        return n.longValue();
    }

    /** Tree to what getValue() gives: HashMap, or ArrayList (gaps null) when the keys are mostly 0..n. */
    static Object toOut(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = cast(node);
        int max = -1;
        for (String key : map.keySet()) {
            Integer i = intKey(key);
            max = i == null || i < 0 || max == -2 ? -2 : Math.max(max, i);
        }
        if (max >= 0 && max < 2 * map.size()) {
            ArrayList<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> e : map.entrySet()) list.set(Integer.parseInt(e.getKey()), toOut(e.getValue()));
            return list;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), toOut(e.getValue()));
        return out;
    }

    static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (Integer) (int) v : null;
    }

    /** Keys in Firebase order: integer-like keys numerically first, then the rest as strings. */
    static int compareKeys(String a, String b) {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    }

    /** Children sorted by key, or by the value of their child orderBy (null, false, true, numbers, strings, maps). */
    static List<String> sortedKeys(Object node, final String orderBy) {
        if (!(node instanceof Map)) return new ArrayList<>();
        final Map<String, Object> map = cast(node);
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys, (a, b) -> {
            if (orderBy != null) {
                Object x = get(map.get(a), split(orderBy), 0), y = get(map.get(b), split(orderBy), 0);
                int c = Integer.compare(rank(x), rank(y));
                if (c == 0 && x instanceof Number) c = Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                if (c == 0 && x instanceof String) c = ((String) x).compareTo((String) y);
                if (c != 0) return c;
            }
            return compareKeys(a, b);
        });
        return keys;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        return v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    /** Tree to the given type: boxed values, String, List<X>, Map<String, X>, or a plain class. */
    static Object convert(Object node, Type type) {
        if (node == null) return null;
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            Object out = toOut(node);
            if (Map.class.isAssignableFrom(raw) && out instanceof Map) {
                HashMap<String, Object> map = new HashMap<>();
                // The key type args[0] is never checked, so a Map<Integer, X> is filled with
                // String keys. Firebase throws a DatabaseException for map key types other than
                // String.
                for (Map.Entry<String, Object> e : cast(node).entrySet()) map.put(e.getKey(), convert(e.getValue(), args[1]));
                return map;
            }
            if (List.class.isAssignableFrom(raw) && out instanceof List) {
                ArrayList<Object> list = new ArrayList<>();
                for (int i = 0; i < ((List<?>) out).size(); i++) list.add(convert(get(node, new String[]{"" + i}, 0), args[0]));
                return list;
            }
            throw new DatabaseException("Expected a " + raw.getSimpleName() + " but got a " + out.getClass().getName());
        }
        if (!(type instanceof Class) || type == Object.class) return toOut(node);
        Class<?> c = (Class<?>) type;
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (c == String.class ? node instanceof String : node instanceof Boolean) return node;
        } else if (Number.class.isAssignableFrom(c) || c.isPrimitive()) {
            if (node instanceof Number) {
                Number n = (Number) node;
                // Narrowing wraps silently here, so 3000000000 read as an int gives -1294967296.
                // Firebase throws a DatabaseException for a number outside the int range.
                if (c == Integer.class || c == int.class) return n.intValue();
                if (c == Long.class || c == long.class) return n.longValue();
                if (c == Float.class || c == float.class) return n.floatValue();
                if (c == Double.class || c == double.class) return n.doubleValue();
                if (c == Short.class || c == short.class) return n.shortValue();
                if (c == Byte.class || c == byte.class) return n.byteValue();
            }
        } else if (c.isEnum() && node instanceof String) {
            for (Object e : c.getEnumConstants()) {
                if (((Enum<?>) e).name().equals(node)) return e;
            }
        } else if (Map.class.isAssignableFrom(c) || List.class.isAssignableFrom(c)) {
            Object out = toOut(node);
            if (c.isInstance(out)) return out;
        } else if (node instanceof Map) {
            return toObject(cast(node), c);
        }
        throw new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + c.getName());
    }

    /** A plain class made by its no-argument constructor and filled through setters or public fields. */
    private static Object toObject(Map<String, Object> map, Class<?> c) {
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                String key = e.getKey();
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                boolean done = false;
                for (Method m : c.getMethods()) {
                    if (!done && m.getName().equals(setter) && m.getParameterTypes().length == 1
                            && !Modifier.isStatic(m.getModifiers()) && !m.isAnnotationPresent(Exclude.class)) {
                        Object v = convert(e.getValue(), m.getGenericParameterTypes()[0]);
                        m.setAccessible(true);
                        if (v != null || !m.getParameterTypes()[0].isPrimitive()) m.invoke(object, v);
                        done = true;
                    }
                }
                Field f = null;
                try {
                    f = c.getField(key);
                } catch (NoSuchFieldException ignored) {
                }
                // A key with no setter or public field of its name is dropped silently here.
                // Firebase logs a warning naming the property and the class.
                if (!done && f != null && !Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)) {
                    Object v = convert(e.getValue(), f.getGenericType());
                    f.setAccessible(true);
                    if (v != null || !f.getType().isPrimitive()) f.set(object, v);
                }
            }
            return object;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize " + c.getName() + ": " + e);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object node) {
        return (Map<String, Object>) node;
    }
}
