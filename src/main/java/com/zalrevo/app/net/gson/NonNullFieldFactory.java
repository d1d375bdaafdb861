package com.zalrevo.app.net.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Gives the app's response objects non-null String and List fields: after an object is read, a
 * String field the JSON left out (or sent as null) becomes "" and a List field becomes an empty
 * list. Other object fields keep null, which the screens test for (e.g. "replies", "flags").
 */
public class NonNullFieldFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        final Class<? super T> rawType = type.getRawType();
        if (!isModelClass(rawType)) {
            return null;
        }
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                T value = delegate.read(in);
                if (value != null) {
                    fillNullFields(value);
                }
                return value;
            }
        };
    }

    /**
     * Plain classes read field by field: not primitives, arrays, enums, collections, maps, or
     * platform classes.
     */
    private static boolean isModelClass(Class<?> c) {
        if (c.isPrimitive() || c.isArray() || c.isEnum() || c.isInterface()
                || Collection.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c)) {
            return false;
        }
        String name = c.getName();
        return !(name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("com.google.gson."));
    }

    private static void fillNullFields(Object value) {
        for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                Class<?> fieldType = field.getType();
                if (fieldType != String.class && fieldType != List.class) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (field.get(value) == null) {
                        field.set(value, fieldType == String.class ? "" : new ArrayList<Object>());
                    }
                } catch (Exception ignored) {
                    // A field that cannot be set keeps its null.
                }
            }
        }
    }
}
