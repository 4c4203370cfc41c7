/*
 * Holds the graph's nodes in an untyped list that callers fill directly.
 */
package graph;

import java.util.ArrayList;
import java.util.List;

public final class Graph {
    public final List nodes = new ArrayList();
}
