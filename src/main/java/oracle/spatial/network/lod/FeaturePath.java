package oracle.spatial.network.lod;

/**
 * A feature found by a search and the path to it; ordered by the path's first cost.
 */
public class FeaturePath implements Comparable<FeaturePath>
{
  protected Feature feature;
  protected PathFeature path;

  public FeaturePath(Feature feature, PathFeature path)
  {
    this.feature = feature;
    this.path = path;
  }

  public Feature getFeature()
  {
    return this.feature;
  }

  public PathFeature getPath()
  {
    return this.path;
  }

  public int compareTo(FeaturePath that)
  {
    return Double.compare(this.path.getCosts()[0], that.path.getCosts()[0]);
  }
}
