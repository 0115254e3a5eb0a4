package oracle.spatial.network.lod;

/**
 * Reads the user data of one category for network elements.
 */
public interface LODUserDataIO
{
  /**
   * Returns the user data of the elements of the given type ("NODE" or "LINK") with the given ids.
   */
  public UserData[] readUserData(String elementType, long[] ids);

  public int getCategoryId();
}
