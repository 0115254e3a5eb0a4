/*
 * Combines several network constraints into one. and() wraps the caller's array in an
 * AndConstraint that forwards every constraint call to its non-null members. A link passes only if
 * all members accept it, and a node counts as partially expanded if any member says so. Calls to
 * reset and setNetworkAnalyst reach each member.
 */
package oracle.spatial.network.lod;

/**
 * Combines constraints into one.
 */
public class ConstraintOperator
{
  private ConstraintOperator()
  {
  }

  /**
   * A constraint that is satisfied when every non-null member is; null members are skipped.
   */
  public static LODNetworkConstraint and(LODNetworkConstraint[] constraints)
  {
    return new AndConstraint(constraints);
  }

  /**
   * The conjunction of its non-null members.
   */
  private static class AndConstraint implements LODNetworkConstraint
  {
    private final LODNetworkConstraint[] constraints;

    private AndConstraint(LODNetworkConstraint[] constraints)
    {
      // The array is kept, not copied, so later changes the caller makes to it change the
      // constraint; the array itself must not be null.
      this.constraints = constraints;
    }

    public boolean isSatisfied(LODAnalysisInfo analysisInfo)
    {
      // Stops at the first refusal, so later members are not asked; an empty array accepts
      // everything.
      for ( LODNetworkConstraint c : this.constraints )
        if ( c != null && !c.isSatisfied(analysisInfo) )
          return false;
      return true;
    }

    /**
     * The most that any member wants.
     */
    public int getNumberOfUserObjects()
    {
      int result = 0;
      for ( LODNetworkConstraint c : this.constraints )
        if ( c != null )
          result = Math.max(result, c.getNumberOfUserObjects());
      return result;
    }

    public boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo analysisInfo)
    {
      for ( LODNetworkConstraint c : this.constraints )
        if ( c != null && c.isCurrentNodePartiallyExpanded(analysisInfo) )
          return true;
      return false;
    }

    public boolean isNextNodePartiallyExpanded(LODAnalysisInfo analysisInfo)
    {
      for ( LODNetworkConstraint c : this.constraints )
        if ( c != null && c.isNextNodePartiallyExpanded(analysisInfo) )
          return true;
      return false;
    }

    public int[] getUserDataCategories()
    {
      int[] result = null;
      // Members giving {3, 1} and {1, 5} yield {1, 3, 5}; null is returned when no member reads
      // any category.
      for ( LODNetworkConstraint c : this.constraints )
        if ( c != null )
          result = AnalysisUtility.mergeIntArray(result, c.getUserDataCategories());
      return result;
    }

    public void reset()
    {
      for ( LODNetworkConstraint c : this.constraints )
        if ( c != null )
          c.reset();
    }

    public void setNetworkAnalyst(NetworkAnalyst analyst)
    {
      for ( LODNetworkConstraint c : this.constraints )
        if ( c != null )
          c.setNetworkAnalyst(analyst);
    }
  }
}
