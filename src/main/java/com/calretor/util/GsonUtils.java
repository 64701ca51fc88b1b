/*
 * Same wrapper as Convert: static fromJson and toJson methods all delegate to one shared Gson with
 * HTML escaping turned off, created on the first create() call.
 */
package com.calretor.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 对gson对象的封装
 *
 */
public class GsonUtils {

    /**
     * The JVM initializes this class once, on first access, even when the first calls come from
     * several threads.
     */
    private static class GsonHolder {

        private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    }

    private static Gson create() {
        return GsonHolder.gson;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) throws JsonIOException,
            JsonSyntaxException {
        return create().fromJson(json, classOfT);
    }

    /**
     * No throws clause is declared, yet Gson's JsonSyntaxException and JsonIOException are
     * unchecked and still propagate.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        return create().fromJson(json, typeOfT);
    }

    public static <T> T fromJson(JsonReader reader, Type typeOfT) throws JsonIOException,
            JsonSyntaxException {
        return create().fromJson(reader, typeOfT);
    }

    public static <T> T fromJson(Reader json, Class<T> classOfT) throws JsonSyntaxException,
            JsonIOException {
        return create().fromJson(json, classOfT);
    }

    public static <T> T fromJson(Reader json, Type typeOfT) throws JsonIOException,
            JsonSyntaxException {
        return create().fromJson(json, typeOfT);
    }

    public static String toJson(Object src) {
        return create().toJson(src);
    }


    /**
     * Pass the declared type when src is generic, since src.getClass() loses type arguments such
     * as a List's element type.
     */
    public static String toJson(Object src, Type typeOfSrc) {
        return create().toJson(src, typeOfSrc);
    }

}
