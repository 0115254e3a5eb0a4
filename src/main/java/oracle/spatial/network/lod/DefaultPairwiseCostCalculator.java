package oracle.spatial.network.lod;

/**
 * Takes the pairwise costs from the costs of the pairwise shortest paths.
 */
public class DefaultPairwiseCostCalculator implements PairwiseCostCalculator
{
  private PairwiseShortestPaths pairwiseShortestPaths;
  private Matrix pairwiseCosts;
  private Matrix pairwisePaths;

  /**
   * For XML configuration: setNetworkAnalyst gives the pairwise shortest paths.
   */
  public DefaultPairwiseCostCalculator()
  {
  }

  public DefaultPairwiseCostCalculator(PairwiseShortestPaths pairwiseShortestPaths)
  {
    this.pairwiseShortestPaths = pairwiseShortestPaths;
  }

  /**
   * Returns true: the paths were found under the same constraint, so a tour can use them.
   */
  public boolean calculate(PointOnNet[][] startPoints, PointOnNet[][] endPoints,
                           LODNetworkConstraint constraint, Matrix flags)
    throws LODNetworkException
  {
    this.pairwisePaths =
      this.pairwiseShortestPaths.shortestPaths(startPoints, endPoints, constraint, flags);
    this.pairwiseCosts = new Matrix(startPoints.length, endPoints.length);
    for ( int i = 0; i < startPoints.length; i++ )
    {
      for ( int j = 0; j < endPoints.length; j++ )
      {
        LogicalSubPath path = (LogicalSubPath) this.pairwisePaths.get(i, j);
        if ( path != null )
          this.pairwiseCosts.set(i, j, path.getCosts());
      }
    }

    return true;
  }

  public Matrix getPairwiseCosts()
  {
    return this.pairwiseCosts;
  }

  public Matrix getPairwisePaths()
  {
    return this.pairwisePaths;
  }

  /**
   * Without pairwise shortest paths of its own, it takes the analyst's, or searches with a
   * Dijkstra over the analyst's network and calculators.
   */
  public void setNetworkAnalyst(NetworkAnalyst analyst)
  {
    if ( this.pairwiseShortestPaths != null )
      return;

    this.pairwiseShortestPaths = analyst.getPairwiseShortestPathsAlgorithm();
    if ( this.pairwiseShortestPaths == null )
    {
      LinkLevelSelector lls = analyst.getLinkLevelSelector();
      if ( lls == null )
        lls = new DummyLinkLevelSelector(1);
      this.pairwiseShortestPaths =
        new DefaultPairwiseShortestPaths(analyst.getNetworkExplorer(),
                                         analyst.getLinkCostCalculators(),
                                         analyst.getNodeCostCalculators(),
                                         new Dijkstra(analyst.getNetworkExplorer(),
                                                      analyst.getLinkCostCalculators(),
                                                      analyst.getNodeCostCalculators(), lls));
    }
  }
}
