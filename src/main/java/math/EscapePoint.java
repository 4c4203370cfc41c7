package math;

/**
 * One point of Material.escapeGrid: the iteration at which it escaped (0 if it never did), the
 * point itself, and the smallest squared magnitude reached.
 */
public final class EscapePoint {
    public final int iterations;
    public final float x;
    public final float y;
    public final float strength;

    public EscapePoint(int iterations, float x, float y, float strength) {
        this.iterations = iterations;
        this.x = x;
        this.y = y;
        this.strength = strength;
    }
}
