/*
 * Extends a plain logical link with live references to its start and end node objects, a partition
 * ID and an external flag. Constructors chain down to the LogicalLinkImpl constructors, which
 * store the node IDs taken from the node objects and raise any level below 1 to 1. User data comes
 * either as a ready CategorizedUserData or is read through an LODUserDataIO. toStandAloneLink and
 * clone turn the link back into a plain link or a deep copy.
 */
package oracle.spatial.network.lod;

/**
 * Basic link implemention for LogicalNetLink without geometry.
 */
public class LogicalNetLinkImpl extends LogicalLinkImpl 
                                implements LogicalNetLink 

{
  /**
   * Stays -1 for links built by the LODUserDataIO constructors, since none of them set it.
   */
  private int partitionId = -1;
  private LogicalNetNode startNode; 
  private LogicalNetNode endNode;
  /**
   * Becomes true only when a constructor gets a level below 1 or an explicit true flag, because
   * the stored level itself is never below 1.
   */
  private boolean isExternal = false;
  
  public LogicalNetLinkImpl(long id,
                            int partitionId, 
                            int level, 
                            LogicalNetNode startNode, 
                            LogicalNetNode endNode, 
                            double cost, 
                            boolean isBidirected, 
                            boolean isActive,
                            CategorizedUserData userData) 
  {
    // links below the minimum level (1) are treated as external
    this(id, partitionId, level, startNode, endNode, cost,
         isBidirected, isActive, 
         level < 1, userData);
    
  }
  
  public LogicalNetLinkImpl(long id,
                            int partitionId, 
                            int level, 
                            LogicalNetNode startNode, 
                            LogicalNetNode endNode, 
                            double cost, 
                            boolean isBidirected, 
                            boolean isActive,
                            boolean isExternal,
                            CategorizedUserData userData) 
  {
    // Both nodes must be non-null here, because their IDs are read before any field is set.
    super(id, level, startNode.getId(), endNode.getId(), 
          cost, isBidirected, isActive, userData);
    this.partitionId = partitionId;
    this.startNode = startNode;
    this.endNode = endNode;
    this.isExternal = isExternal;
    if (level < 1) 
      level = 1;
  }

  public LogicalNetLinkImpl(long id,
                            int level, 
                            LogicalNetNode startNode, 
                            LogicalNetNode endNode, 
                            double cost, 
                            boolean isBidirected, 
                            boolean isActive,
                            CategorizedUserData userData) 
  {
    // -1 marks an unknown partition
    this(id, -1, 
         level, startNode, endNode, cost, isBidirected, isActive, userData);
  }

  LogicalNetLinkImpl(long id,
                     LogicalNetNode startNode, 
                     LogicalNetNode endNode, 
                     double cost, 
                     boolean isBidirected, 
                     boolean isActive,
                     LODUserDataIO userDataIO) 
  {
    this(id, 1, 
      startNode, endNode, cost, isBidirected, isActive, userDataIO);
  }


  /**
   * Partition ID keeps its -1 default. The external flag is read from the raw level argument,
   * since the inherited level has already been raised to 1.
   */
  LogicalNetLinkImpl(long id,
                     int level, 
                     LogicalNetNode startNode, 
                     LogicalNetNode endNode, 
                     double cost, 
                     boolean isBidirected, 
                     boolean isActive,
                     LODUserDataIO userDataIO) 
  {
    super(id, level, startNode.getId(), endNode.getId(), 
      cost, isBidirected, isActive, userDataIO);

    // The super constructor has already loaded the link's user data through the LODUserDataIO, so
    // only the node references remain to set.
    this.startNode = startNode;
    this.endNode = endNode;
    if (level < 1) {
      this.isExternal = true;
    }
  }

  LogicalNetLinkImpl(long id,
                     double cost, 
                     boolean isBidirected, 
                     boolean isActive,
                     LODUserDataIO userDataIO) 
  {
    // No nodes yet, so no node ids (Long.MIN_VALUE) until setStartNode and setEndNode.
    super(id, Long.MIN_VALUE, Long.MIN_VALUE, 
      cost, isBidirected, isActive, userDataIO);
  }


  public int getPartitionId() {
    return this.partitionId;
  }

  public void setPartitionId(int partitionId) {
    this.partitionId = partitionId;
  }

  public LogicalNetNode getStartNode() {
    return this.startNode;
  }

  public LogicalNetNode getEndNode() {
    return this.endNode;
  }

  /**
   * Updates the node object and the inherited start node ID together, so getStartNode and
   * getStartNodeId stay in step.
   */
  public void setStartNode(LogicalNetNode startNode) {
    this.startNode = startNode;
    super.setStartNodeId(startNode.getId());
  }

  /**
   * Same pairing as setStartNode: the end node object and the inherited end node ID change
   * together.
   */
  public void setEndNode(LogicalNetNode endNode) {
    this.endNode = endNode;
    super.setEndNodeId(endNode.getId());
  }

  /**
   * True for an external link: one made with a level below 1 or the external flag. The inherited
   * level is never below 1, so the flag tells.
   */
  public boolean isPartiallyLoaded() {
    return this.isExternal;
  }
  
  /**
   * Keeps ID, level, node IDs, cost, flags and the current user data, but drops the node objects,
   * the partition ID and the external flag.
   */
  public LogicalLink toStandAloneLink() {
    return new LogicalLinkImpl(this.getId(), this.getLevel(), 
                               this.getStartNodeId(), this.getEndNodeId(), 
                               this.getCost(), this.isBidirected(), 
                               this.isActive(), 
                               this.getCategorizedUserData());
  }


  /**
   * Returns the clone of this LogicalNetLinkImpl.
   *
   * @return the clone of this LogicalNetLinkImpl.
   */
  public Object clone() throws CloneNotSupportedException {
    // Clones the user data and both node objects, so both nodes must have been set; a link from
    // the node-less constructor throws until then.
    CategorizedUserData newcud = null;
    CategorizedUserData cud = getCategorizedUserData();
    if(cud != null)
      newcud = (CategorizedUserData)cud.clone();
    // Passes isExternal explicitly, because the copy's level is at least 1 and could not reproduce
    // the flag.
    return new LogicalNetLinkImpl(this.getId(), 
                                  this.getPartitionId(), 
                                  this.getLevel(),                                
                                  (LogicalNetNode)this.startNode.clone(),
                                  (LogicalNetNode)this.endNode.clone(),
                                  this.getCost(), 
                                  this.isBidirected(), 
                                  this.isActive(), this.isExternal, newcud);
  }

}
