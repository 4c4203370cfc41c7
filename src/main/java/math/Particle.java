package math;

/**
 * Placed point: a position and a rotation about z, both public and reassignable.
 */
public final class Particle {
    public Vector3 position;
    public float rotation;

    public Particle( float x, float y, float z, float rotation ) {
        position = new Vector3( x, y, z );
        this.rotation = rotation;
    }
}
