package oracle.spatial.network.lod;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * A set of long values that iterates in insertion order. Adding a value again does not change
 * its position.
 */
public class OrderedLongSet
{
  private final LinkedHashSet<Long> set;

  public OrderedLongSet()
  {
    this.set = new LinkedHashSet<Long>();
  }

  public OrderedLongSet(int initialCapacity)
  {
    this.set = new LinkedHashSet<Long>(initialCapacity);
  }

  /**
   * Returns true if value was not already in the set.
   */
  public boolean add(long value)
  {
    return this.set.add(value);
  }

  /**
   * Returns true if value was in the set.
   */
  public boolean remove(long value)
  {
    return this.set.remove(value);
  }

  public boolean contains(long value)
  {
    return this.set.contains(value);
  }

  public int size()
  {
    return this.set.size();
  }

  public Iterator<Long> iterator()
  {
    return this.set.iterator();
  }
}
