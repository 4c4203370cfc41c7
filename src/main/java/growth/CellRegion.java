package growth;

import graph.Edge;
import graph.Node;
import math.RandomUtil;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.TopologyException;
import com.vividsolutions.jts.triangulate.VoronoiDiagramBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A closed cell of the grown graph as a JTS polygon, shrunk inward, then split into a core and a
 * border band; clip() cuts the border into Voronoi pieces.
 */
public final class CellRegion{

  private static GeometryFactory factory = new GeometryFactory();
  private List polygons = new ArrayList();
  private Geometry envelope; //bounding polygon around cell edges+buffer
  private Geometry polygon; //polygon with vertices connected by edge
  public final LinearRing ring; //linear ring for input polygon
  private Geometry buffered;
  private Geometry border;
  private Geometry core;
  public List clipped; //clipped polygons


  /**
   * The nodes must form a closed ring with the first node repeated at the end and at least four
   * points, or createLinearRing throws; traceCells appends the start node for this.
   */
  private CellRegion(List edges, List nodes, float bufferDistance){

    //converts edge path to linear ring and gets data
    //need linear ring to extract polygon for buffer
    //user can specify buffer distance to grow or shrink polygon

    Coordinate[] coordinates = new Coordinate[nodes.size()];

    for(int i=0;i<nodes.size();i++){
      Node node = (Node) nodes.get(i);
      coordinates[i] = new Coordinate(node.position.getX(), node.position.getY());
    }

    ring = factory.createLinearRing(coordinates);
    polygon = factory.createPolygon(ring, null);

    // An empty polygon leaves polygons empty, so traceCells drops the cell, and envelope stays
    // null, so clip() does nothing.
    if(polygon.isEmpty()){
      return;
    }

    // With no buffer, envelope is never set, so clip() later returns without clipping.
    if(bufferDistance==0){
      polygons.add((Polygon) polygon);
      buffered = polygon;
    }

    else{
      // A negative distance shrinks the cell, with 3 segments per quarter circle at corners;
      // shrinking can empty a thin cell or split it into several polygons.
      buffered = polygon.buffer(bufferDistance, 3);
      if(buffered.isEmpty()){
        return;
      }
      envelope = buffered.getEnvelope();
      if(buffered instanceof MultiPolygon){
        for(int i=0;i<((MultiPolygon)buffered).getNumGeometries();i++){
          polygons.add((Polygon) buffered.getGeometryN(i));
        }
      }
      else{
        polygons.add((Polygon) buffered);
      }
    }


    //compute border and core polygons

    core = buffered.buffer(RandomUtil.randomRange(-30f, -10.9f), 0);
    // The core is the cell shrunk by a random 10.9 to 30 units and the border is the band between;
    // e.g. a 100x100 cell shrunk by 20 leaves a 60x60 core and a border of area 6400.
    border = buffered.difference(core);

  }


  /**
   * Returns early, leaving clipped null, when there is no envelope or it is not a Polygon.
   */
  public final void clip(){
    try {
    //clips polygons to extract cell edges
    //into voronoi regions

    if(envelope==null || !(envelope instanceof Polygon)){
      return;
    }

    //border

    Geometry region = border;

    clipped = new ArrayList();

    // Area is the border band's area, not the whole cell's.
    if(border.getArea()>500){
      //only do this for big enough cells


      VoronoiDiagramBuilder builder = new VoronoiDiagramBuilder();
      // The random tolerance of 1 to 3 merges sites closer than it, so nearby vertices share one
      // Voronoi region.
      builder.setTolerance(RandomUtil.randomRange(1f, 3f));
      builder.setSites(polygon);

      // Each region is shrunk by 0.5 before meeting the border, leaving about a one-unit gap
      // between neighbouring pieces.
      Geometry diagram = builder.getDiagram(factory);


      //clip this to make sure voronois dont cross cell boundaries

      region = border.intersection(diagram.buffer(-0.5, 0));

    }


    //clip polygons against parent cell shape
    //must re-clip so all geoms are within cell boundaries


      for(int i=0;i<region.getNumGeometries(); i++){
        Geometry geom = region.getGeometryN(i);

        // Small cells skip the Voronoi step, and their border pieces pass through here unchanged
        // in shape.
        Geometry result = geom.intersection(buffered);

        // Empty results and line or point results have zero area and are dropped here too.
        if(result.getArea()<0.2f){
          //ignore tiny polygons
          continue;
        }

        if(result instanceof Polygon){
          clipped.add((Polygon)result);
        }
        else if(result instanceof MultiPolygon){
          for(int j=0; j<((MultiPolygon)result).getNumGeometries(); j++){
            Polygon polygon = (Polygon) ((MultiPolygon)result).getGeometryN(j);
            clipped.add(polygon);
          }
        }
      }
    }
    catch(TopologyException ex){
      // Pieces added before the exception stay in clipped.
      System.out.println("A topology exception occured");
    }


  }


  /**
   * Consumes the edges list and sets visited on every edge it walks, so each edge joins at most
   * one trace; cells are built with a fixed buffer of -9.
   */
  public static List traceCells(List edges, float bufferDistance){
    //identifies cell by following next edge in each vertex

    List used = new ArrayList();
    List cells = new ArrayList();

    while(edges.size()>0){

      // Takes from the end so the removal does not shift the list.
      Edge first = (Edge) edges.get(edges.size()-1);
      edges.remove(edges.size()-1);
      first.visited = true;
      used.add(first);

      Edge edge = first;

      //storage for an individual cells edge uv pairs and vertices
      List edgelist = new ArrayList();
      List nodelist = new ArrayList();

      //always add the from so that when the vertex is re-visited by the
      //last edge as edge.to the entire set can be closed
      nodelist.add(edge.from);


      while(true){

        edgelist.add(edge);

        //get next edge
        Edge next = edge.to.nextEdge(edge.from);

        if(next==first){
          //cell circulation complete

          //last uv goes from edge to first, so add first (back at start)
          nodelist.add(next.from);

          //build cell but only if it had viable polygons
          CellRegion cell = new CellRegion(edgelist, nodelist, -9f);
          if(cell.polygons.size()>0){
            cells.add(cell);
          }
          break;
        }

        // A dead end means the path is not a closed cell.
        if(next==null){
          //not a cell / dangeling vertex, skip to next
          break;
        }

        // Reaching a visited edge other than first means the path runs into an earlier trace, so
        // it is abandoned; its edges stay visited.
        if(next.visited!=true){
          edges.remove(edge);
          edge.visited = true;

          used.add(edge);
          edge = next;
          nodelist.add(next.from);
        }
        else{
          break;
        }
      }
    }


    return cells;
  }


}
