package oracle.spatial.network.lod;

/**
 * Represents a logical network link object. A logical network link is 
 * a link on top of logical nodes to form the logical graph structure.
 */
public interface LogicalLink extends UserDataHolder 
{

  /**
   * Returns the logical link ID.
   *
   * @return the logical link ID.
   */
  public long getId();

  /**
   * Returns the level of this link.
   */
  public int getLevel();

  /**
   * Returns the starting node ID of this link for the link direction.
   *
   * @return the starting node ID of this link for the link direction.
   */
  public long getStartNodeId();

  /**
   * Sets the starting node ID of this link for the link direction.
   *
   * @param startNodeId the starting node ID of this link for the link 
   * direction to be set.
   */
  public void setStartNodeId(long startNodeId);

  /**
   * Returns the ending node ID of this link for the link direction.
   *
   * @return the ending node ID of this link for the link direction.
   */
  public long getEndNodeId();

  /**
   * Sets the ending node ID of this link for the link direction.
   *
   * @param endNodeId the ending node ID of this link for the link 
   * direction.
   */
  public void setEndNodeId(long endNodeId);

  /**
   * Returns the cost of this link.
   *
   * @return the cost of this link.
   */
  public double getCost();

  /**
   * Sets the cost of this link.
   *
   * @param cost the cost of this link to be set.
   */
  public void setCost(double cost);

  /**
   * Returns whether or not this link is bidirected.
   * If it is bidirected, the link direction does not have any meaning, and
   * the link is considered to be traversable in both directions.
   *
   * @return true if this link is bidirected.
   */
  public boolean isBidirected();

  /**
   * Sets whether or not this link is bidirected.
   * If it is bidirected, the link direction does not have any meaning, and
   * the link is considered to be traversable in both directions.
   *
   * @param isBidirected sets the bidirected flag of this link.
   */
  public void setIsBidirected(boolean isBidirected);


  /**
   * Returns whether or not this link is active.
   *
   * @return true if this link is active.
   */
  public boolean isActive();

  /**
   * Sets whether or not this link is active.
   *
   * @param isActive sets the active flag of this link.
   */
  public void setIsActive(boolean isActive);


  /**
   * Converts this logical link into a logical network link object.
   *
   * @return the converted logical network link.
   */
  public LogicalNetLink toLogicalNetLink(LogicalBasicNetwork network);


  /**
   * Updates the links properties such as start/end node ID, cost, etc but
   * keeps its link ID.
   * @param link the link to update from
   */
  public void update(LogicalLink link);

  /**
   * Returns the clone of this link.
   *
   * @return the clone of this link.
   */
  public Object clone() throws CloneNotSupportedException;
}
