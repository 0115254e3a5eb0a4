package oracle.spatial.network.lod;

/**
 * Base class of the objects that carry categorized user data.
 */
class UserDataHolderImpl implements UserDataHolder
{
  private CategorizedUserData userData;

  protected UserDataHolderImpl()
  {
  }

  protected UserDataHolderImpl(CategorizedUserData userData)
  {
    this.userData = userData;
  }

  public CategorizedUserData getCategorizedUserData()
  {
    return this.userData;
  }

  public void setCategorizedUserData(CategorizedUserData userData)
  {
    this.userData = userData;
  }

  /**
   * Sets the user data of one category, creating the category map when there is none yet.
   */
  protected void setUserData(int categoryId, UserData data)
  {
    if ( this.userData == null )
      this.userData = new CategorizedUserData();
    this.userData.setUserData(categoryId, data);
  }
}
