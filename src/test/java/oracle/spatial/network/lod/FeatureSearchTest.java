/*
 * Runs nearest, within-cost and connected feature searches and checks which features come back, in
 * order, with their path costs and path elements. The last test builds its own three-node network
 * to check direction 2, where travel ends at node 1 and each link feature is priced from the
 * feature to the node.
 */
package oracle.spatial.network.lod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static oracle.spatial.network.lod.ShortestPathTest.node;

import java.util.Arrays;

import org.junit.Test;

/**
 * Feature searches from node 1 of TestNetworks.sample: line feature 2001 starts 0.2 along link
 * 102 (10 + 0.2 * 5 = 11), feature 1001 is on node 3 (15), point feature 1002 is half way along
 * link 106 (19 + 0.5 * 3 = 20.5).
 */
public class FeatureSearchTest
{
  /**
   * JUnit makes a new instance for each test, so each test starts with a fresh explorer and
   * partition cache.
   */
  private final NetworkSearch search =
    TestNetworks.dijkstra(new NetworkExplorer(TestNetworks.sample()), 1);
  private final int[] bothLayers = { 1, 2 };

  @Test
  public void nearestFeaturesWithTheirPaths() throws Exception
  {
    // Results come in ascending cost: 2001 at 11, then 1001 at 15. The third feature, 1002 at
    // 20.5, falls outside the limit of 2.
    FeaturePath[] found = search.nearestFeatures(node(1), 2, bothLayers, null, null, 1);
    assertArrayEquals(new long[] { 2001, 1001 }, ids(found));
    assertEquals(11, found[0].getPath().getCosts()[0], 1e-9);
    assertEquals(15, found[1].getPath().getCosts()[0], 1e-9);

    // node 1, link 101, node 2, then link 102 up to the feature
    PathFeature path = found[0].getPath();
    assertEquals(4, path.getNumberOfElements());
    assertEquals(1, path.getElement(0).getNodeId());
    assertEquals(101, path.getElement(1).getLinkId());
    // The path stops where feature 2001 begins, 0.2 along link 102.
    FeatureElement last = path.getElement(3);
    assertEquals(102, last.getLinkId());
    assertEquals(0.0, last.getStartPercentage(), 0);
    assertEquals(0.2, last.getEndPercentage(), 1e-9);

    // With layer 1 alone, 2001 is no longer found, so 1002 fills the second place.
    found = search.nearestFeatures(node(1), 2, new int[] { 1 }, null, null, 1);
    assertArrayEquals(new long[] { 1001, 1002 }, ids(found));
    assertEquals(20.5, found[1].getPath().getCosts()[0], 1e-9);
  }

  @Test
  public void featuresWithinCost() throws Exception
  {
    // A cost limit of 16 takes 11 and 15 but not 20.5. A limit of 21 also takes 1002.
    FeaturePath[] found = search.withinCostFeatures(node(1), 16, bothLayers, null, null, 1);
    assertArrayEquals(new long[] { 2001, 1001 }, ids(found));
    assertEquals(3, search.withinCostFeatures(node(1), 21, bothLayers, null, null, 1).length);
  }

  @Test
  public void connectedFeaturesAndFilter() throws Exception
  {
    Feature[] found = search.findConnectedFeatures(node(1), bothLayers, null, null, 1);
    assertArrayEquals(new long[] { 2001, 1001, 1002 },
                      Arrays.stream(found).mapToLong(Feature::getId).toArray());

    FeatureFilter not1001 = new FeatureFilter()
    {
      public boolean isValid(Feature feature)
      {
        return feature.getId() != 1001;
      }

      public int[] getUserDataCategories()
      {
        return null;
      }
    };
    // The filter drops only 1001, and the other features keep their order.
    found = search.findConnectedFeatures(node(1), bothLayers, null, not1001, 1);
    assertArrayEquals(new long[] { 2001, 1002 },
                      Arrays.stream(found).mapToLong(Feature::getId).toArray());
  }

  @Test
  public void directionTwoPricesLinkFeaturesFromTheFeatureToTheNode() throws Exception
  {
    // 3 -> 1 (cost 5) and 1 <-> 2 (cost 5), a point feature at 0.2 on each; travel ends at node 1
    NetworkIO io = new NetworkIO();
    for ( long id = 1; id <= 3; id++ )
      io.addNode(id, 1, 0, true, null);
    TestNetworks.link(io, 31, 3, 1, 1, 5, false);
    TestNetworks.link(io, 12, 1, 2, 1, 5, true);
    io.addFeature(1, new Feature(31, new FeatureElement[] { new FeatureElementImpl(31, 0.2, 0.2) }));
    io.addFeature(1, new Feature(12, new FeatureElement[] { new FeatureElementImpl(12, 0.2, 0.2) }));
    NetworkSearch backward = TestNetworks.dijkstra(new NetworkExplorer(io), 1);

    FeaturePath[] found = backward.nearestFeatures(node(1), 2, new int[] { 1 }, null, null, 2);
    assertArrayEquals(new long[] { 12, 31 }, ids(found));
    // 0.2 to 0 against 1 <-> 2, then 0.2 to 1 along 3 -> 1
    assertEquals(1, found[0].getPath().getCosts()[0], 1e-9);
    // The remaining 0.8 of link 31, with cost 5, lies between the feature and node 1: (1 - 0.2) *
    // 5 = 4.
    assertEquals(4, found[1].getPath().getCosts()[0], 1e-9);
    // Feature 31's path element runs from the feature at 0.2 to the link's end, node 1, at 1.0.
    FeatureElement first = found[1].getPath().getElement(0);
    assertEquals(0.2, first.getStartPercentage(), 1e-9);
    assertEquals(1.0, first.getEndPercentage(), 0);
    // A limit of 3 takes feature 12 at cost 1 but not feature 31 at cost 4.
    assertEquals(1, backward.withinCostFeatures(node(1), 3, new int[] { 1 }, null, null, 2).length);
  }

  private static long[] ids(FeaturePath[] paths)
  {
    return Arrays.stream(paths).mapToLong(p -> p.getFeature().getId()).toArray();
  }
}
