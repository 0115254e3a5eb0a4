package oracle.spatial.network.lod;

/**
 * A path that holds its link and node objects in path order.
 */
public interface LogicalHeavyPath extends UserDataHolder
{
  public LogicalHeavyPath append(LogicalHeavyPath path);

  public double[] getCosts();

  public LogicalLink[] getLinks();

  public LogicalNode[] getNodes();

  public LogicalNode getStartNode();
}
