/*
 * Base for converters between a Java type and a JSON token stream. Subclasses supply read and
 * write, and the final helpers build on them. nullSafe wraps the adapter so JSON null is handled
 * before it reaches it, and toJsonTree runs write into a tree writer to get an element instead of
 * text.
 */
package json.core;

import java.io.IOException;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public abstract class TypeAdapter<T> {
    public abstract T read(JsonReader jsonReader) throws IOException;

    public abstract void write(JsonWriter jsonWriter, T value) throws IOException;

    // Wraps this adapter so that a JSON null is read and written as null
    public final TypeAdapter<T> nullSafe() {
        return new TypeAdapter<T>() {
            @Override
            public T read(JsonReader read) throws IOException {
                // The reader peeks before consuming: a null token is used up with nextNull, and
                // any other token is left for the wrapped adapter.
                if (read.peek() != JsonToken.NULL) {
                    return TypeAdapter.this.read(read);
                }
                read.nextNull();
                return null;
            }

            @Override
            public void write(JsonWriter write, T obj) throws IOException {
                if (obj == null) {
                    write.nullValue();
                } else {
                    TypeAdapter.this.write(write, obj);
                }
            }
        };
    }

    public final JsonElement toJsonTree(T obj) {
        try {
            JsonTreeWriter jsonTreeWriter = new JsonTreeWriter();
            write(jsonTreeWriter, obj);
            return jsonTreeWriter.get();
        } catch (IOException e) {
            // Writing to an in-memory tree is not expected to fail, so any IOException is rethrown
            // unchecked as JsonIOException.
            throw new JsonIOException(e);
        }
    }
}
