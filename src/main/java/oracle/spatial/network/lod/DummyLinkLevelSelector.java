/*
 * A link level selector that ignores the analysis info, reset and analyst, and always returns the
 * level given to its constructor.
 */
package oracle.spatial.network.lod;

/**
 * Always selects the one link level it was given.
 */
public class DummyLinkLevelSelector implements LinkLevelSelector
{
  private int linkLevel;

  public DummyLinkLevelSelector(int linkLevel)
  {
    this.linkLevel = linkLevel;
  }

  public int getLinkLevelToExpand(LODAnalysisInfo analysisInfo)
  {
    return this.linkLevel;
  }

  public void reset(HeavyPointOnNet[][] startAndEndPoints)
  {
  }

  public void setNetworkAnalyst(NetworkAnalyst analyst)
  {
  }

  /**
   * Reads no user data.
   */
  public int[] getUserDataCategories()
  {
    return null;
  }
}
