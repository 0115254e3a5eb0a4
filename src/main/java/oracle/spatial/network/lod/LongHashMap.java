package oracle.spatial.network.lod;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A map with long keys, backed by a java.util.HashMap. Iteration order is unspecified.
 */
public class LongHashMap<V>
{
  private final Map<Long, V> map;

  public LongHashMap()
  {
    this(new HashMap<Long, V>());
  }

  public LongHashMap(int initialCapacity)
  {
    this(new HashMap<Long, V>(initialCapacity));
  }

  /**
   * Lets a subclass choose the backing map, and with it the iteration order.
   */
  protected LongHashMap(Map<Long, V> map)
  {
    this.map = map;
  }

  public V get(long key)
  {
    return this.map.get(key);
  }

  /**
   * Returns the value previously stored under key, or null if there was none.
   */
  public V put(long key, V value)
  {
    return this.map.put(key, value);
  }

  /**
   * Returns the removed value, or null if key was not present.
   */
  public V remove(long key)
  {
    return this.map.remove(key);
  }

  public boolean containsKey(long key)
  {
    return this.map.containsKey(key);
  }

  public int size()
  {
    return this.map.size();
  }

  public boolean isEmpty()
  {
    return this.map.isEmpty();
  }

  /**
   * Returns the keys in the map's iteration order.
   */
  public long[] keys()
  {
    long[] keys = new long[this.map.size()];
    int i = 0;
    for ( Long key : this.map.keySet() )
      keys[i++] = key;
    return keys;
  }

  /**
   * Returns an iterator over the values, in the same order as keys().
   */
  public Iterator<V> valuesIterator()
  {
    return this.map.values().iterator();
  }
}
