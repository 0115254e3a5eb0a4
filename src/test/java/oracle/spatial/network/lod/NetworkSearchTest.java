/*
 * Exercises the NetworkSearch methods other than shortest path on the sample network: nearest
 * neighbours, searches within a cost, trace-out, network buffers, connected components,
 * reachability, and detour paths. Each test calls the level-1 Dijkstra held in a field, except the
 * component tests, which build their own small NetworkIO and search it the same way. The helpers
 * reduce results to arrays of end node ids, costs or set members so they can be compared against
 * the costs listed above.
 */
package oracle.spatial.network.lod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static oracle.spatial.network.lod.ShortestPathTest.node;
import static oracle.spatial.network.lod.ShortestPathTest.onLink;
import static oracle.spatial.network.lod.TestNetworks.sorted;

import java.util.Arrays;
import java.util.Iterator;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * NetworkSearch's searches other than shortest path and features, on TestNetworks.sample. From
 * node 1 forward the costs are 2: 10, 3: 15, 6: 18, 5: 19, 7: 24, 8: 26 (node 4 is inactive).
 */
public class NetworkSearchTest
{
  private final NetworkExplorer ne = new NetworkExplorer(TestNetworks.sample());
  private final NetworkSearch search = TestNetworks.dijkstra(ne, 1);

  @Test
  public void nearestNeighborsInCostOrder() throws Exception
  {
    // Three neighbours by cost, without the start node itself: 2 over 101 (10), 3 over 102 (10 +
    // 5), 6 over 105 (10 + 8).
    LogicalLightSubPath[] paths = search.nearestNeighbors(node(1), 3, 1, null, null, true);
    assertArrayEquals(new long[] { 2, 3, 6 }, ends(paths));
    assertArrayEquals(new double[] { 10, 15, 18 }, costs(paths), 1e-9);

    // Accepts only odd ids; node 1 is odd but is the start, so the first three goals are 3 (15), 5
    // (19) and 7 (24).
    LODGoalNode odd = new LODGoalNode()
    {
      public boolean isGoal(LogicalNetNode n)
      {
        return n.getId() % 2 == 1;
      }

      public int[] getUserDataCategories()
      {
        return null;
      }
    };
    assertArrayEquals(new long[] { 3, 5, 7 },
                      ends(search.nearestNeighbors(node(1), 3, 1, null, odd, false)));

    // from the middle of link 101 the first neighbour is its end node
    paths = search.nearestNeighbors(onLink(101, 0.5), 2, 1, null, null, true);
    // Half of 101 (cost 10) leaves 5 to node 2, and 102 adds 5 more to reach node 3, so the costs
    // are 5 and 10; the path keeps the start percentage 0.5.
    assertArrayEquals(new long[] { 2, 3 }, ends(paths));
    assertArrayEquals(new double[] { 5, 10 }, costs(paths), 1e-9);
    assertEquals(0.5, paths[0].getStartPercentage(), 0);

    // only node 8 is reachable from node 7
    assertArrayEquals(new long[] { 8 }, ends(search.nearestNeighbors(node(7), 5, 1, null, null, true)));
  }

  @Test
  public void withinCostWithAndWithoutEdgeCoverage() throws Exception
  {
    // Nodes come in cost order up to 20: 2, 3, 6 and 5 at 19, while 7 at 24 lies beyond the limit.
    LogicalLightSubPath[] paths = search.withinCost(node(1), 20, 1, null, null, true, false);
    assertArrayEquals(new long[] { 2, 3, 6, 5 }, ends(paths));
    assertArrayEquals(new double[] { 10, 15, 18, 19 }, costs(paths), 1e-9);

    // the leaves of the search tree 1-2-3-5 and 1-2-6
    paths = search.withinCost(node(1), 20, 1, null, null, true, true);
    // With the last flag set only the leaves remain: 6 and 5, each reached through 2, so their
    // paths also cover nodes 2 and 3.
    assertArrayEquals(new long[] { 6, 5 }, ends(paths));
    assertArrayEquals(new long[] { 101, 102, 104 },
                      ((LogicalSubPath) paths[1]).getReferencePath().getLinkIds());
  }

  @Test
  public void traceOutAddsThePartlyReachedLinks() throws Exception
  {
    // 107 from node 6 (18 of 24) and 106 from node 5 (19 of 22) are cut at 20
    LogicalLightSubPath[] paths = search.traceOut(node(1), 20, 1, null, null, true, false);
    // Four whole paths to 2, 3, 6 and 5 and two cut ones make six: 107 (cost 6) is left at 18 with
    // 2 to spend, 106 (cost 3) at 19 with 1, both a third of the link.
    assertEquals(6, paths.length);
    int partial = 0;
    for ( LogicalLightSubPath path : paths )
    {
      long[] linkIds = ((LogicalSubPath) path).getReferencePath().getLinkIds();
      if ( path.getEndPercentage() < 1.0 )
      {
        partial++;
        assertEquals(1.0 / 3, path.getEndPercentage(), 1e-9);
        assertEquals(20, path.getCost(), 1e-9);
        long last = linkIds[linkIds.length - 1];
        // The cut 107 follows 101, 105 (3 links); the cut 106 follows 101, 102, 104 (4 links).
        assertTrue(last == 107 && linkIds.length == 3 || last == 106 && linkIds.length == 4);
      }
    }
    assertEquals(2, partial);
  }

  @Test
  public void networkBufferHoldsNodesAndLinkIntervals() throws Exception
  {
    PointOnNet[] centre = { new PointOnNet(2), new PointOnNet(6) };
    // Buffer of cost 6 around nodes 2 and 6: node 3 lies 5 from node 2 over 102, node 7 lies 6
    // from node 6 over 107; each gets one cost.
    NetworkBuffer nb = search.networkBuffer(centre, 6, 1, null);
    assertEquals(2, nb.getCentralPoints().length);
    assertArrayEquals(new long[] { 2, 3, 6, 7 },
                      sorted(Arrays.stream(nb.getNodes()).mapToLong(LogicalNode::getId).toArray()));
    assertArrayEquals(new double[] { 5 }, nb.getNodeCosts(3), 0);
    assertArrayEquals(new double[] { 6 }, nb.getNodeCosts(7), 0);

    // Four links are covered: 102 and 107 whole, 104 by (6 - 5) / 4 = 0.25 from node 3, and 105 by
    // 6 / 8 = 0.75 from each end, which joins into one whole interval.
    assertEquals(4, nb.getLinkIntervals().length);
    for ( NetworkBuffer.LinkIntervals li : nb.getLinkIntervals() )
    {
      long id = li.getLink().getId();
      assertEquals(1, li.getIntervals().length);
      // 104 from node 3 (cost 5 + 4): a quarter; 105 from both ends (0.75 each) merges whole
      assertEquals(id == 104 ? 0.25 : 1.0, li.getIntervals()[0].getEnd(), 1e-9);
      assertEquals(0.0, li.getIntervals()[0].getStart(), 1e-9);
    }
    // Both directions of bidirected 105 report its full link cost of 8.
    assertArrayEquals(new double[] { 8 }, nb.getForwardLinkCosts(105), 0);
    assertArrayEquals(new double[] { 8 }, nb.getBackwardLinkCosts(105), 0);
  }

  @Test(timeout = 10000)
  public void connectedComponentsAcrossUnconnectedPartitions() throws Exception
  {
    // 11-12 and 13-14-17 cross partitions 1 and 2; 15-16 lie in partition 3, which neither reaches
    NetworkIO io = new NetworkIO();
    // Each row is a node id and its partition.
    long[][] nodes = { { 11, 1 }, { 13, 1 }, { 12, 2 }, { 14, 2 }, { 17, 2 }, { 15, 3 }, { 16, 3 } };
    for ( long[] n : nodes )
      io.addNode(n[0], (int) n[1], 0, true, null);
    TestNetworks.link(io, 1, 11, 12, 1, 1, false);
    TestNetworks.link(io, 2, 13, 14, 1, 1, false);
    TestNetworks.link(io, 3, 17, 14, 1, 1, false);
    TestNetworks.link(io, 4, 15, 16, 1, 1, false);
    // Links 13 -> 14 and 17 -> 14 point the same way, yet 13, 14 and 17 form one component, so
    // link direction does not split components.
    OrderedLongSet[] components =
      TestNetworks.dijkstra(new NetworkExplorer(io), 1).findConnectedComponents(1);

    // The three-node component comes first; the two two-node components may come in either order,
    // so both orders are accepted.
    assertEquals(3, components.length);
    assertArrayEquals(new long[] { 13, 14, 17 }, sorted(toArray(components[0])));
    long[] second = sorted(toArray(components[1]));
    long[] third = sorted(toArray(components[2]));
    assertTrue(Arrays.equals(new long[] { 11, 12 }, second) && Arrays.equals(new long[] { 15, 16 }, third)
               || Arrays.equals(new long[] { 15, 16 }, second) && Arrays.equals(new long[] { 11, 12 }, third));
  }

  @Test(timeout = 10000)
  public void connectedComponentsPassInactiveBoundaries() throws Exception
  {
    // partition 1 = {1, 2}, partition 2 = {3, 4}; 1 -> 2 and 3 -> 4 active, 2 -> 3 as given
    assertComponents(components(false, true, false), new long[] { 1, 2 }, new long[] { 3, 4 });
    // Link 23 active but node 3 inactive: node 3 drops out, and node 4 is left alone.
    assertComponents(components(true, false, false), new long[] { 1, 2 }, new long[] { 4 });
    // Link 1 -> 4 joins the partitions without link 23, so all four nodes form one component.
    assertComponents(components(false, true, true), new long[] { 1, 2, 3, 4 });
  }

  private static OrderedLongSet[] components(boolean link23Active, boolean node3Active,
                                             boolean link14) throws Exception
  {
    NetworkIO io = new NetworkIO();
    for ( long id = 1; id <= 4; id++ )
      io.addNode(id, id <= 2 ? 1 : 2, 0, id != 3 || node3Active, null);
    TestNetworks.link(io, 12, 1, 2, 1, 1, false);
    TestNetworks.link(io, 34, 3, 4, 1, 1, false);
    // Link 23 is added with addLink so that its active flag can be chosen.
    io.addLink(23, 2, 3, 1, 1, false, link23Active, null);
    if ( link14 )
      TestNetworks.link(io, 14, 1, 4, 1, 1, false);
    return TestNetworks.dijkstra(new NetworkExplorer(io), 1).findConnectedComponents(1);
  }

  /**
   * Components of one size come in no set order, so the node lists are compared as a set.
   */
  private static void assertComponents(OrderedLongSet[] components, long[]... expected)
  {
    // A set drops duplicates and ignores order, so the count is checked separately below.
    assertEquals(Arrays.stream(expected).map(Arrays::toString).collect(Collectors.toSet()),
                 Arrays.stream(components).map(c -> Arrays.toString(sorted(toArray(c))))
                   .collect(Collectors.toSet()));
    assertEquals(expected.length, components.length);
  }

  @Test
  public void reachableReachingAndConnectedNodes() throws Exception
  {
    // From 3: 104 to 5, 106 to 6, 107 to 7, on to 8, and back over bidirected 105 to 2; the start
    // is not listed.
    assertArrayEquals(new long[] { 2, 5, 6, 7, 8 },
                      sorted(toArray(search.findReachableNodes(node(3), null, null))));
    // Into 3: 2 over 102, 1 over 101, 6 over 105, 5 over 106.
    assertArrayEquals(new long[] { 1, 2, 5, 6 },
                      sorted(toArray(search.findReachingNodes(node(3), null, null))));
    // Ignoring direction, everything except inactive node 4 and the start 8 is connected.
    assertArrayEquals(new long[] { 1, 2, 3, 5, 6, 7 },
                      sorted(toArray(search.findConnectedNodes(node(8), null, null))));
    assertTrue(search.isReachable(node(1), node(8), 1, null));
    assertFalse(search.isReachable(node(8), node(1), 1, null));
  }

  @Test
  public void allDetourShortestPathsWithinTheCostLimit() throws Exception
  {
    // through node 1: 0 + 24; through node 3: 15 + 13 (3-5-6-7); the rest lie on these paths
    LogicalSubPath[] paths = search.allDetourShortestPaths(node(1), node(7), 30, null);
    assertEquals(2, paths.length);
    assertArrayEquals(new long[] { 101, 105, 107 }, paths[0].getReferencePath().getLinkIds());
    assertEquals(24, paths[0].getCost(), 1e-9);
    assertArrayEquals(new long[] { 101, 102, 104, 106, 107 },
                      paths[1].getReferencePath().getLinkIds());
    assertArrayEquals(new long[] { 1, 2, 3, 5, 6, 7 }, paths[1].getReferencePath().getNodeIds());
    assertEquals(28, paths[1].getCost(), 1e-9);
    // With a limit of 25 the detour through node 3, cost 28, is dropped, and only the path of cost
    // 24 is left.
    assertEquals(1, search.allDetourShortestPaths(node(1), node(7), 25, null).length);
  }

  private static long[] ends(LogicalLightSubPath[] paths)
  {
    // End node ids, read from each light reference path.
    return Arrays.stream(paths).mapToLong(p -> p.getReferenceLightPath().getEndNodeId()).toArray();
  }

  private static double[] costs(LogicalLightSubPath[] paths)
  {
    return Arrays.stream(paths).mapToDouble(LogicalLightSubPath::getCost).toArray();
  }

  static long[] toArray(OrderedLongSet set)
  {
    // Copies the set in its iteration order; callers sort when they compare.
    long[] ids = new long[set.size()];
    int i = 0;
    for ( Iterator<Long> iter = set.iterator(); iter.hasNext(); )
      ids[i++] = iter.next();
    return ids;
  }
}
