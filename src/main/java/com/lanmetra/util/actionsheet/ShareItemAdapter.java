/*
 * Gson adapter that builds a ShareItem from a JSON object holding an "items" array, using only the
 * first action of each item. FACTORY gives this adapter for ShareItem and its subclasses and
 * returns null for other types so Gson keeps looking for another adapter. Reading first takes the
 * whole value as a JsonObject and then copies share text into a new ShareItem.
 */
package com.lanmetra.util.actionsheet;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanmetra.util.CommonUtils;
import com.lanmetra.util.ShareItem;

import java.io.IOException;

public final class ShareItemAdapter extends TypeAdapter<ShareItem> {

    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // isAssignableFrom also matches subclasses, but readItem always builds a plain
            // ShareItem.
            if (!ShareItem.class.isAssignableFrom(typeToken.getRawType()))
                return null;

            return (TypeAdapter<T>) new ShareItemAdapter(gson, typeToken);
        }
    };

    private final Gson gson;
    private final TypeToken<?> typeToken;

    public ShareItemAdapter(Gson gson, TypeToken<?> typeToken)
    {
        this.gson = gson;
        this.typeToken = typeToken;
    }

    @Override
    public ShareItem read(JsonReader reader) throws IOException {
        return readItem(reader);
    }

    @Override
    public void write(JsonWriter writer, ShareItem value) {
        writeItem(writer, value);
    }

    public ShareItem readItem(JsonReader reader) throws IOException {

        // A JSON null is consumed and gives null instead of an empty item.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        ShareItem item = new ShareItem();
        TypeAdapter<JsonObject> shareItemAdapter = gson.getAdapter(JsonObject.class);

        // This consumes the whole object from the reader in one step.
        JsonObject shareObject = shareItemAdapter.read(reader);
        // With no "items" key, an empty ShareItem is returned.
        if (shareObject != null && shareObject.has("items")) {
            JsonArray itemsArray = shareObject.getAsJsonArray("items");
            if (itemsArray != null) {
                for (JsonElement element : itemsArray) {

                    // Each element must be a JSON object, or getAsJsonObject throws.
                    JsonObject singleItem = element.getAsJsonObject();
                    JsonArray actionArray = (singleItem.has("actions") ? singleItem.getAsJsonArray("actions") : null);
                    // Only the first action is read, and items with a missing or empty actions
                    // array are skipped.
                    JsonObject action = ( actionArray != null && actionArray.size() > 0 ? actionArray.get(0).getAsJsonObject() : null );
                    String handler = ( action != null ? CommonUtils.getString(action, "handler") : null );
                    // Comparing from the literal keeps a null handler from throwing. Later items
                    // overwrite earlier ones; items [{defaultShare, body "B", url "U"},
                    // {htmlShare, body "H"}] give body "B", url "U" and html body "H". The URL key
                    // here is "url", not "raw_url".
                    if ("defaultShare".equals(handler)) {
                        item.setBody(CommonUtils.getString(action, "body"));
                        item.setUrl(CommonUtils.getString(action, "url"));
                    } else if ("htmlShare".equals(handler)) {
                        item.setHtmlBody(CommonUtils.getString(action, "body"));
                    }
                }
            }
        }

        return item;
    }

    public void writeItem(JsonWriter writer, ShareItem value) {

    }

}
