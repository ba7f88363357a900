package com.pelveren.android.corebase.parser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Replacement for the maker's parser library: JSON text to an entity with Gson, null when the
 * text is not JSON of that shape.
 */
public class GsonParser {

    private final Gson gson = new Gson();

    public <T> T parse(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
