/*
 * Reads a List<E> from several JSON shapes: a normal array, a single object wrapped as a one-item
 * list, a string holding array or object JSON, or null. Writing always goes to the standard list
 * adapter. SingleOrArrayListTypeAdapterFactory supplies the element adapter and the delegate.
 */
package tr.com.privelia.plugin.baseline.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SingleOrArrayListTypeAdapter<E> extends TypeAdapter<List<E>> {
    private final Gson gson;
    private final TypeAdapter<E> elementAdapter;
    private final TypeAdapter<List<E>> listDelegate; // standard List<E> adapter

    /**
     * The parameters use wildcard types and are cast to E. This matches only because the factory
     * derives both adapters from the same List type.
     */
    public SingleOrArrayListTypeAdapter(Gson gson,
                                        TypeAdapter<?> elementAdapter,
                                        TypeAdapter<List<?>> delegate) {
        this.gson = gson;
        this.elementAdapter = (TypeAdapter<E>) elementAdapter;
        this.listDelegate = (TypeAdapter<List<E>>) (TypeAdapter<?>) delegate;
    }

    @Override
    public void write(JsonWriter out, List<E> value) throws IOException {
        // Always write as JSON array
        listDelegate.write(out, value);
    }

    @Override
    public List<E> read(JsonReader in) throws IOException {
        // peek does not consume the token, so each branch below must consume its own value.
        JsonToken token = in.peek();

        // Null
        if (token == JsonToken.NULL) {
            // The null token must be consumed so that the reader moves past it.
            in.nextNull();
            return null;
        }

        // Standard array -> delegate
        if (token == JsonToken.BEGIN_ARRAY) {
            return listDelegate.read(in);
        }

        // Single object -> wrap into list
        if (token == JsonToken.BEGIN_OBJECT) {
            // A bare object is read with the element adapter and wrapped, so {"id":"1"} becomes a
            // one-item list.
            E element = elementAdapter.read(in);
            List<E> one = new ArrayList<>(1);
            one.add(element);
            return one;
        }

        if (token == JsonToken.STRING) {
            String s = in.nextString();
            if (s == null) s = "";
            s = s.trim();
            // A blank or whitespace-only string gives an empty list, not null.
            if (s.isEmpty()) {
                // treat empty string as empty list
                return new ArrayList<>();
            }

            // Malformed text makes parseString throw. For example, the string "[{\"id\":\"1\"}]"
            // parses to an array, and each element is converted through elementAdapter.
            JsonElement parsed = JsonParser.parseString(s);
            // support both [..] or {..} inside quotes
            if (parsed.isJsonArray()) {
                List<E> list = new ArrayList<>();
                for (JsonElement el : parsed.getAsJsonArray()) {
                    list.add(elementAdapter.fromJsonTree(el));
                }
                return list;
            } else if (parsed.isJsonObject()) {
                List<E> one = new ArrayList<>(1);
                one.add(elementAdapter.fromJsonTree(parsed));
                return one;
            } else if (parsed.isJsonNull()) {
                // literal null inside quotes -> null
                return null;
            } else {
                // A scalar inside the quotes, such as "5", is rejected.
                throw new JsonParseException("Expected JSON array/object string for List but got: " + parsed);
            }
        }

        // Number and boolean tokens reach this point and are rejected.
        throw new JsonParseException("Expected BEGIN_ARRAY/BEGIN_OBJECT/STRING/NULL for List but was: " + token);
    }
}
