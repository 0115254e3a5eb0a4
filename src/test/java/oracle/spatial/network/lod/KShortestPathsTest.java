package oracle.spatial.network.lod;

import static oracle.spatial.network.lod.ShortestPathTest.node;
import static oracle.spatial.network.lod.ShortestPathTest.onLink;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * YenDeviation.kShortestPaths on a small network of two partitions.
 */
public class KShortestPathsTest
{
  /**
   * Partition 1 holds nodes 1 to 3, partition 2 nodes 4 to 6. Links (id: start -> end, cost):
   * 11: 1->2, 1; 12: 2->4, 1; 13: 1->3, 6; 14: 3->4, 1; 15: 2->3, 2; 16: 4->6, 2; 17: 3->5, 1;
   * 18: 5->6, 1; 19: 4<->5 bidirected, 7. From 1 to 6 there are ten loop-free paths, costs 4 to 16.
   */
  static NetworkIO network(double[] nodeCosts)
  {
    NetworkIO io = new NetworkIO();
    for ( int i = 1; i <= 6; i++ )
      io.addNode(i, i <= 3 ? 1 : 2, nodeCosts[i - 1], true, null);
    long[][] links = { { 11, 1, 2, 1 }, { 12, 2, 4, 1 }, { 13, 1, 3, 6 }, { 14, 3, 4, 1 },
                       { 15, 2, 3, 2 }, { 16, 4, 6, 2 }, { 17, 3, 5, 1 }, { 18, 5, 6, 1 },
                       { 19, 4, 5, 7 } };
    for ( long[] l : links )
      io.addLink(l[0], l[1], l[2], 1, l[3], l[0] == 19, true, null);
    return io;
  }

  private final NetworkExplorer ne = new NetworkExplorer(network(new double[6]));
  private final LinkCostCalculator[] lccs = { new DefaultLinkCostCalculator() };
  private final NodeCostCalculator[] nccs = { new DefaultNodeCostCalculator() };
  private final Dijkstra dijkstra = TestNetworks.dijkstra(ne, 1);
  private final YenDeviation yen = new YenDeviation(ne, lccs, nccs, dijkstra);

  /**
   * Asserts the link ids and the cost of each path, in order.
   */
  private static void assertPaths(long[][] linkIds, double[] costs, LogicalSubPath[] paths)
  {
    assertEquals(linkIds.length, paths.length);
    for ( int i = 0; i < paths.length; i++ )
    {
      assertArrayEquals("path " + i, linkIds[i], paths[i].getReferencePath().getLinkIds());
      assertEquals("path " + i, costs[i], paths[i].getCost(), 1e-9);
    }
  }

  @Test
  public void cheapestLoopFreePathsInCostOrderUntilNoneIsLeft() throws Exception
  {
    // All ten paths when twelve are asked for; 19 is taken both ways, no node twice.
    assertPaths(new long[][] { { 11, 12, 16 }, { 11, 15, 17, 18 }, { 11, 15, 14, 16 },
                               { 13, 17, 18 }, { 13, 14, 16 }, { 11, 12, 19, 18 },
                               { 11, 15, 14, 19, 18 }, { 11, 15, 17, 19, 16 },
                               { 13, 14, 19, 18 }, { 13, 17, 19, 16 } },
                new double[] { 4, 5, 6, 8, 9, 10, 12, 13, 15, 16 },
                yen.kShortestPaths(node(1), node(6), 12, null, 1));
    assertNull(yen.kShortestPaths(node(6), node(1), 3, null, 1));
  }

  @Test
  public void startInsideALinkAndBackwardSearchGiveTheSamePaths() throws Exception
  {
    // From the middle of 11 only the six paths over 11 remain, each 0.5 cheaper.
    long[][] linkIds = { { 11, 12, 16 }, { 11, 15, 17, 18 }, { 11, 15, 14, 16 },
                         { 11, 12, 19, 18 }, { 11, 15, 14, 19, 18 }, { 11, 15, 17, 19, 16 } };
    double[] costs = { 3.5, 4.5, 5.5, 9.5, 11.5, 12.5 };
    assertPaths(linkIds, costs, yen.kShortestPaths(onLink(11, 0.5), node(6), 8, null, 1));
    assertPaths(linkIds, costs, yen.kShortestPaths(node(6), onLink(11, 0.5), 8, null, 2));
  }

  @Test
  public void everyPathKeepsTheCallersConstraint() throws Exception
  {
    assertPaths(new long[][] { { 11, 12, 16 }, { 13, 17, 18 }, { 13, 14, 16 } },
                new double[] { 4, 8, 9 },
                yen.kShortestPaths(node(1), node(6), 3, ShortestPathTest.refuse(15), 1));
  }

  @Test
  public void nodeCostsCountAtEverySpurNode() throws Exception
  {
    // node costs 2: 0.5, 3: 1, 4: 2, 5: 4 are added to the link costs of the paths above
    NetworkExplorer costly = new NetworkExplorer(network(new double[] { 0, 0.5, 1, 2, 4, 0 }));
    YenDeviation yenCostly =
      new YenDeviation(costly, lccs, nccs, TestNetworks.dijkstra(costly, 1));
    assertPaths(new long[][] { { 11, 12, 16 }, { 11, 15, 14, 16 }, { 11, 15, 17, 18 },
                               { 13, 14, 16 }, { 13, 17, 18 } },
                new double[] { 6.5, 9.5, 10.5, 12, 13 },
                yenCostly.kShortestPaths(node(1), node(6), 5, null, 1));
  }

  @Test
  public void constraintSeesWholePathCostsOnEveryQuery() throws Exception
  {
    // Refuses a step that would take the path beyond 9. The spur 19, 18 from node 4 costs 8, but
    // with its root 11, 12 the path costs 10.
    LODNetworkConstraint upTo9 = TestNetworks.constraint(
      info -> info.getCurrentCosts()[0] + info.getNextLink().getCost() <= 9);
    long[][] linkIds = { { 11, 12, 16 }, { 11, 15, 17, 18 }, { 11, 15, 14, 16 },
                         { 13, 17, 18 }, { 13, 14, 16 } };
    double[] costs = { 4, 5, 6, 8, 9 };
    assertPaths(linkIds, costs, yen.kShortestPaths(node(1), node(6), 10, upTo9, 1));
    // neither the next query nor the caller's own search continues from the last spur search
    assertPaths(linkIds, costs, yen.kShortestPaths(node(1), node(6), 10, upTo9, 1));
    assertEquals(4, dijkstra.shortestPath(node(1), node(6), upTo9, 1).getCost(), 1e-9);
  }

  @Test
  public void spurSearchesCountTheLinksOfTheWholePath() throws Exception
  {
    // a path may have at most 3 links: only the three paths of 3 links remain
    LODNetworkConstraint upTo3Links = TestNetworks.constraint(info -> info.getCurrentDepth() < 3);
    assertPaths(new long[][] { { 11, 12, 16 }, { 13, 17, 18 }, { 13, 14, 16 } },
                new double[] { 4, 8, 9 },
                yen.kShortestPaths(node(1), node(6), 3, upTo3Links, 1));
  }

  /**
   * Nodes 1 to 8 in one partition and links { id, start, end, cost }; link 23 is bidirected.
   */
  private static NetworkExplorer explorer(double[][] links)
  {
    NetworkIO io = new NetworkIO();
    for ( int i = 1; i <= 8; i++ )
      io.addNode(i, 1, 0, true, null);
    for ( double[] l : links )
      io.addLink((long) l[0], (long) l[1], (long) l[2], 1, l[3], l[0] == 23, true, null);
    return new NetworkExplorer(io);
  }

  @Test
  public void aSpurSearchIsCachedWithTheStateItStartsFrom() throws Exception
  {
    // Roots 1, 2, 3, 4, 5 and 1, 3, 2, 4, 5 both reach spur node 5 by link 26 at cost 4: the
    // second spur search from 5 is taken from the cache, though the spur node 6 came in between.
    NetworkExplorer twins = explorer(new double[][] {
      { 21, 1, 2, 1 }, { 22, 1, 3, 1 }, { 23, 2, 3, 1 }, { 24, 2, 4, 1 }, { 25, 3, 4, 1 },
      { 26, 4, 5, 1 }, { 27, 5, 6, 1 }, { 28, 6, 7, 1 }, { 29, 5, 8, 1.5 }, { 30, 8, 7, 1 } });
    Dijkstra twinsDijkstra = TestNetworks.dijkstra(twins, 1);
    int[] searches = { 0 };
    ShortestPath counting = new ShortestPath()
    {
      public LogicalSubPath shortestPath(PointOnNet[] startPoints, PointOnNet[] endPoints,
                                         LODNetworkConstraint constraint, int direction)
        throws LODNetworkException
      {
        searches[0]++;
        return twinsDijkstra.shortestPath(startPoints, endPoints, constraint, direction);
      }

      public void setLinkLevelSelector(LinkLevelSelector lls)
      {
      }

      public void setInitialAnalysisInfo(LODAnalysisInfo info)
      {
        twinsDijkstra.setInitialAnalysisInfo(info);
      }

      public void setNetworkAnalyst(NetworkAnalyst analyst)
      {
      }
    };
    assertEquals(8, new YenDeviation(twins, lccs, nccs, counting)
                  .kShortestPaths(node(1), node(7), 10, null, 1).length);
    assertEquals(44, searches[0]);

    // Roots 1, 2, 3, 4 (cost 3) and 1, 3, 2, 4 (cost 6) reach spur node 4 avoiding the same nodes
    // and link 26: within a budget of 7 the second spur must not take 27, 28 as the first did.
    NetworkExplorer budget = explorer(new double[][] {
      { 21, 1, 2, 1 }, { 22, 1, 3, 2 }, { 23, 2, 3, 1 }, { 24, 3, 4, 1 }, { 25, 2, 4, 3 },
      { 26, 4, 5, 1 }, { 27, 4, 6, 1 }, { 28, 6, 5, 1 } });
    LODNetworkConstraint upTo7 = TestNetworks.constraint(
      info -> info.getCurrentCosts()[0] + info.getNextLink().getCost() <= 7);
    assertPaths(new long[][] { { 22, 24, 26 }, { 21, 23, 24, 26 }, { 22, 24, 27, 28 },
                               { 21, 23, 24, 27, 28 }, { 21, 25, 26 }, { 21, 25, 27, 28 },
                               { 22, 23, 25, 26 } },
                new double[] { 4, 4, 5, 5, 5, 6, 7 },
                new YenDeviation(budget, lccs, nccs, TestNetworks.dijkstra(budget, 1))
                  .kShortestPaths(node(1), node(5), 10, upTo7, 1));
  }

  @Test
  public void initFromXmlMatchesTheConstructor() throws Exception
  {
    NetworkAnalyst analyst =
      new NetworkAnalyst(ne, lccs, nccs, new DummyLinkLevelSelector(1), null);
    long[][] linkIds = { { 11, 12, 16 }, { 11, 15, 17, 18 }, { 11, 15, 14, 16 } };
    double[] costs = { 4, 5, 6 };
    for ( String text : new String[] { "<parameters/>",
                                       "<parameters><shortestPathAlgorithm "
                                       + "class=\"oracle.spatial.network.lod.Dijkstra\"/>"
                                       + "</parameters>" } )
    {
      YenDeviation configured = new YenDeviation();
      configured.setNetworkAnalyst(analyst);
      configured.init(ShortestPathTest.xml(text));
      assertPaths(linkIds, costs, configured.kShortestPaths(node(1), node(6), 3, null, 1));
    }
    assertPaths(linkIds, costs, yen.kShortestPaths(node(1), node(6), 3, null, 1));
  }
}
