package oracle.spatial.network.lod;

/**
 * The state of a tour being built, for a constraint to check: the order so far and the costs
 * accumulated up to each location in it.
 */
public class TspAnalysisInfo extends LODAnalysisInfo
{
  private int[] tspOrder;
  private double[][] tspCosts;

  /**
   * tourLength is the length of a complete order, which is at least the number of locations.
   */
  public TspAnalysisInfo(LinkCostCalculator[] lccs, NodeCostCalculator[] nccs, int direction,
                         int tourLength)
  {
    super(lccs, nccs, direction);
    this.tspCosts = new double[tourLength][];
  }

  public void setTspOrder(int[] tspOrder)
  {
    this.tspOrder = tspOrder;
  }

  /**
   * The location indexes of the tour so far, in order.
   */
  public int[] getTspOrder()
  {
    return this.tspOrder;
  }

  public void setTspCosts(int location, double[] costs)
  {
    this.tspCosts[location] = costs;
  }

  /**
   * The costs from the start of the tour to the location; null for a location not in the tour.
   */
  public double[] getTspCosts(int location)
  {
    return this.tspCosts[location];
  }
}
