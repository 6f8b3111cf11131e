/*
 * Gson type adapter that writes and reads DocumentV2 values polymorphically through a "type"
 * field. Writing emits the type tag first, then copies every other property of the value as
 * serialized by an inner Gson. Reading parses the object, checks the tag and deserializes into the
 * matching concrete class.
 */
package tr.com.privelia.plugin.pojo.v2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import tr.com.privelia.plugin.pojo.DateTypeAdapter;

public class DocumentV2Adapter extends TypeAdapter<DocumentV2> {

  private final Gson gson;

  public DocumentV2Adapter() {
    // The inner Gson has no DocumentV2 adapter, so it serializes the concrete subclass
    // reflectively instead of calling back here, and it handles Date fields with DateTypeAdapter.
    gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
  }

  @Override
  public void write(JsonWriter out, DocumentV2 value) throws IOException {
    out.beginObject(); // Start serializing document

    // Only the page and attachment subtypes are tagged; any other subtype fails before any
    // property is written.
    if (value instanceof PagePOJOv2) {
      out.name("type").value("page"); // Write the type information
    } else if (value instanceof AttachmentPOJOv2) {
      out.name("type").value("attachment"); // Write the type information
    } else {
      throw new JsonParseException("Unknown subtype: " + value.getClass()); // Handle unknown types
    }

    // Any "type" property in the reflective tree is skipped, so the tag written above appears only
    // once.
    JsonObject obj = this.gson.toJsonTree(value).getAsJsonObject();
    for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
      if (!"type".equals(e.getKey())) {
        out.name(e.getKey());
        this.gson.toJson(e.getValue(), out);
      }
    }


    out.endObject();
  }

  @Override
  public DocumentV2 read(JsonReader in) {
    JsonObject jsonObject = JsonParser.parseReader(in).getAsJsonObject();
    // If the "type" member is missing, get returns null and getAsString throws
    // NullPointerException.
    String type = jsonObject.get("type").getAsString();

    // The tag stays in jsonObject, so the concrete class also sees it during deserialization.
    switch (type) {
      case "page":
        return this.gson.fromJson(jsonObject, PagePOJOv2.class);
      case "attachment":
        return this.gson.fromJson(jsonObject, AttachmentPOJOv2.class);
      default:
        throw new JsonParseException("Unknown type: " + type);
    }
  }
}
