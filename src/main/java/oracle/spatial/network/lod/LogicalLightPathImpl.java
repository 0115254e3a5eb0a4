package oracle.spatial.network.lod;

/**
 * Concrete implementation of LogicalLightPath.
 * It is designed to be updatable.
 */
class LogicalLightPathImpl extends UserDataHolderImpl 
                           implements LogicalLightPath 
{
  /**
   * Only the end node IDs, the first and last link IDs and the counts are kept, and none are
   * checked against each other.
   */
  private double[] costs;
  private long startNodeId;
  private long endNodeId;
  private long firstLinkId;
  private long lastLinkId;
  private int numberOfNodes;
  private int numberOfLinks;


  /**
   * Leaves costs null, so getCost throws until init or setCosts supplies an array.
   */
  protected LogicalLightPathImpl() { }

  protected LogicalLightPathImpl(long startNodeId,
                                 long endNodeId,
                                 long firstLinkId,
                                 long lastLinkId,
                                 int numberOfNodes,
                                 int numberOfLinks,
                                 double[] costs,
                                 CategorizedUserData userData)
  {
    super(userData);
    init(startNodeId, endNodeId, firstLinkId, lastLinkId, numberOfNodes, 
      numberOfLinks, costs, userData);
  }

  protected void init(long startNodeId,
                      long endNodeId,
                      long firstLinkId,
                      long lastLinkId,
                      int numberOfNodes,
                      int numberOfLinks,
                      double[] costs,
                      CategorizedUserData userData)
  {
    this.startNodeId = startNodeId;
    this.endNodeId = endNodeId;
    this.firstLinkId = firstLinkId;
    this.lastLinkId = lastLinkId;
    this.numberOfNodes = numberOfNodes;
    this.numberOfLinks = numberOfLinks;
    // The array is stored without copying.
    this.costs = costs;
    // Set here as well as in the constructor, so that init also attaches user data to an object
    // built with the no-argument constructor.
    super.setCategorizedUserData(userData);
  }

  /**
   * Returns the first cost of this path.
   * 
   * @return the first cost of this path.
   */
  public double getCost() {
    // Throws if costs is null or empty.
    return costs[0];
  }

  /**
   * Returns an array of all costs of this path.
   *
   * @return the array of all costs of this path.
   */  
  public double[] getCosts() {
    return costs;
  }

  public void setCosts(double[] costs) {
    this.costs = costs;
  }


  /**
   * Returns the start logical node ID of this path.
   *
   * @return the start logical node ID of this path.
   */
  public long getStartNodeId() {
    return this.startNodeId;
  }

  protected void setStartNodeId(long startNodeId) {
    this.startNodeId = startNodeId;
  }

  /**
   * Returns the end logical node ID of this path.
   *
   * @return the end logical node ID of this path.
   */
  public long getEndNodeId() {
    return this.endNodeId;
  }

  protected void setEndNodeId(long endNodeId) {
    this.endNodeId = endNodeId;
  }

  /**
   * Returns the first link ID of this path.
   * 
   * @return the first link ID.
   */
  public long getFirstLinkId() {
    return this.firstLinkId;
  }

  protected void setFirstLinkId(long firstLinkId) {
    this.firstLinkId = firstLinkId;
  }

  /**
   * Returns the last link ID of this path.
   * 
   * @return the last link ID.
   */
  public long getLastLinkId() {
    return this.lastLinkId;
  }

  protected void setLastLinkId(long lastLinkId) {
    this.lastLinkId = lastLinkId;
  }

  /**
   * The number of nodes along this path including the start node and the 
   * end node.
   *
   * @return the number of nodes along this path.
   */
  public int getNumberOfNodes() {
    return this.numberOfNodes;
  }

  protected void setNumberOfNodes(int numberOfNodes) {
    this.numberOfNodes = numberOfNodes;
  }

  /**
   * The number of links along this path.
   *
   * @return the number of links along this path.
   */
  public int getNumberOfLinks() {
    return this.numberOfLinks;
  }

  protected void setNumberOfLinks(int numberOfLinks) {
    this.numberOfLinks = numberOfLinks;
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    CategorizedUserData newcud = null;
    CategorizedUserData cud = getCategorizedUserData();
    if(cud != null)
      newcud = (CategorizedUserData)cud.clone();
    
    // User data is cloned, but the cost array is passed as is. The clone and the original
    // therefore share it, and in-place changes to one show in the other.
    return new LogicalLightPathImpl(startNodeId,
                                    endNodeId,
                                    firstLinkId,
                                    lastLinkId,
                                    numberOfNodes,
                                    numberOfLinks,
                                    costs,
                                    newcud);
  }
}
