package optimized.json.runtime;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the generator runtime's name reader: reads the next field name and gives its index
 * among the names it was made with, or -1 for a name it does not know.
 */
public class FieldNameReader {
    private final List<String> names;

    public FieldNameReader(String... names) {
        this.names = Arrays.asList(names);
    }

    public int nextFieldIndex(JsonReader reader) throws IOException {
        return names.indexOf(reader.nextName());
    }
}
