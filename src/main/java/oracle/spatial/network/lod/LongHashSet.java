package oracle.spatial.network.lod;

import java.util.HashSet;

/**
 * A set of long values, backed by a java.util.HashSet. Iteration order is unspecified.
 */
public class LongHashSet
{
  private final HashSet<Long> set = new HashSet<Long>();

  public LongHashSet()
  {
  }

  /**
   * Returns true if value was not already in the set.
   */
  public boolean add(long value)
  {
    return this.set.add(value);
  }

  public boolean contains(long value)
  {
    return this.set.contains(value);
  }

  public int size()
  {
    return this.set.size();
  }

  public long[] toArray()
  {
    long[] values = new long[this.set.size()];
    int i = 0;
    for ( Long value : this.set )
      values[i++] = value;
    return values;
  }
}
