package com.lordemex.channel.bean.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

/**
 * Base of the server's data beans: Gson parsing, JSON text, and Serializable for extras.
 */
public class BaseInfo implements Serializable {

    public static Gson gson = new Gson();

    /**
     * Throws JsonSyntaxException on bad JSON; "" or null gives null.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, TypeToken<T> type) {
        return gson.fromJson(json, type.getType());
    }

    /**
     * The bean as JSON.
     */
    @Override
    public String toString() {
        return gson.toJson(this);
    }
}
