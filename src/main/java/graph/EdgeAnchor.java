/*
 * Pairs an edge with a 2D position; both fields are public and reassignable.
 */
package graph;

import math.Vector2;

public final class EdgeAnchor {
    public Edge edge;
    public Vector2 position;

    public EdgeAnchor(Edge edge, Vector2 position) {
        this.edge = edge;
        this.position = position;
    }
}
