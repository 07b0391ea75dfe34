package optimized.json.runtime;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Stand-in for the generator runtime's name writer: writes the field name that has the given index.
 */
public class FieldNameWriter {
    private final String[] names;

    public FieldNameWriter(String... names) {
        this.names = names;
    }

    public void writeFieldName(JsonWriter writer, int index) throws IOException {
        writer.name(names[index]);
    }
}
