package oracle.spatial.network.lod;

/**
 * Prices the next link of an analysis info.
 */
public interface LinkCostCalculator
{
  public double getLinkCost(LODAnalysisInfo analysisInfo);

  /**
   * The user data categories the calculator reads; null for none.
   */
  public int[] getUserDataCategories();
}
