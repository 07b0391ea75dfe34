package optimized.json.runtime;

import com.google.gson.TypeAdapter;

/**
 * Stand-in for the generator runtime's adapter choice: a generated adapter is preferred.
 */
public final class AdapterSelection {
    private AdapterSelection() {
    }

    public static boolean isPreferred(TypeAdapter<?> adapter) {
        return adapter instanceof OptimizedTypeAdapter;
    }
}
