package oracle.spatial.network.lod;

import java.util.Arrays;
import java.util.function.Predicate;

/**
 * Small in-memory networks shared by the tests.
 */
class TestNetworks
{
  /**
   * Partition 1 holds nodes 1 to 4 (node 4 inactive), partition 2 nodes 5 to 7, partition 3 node 8.
   * Links (id: start -> end, level, cost): 101: 1->2, 2, 10; 102: 2->3, 2, 5; 103: 1->3, 1, 20;
   * 104: 3->5, 2, 4; 105: 2<->6 bidirected, 1, 8; 106: 5->6, 2, 3; 107: 6->7, 2, 6;
   * 108: 3->4, 1, 1; 109: 7->8, 1, 2. Feature layer 1: feature 1001 on node 3, feature 1002 at
   * 0.5 on link 106; layer 2: feature 2001 along link 102 from 0.2 to 0.6.
   */
  static NetworkIO sample()
  {
    NetworkIO io = new NetworkIO();
    int[] partitions = { 1, 1, 1, 1, 2, 2, 2, 3 };
    for ( int i = 0; i < partitions.length; i++ )
      io.addNode(i + 1, partitions[i], 0, i + 1 != 4, null);
    link(io, 101, 1, 2, 2, 10, false);
    link(io, 102, 2, 3, 2, 5, false);
    link(io, 103, 1, 3, 1, 20, false);
    link(io, 104, 3, 5, 2, 4, false);
    link(io, 105, 2, 6, 1, 8, true);
    link(io, 106, 5, 6, 2, 3, false);
    link(io, 107, 6, 7, 2, 6, false);
    link(io, 108, 3, 4, 1, 1, false);
    link(io, 109, 7, 8, 1, 2, false);
    io.addFeature(1, new Feature(1001, new FeatureElement[] { new FeatureElementImpl(3) }));
    io.addFeature(1, new Feature(1002, new FeatureElement[] { new FeatureElementImpl(106, 0.5, 0.5) }));
    io.addFeature(2, new Feature(2001, new FeatureElement[] { new FeatureElementImpl(102, 0.2, 0.6) }));
    return io;
  }

  /**
   * A Dijkstra search over ne with the default calculators on one link level.
   */
  static Dijkstra dijkstra(NetworkExplorer ne, int linkLevel)
  {
    return new Dijkstra(ne, new LinkCostCalculator[] { new DefaultLinkCostCalculator() },
                        new NodeCostCalculator[] { new DefaultNodeCostCalculator() },
                        new DummyLinkLevelSelector(linkLevel));
  }

  /**
   * A caller's constraint made of one rule on the analysis info.
   */
  static LODNetworkConstraint constraint(Predicate<LODAnalysisInfo> rule)
  {
    return new LODNetworkConstraint()
    {
      public boolean isSatisfied(LODAnalysisInfo info)
      {
        return rule.test(info);
      }

      public int getNumberOfUserObjects()
      {
        return 0;
      }

      public boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo info)
      {
        return false;
      }

      public boolean isNextNodePartiallyExpanded(LODAnalysisInfo info)
      {
        return false;
      }

      public int[] getUserDataCategories()
      {
        return null;
      }

      public void reset()
      {
      }

      public void setNetworkAnalyst(NetworkAnalyst analyst)
      {
      }
    };
  }

  static void link(NetworkIO io, long id, long start, long end, int level, double cost,
                   boolean isBidirected)
  {
    io.addLink(id, start, end, level, cost, isBidirected, true, null);
  }

  static long[] sorted(long[] values)
  {
    long[] copy = values.clone();
    Arrays.sort(copy);
    return copy;
  }
}
