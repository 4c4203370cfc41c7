package math;

/**
 * Point or size in 3D; the fields are public and may be reassigned.
 */
public final class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
