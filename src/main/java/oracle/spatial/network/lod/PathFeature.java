package oracle.spatial.network.lod;

/**
 * A path described as feature elements (nodes and link stretches) in path order, with its costs.
 */
public interface PathFeature
{
  public double[] getCosts();

  public FeatureElement getElement(int index);

  public int getNumberOfElements();

  /**
   * Inserts the element at the index.
   */
  public void addElement(int index, FeatureElement element);

  /**
   * A copy with its own element list and cost array.
   */
  public Object clone();
}
