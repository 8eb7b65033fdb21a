package com.elnolio.commonapp.utils;

/**
 * The shared parser instance that Update holds; it parses with org.json itself.
 */
public class JsonParser {
    private static final JsonParser instance = new JsonParser();

    private JsonParser() {
    }

    public static JsonParser getJsonParserInterface() {
        return instance;
    }
}
