/*
 * Keeps a min-heap of Identifiable elements in an array, alongside a map from each element's id to
 * its array index; every swap, insert and removal updates both so they stay in step. insert either
 * appends and sifts up or, for an id already queued, keeps whichever element is smaller; deleteMin
 * and replaceElement both empty a slot through removeAt.
 */
package oracle.spatial.network.lod;

import java.util.Arrays;
import java.util.HashMap;

/**
 * An array binary min-heap ordered by compareTo, with a map from id to heap position so that
 * lookup is O(1) and replacement and removal are O(log n).
 */
public class IdentifiableBinaryHeap implements IdentifiablePriorityQueue
{
  private Identifiable[] heap;

  private int size = 0;

  private final HashMap<Long, Integer> positions;

  public IdentifiableBinaryHeap(int initialCapacity)
  {
    this.heap = new Identifiable[initialCapacity];
    this.positions = new HashMap<Long, Integer>(initialCapacity);
  }

  public void insert(Identifiable element)
  {
    Integer pos = this.positions.get(element.getId());
    if ( pos != null )
    {
      // Only a cheaper element replaces the queued one, and a cheaper element can only move up.
      if ( compare(element, this.heap[pos]) < 0 )
      {
        this.heap[pos] = element;
        siftUp(pos);
      }
      return;
    }

    // A full array grows to 2n + 1 slots, so a heap built with capacity 0 grows to 1 slot instead
    // of staying full.
    if ( this.size == this.heap.length )
      this.heap = Arrays.copyOf(this.heap, 2 * this.heap.length + 1);

    this.heap[this.size] = element;
    this.positions.put(element.getId(), this.size);
    siftUp(this.size++);
  }

  public Identifiable deleteMin()
  {
    if ( this.size == 0 )
      return null;

    Identifiable min = this.heap[0];
    removeAt(0);
    return min;
  }

  public Identifiable getElement(long id)
  {
    Integer pos = this.positions.get(id);
    return pos == null ? null : this.heap[pos];
  }

  public void replaceElement(long id, Identifiable element)
  {
    Integer pos = this.positions.get(id);
    if ( pos != null )
      removeAt(pos);
    insert(element);
  }

  public void clear()
  {
    // Only the filled slots are nulled, dropping the heap's references to its elements; the array
    // keeps its capacity.
    Arrays.fill(this.heap, 0, this.size, null);
    this.size = 0;
    this.positions.clear();
  }

  /**
   * Moves the last element into position i and restores the heap order from there.
   */
  private void removeAt(int i)
  {
    this.positions.remove(this.heap[i].getId());
    this.size--;
    Identifiable last = this.heap[this.size];
    this.heap[this.size] = null;
    // When the removed slot was the last one, there is no element to move into it.
    if ( i == this.size )
      return;

    this.heap[i] = last;
    this.positions.put(last.getId(), i);
    // The moved element may belong above or below its new spot, so both sifts run; at most one of
    // them moves it.
    siftDown(i);
    siftUp(i);
  }

  private void siftUp(int i)
  {
    while ( i > 0 )
    {
      // The children of i sit at 2i + 1 and 2i + 2, so, for example, index 4 has parent 1.
      int parent = (i - 1) / 2;
      if ( compare(this.heap[i], this.heap[parent]) >= 0 )
        return;
      swap(i, parent);
      i = parent;
    }
  }

  private void siftDown(int i)
  {
    while ( true )
    {
      int child = 2 * i + 1;
      if ( child >= this.size )
        return;
      if ( child + 1 < this.size && compare(this.heap[child + 1], this.heap[child]) < 0 )
        child++;
      if ( compare(this.heap[child], this.heap[i]) >= 0 )
        return;
      swap(i, child);
      i = child;
    }
  }

  private void swap(int i, int j)
  {
    Identifiable tmp = this.heap[i];
    this.heap[i] = this.heap[j];
    this.heap[j] = tmp;
    this.positions.put(this.heap[i].getId(), i);
    this.positions.put(this.heap[j].getId(), j);
  }

  @SuppressWarnings("unchecked")
  private static int compare(Identifiable a, Identifiable b)
  {
    return a.compareTo(b);
  }
}
