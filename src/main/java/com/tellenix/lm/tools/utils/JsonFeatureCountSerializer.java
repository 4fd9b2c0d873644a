package com.tellenix.lm.tools.utils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes a feature count held as text as a JSON number when it is one, else as text
 * ("uncounted", for instance).
 */
public class JsonFeatureCountSerializer extends StdSerializer<String> {

    public JsonFeatureCountSerializer() {
        super(String.class);
    }

    @Override
    public void serialize(String value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        if (value != null && value.matches("-?\\d+")) {
            gen.writeNumber(Long.parseLong(value));
        } else {
            gen.writeString(value);
        }
    }
}
