/*
 * Turns an object's fields into key and value strings that it passes to a Visitor. For each class
 * it builds a ClassFields once and caches it. That set holds every field of the class and its
 * superclasses that is not static, transient or synthetic, keyed by its FormField name or else its
 * Java name, and each dependsOn is resolved to the field it names. serialize walks those names,
 * skips fields whose value is null and fields the condition rules out, and emits nested objects,
 * collections, maps and plain values in different shapes. Static helpers, with a shared cache,
 * find the first generic type argument a class binds.
 */
package ru.pelraro.jproto.http;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * ReflectiveSerializer - dumps object fields into a {@link Visitor}
 *
 * @see Visitor
 */
public final class ReflectiveSerializer {
    /**
     * Shared by all instances and locked on itself in resolveTypeArgument.
     */
    private static final Map<Class, Class> genericTypeCache = new HashMap<Class, Class>(64);
    /**
     * Filled lazily by serialize, one entry per runtime class, without locking.
     */
    private Map<Class<?>, ClassFields> classFieldsCache = new HashMap<Class<?>, ClassFields>();

    private static final class FieldInfo {
        Field field;
        FormField annotation;
        /**
         * Field whose value decides whether this one is emitted; stays null when dependsOn is
         * empty.
         */
        Field conditionField;
        /**
         * Set when dependsOn starts with "!".
         */
        boolean negated = false;
        boolean nested;
        boolean joined;

        FieldInfo(Field field, FormField annotation) {
            this.field = field;
            this.annotation = annotation;
        }
    }

  private static final class ClassFields {
        Map<String, FieldInfo> fieldsByName = new HashMap<String, FieldInfo>();

        ClassFields(Class<?> clazz) {
            // Walks from the class up to Object, so inherited fields are included.
            while (clazz != Object.class) {
                for (Field field : clazz.getDeclaredFields()) {
                    // Made accessible up front so that later reads of private fields need no check
                    // each time.
                    field.setAccessible(true);
                    int mods = field.getModifiers();
                    if (Modifier.isTransient(mods) || Modifier.isStatic(mods) || field.isSynthetic()) {
                        continue;
                    }
                    FormField annotation = field.getAnnotation(FormField.class);
                    FieldInfo fi = new FieldInfo(field, annotation);
                    String name;
                    // An empty FormField value means the Java field name is used.
                    if (fi.annotation != null && (name = fi.annotation.value()).length() > 0) {
                        /* empty */
                    } else {
                        name = fi.field.getName();
                    }
                    // Subclass fields are seen first, so when a name is used twice the subclass
                    // field is kept and the superclass one is dropped.
                    if (!fieldsByName.containsKey(name)) {
                        fieldsByName.put(name, fi);
                    }
                }
                clazz = clazz.getSuperclass();
            }
            // A second pass is needed because a condition may name a field declared later or in a
            // superclass, so every name must be known first.
            for (ReflectiveSerializer.FieldInfo fi : fieldsByName.values()) {
                FormField annotation = fi.annotation;
                if (annotation != null && annotation.dependsOn().length() != 0) {
                    String name = annotation.dependsOn();
                    if (name.startsWith("!")) {
                        name = name.substring(1);
                        fi.negated = true;
                    }
                    // The condition has to name a field in this map by its serialized name; an
                    // unknown name makes get return null, and building ClassFields then fails with
                    // a NullPointerException.
                    fi.conditionField = fieldsByName.get(name).field;
                }
                if (fi.annotation != null) {
                    fi.nested = fi.annotation.nested();
                }
                if (fi.annotation != null) {
                    fi.joined = fi.annotation.joined();
                }
            }
        }

        final Object readField(Object o, String name) {
            try {
                FieldInfo fi = fieldsByName.get(name);
                // Gives null both for an unknown name and for a field that holds null.
                return fi == null ? null : fi.field.get(o);
            } catch (IllegalAccessException ignored) { // cannot happen
            }
            return null;
        }

        /**
         * Despite the name, true means skip: serialize emits a field only when this returns false.
         */
        final boolean shouldInclude(Object o, String name) {
            FieldInfo fi = fieldsByName.get(name);
            if (fi == null) return false;
            boolean result = false;
            try {
                boolean isUseIt;
                if (fi.conditionField == null) {
                    isUseIt = false;
                } else {
                    Object condition = fi.conditionField.get(o);
                    // Any non-null value other than Boolean.FALSE counts as set, so a string or a
                    // number also turns the condition on.
                    isUseIt = condition != null && !Boolean.FALSE.equals(condition);
                }
                // Example: with no condition the result is false, so the field is emitted. With
                // dependsOn "flag" and flag true it is true, so the field is skipped. With "!flag"
                // and flag null it is true, so the field is skipped, and with flag true it is
                // false, so the field is emitted.
                result = fi.negated ^ isUseIt;
            } catch (IllegalAccessException ignored) { // cannot happen
            }

            return result;
        }
    }

    /**
     * e must not be null; its runtime class, not E, picks the cached field set. Fields come out in
     * the HashMap's key order, not in declaration order.
     */
    public final <E> void serialize(final E e, final Visitor visitor) {
        Class<?> clazz = e.getClass();
        ClassFields cf = classFieldsCache.get(clazz);
        if (cf == null) {
            cf = new ClassFields(clazz);
            classFieldsCache.put(clazz, cf);
        }
        for (final String fieldName : cf.fieldsByName.keySet()) {
            if (!cf.shouldInclude(e, fieldName)) {
                Object value = cf.readField(e, fieldName);
                if (value != null) {
                    Object obj = cf.fieldsByName.get(fieldName);
                    // A nested value is serialized recursively, and the wrapping visitor reports
                    // each inner pair under the outer name; for example, a field filter holding
                    // a=1 gives visitValue("filter", "a=1"). Maps inside the nested value go
                    // through the default visitMap, so they arrive as their String.valueOf text.
                    if (cf.fieldsByName.get(fieldName) != null && cf.fieldsByName.get(fieldName).nested) {
                        serialize(value, new Visitor() {
                            @Override
                            public void visitValue(String key, String value) {
                                visitor.visitValue(fieldName, key + "=" + value);
                            }
                        });
                    } else if (value instanceof Collection<?>) {
                        // With joined set, each element is reported under the same key, so a list
                        // of 1 and 2 in ids gives ids=1 and ids=2; a null element throws a
                        // NullPointerException at toString.
                        if (cf.fieldsByName.get(fieldName) != null && cf.fieldsByName.get(fieldName).joined) {
                            for (Object o : (Collection<?>) value) {
                                visitor.visitValue(fieldName, o.toString());
                            }
                        } else {
                            // Otherwise the elements are joined into one value; a list of 1 and 2
                            // builds "1,2," and the trailing comma is trimmed below, while a null
                            // element prints as "null".
                            StringBuilder sb = new StringBuilder();
                            for (Object o : (Collection<?>) value) {
                                sb.append(o).append(',');
                            }
                            // An empty collection leaves the builder empty and yields an empty
                            // string.
                            if (sb.length() > 1) sb.setLength(sb.length() - 1);
                            visitor.visitValue(fieldName, sb.toString());
                        }
                    } else if (value instanceof Map<?, ?>) {
                        // By default visitMap reports String.valueOf of the map under the key; a
                        // visitor can override it to spread the entries out.
                        visitor.visitMap(fieldName, (Map<?, ?>) value);
                    } else {
                        // Anything else, numbers and booleans included, is sent as its toString.
                        visitor.visitValue(fieldName, value.toString());
                    }
                }
            }
        }
    }

    /**
     * Gives the first type argument the object's class binds in its generic superclass chain or
     * its interfaces; for example, a class extending Base<List<String>> gives List.class.
     */
    public static Class<?> getTypeArgument(Object object) {
        return resolveTypeArgument(object.getClass());
    }

    private static Class<?> resolveTypeArgument(Class<?> type) {
        Class<?> result;
        synchronized (genericTypeCache) {
            if ((result = genericTypeCache.get(type)) == null) {
                // Lookup and store share one lock. A null result is stored, but get then returns
                // null again, so that class is looked up anew on each call.
                genericTypeCache.put(type, result = findTypeArgument(type.getGenericSuperclass(), type));
            }
        }
        return result;
    }

    private static Class<?> findTypeArgument(Type type, Class<?> parent) {
        Type arg;
        Class<?> result;
        arg = type;
        while (!(arg instanceof ParameterizedType)) {
            if (arg == null) return null;
            // Reaching Object means no superclass was parameterized, so the generic interfaces of
            // parent, the class first asked about, are searched in order.
            if (arg == Object.class) {
                for (Type i : parent.getGenericInterfaces()) {
                    if ((result = findTypeArgument(i, parent)) != null) return result;
                }
                return null;
            }
            // Cast is valid because getGenericSuperclass and getGenericInterfaces give either a
            // ParameterizedType, handled by the loop test, or a plain Class.
            arg = ((Class<?>) arg).getGenericSuperclass();
        }
        Type[] actualTypeArguments = ((ParameterizedType) arg).getActualTypeArguments();
        // Only the first argument is used, and a parameterized argument is reduced to its raw
        // class, so Map<String, Integer> gives Map.class. A type variable there, as in a class
        // declared with T that extends Base<T>, fails the cast below.
        if (actualTypeArguments[0] instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType)actualTypeArguments[0]).getRawType();
        } else {
            return (Class<?>)actualTypeArguments[0];
        }
    }

    /**
     * Receives each emitted pair; only visitValue has to be implemented.
     */
    public static abstract class Visitor {
        public abstract void visitValue(String key, String value);
        public void visitMap(String key, Map<?,?> value) { visitValue(key, String.valueOf(value)); }
    }
}
