/*
 * Gives Gson one adapter for any enum type. It writes each constant's name and reads by comparing
 * names without regard to case, so an unknown string becomes null instead of an error. For
 * example, "GRID" reads as Style.Grid and "tile" reads as null.
 */
package com.lanmetra.thechurchapp.handlers.common;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

/**
 * Reads enums by their names in any case ("grid", "Grid", "GRID"); an unknown name gives null.
 */
public class GsonEnumAdapters {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            Class<? super T> type = typeToken.getRawType();
            // Non-enum types, and the abstract Enum class itself, get null so that Gson picks
            // another adapter.
            if (!Enum.class.isAssignableFrom(type) || type == Enum.class) return null;
            // A constant with a body is an anonymous subclass whose isEnum() is false; its
            // superclass is the enum itself.
            if (!type.isEnum()) type = type.getSuperclass();
            return (TypeAdapter<T>) new EnumAdapter(type);
        }
    };

    private static class EnumAdapter<E extends Enum<E>> extends TypeAdapter<E> {
        private final Class<E> type;

        EnumAdapter(Class<E> type) {
            this.type = type;
        }

        @Override
        public void write(JsonWriter out, E value) throws IOException {
            out.value(value == null ? null : value.name());
        }

        @Override
        public E read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String name = in.nextString();
            // Linear search in declaration order, so if two names differ only in case, the first
            // one declared wins.
            for (E constant : type.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(name)) {
                    return constant;
                }
            }
            return null;
        }
    }
}
