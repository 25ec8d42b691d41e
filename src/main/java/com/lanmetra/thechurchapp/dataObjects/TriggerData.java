/*
 * Holds one trigger's state as Gson-mapped fields, with identifier stored under the JSON key "id".
 * createGsonBuilder handles only @Expose fields, registers the app's type and enum adapter
 * factories, and makes Gson fill this very object.
 */
package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.handlers.common.GsonEnumAdapters;
import com.lanmetra.thechurchapp.handlers.common.GsonTypeAdapters;

import java.lang.reflect.Type;
import java.util.Date;

public class TriggerData
{
    @Expose
    @SerializedName("id")
    public String identifier;

    @Expose
    public TriggerState state = TriggerState.NONE;

    @Expose
    public String type;

    @Expose
    public Date expiredAt;

    @Expose
    public boolean repeats;

    public GsonBuilder createGsonBuilder()
    {
        // Deserialize into this existing instance instead of creating a new one.
        final TriggerData trigger = this;
        // Because Gson fills the returned instance, fromJson overwrites only the fields present in
        // the JSON and leaves the others, such as state's NONE default, unchanged.
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(GsonTypeAdapters.ADAPTER_FACTORY)
                .registerTypeAdapterFactory(GsonEnumAdapters.FACTORY)
                .registerTypeAdapter(getClass(), new InstanceCreator<TriggerData>() {
                    @Override
                    public TriggerData createInstance(Type type) {
                        return trigger;
                    }
                });
    }
}
