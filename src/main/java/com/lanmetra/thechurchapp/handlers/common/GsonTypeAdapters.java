/*
 * Supplies Gson adapters for Date, Uri, fragments and handlers. Dates are written and read in UTC
 * ISO 8601 form with an X offset, and a Uri as its string. Any Fragment field is written as null
 * and skipped on read. A field declared as Handler or NavigationHandler is read by looking up the
 * class that its "type" names and filling that class through Gson's next adapter. Writing uses the
 * adapter of the value's runtime class.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.net.Uri;
import android.support.v4.app.Fragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The types of the app's JSON that Gson does not read by itself: dates (ISO 8601), URIs,
 * handlers by their "type", and fragments, which are never written.
 */
public class GsonTypeAdapters {
    public static final TypeAdapterFactory ADAPTER_FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            Class<? super T> type = typeToken.getRawType();
            if (type == Date.class) return (TypeAdapter<T>) DATE;
            if (type == Uri.class) return (TypeAdapter<T>) URI;
            if (Fragment.class.isAssignableFrom(type)) return (TypeAdapter<T>) NONE;
            // Only these two declared types match; a field declared as a concrete subclass uses
            // Gson's usual adapter.
            if (type == Handler.class || type == NavigationHandler.class) {
                // Passing this factory as skipPast lets the handler adapter ask for the next
                // adapter rather than getting itself back.
                return (TypeAdapter<T>) new HandlerAdapter(gson, this);
            }
            return null;
        }
    };

    private static SimpleDateFormat isoFormat() {
        // SimpleDateFormat keeps mutable state, so each call makes its own. X accepts offsets such
        // as Z, +02 or +02:00, and the pattern has no fractional seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * nullSafe makes JSON null read as null and a null Date write null, so neither reaches format
     * nor parse.
     */
    private static final TypeAdapter<Date> DATE = new TypeAdapter<Date>() {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            out.value(isoFormat().format(value));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            String value = in.nextString();
            try {
                return isoFormat().parse(value);
            } catch (ParseException e) {
                // A bad date string fails the whole fromJson call with this exception.
                throw new JsonParseException("Not an ISO 8601 date: " + value, e);
            }
        }
    }.nullSafe();

    private static final TypeAdapter<Uri> URI = new TypeAdapter<Uri>() {
        @Override
        public void write(JsonWriter out, Uri value) throws IOException {
            out.value(value.toString());
        }

        @Override
        public Uri read(JsonReader in) throws IOException {
            return Uri.parse(in.nextString());
        }
    }.nullSafe();

    /**
     * Not wrapped in nullSafe: write always emits null, and read skips whatever value is there,
     * including an object or an array.
     */
    private static final TypeAdapter<Object> NONE = new TypeAdapter<Object>() {
        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            out.nullValue();
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            in.skipValue();
            return null;
        }
    };

    /** A handler of the class that its "type" names; null for a type that none has. */
    private static class HandlerAdapter extends TypeAdapter<Handler> {
        private final Gson gson;
        private final TypeAdapterFactory skipPast;

        HandlerAdapter(Gson gson, TypeAdapterFactory skipPast) {
            this.gson = gson;
            this.skipPast = skipPast;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void write(JsonWriter out, Handler value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            // Using the runtime class writes the subclass's fields too.
            TypeAdapter<Handler> delegate = (TypeAdapter<Handler>) gson.getDelegateAdapter(skipPast, TypeToken.get(value.getClass()));
            delegate.write(out, value);
        }

        @Override
        public Handler read(JsonReader in) throws IOException {
            JsonElement json = gson.getAdapter(JsonElement.class).read(in);
            // JSON null, a non-object, or an object without "type" reads as null instead of
            // throwing.
            if (!json.isJsonObject() || !json.getAsJsonObject().has("type")) return null;
            String type = json.getAsJsonObject().get("type").getAsString();
            Class<? extends NavigationHandler> handlerClass = NavigationHandler.getHandlerClass(type);
            // A type name missing from NavigationHandler's table gives null.
            if (handlerClass == null) return null;
            NavigationHandler handler = gson.getDelegateAdapter(skipPast, TypeToken.get(handlerClass)).fromJsonTree(json);
            // setType runs after the fields are filled so that a subclass can derive state from
            // the type, as BrowserHandler does with its style.
            handler.setType(type);
            return handler;
        }
    }
}
