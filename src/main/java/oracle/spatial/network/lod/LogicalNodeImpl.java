/*
 * Holds a node's id, cost and active flag, and passes its user data to the superclass.
 */
package oracle.spatial.network.lod;

/**
 * A stand-alone logical node: id, cost, active flag and user data, without links.
 */
class LogicalNodeImpl extends UserDataHolderImpl implements LogicalNode
{
  private long id;
  private double cost;
  private boolean isActive;

  LogicalNodeImpl(long id, double cost, boolean isActive,
                  CategorizedUserData userData)
  {
    super(userData);
    this.id = id;
    this.cost = cost;
    this.isActive = isActive;
  }

  public long getId()
  {
    return this.id;
  }

  public double getCost()
  {
    return this.cost;
  }

  public boolean isActive()
  {
    return this.isActive;
  }

  /**
   * Equality and hashing use only the id, so any LogicalNode with the same id, even one of another
   * class, counts as equal.
   */
  public boolean equals(Object obj)
  {
    return obj instanceof LogicalNode && ((LogicalNode) obj).getId() == this.id;
  }

  public int hashCode()
  {
    return Long.hashCode(this.id);
  }
}
