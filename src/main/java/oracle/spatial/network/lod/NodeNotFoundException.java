package oracle.spatial.network.lod;

/**
 * Thrown when a node cannot be found in a LOD network.
 */
public class NodeNotFoundException extends LODNetworkException
{
  public NodeNotFoundException(String message)
  {
    super(message);
  }
}
