package oracle.spatial.network.lod;

/**
 * Computes the shortest paths between every start location and every end location.
 */
public interface PairwiseShortestPaths
{
  /**
   * Returns a matrix of LogicalSubPath, one per (start, end) pair; null where there is no path or
   * where flags (which may be null) holds 0 for the pair.
   */
  public Matrix shortestPaths(PointOnNet[][] startPoints, PointOnNet[][] endPoints,
                              LODNetworkConstraint constraint, Matrix flags)
    throws LODNetworkException;
}
