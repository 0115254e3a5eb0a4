package oracle.spatial.network.lod;

/**
 * The state of a search at the node being expanded and the link and node about to be entered.
 * Cost calculators, constraints and link level selectors read it.
 */
public class LODAnalysisInfo
{
  protected LinkCostCalculator[] lccs;
  protected NodeCostCalculator[] nccs;
  protected int direction;

  private LogicalNetNode currentNode;
  private LogicalNetNode nextNode;
  private LogicalNetLink currentLink;
  private LogicalNetLink nextLink;
  private double[] currentCosts;
  private int currentDepth;
  private Object[] currentUserObjects;
  private Object nextUserObject;
  private HeavyPointOnNet[] startPoints;
  private HeavyPointOnNet[] endPoints;
  private VisitedNode expandedNode;

  public LODAnalysisInfo(LinkCostCalculator[] lccs, NodeCostCalculator[] nccs, int direction)
  {
    this.lccs = lccs;
    this.nccs = nccs;
    this.direction = direction;
  }

  /**
   * Clears the search state; the calculators and the direction stay.
   */
  public void reset()
  {
    this.currentNode = null;
    this.nextNode = null;
    this.currentLink = null;
    this.nextLink = null;
    this.currentCosts = null;
    this.currentDepth = 0;
    this.currentUserObjects = null;
    this.nextUserObject = null;
    this.startPoints = null;
    this.endPoints = null;
    this.expandedNode = null;
  }

  public LogicalNetNode getCurrentNode()
  {
    return this.currentNode;
  }

  public void setCurrentNode(LogicalNetNode currentNode)
  {
    this.currentNode = currentNode;
  }

  public LogicalNetNode getNextNode()
  {
    return this.nextNode;
  }

  public void setNextNode(LogicalNetNode nextNode)
  {
    this.nextNode = nextNode;
  }

  /**
   * The link by which the current node was entered; null at a start node.
   */
  public LogicalNetLink getCurrentLink()
  {
    return this.currentLink;
  }

  public void setCurrentLink(LogicalNetLink currentLink)
  {
    this.currentLink = currentLink;
  }

  public LogicalNetLink getNextLink()
  {
    return this.nextLink;
  }

  public void setNextLink(LogicalNetLink nextLink)
  {
    this.nextLink = nextLink;
  }

  public double[] getCurrentCosts()
  {
    return this.currentCosts;
  }

  public void setCurrentCosts(double[] currentCosts)
  {
    this.currentCosts = currentCosts;
  }

  public int getCurrentDepth()
  {
    return this.currentDepth;
  }

  public void setCurrentDepth(int currentDepth)
  {
    this.currentDepth = currentDepth;
  }

  /**
   * The user objects of the last nodes on the path to the current node, oldest first.
   */
  public Object[] getCurrentUserObjects()
  {
    return this.currentUserObjects;
  }

  public void setCurrentUserObjects(Object[] currentUserObjects)
  {
    this.currentUserObjects = currentUserObjects;
  }

  /**
   * The user object that a constraint attaches to the next node; the search stores it with the
   * node's element.
   */
  public Object getNextUserObject()
  {
    return this.nextUserObject;
  }

  public void setNextUserObject(Object nextUserObject)
  {
    this.nextUserObject = nextUserObject;
  }

  public HeavyPointOnNet[] getStartPoints()
  {
    return this.startPoints;
  }

  public void setStartPoints(HeavyPointOnNet[] startPoints)
  {
    this.startPoints = startPoints;
  }

  public HeavyPointOnNet[] getEndPoints()
  {
    return this.endPoints;
  }

  public void setEndPoints(HeavyPointOnNet[] endPoints)
  {
    this.endPoints = endPoints;
  }

  public VisitedNode getExpandedNode()
  {
    return this.expandedNode;
  }

  public void setExpandedNode(VisitedNode expandedNode)
  {
    this.expandedNode = expandedNode;
  }
}
