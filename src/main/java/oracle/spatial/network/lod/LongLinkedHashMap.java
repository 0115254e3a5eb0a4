package oracle.spatial.network.lod;

import java.util.LinkedHashMap;

/**
 * A LongHashMap that keeps insertion order for keys() and valuesIterator(). Putting a key again
 * does not change its position.
 */
public class LongLinkedHashMap<V> extends LongHashMap<V>
{
  public LongLinkedHashMap()
  {
    super(new LinkedHashMap<Long, V>());
  }
}
