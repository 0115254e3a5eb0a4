package oracle.spatial.network.lod;

/**
 * A feature element on a node, or on a link from a start to an end percentage: a point on the
 * link when both are equal, otherwise a line.
 */
public class FeatureElementImpl implements FeatureElement
{
  private FeatureElementType type;
  private long nodeId = -1;
  private long linkId = -1;
  private double startPercentage;
  private double endPercentage;

  public FeatureElementImpl(long nodeId)
  {
    this.type = FeatureElementType.POINT_ON_NODE;
    this.nodeId = nodeId;
  }

  public FeatureElementImpl(long linkId, double startPercentage,
                            double endPercentage)
  {
    this.type = startPercentage == endPercentage ?
      FeatureElementType.POINT_ON_LINK : FeatureElementType.LINE;
    this.linkId = linkId;
    this.startPercentage = startPercentage;
    this.endPercentage = endPercentage;
  }

  public FeatureElementType getType()
  {
    return this.type;
  }

  public long getNodeId()
  {
    return this.nodeId;
  }

  public long getLinkId()
  {
    return this.linkId;
  }

  public double getStartPercentage()
  {
    return this.startPercentage;
  }

  public double getEndPercentage()
  {
    return this.endPercentage;
  }
}
