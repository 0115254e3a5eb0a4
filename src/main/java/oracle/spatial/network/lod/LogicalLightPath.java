package oracle.spatial.network.lod;

/**
 * Represents a logical light path. A logical light path object is a 
 * complete path reference that does not contain node or link items, but
 * instead just contain the start node, the end node, the first link and
 * the last link of the path. 
 */
public interface LogicalLightPath extends UserDataHolder {  

  /**
   * Returns cost of this path being represented by the first cost in 
   * {@link #getCosts()}.
   * 
   * @return the cost of this path.
   */
  public double getCost();

  /**
   * Returns an array of costs of this path.
   * 
   * @return the array of costs of this path.
   */
  public double[] getCosts();

  /**
   * Sets an array of costs of this path.
   *
   * @param costs to be set
   */
  public void setCosts(double[] costs);


  /**
   * Returns the start logical node ID of this path.
   *
   * @return the start logical node ID of this path.
   */
  public long getStartNodeId();

  /**
   * Returns the end logical node ID of this path.
   *
   * @return the end logical node ID of this path.
   */
  public long getEndNodeId();


  /**
   * Returns the first link ID of this path.
   * 
   * @return the first link ID.
   */
  public long getFirstLinkId();

  /**
   * Returns the last link ID of this path.
   * 
   * @return the last link ID.
   */
  public long getLastLinkId();

  /**
   * The number of nodes along this path including the start node and the 
   * end node.
   *
   * @return the number of nodes along this path.
   */
  public int getNumberOfNodes();

  /**
   * The number of links along this path.
   *
   * @return the number of links along this path.
   */
  public int getNumberOfLinks();

}
