package com.briredor.ui.worship;

import com.briredor.bean.Worship;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Stores a worship (medal) list as JSON text, e.g. in the user table, and reads it back.
 */
public class WorshipJsonCodec {

    private static final Type WORSHIP_LIST_TYPE = new TypeToken<List<Worship>>() {
    }.getType();

    private final Gson gson = new Gson();

    public String toJson(List<Worship> worships) {
        return gson.toJson(worships, WORSHIP_LIST_TYPE);
    }

    /**
     * The list written by toJson; null for null text.
     */
    public List<Worship> parseWorships(String json) {
        return gson.fromJson(json, WORSHIP_LIST_TYPE);
    }
}
