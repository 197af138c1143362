/*
 * Builds an in-memory Gson JsonElement tree from JsonWriter calls instead of writing text.
 * Containers that are still open are kept on stack, and a property name waits in pendingName until
 * its value arrives. put attaches each new element to the top container or, when nothing is open,
 * makes it root. close checks that every container was ended, then pushes a marker so later writes
 * fail.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public final class JsonTreeWriter extends JsonWriter {
    /**
     * Placeholder handed to the superclass constructor; every output path is overridden, so any
     * use of it throws AssertionError.
     */
    private static final Writer EMPTY_WRITER = new Writer() {
        @Override
        public final void close() {
            throw new AssertionError();
        }

        @Override
        public final void flush() {
            throw new AssertionError();
        }

        @Override
        public final void write(char[] buffer, int offset, int count) {
            throw new AssertionError();
        }
    };
    private static final JsonPrimitive CLOSED_MARKER = new JsonPrimitive("closed");
    private String pendingName;
    /**
     * Holds the top-level value; writing a second top-level value replaces the first.
     */
    public JsonElement root = JsonNull.INSTANCE;
    public final List<JsonElement> stack = new ArrayList<>();

    public JsonTreeWriter() {
        super(EMPTY_WRITER);
    }

    private JsonElement peek() {
        return this.stack.get(this.stack.size() - 1);
    }

    private void put(JsonElement jsonElement) {
        if (this.pendingName != null) {
            // A null value under a name is dropped unless serializeNulls is on, and the name is
            // cleared either way. Null array elements are always added.
            if (!(jsonElement instanceof JsonNull) || getSerializeNulls()) {
                ((JsonObject) peek()).add(this.pendingName, jsonElement);
            }
            this.pendingName = null;
            return;
        }
        if (this.stack.isEmpty()) {
            this.root = jsonElement;
            return;
        }
        JsonElement peek = peek();
        if (peek instanceof JsonArray) {
            ((JsonArray) peek).add(jsonElement);
        } else {
            // Reached when a value arrives with no pending name and the top is not an array, for
            // example inside an object without a name, or after close has pushed its marker.
            throw new IllegalStateException();
        }
    }

    @Override
    public final JsonWriter beginArray() {
        JsonArray jsonArray = new JsonArray();
        // Attached to its parent before being pushed, so later values go into the new array rather
        // than the parent.
        put(jsonArray);
        this.stack.add(jsonArray);
        return this;
    }

    @Override
    public final JsonWriter beginObject() {
        JsonObject jsonObject = new JsonObject();
        put(jsonObject);
        this.stack.add(jsonObject);
        return this;
    }

    @Override
    public final void close() throws IOException {
        if (!this.stack.isEmpty()) {
            throw new IOException("Incomplete document");
        }
        this.stack.add(CLOSED_MARKER);
    }

    @Override
    public final JsonWriter endArray() {
        // Fails if nothing is open, if a name is still waiting for its value, or if the open
        // container is an object.
        if (!this.stack.isEmpty() && this.pendingName == null) {
            if (peek() instanceof JsonArray) {
                this.stack.remove(this.stack.size() - 1);
                return this;
            }
            throw new IllegalStateException();
        }
        throw new IllegalStateException();
    }

    @Override
    public final JsonWriter endObject() {
        if (!this.stack.isEmpty() && this.pendingName == null) {
            if (peek() instanceof JsonObject) {
                this.stack.remove(this.stack.size() - 1);
                return this;
            }
            throw new IllegalStateException();
        }
        throw new IllegalStateException();
    }

    @Override
    public final JsonWriter name(String name) {
        // Only one name may be pending, and only directly inside an object.
        if (!this.stack.isEmpty() && this.pendingName == null) {
            if (peek() instanceof JsonObject) {
                this.pendingName = name;
                return this;
            }
            throw new IllegalStateException();
        }
        throw new IllegalStateException();
    }

    @Override
    public final JsonWriter nullValue() {
        put(JsonNull.INSTANCE);
        return this;
    }

    @Override
    public final JsonWriter value(String value) {
        if (value == null) {
            return nullValue();
        }
        put(new JsonPrimitive(value));
        return this;
    }

    @Override
    public final JsonWriter value(boolean value) {
        put(new JsonPrimitive(Boolean.valueOf(value)));
        return this;
    }

    @Override
    public final JsonWriter value(long value) {
        put(new JsonPrimitive(Long.valueOf(value)));
        return this;
    }

    @Override
    public final JsonWriter value(Number number) {
        if (number == null) {
            return nullValue();
        }
        // In lenient mode NaN and infinities are stored as given; otherwise they are rejected, so
        // Double.NaN throws.
        if (!isLenient()) {
            double doubleValue = number.doubleValue();
            if (Double.isNaN(doubleValue) || Double.isInfinite(doubleValue)) {
                throw new IllegalArgumentException("JSON forbids NaN and infinities: " + number);
            }
        }
        put(new JsonPrimitive(number));
        return this;
    }
}
