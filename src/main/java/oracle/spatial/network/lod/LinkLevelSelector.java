package oracle.spatial.network.lod;

/**
 * Chooses the link level on which a search goes on from a node.
 */
public interface LinkLevelSelector
{
  /**
   * The level to expand on; a level below 1 stops the search along the next link.
   */
  public int getLinkLevelToExpand(LODAnalysisInfo analysisInfo);

  /**
   * Called at the start of a search with its start points and end points (either may be null).
   */
  public void reset(HeavyPointOnNet[][] startAndEndPoints);

  public void setNetworkAnalyst(NetworkAnalyst analyst);

  public int[] getUserDataCategories();
}
