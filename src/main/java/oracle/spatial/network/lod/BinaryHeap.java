package oracle.spatial.network.lod;

/**
 * A PriorityQueue backed by java.util.PriorityQueue. Elements that compare equal come out in no
 * particular order.
 */
public class BinaryHeap implements PriorityQueue
{
  private final java.util.PriorityQueue<Comparable> heap;

  public BinaryHeap()
  {
    this.heap = new java.util.PriorityQueue<Comparable>();
  }

  /**
   * A capacity below 1 is raised to 1.
   */
  public BinaryHeap(int initialCapacity)
  {
    this.heap = new java.util.PriorityQueue<Comparable>(Math.max(1, initialCapacity));
  }

  public void insert(Comparable element)
  {
    this.heap.add(element);
  }

  public Comparable deleteMin()
  {
    return this.heap.poll();
  }

  public boolean isEmpty()
  {
    return this.heap.isEmpty();
  }
}
