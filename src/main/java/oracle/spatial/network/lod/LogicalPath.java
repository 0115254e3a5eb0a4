package oracle.spatial.network.lod;

/**
 * A light path that also holds the ids of all its links and nodes, in path order.
 */
public interface LogicalPath extends LogicalLightPath
{
  public long[] getLinkIds();

  public long[] getNodeIds();

  /**
   * Returns this path followed by the given path, which starts at this path's end node.
   */
  public LogicalPath append(LogicalPath path);
}
