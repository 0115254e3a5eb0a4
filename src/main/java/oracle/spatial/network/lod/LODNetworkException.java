package oracle.spatial.network.lod;

/**
 * Thrown when an operation on a LOD network fails.
 */
public class LODNetworkException extends Exception
{
  public LODNetworkException(String message)
  {
    super(message);
  }
}
