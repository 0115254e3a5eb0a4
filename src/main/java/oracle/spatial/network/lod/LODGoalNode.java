package oracle.spatial.network.lod;

/**
 * The caller's test of which nodes a search reports.
 */
public interface LODGoalNode
{
  public boolean isGoal(LogicalNetNode node);

  public int[] getUserDataCategories();
}
