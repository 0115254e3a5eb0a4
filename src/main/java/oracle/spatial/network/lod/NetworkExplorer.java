package oracle.spatial.network.lod;

import java.util.HashMap;

/**
 * Loads the partitions of a network from its NetworkIO on demand and keeps them, by partition id
 * and link level. The user data categories and feature layers asked for are always all loaded.
 */
public class NetworkExplorer
{
  private NetworkIO io;
  private HashMap<String, LogicalPartition> partitions = new HashMap<String, LogicalPartition>();

  public NetworkExplorer(NetworkIO io)
  {
    this.io = io;
  }

  public NetworkIO getNetworkIO()
  {
    return this.io;
  }

  /**
   * The partition of the node at the link level, or -1 when the node is not found there.
   */
  public int getNodePartitionId(long nodeId, int linkLevel)
  {
    return this.io.readNodePartitionId(nodeId, linkLevel);
  }

  public LogicalPartition getPartition(int partitionId, int linkLevel,
                                       int[] userDataCategories, int[] featureLayers)
  {
    return this.partitions.computeIfAbsent(partitionId + "/" + linkLevel,
                                           key -> this.io.readPartition(partitionId, linkLevel));
  }

  /**
   * The node from its own partition at the link level, or null when it is not on that level.
   */
  public LogicalNetNode getNetNode(long nodeId, int linkLevel,
                                   int[] userDataCategories, int[] featureLayers)
  {
    int partitionId = getNodePartitionId(nodeId, linkLevel);
    if ( partitionId == -1 )
      return null;
    return getPartition(partitionId, linkLevel, userDataCategories, featureLayers).getNode(nodeId);
  }

  public LogicalNetLink getNetLink(long linkId, int linkLevel, int partitionId,
                                   int[] userDataCategories, int[] featureLayers)
  {
    return getPartition(partitionId, linkLevel, userDataCategories, featureLayers).getLink(linkId);
  }

  /**
   * The real node that a dummy node stands for: the end of the link other than fromNodeId, taken
   * from the partition that the node belongs to. Null when the link or node is not there.
   */
  public LogicalNetNode getNetNodeForDummyExternalNode(int partitionId, long fromNodeId,
                                                       long linkId, int linkLevel,
                                                       int[] userDataCategories,
                                                       int[] featureLayers)
  {
    LogicalPartition partition =
      getPartition(partitionId, linkLevel, userDataCategories, featureLayers);
    LogicalNetLink link = partition.getLink(linkId);
    if ( link == null )
      return null;
    long nodeId = link.getStartNodeId() == fromNodeId ? link.getEndNodeId() : link.getStartNodeId();
    return partition.getNode(nodeId);
  }

  /**
   * Loads the node or link of each point.
   */
  public HeavyPointOnNet[] getHeavyPointsOnNet(PointOnNet[] points, int[] userDataCategories,
                                               int[] featureLayers)
    throws LODNetworkException
  {
    HeavyPointOnNet[] result = new HeavyPointOnNet[points.length];
    for ( int i = 0; i < points.length; i++ )
    {
      if ( points[i].isNode() )
      {
        LogicalNetNode node = getNetNode(points[i].getNodeId(), 1, userDataCategories,
                                         featureLayers);
        if ( node == null )
          throw new NodeNotFoundException("Node " + points[i].getNodeId() + " is not found.");
        result[i] = new HeavyPointOnNet(node.toStandAloneNode(), node.getCategorizedUserData());
      }
      else
      {
        LogicalLink link = this.io.readLink(points[i].getLinkId());
        if ( link == null )
          throw new LODNetworkException("Link " + points[i].getLinkId() + " is not found.");
        result[i] = new HeavyPointOnNet(link, points[i].getPercentage(),
                                        link.getCategorizedUserData());
      }
    }
    return result;
  }
}
