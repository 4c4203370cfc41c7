/*
 * Orders edges by the angle, in [0, 2*pi), of the vector from a fixed origin to each edge's target
 * node; Node.connect uses it with the node's own position as origin.
 */
package graph;

import java.util.Comparator;

import math.Vector2;

final class EdgeAngleComparator implements Comparator
{
    private Vector2 origin;

    public EdgeAngleComparator(Vector2 origin)
    {
        this.origin = origin;
    }

    @Override
    public int compare(Object o1, Object o2) {
        Edge edge1 = (Edge)o1;
        Edge edge2 = (Edge)o2;

        // Only the target's offset counts, and a target lying at the origin gives a NaN angle,
        // which compares equal to everything.
        Vector2 vector1 = edge1.to.position.subtract(this.origin, false);
        Vector2 vector2 = edge2.to.position.subtract(this.origin, false);

        float angle1 = vector1.angle();
        float angle2 = vector2.angle();

        int compare;

        if (angle1 > angle2) {
            compare = 1;
        } else if (angle1 < angle2) {
            compare = -1;
        } else {
            compare = 0;
        }

        return compare;
    }
}
