/*
 * Directed, weighted link between two nodes, with a public visited flag that starts false for
 * traversals to mark.
 */
package graph;

public final class Edge {
    public final Node from, to;
    public boolean visited = false;
    public float weight;

    public Edge(Node from, Node to, float weight) {
        this.from = from;
        this.to = to;
        this.weight = weight;
    }

    @Override
    final public String toString() {
        return "Edge(" + from + " to " + to + ")";
    }
}
