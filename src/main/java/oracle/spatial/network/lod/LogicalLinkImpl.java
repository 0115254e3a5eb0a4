package oracle.spatial.network.lod;

import oracle.spatial.util.Logger;

/**
 * Concrete implementation of LogicalLink.
 * It is designed to be updatable.
 */
class LogicalLinkImpl extends UserDataHolderImpl implements LogicalLink {

  private static Logger logger = 
    Logger.getLogger(LogicalLinkImpl.class.getName());

  /**
   * Lowest allowed level; the constructors raise smaller levels to it.
   */
  private static final int MIN_LINK_LEVEL = 1; 
  private long id;
  private int level = MIN_LINK_LEVEL;
  private long startNodeId;
  private long endNodeId;
  private double cost;
  private boolean isBidirected;
  private boolean isActive;

  protected LogicalLinkImpl(long id,
                            long startNodeId,
                            long endNodeId,
                            double cost,
                            boolean isBidirected,
                            boolean isActive,
                            LODUserDataIO userDataIO)
  {
    this(id, MIN_LINK_LEVEL, startNodeId, endNodeId, cost, 
      isBidirected, isActive, userDataIO);
  }


  protected LogicalLinkImpl(long id,
                            int level,
                            long startNodeId,
                            long endNodeId,
                            double cost,
                            boolean isBidirected,
                            boolean isActive,
                            LODUserDataIO userDataIO)
  {
    this.id = id;
    // Levels below 1 are raised, so 0 or -3 become 1 and getLevel never returns less than 1.
    this.level = level >= MIN_LINK_LEVEL ? level : MIN_LINK_LEVEL;
    this.startNodeId = startNodeId;
    this.endNodeId = endNodeId;
    this.cost = cost;
    this.isBidirected = isBidirected;
    this.isActive = isActive;

    // readUserData takes an array of IDs; this asks for this link alone.
    long[] linkId = new long[1];
    linkId[0] = id;

    // Without a userDataIO the link gets no user data.
    if (userDataIO != null) {
      // Only the first returned entry is used. A null or empty result leaves the link without user
      // data.
      UserData[] linkUserData = userDataIO.readUserData("LINK", linkId);
      if (linkUserData != null && linkUserData.length > 0) {
        super.setUserData(userDataIO.getCategoryId(), linkUserData[0]);
      }
    }
  }

  protected LogicalLinkImpl(long id,
                            int level,
                            long startNodeId,
                            long endNodeId,
                            double cost,
                            boolean isBidirected,
                            boolean isActive,
                            CategorizedUserData userData)
  {
    super(userData);
    this.id = id;
    this.level = level >= MIN_LINK_LEVEL ? level : MIN_LINK_LEVEL;
    this.startNodeId = startNodeId;
    this.endNodeId = endNodeId;
    this.cost = cost;
    this.isBidirected = isBidirected;
    this.isActive = isActive;
  }

  /**
   * Returns the logical link ID.
   *
   * @return the logical link ID.
   */
  public long getId() {
    return this.id;
  }

  /*
   * Returns the link level.
   *
   * @return the link level.
   */
  public int getLevel() {
    return this.level;
  }

  /**
   * Returns the starting node ID of this link for the direction.
   *
   * @return the starting node ID of this link for the direction.
   */
  public long getStartNodeId() {
    return this.startNodeId;
  }

  /**
   * Sets the starting node ID of this link for the direction.
   *
   * @param startNodeId the starting node ID of this link for the 
   * direction to be set.
   */
  public void setStartNodeId(long startNodeId) {
    this.startNodeId = startNodeId;
  }

  /**
   * Returns the ending node ID of this link for the direction.
   *
   * @return the ending node ID of this link for the direction.
   */
  public long getEndNodeId() {
    return this.endNodeId;
  }

  /**
   * Sets the ending node ID of this link for the direction.
   *
   * @param endNodeId the ending node ID of this link for the direction.
   */
  public void setEndNodeId(long endNodeId) {
    this.endNodeId = endNodeId;
  }

  /**
   * Returns the cost of this link.
   *
   * @return the cost of this link.
   */
  public double getCost() {
    return this.cost;
  }

  /**
   * Sets the cost of this link.
   *
   * @param cost the cost of this link to be set.
   */
  public void setCost(double cost) {
    this.cost = cost;
  }

  /**
   * Returns whether or not this link is bidirected.
   * If it is bidirected, the link direction does not have any meaning, and
   * the link is considered to be traversable in both directions.
   *
   * @return true if this link is bidirected.
   */
  public boolean isBidirected() {
    return this.isBidirected;
  }

  /**
   * Returns whether or not this link is active.
   *
   * @return true if this link is active.
   */
  public boolean isActive() {
    return this.isActive;
  }

  /**
   * Sets whether or not this link is active.
   *
   * @param isActive sets the active flag of this link.
   */
  public void setIsActive(boolean isActive) {
    this.isActive = isActive;
  }

  /**
   * Sets whether or not this link is bidirected.
   * If it is bidirected, the link direction does not have any meaning, and
   * the link is considered to be traversable in both directions.
   *
   * @param isBidirected sets the bidirected flag of this link.
   */
  public void setIsBidirected(boolean isBidirected) {
    this.isBidirected = isBidirected;
  }


  /**
   * Converts this logical link into a logical network link object.
   *
   * @return the converted logical network link, or null if its start or
   * end node is not found in the network.
   */
  public LogicalNetLink toLogicalNetLink(LogicalBasicNetwork network) {
    // Both end nodes must be present in the network; otherwise a warning is logged and null is
    // returned.
    LogicalNetNode startNode = network.getNode(this.startNodeId);
    LogicalNetNode endNode = network.getNode(this.endNodeId);
    LogicalNetLinkImpl logicalNetLink = null;
    if (startNode != null && endNode != null) {
      logicalNetLink = new LogicalNetLinkImpl(this.id, 
                                              this.level,
                                              startNode,
                                              endNode,
                                              this.cost,
                                              this.isBidirected,
                                              this.isActive,
                                              this.getCategorizedUserData());
    }
    else {
      logger.warn(
        "Start node and end node for a net link cannot be null. " + 
        "Return null net link.", 
        "LogicalLinkImpl", "toLogicalNetLink"); 
    }

    return logicalNetLink;
  }

  public void update(LogicalLink link) {
    // A link with a different ID is ignored silently, so the ID never changes here.
    if (link.getId() != this.id)
      return;

    // The level is kept; the other fields and the user data come from the given link.
    this.startNodeId = link.getStartNodeId();
    this.endNodeId = link.getEndNodeId();
    this.cost = link.getCost();
    this.isBidirected = link.isBidirected();
    this.isActive = link.isActive();
    this.setCategorizedUserData(link.getCategorizedUserData());
  }

  /**
   * Returns the clone of this LogicalLinkImpl.
   *
   * @return the clone of this LogicalLinkImpl.
   */
  public Object clone() throws CloneNotSupportedException {
    // User data is cloned so the copy does not hold the same CategorizedUserData object. The other
    // fields are primitives.
    CategorizedUserData cud = getCategorizedUserData();
    CategorizedUserData newcud = null;
    if(cud != null)
      newcud = (CategorizedUserData)cud.clone();
    return new LogicalLinkImpl(id, level, startNodeId, endNodeId, 
      cost, isBidirected, isActive, newcud);

  }
}
