/*
 * Graph vertex at a fixed 2D position owning its outgoing edges, which connect keeps sorted by
 * angle around the node so nextEdge can step to the angular neighbor of an edge. connect and
 * disconnect can mirror the change on the other node, forming an undirected link from two directed
 * edges.
 */
package graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import math.Vector2;

public class Node {
    public final Vector2 position;
    public final List edges;

    public Node(float x, float y) {
        position = new Vector2(x, y);
        edges = new ArrayList();
    }

    /**
     * Removes only the first edge to other; mutual removes the reverse edge too, passing false so
     * it does not recurse back.
     */
    final public void disconnect(Node other, boolean mutual) {
        assert other != this;

        for (int i = 0; i < this.edges.size(); i++) {
            Edge edge = (Edge)this.edges.get(i);

            if (edge.to == other) {
                this.edges.remove(i);
                if (mutual) {
                    edge.to.disconnect(this, false);
                }
                return;
            }
        }
    }

    // Returns the edge that follows, in angular order, the edge leading to the given node
    final public Edge nextEdge(Node from) {
        if (this.edges.size() <= 1) {
            return null;
        }

        if (this.edges.size() == 2) {
            if (((Edge)this.edges.get(0)).to == from)
                return (Edge)this.edges.get(1);
            return (Edge)this.edges.get(0);
        }

        int index = -1;
        for (int j = 0; j < this.edges.size(); j++) {
            Edge edge = (Edge) this.edges.get(j);

            if (edge.to == from) {
                index = j;
                break;
            }
        }

        assert index >= 0;

        // Wraps around: with three edges and from at index 2, edge 0 comes next.
        if (index < this.edges.size() - 1)
            return (Edge) this.edges.get(index + 1);
        return (Edge) this.edges.get(0);
    }

    /**
     * Returns null and changes nothing, mirroring included, if an edge to other already exists.
     */
    final public Edge connect(Node other, float weight, boolean mutual)
    {
        assert other != this;

        for (int i = 0; i < this.edges.size(); i++)
        {
            if (((Edge)this.edges.get(i)).to == other)
                return null;
        }

        Edge edge = new Edge(this, other, weight);
        this.edges.add(edge);

        if (mutual)
            other.connect(this, weight, false);

        // Keep the edges sorted by their angle around this node
        Collections.sort(this.edges, new EdgeAngleComparator(this.position));

        return edge;
    }

    @Override
    public String toString() {
        return "Node(" + position.getX() + "," + position.getY() + ")";
    }
}
