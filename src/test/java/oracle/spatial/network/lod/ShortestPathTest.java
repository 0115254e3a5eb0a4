/*
 * Runs Dijkstra.shortestPath over the sample network: node-to-node and point-in-link searches in
 * direction 1 (from the first points to the second) and direction 2 (searched from the first
 * points, with travel from the second points to the first, results in travel order). Further tests
 * cover node costs on KShortestPathsTest.network, an initial analysis info, constraints, link
 * levels, and init from XML with defaults taken from a NetworkAnalyst. The node, onLink, xml and
 * refuse helpers are package-level statics that KShortestPathsTest also uses.
 */
package oracle.spatial.network.lod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * NetworkSearch.shortestPath through Dijkstra on TestNetworks.sample.
 */
public class ShortestPathTest
{
  private final NetworkExplorer ne = new NetworkExplorer(TestNetworks.sample());
  /**
   * A fresh instance per test, which matters because one test changes its initial analysis info.
   */
  private final Dijkstra dijkstra = TestNetworks.dijkstra(ne, 1);

  static PointOnNet[] node(long id)
  {
    // Searches take arrays of points; this wraps one node.
    return new PointOnNet[] { new PointOnNet(id) };
  }

  static PointOnNet[] onLink(long id, double percentage)
  {
    // A point at the given fraction of the link, counted from its start node.
    return new PointOnNet[] { new PointOnNet(id, percentage) };
  }

  @Test
  public void nodeToNodeForwardAndBackwardAcrossPartitions() throws Exception
  {
    // 1 -101-> 2 -105-> 6 -107-> 7: 10 + 8 + 6, node 6 reached through partition 1's dummy
    LogicalSubPath forward = dijkstra.shortestPath(node(1), node(7), null, 1);
    assertArrayEquals(new long[] { 101, 105, 107 }, forward.getReferencePath().getLinkIds());
    assertArrayEquals(new long[] { 1, 2, 6, 7 }, forward.getReferencePath().getNodeIds());
    assertEquals(24, forward.getCost(), 1e-9);
    // Both ends are nodes, so the path is full.
    assertTrue(forward.isFullPath());

    // searched backwards from 7, the same path in travel order
    LogicalSubPath backward = dijkstra.shortestPath(node(7), node(1), null, 2);
    assertArrayEquals(new long[] { 101, 105, 107 }, backward.getReferencePath().getLinkIds());
    assertArrayEquals(new long[] { 1, 2, 6, 7 }, backward.getReferencePath().getNodeIds());
    assertEquals(24, backward.getCost(), 1e-9);
  }

  @Test
  public void pointsInsideLinksCountOnlyTheTravelledParts() throws Exception
  {
    // 0.75 of 101 (7.5) + 105 (8) + 0.5 of 107 (3)
    LogicalSubPath path = dijkstra.shortestPath(onLink(101, 0.25), onLink(107, 0.5), null, 1);
    assertArrayEquals(new long[] { 101, 105, 107 }, path.getReferencePath().getLinkIds());
    assertEquals(0.25, path.getStartPercentage(), 0);
    assertEquals(0.5, path.getEndPercentage(), 0);
    // The sub-path pays only the travelled parts, 18.5, while its reference path holds the whole
    // links at 10 + 8 + 6 = 24.
    assertEquals(18.5, path.getCost(), 1e-9);
    assertEquals(24, path.getReferencePath().getCost(), 1e-9);

    LogicalSubPath sameLink = dijkstra.shortestPath(onLink(102, 0.2), onLink(102, 0.7), null, 1);
    assertArrayEquals(new long[] { 102 }, sameLink.getReferencePath().getLinkIds());
    assertEquals(0.2, sameLink.getStartPercentage(), 0);
    assertEquals(0.7, sameLink.getEndPercentage(), 0);
    // Half of link 102, whose cost is 5, gives 2.5.
    assertEquals(2.5, sameLink.getCost(), 1e-9);
  }

  @Test
  public void aPathEndingInsideALinkPaysForTheNodeBeforeIt() throws Exception
  {
    // 1 -11-> 2 (cost 0.5) -15-> 3 and 2 -12-> 4: node 2 is paid for whichever end of the path lies
    // inside a link, searched in either direction; the reference path holds the whole links
    Dijkstra costly = TestNetworks.dijkstra(
      new NetworkExplorer(KShortestPathsTest.network(new double[] { 0, 0.5, 0, 0, 0, 0 })), 1);
    for ( int direction = 1; direction <= 2; direction++ )
    {
      LogicalSubPath toPoint = direction == 1 ?
        costly.shortestPath(node(1), onLink(15, 0.5), null, 1) :
        costly.shortestPath(onLink(15, 0.5), node(1), null, 2);
      // Link 11 (1), node 2 (0.5) and half of 15 (2 / 2) make 2.5; the reference path counts all
      // of 15, making 3.5.
      assertEquals(1 + 0.5 + 1, toPoint.getCost(), 1e-9);
      assertEquals(1 + 0.5 + 2, toPoint.getReferencePath().getCost(), 1e-9);

      LogicalSubPath fromPoint = direction == 1 ?
        costly.shortestPath(onLink(11, 0.5), node(4), null, 1) :
        costly.shortestPath(node(4), onLink(11, 0.5), null, 2);
      // Half of 11 (0.5), node 2 (0.5) and all of 12 (1) make 2; the reference path counts all of
      // 11.
      assertEquals(0.5 + 0.5 + 1, fromPoint.getCost(), 1e-9);
      assertEquals(1 + 0.5 + 1, fromPoint.getReferencePath().getCost(), 1e-9);
    }
  }

  @Test
  public void sameLinkPointsInDirectionTwoTravelFromTheEndPoint() throws Exception
  {
    // travel from 0.7 to 0.2 against one-way 102 goes round: 3 -104-> 5 -106-> 6 -105-> 2
    LogicalSubPath round = dijkstra.shortestPath(onLink(102, 0.2), onLink(102, 0.7), null, 2);
    assertArrayEquals(new long[] { 102, 104, 106, 105, 102 },
                      round.getReferencePath().getLinkIds());
    // 0.3 of 102 (cost 5) to node 3 is 1.5, then 104, 106 and 105 cost 4, 3 and 8, and 0.2 of 102
    // costs 1: 17.5 in all.
    assertEquals(1.5 + 4 + 3 + 8 + 1, round.getCost(), 1e-9);

    LogicalSubPath along = dijkstra.shortestPath(onLink(102, 0.7), onLink(102, 0.2), null, 2);
    // With the points swapped, travel goes from 0.2 to 0.7 along 102.
    assertArrayEquals(new long[] { 102 }, along.getReferencePath().getLinkIds());
    assertEquals(0.2, along.getStartPercentage(), 0);
    assertEquals(0.7, along.getEndPercentage(), 0);
    assertEquals(2.5, along.getCost(), 1e-9);
  }

  @Test
  public void continuedSearchFromInsideALinkEntersItFromItsNode() throws Exception
  {
    // the initial info holds no current node: the start link 101 is entered from node 1
    dijkstra.setInitialAnalysisInfo(new LODAnalysisInfo(null, null, 1));
    // The constraint refuses any step without a current node, so the path is found only if link
    // 101 is entered from node 1; its last 0.75 costs 7.5.
    LogicalSubPath path = dijkstra.shortestPath(onLink(101, 0.25), node(2),
      TestNetworks.constraint(info -> info.getCurrentNode() != null), 1);
    assertEquals(7.5, path.getCost(), 1e-9);
  }

  @Test
  public void constraintDetourAndUnreachableEnd() throws Exception
  {
    // Without 105 the path goes round through 3, 5 and 6: 10 + 5 + 4 + 3 + 6 = 28.
    LogicalSubPath detour = dijkstra.shortestPath(node(1), node(7), refuse(105), 1);
    assertArrayEquals(new long[] { 101, 102, 104, 106, 107 },
                      detour.getReferencePath().getLinkIds());
    assertEquals(28, detour.getCost(), 1e-9);
    // No path from 8 to 1 gives null rather than an exception.
    assertNull(dijkstra.shortestPath(node(8), node(1), null, 1));
  }

  @Test
  public void linkLevelSelectorKeepsTheSearchOnItsLevel() throws Exception
  {
    assertArrayEquals(new long[] { 105, 107 },
                      dijkstra.shortestPath(node(2), node(7), null, 1).getReferencePath().getLinkIds());
    LogicalSubPath level2 = TestNetworks.dijkstra(ne, 2).shortestPath(node(2), node(7), null, 1);
    // Level 2 lacks 105, so the path runs 5 + 4 + 3 + 6 = 18.
    assertArrayEquals(new long[] { 102, 104, 106, 107 }, level2.getReferencePath().getLinkIds());
    assertEquals(18, level2.getCost(), 1e-9);
  }

  @Test
  public void initFromXmlFallsBackOnTheAnalyst() throws Exception
  {
    LinkCostCalculator doubled = new DefaultLinkCostCalculator()
    {
      public double getLinkCost(LODAnalysisInfo info)
      {
        // Doubles every link cost, so an analyst using it gives 48 where the default gives 24.
        return 2 * super.getLinkCost(info);
      }
    };
    NetworkAnalyst analyst =
      new NetworkAnalyst(ne, new LinkCostCalculator[] { doubled },
                         new NodeCostCalculator[] { new DefaultNodeCostCalculator() },
                         new DummyLinkLevelSelector(1), null);

    Dijkstra configured = new Dijkstra();
    configured.setNetworkAnalyst(analyst);
    // A calculator named in the XML takes precedence over the analyst's doubled one.
    configured.init(xml("<parameters><linkCostCalculator "
                        + "class=\"oracle.spatial.network.lod.DefaultLinkCostCalculator\"/>"
                        + "</parameters>"));
    assertEquals(24, configured.shortestPath(node(1), node(7), null, 1).getCost(), 1e-9);

    Dijkstra fromAnalyst = new Dijkstra();
    fromAnalyst.setNetworkAnalyst(analyst);
    // Empty parameters take the analyst's calculators, so the cost doubles to 48.
    fromAnalyst.init(xml("<parameters/>"));
    assertEquals(48, fromAnalyst.shortestPath(node(1), node(7), null, 1).getCost(), 1e-9);
  }

  @Test
  public void initFromXmlWithoutALinkLevelSelectorSearchesLevelOne() throws Exception
  {
    NetworkAnalyst analyst =
      new NetworkAnalyst(ne, new LinkCostCalculator[] { new DefaultLinkCostCalculator() },
                         new NodeCostCalculator[] { new DefaultNodeCostCalculator() }, null, null);
    Dijkstra configured = new Dijkstra();
    configured.setNetworkAnalyst(analyst);
    configured.init(xml("<parameters/>"));
    // The cost 24 needs link 105, which exists only at level 1, so a null selector means searching
    // level 1.
    assertEquals(24, configured.shortestPath(node(1), node(7), null, 1).getCost(), 1e-9);

    YenDeviation yen = new YenDeviation();
    yen.setNetworkAnalyst(analyst);
    yen.init(xml("<parameters><shortestPathAlgorithm "
                 + "class=\"oracle.spatial.network.lod.Dijkstra\"/></parameters>"));
    // YenDeviation configured with Dijkstra from XML behaves the same: its single cheapest path
    // costs 24.
    assertEquals(24, yen.kShortestPaths(node(1), node(7), 1, null, 1)[0].getCost(), 1e-9);
  }

  static Element xml(String text) throws Exception
  {
    // Parses the text and returns its root element, the form that init takes.
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new InputSource(new StringReader(text))).getDocumentElement();
  }

  /**
   * A constraint that refuses one link.
   */
  static LODNetworkConstraint refuse(long linkId)
  {
    // Refuses only the step onto the named link; every other step passes.
    return TestNetworks.constraint(info -> info.getNextLink().getId() != linkId);
  }
}
