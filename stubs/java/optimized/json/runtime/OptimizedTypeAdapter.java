package optimized.json.runtime;

/**
 * Stand-in for the runtime of the JSON adapter generator that ConsumerByMobileNumTypeAdapter was
 * made with (not served by any registry): marks a generated adapter.
 */
public interface OptimizedTypeAdapter {
}
