package oracle.spatial.network.lod;

/**
 * Represents a logical light subpath object. It is a subpath's reference
 * based on a logical light path. It consists of mostly index-related 
 * attributes.
 */
public interface LogicalLightSubPath extends UserDataHolder
{

  /**
   * Returns the reference path of this sub path.
   *
   * @return the reference path of this sub path.
   */
  public LogicalLightPath getReferenceLightPath();

  /**
   * Returns the start percentage of this sub path.
   *
   * @return the start percentage of this sub path between 0.0 and 1.0.
   */
  public double getStartPercentage();

  /**
   * Returns the end percentage of this sub path.
   *
   * @return the end percentage of this sub path between 0.0 and 1.0.
   */
  public double getEndPercentage();

  /**
   * Returns the start link's index of this sub path.
   *
   * @return the start link's index of this sub path.
   */
  public int getStartLinkIndex();

  /**
   * Returns the end link's index of this sub path.
   *
   * @return the end link's index of this sub path.
   */
  public int getEndLinkIndex();

  /**
   * Returns the cost of this sub path.
   *
   * @return the cost of this sub path.
   */
  public double getCost();


  /**
   * Returns all costs of this sub path.
   *
   * @return all costs of this sub path.
   */
  public double[] getCosts();


  /**
   * Sets the reference path that is the reference path of this sub path.
   *
   * @param referencePath to be set to this sub path
   */
  public void setReferenceLightPath(LogicalLightPath referencePath);


  /**
   * Sets the start percentage of this sub path.
   *
   * @param startPercentage to be set between 0.0 and 1.0
   */
  public void setStartPercentage(double startPercentage);

  /**
   * Sets the end percentage of this sub path.
   *
   * @param endPercentage to be set between 0.0 and 1.0
   */
  public void setEndPercentage(double endPercentage);

  /**
   * Sets the start link's index of this sub path.
   *
   * @param startLinkIndex to be set to this sub path
   */
  public void setStartLinkIndex(int startLinkIndex);

  /**
   * Sets the end link's index of this sub path.
   *
   * @param endLinkIndex to be set to this sub path
   */
  public void setEndLinkIndex(int endLinkIndex);

  /**
   * Sets an array of costs of this sub path.
   *
   * @param costs to be set 
   */
  public void setCosts(double[] costs);

  /**
   * Returns a flag indicating whether or not this is a full path.
   *
   * @return a flag indicating whether or not this is a full path.
   */
  public boolean isFullPath();
}
