/*
 * Boolean flag read under a performance-collection metadata key, with its cached value stored
 * under the key isEnabled.
 */
package max;

public final class PerformanceCollectionFlag extends BaseFlag<Boolean> {

    public static PerformanceCollectionFlag instance;

    @Override
    public String getMetadataKey() {
        return "firebase_performance_collection_enabled";
    }

    @Override
    public String getCacheKey() {
        return "isEnabled";
    }
}
