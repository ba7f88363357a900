package com.pelveren.android.corebase.parser;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

/**
 * Replacement for the maker's parser library: XML text to an entity with XStream. It reads the
 * entity's XStream annotations, allows the entity's own types (those of the entity and of its
 * fields, outside java.*), ignores elements the entity does not name, and takes an implicit
 * collection's items under the field's alias when the {@code @XStreamImplicit} names no item
 * field.
 */
public class XmlParser {

    public <T> T parse(String xml, Class<T> type) {
        XStream xStream = new XStream();
        xStream.ignoreUnknownElements();
        xStream.processAnnotations(type);
        Set<Class<?>> types = new HashSet<>();
        collect(type, types);
        for (Class<?> c : types) {
            for (Field field : c.getDeclaredFields()) {
                XStreamImplicit implicit = field.getAnnotation(XStreamImplicit.class);
                XStreamAlias alias = field.getAnnotation(XStreamAlias.class);
                if (implicit != null && implicit.itemFieldName().isEmpty() && alias != null) {
                    xStream.addImplicitCollection(c, field.getName(), alias.value(),
                            itemType(field.getGenericType()));
                }
            }
        }
        xStream.allowTypes(types.toArray(new Class[0]));
        return type.cast(xStream.fromXML(xml));
    }

    private static void collect(Type type, Set<Class<?>> out) {
        if (type instanceof ParameterizedType) {
            collect(((ParameterizedType) type).getRawType(), out);
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                collect(arg, out);
            }
            return;
        }
        if (!(type instanceof Class)) {
            return;
        }
        Class<?> c = (Class<?>) type;
        while (c.isArray()) {
            c = c.getComponentType();
        }
        if (c.isPrimitive() || c.getName().startsWith("java.") || !out.add(c)) {
            return;
        }
        for (Field field : c.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                collect(field.getGenericType(), out);
            }
        }
        if (c.getSuperclass() != null) {
            collect(c.getSuperclass(), out);
        }
    }

    private static Class<?> itemType(Type fieldType) {
        if (fieldType instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) fieldType).getActualTypeArguments();
            if (args.length == 1 && args[0] instanceof Class) {
                return (Class<?>) args[0];
            }
        }
        return Object.class;
    }
}
