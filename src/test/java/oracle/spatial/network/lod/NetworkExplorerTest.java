/*
 * Checks the NetworkExplorer built over TestNetworks.sample: what its NetworkIO reports for each
 * link level, how a partition splits internal nodes from partially loaded external ones, how level
 * 2 drops level-1 nodes and links, how external nodes are swapped for real ones, and how features
 * are reached through a partition's feature data. The explorer is an instance field, so JUnit
 * gives each test a fresh one and nothing loaded carries over between tests.
 */
package oracle.spatial.network.lod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static oracle.spatial.network.lod.TestNetworks.sorted;

import java.util.Arrays;

import org.junit.Test;

/**
 * The in-memory network handed out partition by partition (see TestNetworks.sample).
 */
public class NetworkExplorerTest
{
  private final NetworkExplorer ne = new NetworkExplorer(TestNetworks.sample());

  @Test
  public void networkIOAnswersPerLevel()
  {
    NetworkIO io = ne.getNetworkIO();
    assertEquals(2, io.readNumberOfLinkLevels());
    assertArrayEquals(new int[] { 1, 2, 3 }, io.readPartitionIds(1));
    assertArrayEquals(new int[] { 1, 2 }, io.readPartitionIds(2));
    assertArrayEquals(new long[] { 1, 2, 3, 4, 5, 6, 7, 8 }, io.readNodeIds(1));
    assertArrayEquals(new long[] { 1, 2, 3, 5, 6, 7 }, io.readNodeIds(2));
    // Each call hands out a new id, so two calls in a row must differ.
    assertTrue(io.getNextId() != io.getNextId());
  }

  @Test
  public void partitionsFollowTheLevelRules()
  {
    LogicalPartition p1 = ne.getPartition(1, 1, null, null);
    assertArrayEquals(new long[] { 1, 2, 3, 4 }, p1.getInternalNodeIds());
    assertArrayEquals(new long[] { 5, 6 }, sorted(p1.getExternalNodeIds()));
    // Node 4 is loaded in partition 1 but inactive; it is also missing from the level-2 node ids.
    assertFalse(p1.getNode(4).isActive());
    // Node 6 is external to partition 1, yet the partition still answers its home partition 2.
    assertEquals(2, p1.getNodePartitionId(6));

    // node 2: 101 in, 102 out, bidirected 105 both in and out
    LogicalNetNode n2 = p1.getNode(2);
    // The bidirected link 105 counts as both an in-link and an out-link but appears once among the
    // incident links; ids() sorts, so link order does not matter.
    assertArrayEquals(new long[] { 101, 105 }, ids(n2.getInLinks(false)));
    assertArrayEquals(new long[] { 102, 105 }, ids(n2.getOutLinks(false)));
    assertArrayEquals(new long[] { 101, 102, 105 }, ids(n2.getIncidentLinks(false)));
    assertArrayEquals(new long[] { 1, 6 }, sorted(n2.getPreviousNodeIds(false)));
    assertArrayEquals(new long[] { 3, 6 }, sorted(n2.getNextNodeIds(false)));
    assertArrayEquals(new long[] { 1, 3, 6 }, sorted(n2.getAdjacentNodeIds(false)));

    // Seen from partition 1, node 6 is only partially loaded, though it already knows its
    // partition and whether it is active.
    LogicalNetNode dummy = p1.getNode(6);
    assertTrue(dummy.isPartiallyLoaded());
    assertEquals(2, dummy.getPartitionId());
    assertTrue(dummy.isActive());
    assertFalse(p1.getNode(2).isPartiallyLoaded());

    // level 2: node 4 and the level-1 links are gone
    LogicalPartition p1l2 = ne.getPartition(1, 2, null, null);
    // At level 2 node 6 leaves the external ids together with link 105, while node 5 stays
    // external.
    assertArrayEquals(new long[] { 1, 2, 3 }, p1l2.getInternalNodeIds());
    assertArrayEquals(new long[] { 5 }, p1l2.getExternalNodeIds());
    assertArrayEquals(new long[] { 101, 102 }, ids(p1l2.getNode(2).getIncidentLinks(true)));
    assertNull(p1l2.getLink(103));
    assertArrayEquals(new long[] { 3 }, ne.getPartition(2, 2, null, null).getExternalNodeIds());
  }

  @Test
  public void explorerLoadsNodesLinksAndPoints() throws Exception
  {
    // Resolving the external node reached over link 105 gives the fully loaded node 6 of partition
    // 2, the very object getNetNode returns; repeated partition requests also give one object.
    LogicalNetNode real = ne.getNetNodeForDummyExternalNode(2, 2, 105, 1, null, null);
    assertEquals(6, real.getId());
    assertFalse(real.isPartiallyLoaded());
    assertTrue(real == ne.getNetNode(6, 1, null, null));
    assertTrue(ne.getPartition(2, 1, null, null) == ne.getPartition(2, 1, null, null));

    // Link 105 loaded in partition 2 ends at that real node 6, while its start, node 2 of
    // partition 1, stays partially loaded.
    LogicalNetLink link = ne.getNetLink(105, 1, 2, null, null);
    assertEquals(2, link.getPartitionId());
    assertTrue(link.getEndNode() == real);
    assertTrue(link.getStartNode().isPartiallyLoaded());

    // -1 marks a node absent at the level asked for: node 4 at level 2, or an unknown id.
    assertEquals(2, ne.getNodePartitionId(5, 1));
    assertEquals(-1, ne.getNodePartitionId(4, 2));
    assertEquals(-1, ne.getNodePartitionId(99, 1));

    HeavyPointOnNet[] points = ne.getHeavyPointsOnNet(
      new PointOnNet[] { new PointOnNet(1), new PointOnNet(102, 0.4) }, null, null);
    assertEquals(1, points[0].getNode().getId());
    assertEquals(102, points[1].getLink().getId());
    assertEquals(2, points[1].getLink().getStartNodeId());
    assertEquals(0.4, points[1].getPercentage(), 0);
  }

  @Test
  public void aNetLinkMadeWithoutNodesTakesThemLater()
  {
    LogicalPartition p1 = ne.getPartition(1, 1, null, null);
    // The link is created without nodes; setting them afterwards fills in the start id and keeps
    // the node objects given.
    LogicalNetLinkImpl link = new LogicalNetLinkImpl(110, 2.5, false, true, null);
    link.setStartNode(p1.getNode(1));
    link.setEndNode(p1.getNode(4));
    assertEquals(1, link.getStartNodeId());
    assertTrue(link.getEndNode() == p1.getNode(4));
    assertEquals(1, link.getLevel());
  }

  @Test
  public void featuresAreFoundThroughThePartitions()
  {
    // Only the requested layers are loaded; a node with no features in a loaded layer gives an
    // empty array, not null.
    FeatureData fd1 = ne.getPartition(1, 1, null, new int[] { 1, 2 }).getFeatureData();
    assertEquals(1001, fd1.getFeatureLayer(1).getFeaturesOnNode(3)[0].getId());
    assertEquals(2001, fd1.getFeatureLayer(2).getFeaturesOnLink(102)[0].getId());
    assertEquals(0, fd1.getFeatureLayer(2).getFeaturesOnNode(3).length);
    FeatureData fd2 = ne.getPartition(2, 1, null, new int[] { 1 }).getFeatureData();
    assertEquals(1002, fd2.getFeatureLayer(1).getFeaturesOnLink(106)[0].getId());
    assertEquals(FeatureElement.FeatureElementType.POINT_ON_LINK,
                 fd2.getFeatureLayer(1).getFeaturesOnLink(106)[0].getElements()[0].getType());
  }

  private static long[] ids(LogicalNetLink[] links)
  {
    return sorted(Arrays.stream(links).mapToLong(LogicalNetLink::getId).toArray());
  }
}
