package oracle.spatial.network.lod;

/**
 * A link of a loaded network, holding its end node objects.
 */
public interface LogicalNetLink extends LogicalLink
{
  public LogicalNetNode getStartNode();

  public LogicalNetNode getEndNode();

  public int getPartitionId();

  public void setPartitionId(int partitionId);

  public boolean isPartiallyLoaded();

  public LogicalLink toStandAloneLink();
}
