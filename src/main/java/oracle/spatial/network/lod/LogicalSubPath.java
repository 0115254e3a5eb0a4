package oracle.spatial.network.lod;

/**
 * A sub path whose reference path holds all its link and node ids.
 */
public interface LogicalSubPath extends LogicalLightSubPath
{
  public LogicalPath getReferencePath();
}
