package android.util;

/**
 * Replacement for the framework's FloatMath, which Android removed in API 23: float square roots
 * for the pinch-zoom distance.
 */
public class FloatMath {
    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }
}
