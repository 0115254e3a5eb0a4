package oracle.spatial.network.lod;

/**
 * Dijkstra's shortest path search: a NetworkSearch with its own binary heap.
 */
public class Dijkstra extends NetworkSearch implements ShortestPath, XMLConfigurable
{
  private static final int initialCapacity = 1024;

  /**
   * For XML configuration: setNetworkAnalyst, then init.
   */
  public Dijkstra()
  {
    setPriorityQueue(new IdentifiableBinaryHeap(initialCapacity));
  }

  public Dijkstra(NetworkExplorer ne, LinkCostCalculator[] lccs, NodeCostCalculator[] nccs,
                  LinkLevelSelector lls)
  {
    super(ne, lccs, nccs, lls, new IdentifiableBinaryHeap(initialCapacity));
  }
}
