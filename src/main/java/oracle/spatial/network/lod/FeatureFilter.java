package oracle.spatial.network.lod;

/**
 * The caller's test of which features a feature search reports.
 */
public interface FeatureFilter
{
  public boolean isValid(Feature feature);

  public int[] getUserDataCategories();
}
