package oracle.spatial.network.lod;

/**
 * A min priority queue whose elements are keyed by id, so an element can be looked up and
 * replaced. At most one element is held per id.
 */
public interface IdentifiablePriorityQueue
{
  /**
   * An element of the queue: ordered by compareTo, keyed by getId.
   */
  public interface Identifiable extends Comparable
  {
    long getId();
  }

  /**
   * Adds element under its id. If that id is already queued, the element that compares smaller
   * is kept and the other is dropped; on a tie the queued one stays.
   */
  void insert(Identifiable element);

  /**
   * Removes and returns the smallest element, or null if the queue is empty.
   */
  Identifiable deleteMin();

  /**
   * Returns the element queued under id, or null if there is none.
   */
  Identifiable getElement(long id);

  /**
   * Removes the element queued under id, if any, then inserts element under its own id, which
   * need not be id.
   */
  void replaceElement(long id, Identifiable element);

  void clear();
}
