package tr.com.privelia.plugin.pojo;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Writes a date as its epoch milliseconds. A missing date is written, and a JSON null read, as the
 * epoch, new Date(0), which the readers take as "no date": a version-based baseline has no
 * baseline date. Stateless, so one instance serves every thread.
 */
public class DateTypeAdapter extends TypeAdapter<Date> {

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        out.value(value == null ? 0 : value.getTime());
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return new Date(0);
        }
        return new Date(in.nextLong());
    }
}
