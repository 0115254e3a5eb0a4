/*
 * Holds one network node's search state: its id, partition, depth, link level, a user object and a
 * reference to the node and link it was reached from, so repeated getPrevNode calls walk back
 * along the recorded chain. Subclasses supply the cost vector; ordering uses its first component
 * while equality and hashing use only the id, so distinct nodes with equal costs compare as 0 yet
 * are not equal.
 */
package oracle.spatial.network.lod;

/**
 * Internal class to represent a node which has been visited. 
 */
public abstract class VisitedNode implements 
		       IdentifiablePriorityQueue.Identifiable
{
    private long id = 0;

    /**
     * Keeps Long.MIN_VALUE when only the short init runs, which records no predecessor.
     */
    private long prevLink = Long.MIN_VALUE;

    private VisitedNode prevNode;

    private int partitionId;

    private int depth = 0;

    private int linkLevel = 1;

    private Object userObject = null;


    /**
     * Leaves prevLink, prevNode and userObject as they were, so on a reused object they keep the
     * values from an earlier init.
     */
    protected void init(long node_id, int depth_num, int link_level, int node_partition_id)
    {
        id = node_id;
	depth = depth_num; 
	linkLevel = link_level;
        partitionId = node_partition_id;
    }

    protected void init(long node_id, long prev_link_id, VisitedNode prev_node,
	     int depth_num, int link_level,
             int node_partition_id,   
	     Object user_object)
    {
       id = node_id;
       prevLink = prev_link_id;
       prevNode = prev_node;
       depth = depth_num; 
       linkLevel = link_level;
       partitionId = node_partition_id;
       userObject = user_object;
    }

    public int compareTo(Object node)
    {
       // Equal first costs return 0, leaving tie order to the queue.
       double v1 = getCosts()[0];
       double  v2 = ((VisitedNode)node).getCosts()[0];
       if (v1 > v2)
	  return 1;
       else if (v1 < v2) 
          return -1;
       else 
	  return 0;
    }

    public long getId()
    {
       return id;
    }

    public int getPartitionId()
    {
       return partitionId;
    }

    public abstract double[] getCosts();

    public long getPrevLink()
    {
       return prevLink;
    }

    public VisitedNode getPrevNode()
    {
       return prevNode;
    }

    public int getDepth()
    {
       return depth;
    }

    public int getLinkLevel()
    {
       return linkLevel;
    }

    public Object getUserObject()
    {
       return userObject;
    }

    public boolean equals(Object obj)
    {
       if (!(obj instanceof VisitedNode))
	   return false; 

       return ((VisitedNode)obj).id == id;
    }

    public int hashCode()
    {
       return Long.hashCode(id);
    }
}
