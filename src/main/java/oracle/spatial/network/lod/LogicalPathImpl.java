package oracle.spatial.network.lod;

/**
 * Concrete implementation of LogicalPath.
 */
class LogicalPathImpl extends LogicalLightPathImpl implements LogicalPath
{
  private long[] linkIds;
  private long[] nodeIds;

  /**
   * A path without links has Long.MIN_VALUE as its first and last link id.
   */
  LogicalPathImpl(long[] linkIds, long[] nodeIds, double[] costs,
                  CategorizedUserData userData)
  {
    super(nodeIds[0], nodeIds[nodeIds.length - 1],
          linkIds.length > 0 ? linkIds[0] : Long.MIN_VALUE,
          linkIds.length > 0 ? linkIds[linkIds.length - 1] : Long.MIN_VALUE,
          nodeIds.length, linkIds.length, costs, userData);
    this.linkIds = linkIds;
    this.nodeIds = nodeIds;
  }

  public long[] getLinkIds()
  {
    return this.linkIds;
  }

  public long[] getNodeIds()
  {
    return this.nodeIds;
  }

  /**
   * A new path: the links of both, the nodes of both with the joining node once, and the costs
   * added up.
   */
  public LogicalPath append(LogicalPath path)
  {
    long[] otherLinkIds = path.getLinkIds();
    long[] otherNodeIds = path.getNodeIds();
    long[] newLinkIds = new long[this.linkIds.length + otherLinkIds.length];
    long[] newNodeIds = new long[this.nodeIds.length + otherNodeIds.length - 1];
    System.arraycopy(this.linkIds, 0, newLinkIds, 0, this.linkIds.length);
    System.arraycopy(otherLinkIds, 0, newLinkIds, this.linkIds.length, otherLinkIds.length);
    System.arraycopy(this.nodeIds, 0, newNodeIds, 0, this.nodeIds.length);
    System.arraycopy(otherNodeIds, 1, newNodeIds, this.nodeIds.length, otherNodeIds.length - 1);

    double[] costs = getCosts().clone();
    for ( int i = 0; i < costs.length; i++ )
      costs[i] += path.getCosts()[i];
    return new LogicalPathImpl(newLinkIds, newNodeIds, costs, getCategorizedUserData());
  }
}
