package oracle.spatial.network.lod;

/**
 * A tour: the order of the location indexes and the sub path of each leg between them.
 */
public class TspPath
{
  private LogicalSubPath[] subPaths;
  private int[] order;

  public TspPath(LogicalSubPath[] subPaths, int[] order)
  {
    this.subPaths = subPaths;
    this.order = order;
  }

  /**
   * Sub path i leads from location order[i] to order[i + 1].
   */
  public LogicalSubPath[] getSubPaths()
  {
    return this.subPaths;
  }

  public int[] getOrder()
  {
    return this.order;
  }
}
