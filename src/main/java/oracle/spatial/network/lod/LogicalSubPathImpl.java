/*
 * Builds a sub path over a reference path by passing every argument to the superclass, and hands
 * that reference back as a LogicalPath.
 */
package oracle.spatial.network.lod;

/**
 * Concrete implementation of LogicalSubPath.
 */
class LogicalSubPathImpl extends LogicalLightSubPathImpl implements LogicalSubPath
{
  LogicalSubPathImpl(LogicalPath referencePath, int startLinkIndex, double startPercentage,
                     int endLinkIndex, double endPercentage, double[] costs,
                     CategorizedUserData userData)
  {
    super(referencePath, startLinkIndex, startPercentage, endLinkIndex, endPercentage, costs,
          userData);
  }

  public LogicalPath getReferencePath()
  {
    // The constructor accepts only a LogicalPath as its reference path, which is what this cast
    // relies on.
    return (LogicalPath) getReferenceLightPath();
  }
}
