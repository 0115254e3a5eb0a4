package oracle.spatial.network.lod;

/**
 * Represents a logical network node object. A logical network node is 
 * a node that is referenced by logical links to form the logical graph
 * structure.
 */
public interface LogicalNetNode extends LogicalNode  
{
  /**
   * Returns the link level of this node.
   */  
  public int getLinkLevel();

  /**
   * Returns the partition ID the node belongs to.
   *
   * @return the partition ID the node belongs to. 
   */
  public int getPartitionId();

  /**
   * Sets the partition ID the node belongs to.
   *
   * @param partitionId to be set.
   */
  public void setPartitionId(int partitionId);

  /**
   * Gets a list of in links, optionally including external links.
   */
  public LogicalNetLink[] getInLinks(boolean includeExternal);

  /**
   * Gets a list of out links, optionally including external links.
   */
  public LogicalNetLink[] getOutLinks(boolean includeExternal);

  /**
   * Returns the number of in links of this network node.
   *
   * @return the number of in links of this network node.
   */
  public int getNumberOfInLinks();

  /**
   * Returns the number of out links of this network node.
   * 
   * @return the number of out links of this network node.
   */
  public int getNumberOfOutLinks();

  /**
   * Adds an in link.
   */
  public void addInLink(LogicalNetLink inLink);

  /**
   * Adds an out link.
   */
  public void addOutLink(LogicalNetLink outLink);

  /**
   * Returns a list of incident links, optionally including external links.
   */
  public LogicalNetLink[] getIncidentLinks(boolean includeExternal);

  /**
   * Returns a list of previous node's IDs. 
   */  
  public long[] getPreviousNodeIds(boolean includeExternal);

  /**
   * Returns a list of next node's IDs. 
   */
  public long[] getNextNodeIds(boolean includeExternal);

  /**
   * Returns a list of adjacent node's IDs. 
   */
  public long[] getAdjacentNodeIds(boolean includeExternal);

  //remove any in-coming link with the linkId 
  public void removeInLink(long linkId);

  //remove any out-going link with the linkId
  public void removeOutLink(long linkId);

  /**
   * Reports whether this node is only partly loaded. For links, LogicalNetLinkImpl bases the same
   * test on a level below 1.
   */
  public boolean isPartiallyLoaded();

  /**
   * Returns this node as a plain LogicalNode. It is the node counterpart of toStandAloneLink on
   * links, which keeps the ID, cost, flags and user data but not the network node references.
   */
  public LogicalNode toStandAloneNode();

  /**
   * Returns the clone of this LogicalNetNode.
   *
   * @return the clone of this LogicalNetNode.
   */
  public Object clone() throws CloneNotSupportedException;
   
}
