package oracle.spatial.network.lod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * TspOp2.tspPath: a greedy tour refined by 2-opt, for each tour flag.
 */
public class TspTest
{
  /**
   * Nodes on a line: 1 at -3, 2 at 0, 3 at 2, 4 at 6, bidirected links 11: 1-2 (3), 12: 2-3 (2),
   * 13: 3-4 (4); node 5 has only the link 14: 5->2 (3), so no path reaches it.
   */
  private final NetworkExplorer ne = new NetworkExplorer(network());
  private final LinkCostCalculator[] lccs = { new DefaultLinkCostCalculator() };
  private final NodeCostCalculator[] nccs = { new DefaultNodeCostCalculator() };
  private final Dijkstra dijkstra = new Dijkstra(ne, lccs, nccs, new DummyLinkLevelSelector(1));
  private final TspOp2 tsp = new TspOp2(lccs, nccs, dijkstra, pairwise());

  /**
   * Locations 0 to 3 at nodes 2, 3, 1, 4 (positions 0, 2, -3, 6): the pairwise costs are the
   * distances on the line.
   */
  private final PointOnNet[][] line = locations(2, 3, 1, 4);

  private static NetworkIO network()
  {
    NetworkIO io = new NetworkIO();
    int[] partitions = { 1, 1, 2, 2, 1 };
    for ( int i = 0; i < partitions.length; i++ )
      io.addNode(i + 1, partitions[i], 0, true, null);
    io.addLink(11, 1, 2, 1, 3, true, true, null);
    io.addLink(12, 2, 3, 1, 2, true, true, null);
    io.addLink(13, 3, 4, 1, 4, true, true, null);
    io.addLink(14, 5, 2, 1, 3, false, true, null);
    return io;
  }

  private PairwiseCostCalculator pairwise()
  {
    return new DefaultPairwiseCostCalculator(new DefaultPairwiseShortestPaths(ne, lccs, nccs,
                                                                              dijkstra));
  }

  private static PointOnNet[][] locations(long... nodeIds)
  {
    PointOnNet[][] nets = new PointOnNet[nodeIds.length][];
    for ( int i = 0; i < nodeIds.length; i++ )
      nets[i] = ShortestPathTest.node(nodeIds[i]);
    return nets;
  }

  private static void assertTour(TspPath tour, int[] order, long[]... legLinkIds)
  {
    assertArrayEquals(order, tour.getOrder());
    assertEquals(legLinkIds.length, tour.getSubPaths().length);
    for ( int i = 0; i < legLinkIds.length; i++ )
      assertArrayEquals(legLinkIds[i], tour.getSubPaths()[i].getReferencePath().getLinkIds());
  }

  @Test
  public void openTourIsGreedyThenImprovedByTwoOpt() throws Exception
  {
    // From location 0 the nearest is 1 (2), then 3 (4), then 2 (9): cost 15. A tolerance of 100
    // accepts no reversal, so the greedy tour stays.
    TspOp2 greedyOnly = new TspOp2();
    greedyOnly.setNetworkAnalyst(new NetworkAnalyst(ne, lccs, nccs,
                                                    new DummyLinkLevelSelector(1), null));
    greedyOnly.init(ShortestPathTest.xml("<parameters><tolerance>100</tolerance>"
                                         + "<pairwiseCostCalculator class=\"oracle.spatial."
                                         + "network.lod.DefaultPairwiseCostCalculator\"/>"
                                         + "</parameters>"));
    assertTour(greedyOnly.tspPath(line, TSP.TourFlag.OPEN, null), new int[] { 0, 1, 3, 2 },
               new long[] { 12 }, new long[] { 13 }, new long[] { 13, 12, 11 });

    // Reversing {0, 1, 3} gives 3, 1, 0, 2 along the line: cost 9
    assertTour(tsp.tspPath(line, TSP.TourFlag.OPEN, null), new int[] { 3, 1, 0, 2 },
               new long[] { 13 }, new long[] { 12 }, new long[] { 11 });
  }

  @Test
  public void schemaNamesTheElementsThatInitReads()
  {
    String schema = new TspOp2().getXMLSchema();
    for ( String name : new String[] { "shortestPathAlgorithm", "pairwiseCostCalculator",
                                       "linkCostCalculator", "nodeCostCalculator", "tolerance" } )
      assertTrue(name, schema.contains("<xsd:element name=\"" + name + "\""));
  }

  @Test
  public void closedTourAndFixedEnds() throws Exception
  {
    // greedy 0, 1, 3, 2 and back to 0: cost 18, no reversal is cheaper
    assertTour(tsp.tspPath(line, TSP.TourFlag.CLOSED, null), new int[] { 0, 1, 3, 2, 0 },
               new long[] { 12 }, new long[] { 13 }, new long[] { 13, 12, 11 }, new long[] { 11 });

    // greedy from the fixed start; a reversal behind 0 does not lower the cost of 15
    assertTour(tsp.tspPath(line, TSP.TourFlag.OPEN_FIXED_START, null), new int[] { 0, 1, 3, 2 },
               new long[] { 12 }, new long[] { 13 }, new long[] { 13, 12, 11 });

    // greedy 0, 1, 2 then the fixed end 3 (cost 16); 2-opt reverses {1, 2} (12), then {0, 2} (9)
    assertTour(tsp.tspPath(line, TSP.TourFlag.OPEN_FIXED_END, null), new int[] { 2, 0, 1, 3 },
               new long[] { 11 }, new long[] { 12 }, new long[] { 13 });

    // greedy 0, 1, 2, 3 (16); only {1, 2} can be reversed: 12
    assertTour(tsp.tspPath(line, TSP.TourFlag.OPEN_FIXED_START_END, null),
               new int[] { 0, 2, 1, 3 },
               new long[] { 11 }, new long[] { 11, 12 }, new long[] { 13 });
  }

  @Test
  public void oneLocation() throws Exception
  {
    TspPath closed = tsp.tspPath(locations(3), TSP.TourFlag.CLOSED, null);
    assertArrayEquals(new int[] { 0, 0 }, closed.getOrder());
    // the one leg is the shortest path from node 3 to itself: no link
    assertEquals(1, closed.getSubPaths().length);
    assertArrayEquals(new long[] { 3 }, closed.getSubPaths()[0].getReferencePath().getNodeIds());
    assertEquals(0, closed.getSubPaths()[0].getCost(), 0);

    TspPath open = tsp.tspPath(locations(3), TSP.TourFlag.OPEN, null);
    assertArrayEquals(new int[] { 0 }, open.getOrder());
    assertNull(open.getSubPaths());
  }

  @Test
  public void locationThatNoPathReaches() throws Exception
  {
    // node 5 can start an open tour: 5, then 2 (3), then 3 (2)
    PointOnNet[][] nets = locations(2, 3, 5);
    assertTour(tsp.tspPath(nets, TSP.TourFlag.OPEN, null), new int[] { 2, 0, 1 },
               new long[] { 14 }, new long[] { 12 });

    // but a closed tour must return to it, and a fixed end must be entered
    for ( TSP.TourFlag flag : new TSP.TourFlag[] { TSP.TourFlag.CLOSED,
                                                   TSP.TourFlag.OPEN_FIXED_END } )
    {
      try
      {
        tsp.tspPath(nets, flag, null);
        fail(flag + " reached node 5");
      }
      catch ( LODNetworkException e )
      {
      }
    }
  }

  @Test
  public void constraintChecksTheTourSoFar() throws Exception
  {
    assertNull(tsp.tspPath(line, TSP.TourFlag.OPEN, budget(-1)));

    // Within 12, 0, 1, 3 cannot go on to 2 (15), nor 0, 1, 2 to 3 (16): the greedy search goes
    // back to 0, 2, 1, 3 (12), and 2-opt reverses {0, 2} (9).
    TspOp2 greedyOnly = new TspOp2(lccs, nccs, dijkstra, pairwise(), 100);
    assertArrayEquals(new int[] { 0, 2, 1, 3 },
                      greedyOnly.tspPath(line, TSP.TourFlag.OPEN, budget(12)).getOrder());
    assertArrayEquals(new int[] { 2, 0, 1, 3 },
                      tsp.tspPath(line, TSP.TourFlag.OPEN, budget(12)).getOrder());
  }

  @Test
  public void fixedEndKeepsTheConstraint() throws Exception
  {
    // greedy 0, 1, 2 would take the fixed end 3 directly after 2, which the constraint refuses
    LODNetworkConstraint not2Then3 = TestNetworks.constraint(info ->
    {
      int[] order = info instanceof TspAnalysisInfo ? ((TspAnalysisInfo) info).getTspOrder()
                                                    : new int[0];
      for ( int i = 1; i < order.length; i++ )
        if ( order[i - 1] == 2 && order[i] == 3 )
          return false;
      return true;
    });
    TspOp2 greedyOnly = new TspOp2(lccs, nccs, dijkstra, pairwise(), 100);
    assertArrayEquals(new int[] { 0, 2, 1, 3 },
                      greedyOnly.tspPath(line, TSP.TourFlag.OPEN_FIXED_END, not2Then3).getOrder());
  }

  /**
   * Refuses a tour whose cost up to its last location so far exceeds the budget; paths between
   * locations are not constrained.
   */
  private static LODNetworkConstraint budget(double budget)
  {
    return TestNetworks.constraint(info ->
    {
      if ( !(info instanceof TspAnalysisInfo) )
        return true;

      TspAnalysisInfo tspInfo = (TspAnalysisInfo) info;
      int[] order = tspInfo.getTspOrder();
      return tspInfo.getTspCosts(order[order.length - 1])[0] <= budget;
    });
  }
}
