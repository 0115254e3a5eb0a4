package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeSet;

/**
 * Holds a network in memory and hands it out partition by partition, as a reader of a stored
 * network would. A node keeps its partition at every link level. A node is on level L when L is 1
 * or one of its links has a level of L or higher; the partition (P, L) holds the nodes of P on
 * level L and every link of level L or higher with an end among them.
 */
public class NetworkIO
{
  private LinkedHashMap<Long, LogicalNodeImpl> nodes = new LinkedHashMap<Long, LogicalNodeImpl>();
  private HashMap<Long, Integer> nodePartitionIds = new HashMap<Long, Integer>();
  private HashMap<Long, Integer> nodeLevels = new HashMap<Long, Integer>();
  private HashMap<Long, ArrayList<LogicalLinkImpl>> nodeLinks =
    new HashMap<Long, ArrayList<LogicalLinkImpl>>();
  private HashMap<Long, LogicalLinkImpl> links = new HashMap<Long, LogicalLinkImpl>();
  private FeatureData featureData = new FeatureData();
  private int numberOfLinkLevels = 1;
  private long nextId = 1;

  public void addNode(long nodeId, int partitionId, double cost, boolean isActive,
                      CategorizedUserData userData)
  {
    this.nodes.put(nodeId, new LogicalNodeImpl(nodeId, cost, isActive, userData));
    this.nodePartitionIds.put(nodeId, partitionId);
    this.nodeLevels.putIfAbsent(nodeId, 1);
  }

  public void addLink(long linkId, long startNodeId, long endNodeId, int level,
                      double cost, boolean isBidirected, boolean isActive,
                      CategorizedUserData userData)
  {
    LogicalLinkImpl link = new LogicalLinkImpl(linkId, level, startNodeId, endNodeId, cost,
                                               isBidirected, isActive, userData);
    this.links.put(linkId, link);
    this.numberOfLinkLevels = Math.max(this.numberOfLinkLevels, link.getLevel());
    for ( long nodeId : new long[] { startNodeId, endNodeId } )
    {
      this.nodeLinks.computeIfAbsent(nodeId, id -> new ArrayList<LogicalLinkImpl>()).add(link);
      this.nodeLevels.merge(nodeId, link.getLevel(), Math::max);
    }
  }

  public void addFeature(int featureLayerId, Feature feature)
  {
    this.featureData.addFeature(featureLayerId, feature);
  }

  /**
   * The highest link level, at least 1.
   */
  public int readNumberOfLinkLevels()
  {
    return this.numberOfLinkLevels;
  }

  /**
   * A fresh id on each call.
   */
  public synchronized long getNextId()
  {
    return this.nextId++;
  }

  /**
   * The ids of the partitions with nodes on the link level, ascending.
   */
  public int[] readPartitionIds(int linkLevel)
  {
    TreeSet<Integer> ids = new TreeSet<Integer>();
    for ( long nodeId : this.nodes.keySet() )
      if ( isOnLevel(nodeId, linkLevel) )
        ids.add(this.nodePartitionIds.get(nodeId));
    return ids.stream().mapToInt(Integer::intValue).toArray();
  }

  /**
   * The ids of the nodes on the link level.
   */
  public long[] readNodeIds(int linkLevel)
  {
    return this.nodes.keySet().stream()
      .filter(nodeId -> isOnLevel(nodeId, linkLevel))
      .mapToLong(Long::longValue).toArray();
  }

  /**
   * The partition of the node, or -1 when the node is not on the link level.
   */
  int readNodePartitionId(long nodeId, int linkLevel)
  {
    return isOnLevel(nodeId, linkLevel) ? this.nodePartitionIds.get(nodeId) : -1;
  }

  /**
   * The stand-alone link with the id, or null.
   */
  LogicalLink readLink(long linkId)
  {
    return this.links.get(linkId);
  }

  /**
   * Builds the partition (partitionId, linkLevel). A link end in another partition becomes a dummy
   * node: partially loaded, with the partition id of the real node.
   */
  LogicalPartition readPartition(int partitionId, int linkLevel)
  {
    LogicalPartition partition = new LogicalPartition(partitionId, this.featureData);
    for ( long nodeId : this.nodes.keySet() )
      if ( readNodePartitionId(nodeId, linkLevel) == partitionId )
        partition.addNode(toNetNode(nodeId, linkLevel, false));

    for ( long nodeId : partition.getInternalNodeIds() )
    {
      for ( LogicalLinkImpl link : this.nodeLinks.getOrDefault(nodeId, new ArrayList<LogicalLinkImpl>()) )
      {
        if ( link.getLevel() < linkLevel || partition.getLink(link.getId()) != null )
          continue;
        for ( long endId : new long[] { link.getStartNodeId(), link.getEndNodeId() } )
          if ( partition.getNode(endId) == null )
            partition.addNode(toNetNode(endId, linkLevel, true));
        partition.addLink(link.toLogicalNetLink(partition));
      }
    }
    return partition;
  }

  private LogicalNetNode toNetNode(long nodeId, int linkLevel, boolean isDummy)
  {
    LogicalNodeImpl node = this.nodes.get(nodeId);
    return new LogicalNetNodeImpl(nodeId, node.getCost(), node.isActive(),
                                  this.nodePartitionIds.get(nodeId), linkLevel, isDummy,
                                  node.getCategorizedUserData());
  }

  private boolean isOnLevel(long nodeId, int linkLevel)
  {
    Integer level = this.nodeLevels.get(nodeId);
    return level != null && this.nodes.containsKey(nodeId) && (linkLevel == 1 || level >= linkLevel);
  }
}
