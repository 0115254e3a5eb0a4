package oracle.spatial.network.lod;

/**
 * The cost of the next link is its own cost.
 */
public class DefaultLinkCostCalculator implements LinkCostCalculator
{
  public double getLinkCost(LODAnalysisInfo analysisInfo)
  {
    return analysisInfo.getNextLink().getCost();
  }

  public int[] getUserDataCategories()
  {
    return null;
  }
}
