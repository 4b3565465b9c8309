package com.renrivik.http.model.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.renrivik.http.model.User;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.IOException;

/**
 * This TypeAdapter is necessary because the fields in some Message objects may contain a JSON object
 * representation of a {@link User} or just a String representing the name of a User.
 */

public class MessageUserAdapter extends TypeAdapter<User> {
    private static Gson gson = new Gson();

    /**
     * System users are written as a bare name string, the same form read turns back into one.
     * Other users are written as a full User object.
     */
    @Override
    public void write(JsonWriter out, User value) throws IOException {
        if (value.isSystemUser) {
            out.value(value.name);
        } else {
            GsonInstrumentation.toJson(gson, value, User.class, out);
        }
    }

    @Override
    public User read(JsonReader in) throws IOException {
        User maybeUser = null;

        // An object that fails to parse gives null. A string becomes a system user with only its
        // name set. Any other token gives null.
        if (in.peek() == JsonToken.BEGIN_OBJECT) {
            JsonElement userJson = gson.getAdapter(JsonElement.class).read(in);
            try {
                maybeUser = gson.fromJson(userJson, User.class);
            } catch (Exception ignored) { }
        } else if (in.peek() == JsonToken.STRING) {
            String systemUserName = in.nextString();
            maybeUser = new User();
            maybeUser.isSystemUser = true;
            maybeUser.name = systemUserName;
        } else {
            in.skipValue();
        }

        return maybeUser;
    }
}
