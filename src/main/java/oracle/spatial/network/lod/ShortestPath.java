package oracle.spatial.network.lod;

/**
 * A shortest path algorithm between sets of points.
 */
public interface ShortestPath
{
  /**
   * The cheapest path from any start point to any end point; null when there is none.
   */
  public LogicalSubPath shortestPath(PointOnNet[] startPoints, PointOnNet[] endPoints,
                                     LODNetworkConstraint constraint, int direction)
    throws LODNetworkException;

  public void setLinkLevelSelector(LinkLevelSelector lls);

  /**
   * State that the search continues from, as when a path is extended from another.
   */
  public void setInitialAnalysisInfo(LODAnalysisInfo initialAnalysisInfo);

  public void setNetworkAnalyst(NetworkAnalyst analyst);
}
