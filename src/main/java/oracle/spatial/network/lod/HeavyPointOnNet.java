package oracle.spatial.network.lod;

/**
 * A point of the network together with its loaded node or link and their user data.
 */
public class HeavyPointOnNet extends PointOnNet
{
  private LogicalNode node;
  private LogicalLink link;
  private CategorizedUserData userData;

  public HeavyPointOnNet(LogicalNode node, CategorizedUserData userData)
  {
    super(node.getId());
    this.node = node;
    this.userData = userData;
  }

  public HeavyPointOnNet(LogicalLink link, double percentage,
                         CategorizedUserData userData)
  {
    super(link.getId(), percentage);
    this.link = link;
    this.userData = userData;
  }

  /**
   * The node of a node point; null for a point on a link.
   */
  public LogicalNode getNode()
  {
    return this.node;
  }

  /**
   * The link of a point on a link; null for a node point.
   */
  public LogicalLink getLink()
  {
    return this.link;
  }

  public CategorizedUserData getCategorizedUserData()
  {
    return this.userData;
  }
}
