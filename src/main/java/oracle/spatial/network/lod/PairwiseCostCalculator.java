package oracle.spatial.network.lod;

/**
 * Computes the costs, and the paths, between every start location and every end location.
 */
public interface PairwiseCostCalculator
{
  /**
   * Computes the pairs; a pair whose entry in flags (which may be null) is Integer 0 is skipped.
   * Returns whether the pairwise paths can be used as the paths of a tour under the constraint.
   */
  public boolean calculate(PointOnNet[][] startPoints, PointOnNet[][] endPoints,
                           LODNetworkConstraint constraint, Matrix flags)
    throws LODNetworkException;

  /**
   * A matrix of double[] costs, one per (start, end) pair; null where there is no path.
   */
  public Matrix getPairwiseCosts();

  /**
   * A matrix of LogicalSubPath, one per (start, end) pair; null where there is no path.
   */
  public Matrix getPairwisePaths();

  public void setNetworkAnalyst(NetworkAnalyst analyst);
}
