package oracle.spatial.network.lod;

/**
 * The cost of the current node is its own cost when it was entered by a link, and nothing at a
 * start node.
 */
public class DefaultNodeCostCalculator implements NodeCostCalculator
{
  public double getNodeCost(LODAnalysisInfo analysisInfo)
  {
    if ( analysisInfo.getCurrentLink() == null )
      return 0;
    return analysisInfo.getCurrentNode().getCost();
  }

  public int[] getUserDataCategories()
  {
    return null;
  }
}
