package unnamed;

/** Rendering switches. */
public final class RenderConfig {
    private static volatile boolean disablePathInterpolatorCache;

    public static boolean getDisablePathInterpolatorCache() {
        return disablePathInterpolatorCache;
    }

    public static void setDisablePathInterpolatorCache(boolean disable) {
        disablePathInterpolatorCache = disable;
    }
}
