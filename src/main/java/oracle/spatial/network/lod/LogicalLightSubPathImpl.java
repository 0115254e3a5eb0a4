package oracle.spatial.network.lod;

/**
 * Concrete implementation of LogicalLightSubPath.
 * It is designed to be updatable.
 */
class LogicalLightSubPathImpl extends UserDataHolderImpl
                              implements LogicalLightSubPath
{
  /**
   * Link indexes point into the reference path's links, and percentages run from 0.0 to 1.0. The
   * setters do not check either range.
   */
  private LogicalLightPath referencePath = null;
  private int startLinkIndex;
  private int endLinkIndex;
  private double startPercentage;
  private double endPercentage;
  private double[] costs;

  protected LogicalLightSubPathImpl(LogicalLightPath referencePath,
                                    int startLinkIndex,
                                    double startPercentage,
                                    int endLinkIndex,
                                    double endPercentage,
                                    double[] costs,
                                    CategorizedUserData userData)
  {
    super(userData);
    init(referencePath, startLinkIndex, startPercentage, 
      endLinkIndex, endPercentage, costs, userData);
  }


  protected void init(LogicalLightPath referencePath,
                      int startLinkIndex,
                      double startPercentage,
                      int endLinkIndex,
                      double endPercentage,
                      double[] costs,
                      CategorizedUserData userData)
  {
    this.referencePath = referencePath;
    this.startLinkIndex = startLinkIndex;
    this.startPercentage = startPercentage;
    this.endLinkIndex = endLinkIndex;
    this.endPercentage = endPercentage;
    // Stored without copying.
    this.costs = costs;
    super.setCategorizedUserData(userData);
  }

  /**
   * Returns the reference path of this sub path.
   *
   * @return the reference path of this sub path.
   */
  public LogicalLightPath getReferenceLightPath()
  {
    return this.referencePath;
  }

  /**
   * Returns the start percentage of this sub path.
   *
   * @return the start percentage of this sub path between 0.0 and 1.0.
   */
  public double getStartPercentage() {
    return this.startPercentage;
  }

  /**
   * Returns the end percentage of this sub path.
   *
   * @return the end percentage of this sub path between 0.0 and 1.0.
   */
  public double getEndPercentage() {
    return this.endPercentage;
  }

  /**
   * Returns the start link's index of this sub path.
   *
   * @return the start link's index of this sub path.
   */
  public int getStartLinkIndex() {
    return this.startLinkIndex;
  }

  /**
   * Returns the end link's index of this sub path.
   *
   * @return the end link's index of this sub path.
   */
  public int getEndLinkIndex()  {
    return this.endLinkIndex;
  }

  /**
   * Returns the cost of this sub path.
   *
   * @return the cost of this sub path.
   */
  public double getCost() {
    // Throws if costs is null or empty.
    return costs[0];
  }

  public boolean isFullPath() {
    // Full only with exact values. For a reference path of 5 links that is start index 0 at 0.0
    // and end index 4 at 1.0; an end percentage of 0.9999 does not count. Throws if no reference
    // path is set.
    if (this.startLinkIndex == 0 && this.startPercentage == 0.0 &&
        this.endLinkIndex == this.referencePath.getNumberOfLinks()-1 &&
        this.endPercentage == 1.0) {
      return true;
    }
    else {
      return false;
    }
  }

  public double[] getCosts() {
    return costs;
  }


  public void setReferenceLightPath(LogicalLightPath referencePath) {
    this.referencePath = referencePath; 
  }

  public void setStartPercentage(double startPercentage) {
    this.startPercentage = startPercentage;
  }

  public void setEndPercentage(double endPercentage) {
    this.endPercentage = endPercentage;
  }

  public void setStartLinkIndex(int startLinkIndex) {
    this.startLinkIndex = startLinkIndex;
  }

  public void setEndLinkIndex(int endLinkIndex) {
    this.endLinkIndex = endLinkIndex;
  }

  public void setCosts(double[] costs) {
    this.costs = costs;
  }

}
