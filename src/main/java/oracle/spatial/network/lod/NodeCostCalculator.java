package oracle.spatial.network.lod;

/**
 * Prices passing through the current node of an analysis info.
 */
public interface NodeCostCalculator
{
  public double getNodeCost(LODAnalysisInfo analysisInfo);

  /**
   * The user data categories the calculator reads; null for none.
   */
  public int[] getUserDataCategories();
}
