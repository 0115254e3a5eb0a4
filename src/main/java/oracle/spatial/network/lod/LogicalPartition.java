package oracle.spatial.network.lod;

/**
 * One partition of the network at one link level: its own (internal) nodes, the links of that
 * level or higher that touch them, and a dummy (external) node for each link end that lies in
 * another partition.
 */
public class LogicalPartition extends LogicalBasicNetwork
{
  private int partitionId;
  private OrderedLongSet internalNodeIds = new OrderedLongSet();
  private OrderedLongSet externalNodeIds = new OrderedLongSet();
  private FeatureData featureData;

  LogicalPartition(int partitionId, FeatureData featureData)
  {
    this.partitionId = partitionId;
    this.featureData = featureData;
  }

  void addNode(LogicalNetNode node)
  {
    this.nodes.put(node.getId(), node);
    if ( node.isPartiallyLoaded() )
      this.externalNodeIds.add(node.getId());
    else
      this.internalNodeIds.add(node.getId());
  }

  /**
   * Adds the link as an out link of its start node and an in link of its end node; a bidirected
   * link is both at each end.
   */
  void addLink(LogicalNetLink link)
  {
    link.setPartitionId(this.partitionId);
    this.links.put(link.getId(), link);
    link.getStartNode().addOutLink(link);
    link.getEndNode().addInLink(link);
    if ( link.isBidirected() )
    {
      link.getStartNode().addInLink(link);
      link.getEndNode().addOutLink(link);
    }
  }

  public long[] getInternalNodeIds()
  {
    return toArray(this.internalNodeIds);
  }

  public long[] getExternalNodeIds()
  {
    return toArray(this.externalNodeIds);
  }

  /**
   * Returns the partition of a node of this partition, internal or external, or -1 when the node
   * is not here.
   */
  public int getNodePartitionId(long nodeId)
  {
    LogicalNetNode node = getNode(nodeId);
    return node == null ? -1 : node.getPartitionId();
  }

  public FeatureData getFeatureData()
  {
    return this.featureData;
  }

  private static long[] toArray(OrderedLongSet set)
  {
    long[] ids = new long[set.size()];
    int i = 0;
    for ( java.util.Iterator<Long> iter = set.iterator(); iter.hasNext(); )
      ids[i++] = iter.next();
    return ids;
  }
}
