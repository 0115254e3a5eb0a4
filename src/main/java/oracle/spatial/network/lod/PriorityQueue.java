package oracle.spatial.network.lod;

/**
 * A min priority queue of Comparable elements, ordered by compareTo.
 */
public interface PriorityQueue
{
  void insert(Comparable element);

  /**
   * Removes and returns the smallest element, or null if the queue is empty.
   */
  Comparable deleteMin();

  boolean isEmpty();
}
