package oracle.spatial.network.lod;

/**
 * A feature of a feature layer, placed on the network by its elements.
 */
public class Feature
{
  private long id;
  private FeatureElement[] elements;

  public Feature(long id, FeatureElement[] elements)
  {
    this.id = id;
    this.elements = elements;
  }

  public long getId()
  {
    return this.id;
  }

  public FeatureElement[] getElements()
  {
    return this.elements;
  }
}
