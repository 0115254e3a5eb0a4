package oracle.spatial.network.lod;

/**
 * The network and the default calculators and algorithms that configured analyses fall back on.
 */
public class NetworkAnalyst
{
  private NetworkExplorer ne;
  private LinkCostCalculator[] lccs;
  private NodeCostCalculator[] nccs;
  private LinkLevelSelector lls;
  private PairwiseShortestPaths pairwiseShortestPaths;

  /**
   * The link level selector and the pairwise shortest paths algorithm may be null.
   */
  public NetworkAnalyst(NetworkExplorer ne, LinkCostCalculator[] lccs,
                        NodeCostCalculator[] nccs, LinkLevelSelector lls,
                        PairwiseShortestPaths pairwiseShortestPaths)
  {
    this.ne = ne;
    this.lccs = lccs;
    this.nccs = nccs;
    this.lls = lls;
    this.pairwiseShortestPaths = pairwiseShortestPaths;
  }

  public NetworkExplorer getNetworkExplorer()
  {
    return this.ne;
  }

  public LinkCostCalculator[] getLinkCostCalculators()
  {
    return this.lccs;
  }

  public NodeCostCalculator[] getNodeCostCalculators()
  {
    return this.nccs;
  }

  public LinkLevelSelector getLinkLevelSelector()
  {
    return this.lls;
  }

  public PairwiseShortestPaths getPairwiseShortestPathsAlgorithm()
  {
    return this.pairwiseShortestPaths;
  }
}
