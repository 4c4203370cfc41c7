package math;

/**
 * Point mass; position and mass are public and may be reassigned.
 */
public final class Particle {
    public Vector3 position;
    public float mass;

    public Particle( float x, float y, float z, float mass ) {
        position = new Vector3( x, y, z );
        this.mass = mass;
    }
}
