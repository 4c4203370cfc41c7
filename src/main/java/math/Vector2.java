/*
 * Mutable 2D float vector: subtract builds a new vector, while add and the setters change this one
 * in place.
 */
package math;

public final class Vector2 {
    private float x;
    private float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    final public float getX() {
        return this.x;
    }

    final public float getY() {
        return this.y;
    }

    final public void setX(float x) {
        this.x = x;
    }

    final public void setY(float y) {
        this.y = y;
    }

    final public float length() {
        return (float)Math.sqrt(x * x + y * y);
    }

    final public Vector2 subtract(Vector2 other, boolean flag) {
        return new Vector2(this.x - other.x, this.y - other.y);
    }

    final public void add(Vector2 other) {
        this.x += other.x;
        this.y += other.y;
    }

    // Angle to the positive x axis in [0, 2*pi)
    final public float angle() {
        // acos of x over length gives 0 to pi; below the x axis it becomes 2*pi minus that, so
        // (0,-1) gives 3*pi/2. A zero vector yields NaN.
        float f = (float)Math.acos(this.x / length());

        if (this.y < 0.0F)
            f = (float)(2 * Math.PI - f);

        return f;
    }

    @Override
    final public String toString() {
        return "vector2(" + x + "," + y + ")";
    }
}
