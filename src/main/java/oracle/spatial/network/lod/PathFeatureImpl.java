/*
 * Keeps a path's feature elements in a growable list, so elements can be inserted at any index,
 * next to the path's cost array. clone gives a copy with its own list and cost array; the element
 * objects and the user data are shared with the original.
 */
package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Concrete implementation of PathFeature.
 */
class PathFeatureImpl extends UserDataHolderImpl implements PathFeature
{
  private long id;
  private ArrayList<FeatureElement> elements;
  private double[] costs;

  PathFeatureImpl(long id, FeatureElement[] elements, double[] costs,
                  CategorizedUserData userData)
  {
    super(userData);
    this.id = id;
    // Arrays.asList alone is fixed-size, and addElement would throw on it. Copying into an
    // ArrayList lets elements be inserted later. The costs array is kept as passed, so later
    // writes to it show through getCosts.
    this.elements = new ArrayList<FeatureElement>(Arrays.asList(elements));
    this.costs = costs;
  }

  public double[] getCosts()
  {
    return this.costs;
  }

  public FeatureElement getElement(int index)
  {
    return this.elements.get(index);
  }

  public int getNumberOfElements()
  {
    return this.elements.size();
  }

  public void addElement(int index, FeatureElement element)
  {
    this.elements.add(index, element);
  }

  public Object clone()
  {
    return new PathFeatureImpl(this.id, this.elements.toArray(new FeatureElement[0]),
                               this.costs.clone(), getCategorizedUserData());
  }
}
