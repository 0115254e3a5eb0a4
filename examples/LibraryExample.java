/*
 * Builds a six-node, eight-link network with two features on layer 1, then runs several searches
 * from node 1 over it and prints each result. The Dijkstra, YenDeviation and TspOp2 share one
 * NetworkExplorer and the same cost calculators, and the tour's pairwise costs come from Dijkstra
 * paths found pair by pair.
 */
import java.util.Arrays;

import oracle.spatial.network.lod.*;

/**
 * Builds a small network of two partitions with one feature layer and calls each public search
 * once. Run after the build: java -cp target/classes examples/LibraryExample.java
 */
public class LibraryExample
{
  public static void main(String[] args) throws Exception
  {
    // Nodes 1-3 in partition 1, nodes 4-6 in partition 2; every link can be used both ways.
    NetworkIO io = new NetworkIO();
    for ( int id = 1; id <= 6; id++ )
      io.addNode(id, id <= 3 ? 1 : 2, 0, true, null);
    // Each row gives, in order, the link id, its start node id, its end node id and the value
    // passed as the fifth argument of addLink.
    long[][] links = { { 1, 1, 2, 4 }, { 2, 2, 3, 3 }, { 3, 1, 3, 9 }, { 4, 3, 4, 2 },
                       { 5, 4, 5, 5 }, { 6, 2, 5, 10 }, { 7, 5, 6, 1 }, { 8, 4, 6, 7 } };
    for ( long[] l : links )
      io.addLink(l[0], l[1], l[2], 1, l[3], true, true, null);
    // Feature layer 1: a shop on node 5 and a stop half way along link 8.
    io.addFeature(1, new Feature(100, new FeatureElement[] { new FeatureElementImpl(5) }));
    // Equal start and end percentages make this a POINT_ON_LINK element; different ones would make
    // a LINE.
    io.addFeature(1, new Feature(101, new FeatureElement[] { new FeatureElementImpl(8, 0.5, 0.5) }));

    NetworkExplorer ne = new NetworkExplorer(io);
    LinkCostCalculator[] lccs = { new DefaultLinkCostCalculator() };
    NodeCostCalculator[] nccs = { new DefaultNodeCostCalculator() };
    // The level selector answers 1 every time, so each expansion asks for link level 1.
    Dijkstra dijkstra = new Dijkstra(ne, lccs, nccs, new DummyLinkLevelSelector(1));
    PointOnNet[] from1 = { new PointOnNet(1) };
    PointOnNet[] to6 = { new PointOnNet(6) };

    print("shortest path 1 -> 6", dijkstra.shortestPath(from1, to6, null, 1));

    System.out.println("3 nearest neighbours of 1:");
    for ( LogicalLightSubPath p : dijkstra.nearestNeighbors(from1, 3, 1, null, null, true) )
      print("  node " + p.getReferenceLightPath().getEndNodeId(), p);

    System.out.println("within cost 8 of 1:");
    for ( LogicalLightSubPath p : dijkstra.withinCost(from1, 8, 1, null, null, true, false) )
      print("  node " + p.getReferenceLightPath().getEndNodeId(), p);

    System.out.println("trace out 8 from 1:");
    for ( LogicalLightSubPath p : dijkstra.traceOut(from1, 8, 1, null, null, true, false) )
      print("  ", p);

    // Only the first cost of each node is printed, and each link is reported as the intervals of
    // it that the buffer holds.
    NetworkBuffer nb = dijkstra.networkBuffer(from1, 8, 1, null);
    System.out.println("network buffer 8 around 1:");
    for ( LogicalNode n : nb.getNodes() )
      System.out.println("  node " + n.getId() + " cost " + nb.getNodeCosts(n.getId())[0]);
    for ( NetworkBuffer.LinkIntervals li : nb.getLinkIntervals() )
      for ( NetworkBuffer.DoubleInterval i : li.getIntervals() )
        System.out.println("  link " + li.getLink().getId() + " from " + i.getStart() + " to " + i.getEnd());

    System.out.println("2 nearest features of layer 1 from 1:");
    for ( FeaturePath fp : dijkstra.nearestFeatures(from1, 2, new int[] { 1 }, null, null, 1) )
      System.out.println("  feature " + fp.getFeature().getId() + " cost " + fp.getPath().getCosts()[0]);

    YenDeviation yen = new YenDeviation(ne, lccs, nccs, dijkstra);
    System.out.println("3 shortest paths 1 -> 6:");
    for ( LogicalSubPath p : yen.kShortestPaths(from1, to6, 3, null, 1) )
      print("  ", p);

    // Each stop pair gets its own Dijkstra search through DefaultPairwiseShortestPaths, and that
    // path's costs become the pair's cost.
    TspOp2 tsp = new TspOp2(lccs, nccs, dijkstra, new DefaultPairwiseCostCalculator(
                              new DefaultPairwiseShortestPaths(ne, lccs, nccs, dijkstra)));
    // Each stop is a one-element array, the same shape the searches take for a single location.
    PointOnNet[][] stops = { { new PointOnNet(1) }, { new PointOnNet(6) }, { new PointOnNet(3) },
                             { new PointOnNet(5) } };
    TspPath tour = tsp.tspPath(stops, TSP.TourFlag.CLOSED, null);
    System.out.println("closed tour over nodes 1, 6, 3, 5: order " + Arrays.toString(tour.getOrder()));
    for ( LogicalSubPath p : tour.getSubPaths() )
      print("  ", p);
  }

  /**
   * Full sub-paths also print their reference path's link ids; light sub-paths print only their
   * percentages and cost.
   */
  private static void print(String label, LogicalLightSubPath path)
  {
    String links = path instanceof LogicalSubPath ?
      " links " + Arrays.toString(((LogicalSubPath) path).getReferencePath().getLinkIds()) : "";
    System.out.println(label + links + " from " + path.getStartPercentage() + " to "
                       + path.getEndPercentage() + " cost " + path.getCost());
  }
}
