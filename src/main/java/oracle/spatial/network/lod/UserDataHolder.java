package oracle.spatial.network.lod;

/**
 * An object that carries user data, grouped by category.
 */
public interface UserDataHolder
{
  public CategorizedUserData getCategorizedUserData();

  public void setCategorizedUserData(CategorizedUserData userData);
}
