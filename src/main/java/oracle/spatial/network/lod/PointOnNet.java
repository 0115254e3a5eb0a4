package oracle.spatial.network.lod;

/**
 * A point of the network: a node, or a point at a percentage (0.0 to 1.0) along a link from its
 * start node.
 */
public class PointOnNet
{
  private boolean isNode;
  private long nodeId = -1;
  private long linkId = -1;
  private double percentage;

  public PointOnNet(long nodeId)
  {
    this.isNode = true;
    this.nodeId = nodeId;
  }

  public PointOnNet(long linkId, double percentage)
  {
    this.isNode = false;
    this.linkId = linkId;
    this.percentage = percentage;
  }

  public boolean isNode()
  {
    return this.isNode;
  }

  public boolean isPointOnLink()
  {
    return !this.isNode;
  }

  /**
   * The node id of a node point; -1 for a point on a link.
   */
  public long getNodeId()
  {
    return this.nodeId;
  }

  /**
   * The link id of a point on a link; -1 for a node point.
   */
  public long getLinkId()
  {
    return this.linkId;
  }

  public double getPercentage()
  {
    return this.percentage;
  }

  public boolean equals(Object obj)
  {
    if ( !(obj instanceof PointOnNet) )
      return false;
    PointOnNet p = (PointOnNet) obj;
    return p.isNode == this.isNode && p.nodeId == this.nodeId &&
      p.linkId == this.linkId && p.percentage == this.percentage;
  }

  public int hashCode()
  {
    return java.util.Objects.hash(this.isNode, this.nodeId, this.linkId, this.percentage);
  }

  public String toString()
  {
    return this.isNode ? "Node " + this.nodeId :
      "Link " + this.linkId + " at " + this.percentage;
  }
}
