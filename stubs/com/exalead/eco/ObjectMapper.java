// Stand-in for Exalead's com.exalead.eco.ObjectMapper, which no public registry serves: it hands JSON on to Gson.
package com.exalead.eco;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class ObjectMapper {
    private final Gson gson;

    public ObjectMapper() {
        this.gson = new Gson();
    }

    public void serialize(Writer out, Object value) throws IOException {
        gson.toJson(value, out);
    }

    public Object deserialize(InputStream in, Class<?> type) throws IOException {
        try {
            return gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }
}
