package oracle.spatial.network.lod;

/**
 * The caller's rule for which steps a search may take.
 */
public interface LODNetworkConstraint
{
  /**
   * Whether the search may go from the current node over the next link to the next node.
   */
  public boolean isSatisfied(LODAnalysisInfo analysisInfo);

  /**
   * How many user objects of the last nodes on the path the constraint wants to see.
   */
  public int getNumberOfUserObjects();

  /**
   * A current node that is partially expanded may be expanded again along another path.
   */
  public boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo analysisInfo);

  public boolean isNextNodePartiallyExpanded(LODAnalysisInfo analysisInfo);

  public int[] getUserDataCategories();

  /**
   * Called at the start of each search.
   */
  public void reset();

  public void setNetworkAnalyst(NetworkAnalyst analyst);
}
