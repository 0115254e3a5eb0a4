package oracle.spatial.network.lod;

import java.util.HashMap;

/**
 * User data of a node, link or path, kept by category id.
 */
public class CategorizedUserData implements Cloneable
{
  private HashMap<Integer, UserData> categories = new HashMap<Integer, UserData>();

  public UserData getUserData(int categoryId)
  {
    return this.categories.get(categoryId);
  }

  public void setUserData(int categoryId, UserData userData)
  {
    this.categories.put(categoryId, userData);
  }

  /**
   * Returns a copy with its own category map; the user data objects themselves are shared.
   */
  public Object clone()
  {
    CategorizedUserData copy = new CategorizedUserData();
    copy.categories.putAll(this.categories);
    return copy;
  }
}
