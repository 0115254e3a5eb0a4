package oracle.spatial.network.lod;

/**
 * A logical network node.
 */
public interface LogicalNode extends UserDataHolder
{
  public long getId();

  public double getCost();

  public boolean isActive();
}
