package oracle.spatial.network.lod;

/**
 * An algorithm that finds the k cheapest paths between sets of points.
 */
public interface KShortestPaths
{
  /**
   * Up to maxK paths from any start point to any end point, cheapest first; null when there is
   * no path.
   */
  public LogicalSubPath[] kShortestPaths(PointOnNet[] startPoints, PointOnNet[] endPoints,
                                         int maxK, LODNetworkConstraint constraint,
                                         int direction)
    throws LODNetworkException;
}
