package oracle.spatial.network.lod;

/**
 * One part of a feature: a node, a point on a link, or a stretch of a link between two
 * percentages.
 */
public interface FeatureElement
{
  public enum FeatureElementType { POINT_ON_NODE, POINT_ON_LINK, LINE }

  public FeatureElementType getType();

  public long getNodeId();

  public long getLinkId();

  public double getStartPercentage();

  public double getEndPercentage();
}
