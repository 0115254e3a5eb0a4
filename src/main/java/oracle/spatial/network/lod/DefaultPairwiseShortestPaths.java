package oracle.spatial.network.lod;

/**
 * Runs a shortest path search for each (start, end) pair.
 */
public class DefaultPairwiseShortestPaths implements PairwiseShortestPaths
{
  private ShortestPath spAlgorithm;

  /**
   * The paths are found by spAlgorithm, which searches ne with the calculators lccs and nccs.
   */
  public DefaultPairwiseShortestPaths(NetworkExplorer ne, LinkCostCalculator[] lccs,
                                      NodeCostCalculator[] nccs, ShortestPath spAlgorithm)
  {
    this.spAlgorithm = spAlgorithm;
  }

  /**
   * When startPoints and endPoints are the same array, a location is not paired with itself.
   */
  public Matrix shortestPaths(PointOnNet[][] startPoints, PointOnNet[][] endPoints,
                              LODNetworkConstraint constraint, Matrix flags)
    throws LODNetworkException
  {
    Matrix paths = new Matrix(startPoints.length, endPoints.length);
    for ( int i = 0; i < startPoints.length; i++ )
    {
      for ( int j = 0; j < endPoints.length; j++ )
      {
        if ( startPoints == endPoints && i == j )
          continue;

        if ( flags != null && Integer.valueOf(0).equals(flags.get(i, j)) )
          continue;

        paths.set(i, j, this.spAlgorithm.shortestPath(startPoints[i], endPoints[j], constraint, 1));
      }
    }

    return paths;
  }
}
