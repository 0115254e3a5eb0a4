package oracle.spatial.network.lod;

import java.util.TreeSet;

/**
 * Helpers shared by the searches.
 */
public class AnalysisUtility
{
  /**
   * A visited node that holds its own costs.
   */
  public static class DefaultVisitedNode extends VisitedNode
  {
    private double[] costs;

    public DefaultVisitedNode(long id, double[] costs, long prevLinkId, VisitedNode prevNode,
                              int depth, int linkLevel, int partitionId, Object userObject)
    {
      init(id, prevLinkId, prevNode, depth, linkLevel, partitionId, userObject);
      this.costs = costs;
    }

    public double[] getCosts()
    {
      return this.costs;
    }
  }

  /**
   * A node and the id of the connected component it belongs to.
   */
  public static class NodeComponent
  {
    protected long nodeId;
    protected int componentId;

    public NodeComponent(long nodeId, int componentId)
    {
      this.nodeId = nodeId;
      this.componentId = componentId;
    }
  }

  /**
   * The user data categories that any of the given parts reads, ascending; null parts are
   * skipped, and null is returned when there are none.
   */
  public static int[] getUserDataCategories(LODNetworkConstraint constraint, LODGoalNode goal,
                                            LinkCostCalculator[] lccs,
                                            NodeCostCalculator[] nccs,
                                            LinkLevelSelector lls, FeatureFilter featureFilter)
  {
    int[] result = null;
    if ( constraint != null )
      result = mergeIntArray(result, constraint.getUserDataCategories());
    if ( goal != null )
      result = mergeIntArray(result, goal.getUserDataCategories());
    for ( int i = 0; lccs != null && i < lccs.length; i++ )
      result = mergeIntArray(result, lccs[i].getUserDataCategories());
    for ( int i = 0; nccs != null && i < nccs.length; i++ )
      result = mergeIntArray(result, nccs[i].getUserDataCategories());
    if ( lls != null )
      result = mergeIntArray(result, lls.getUserDataCategories());
    if ( featureFilter != null )
      result = mergeIntArray(result, featureFilter.getUserDataCategories());
    return result;
  }

  /**
   * The union of two ascending arrays, ascending and without repeats; null when both are null.
   */
  public static int[] mergeAscendingIntArray(int[] a, int[] b)
  {
    return mergeIntArray(a, b);
  }

  /**
   * The union of two arrays, ascending and without repeats; null when both are null.
   */
  public static int[] mergeIntArray(int[] a, int[] b)
  {
    if ( a == null && b == null )
      return null;
    TreeSet<Integer> union = new TreeSet<Integer>();
    for ( int[] array : new int[][] { a, b } )
      for ( int i = 0; array != null && i < array.length; i++ )
        union.add(array[i]);
    return union.stream().mapToInt(Integer::intValue).toArray();
  }

  /**
   * Sets the info for leaving the node over the next link: the node is the current node, the
   * previous link (Long.MIN_VALUE for none) the current link, and the other end of the next link
   * the next node.
   */
  public static void setAnalysisInfo(LODAnalysisInfo info, long nodeId, long prevLinkId,
                                     long nextLinkId, int direction, int[] userDataCategories,
                                     NetworkExplorer ne)
    throws LODNetworkException
  {
    LogicalNetNode node = ne.getNetNode(nodeId, 1, userDataCategories, null);
    if ( node == null )
      throw new NodeNotFoundException("Node " + nodeId + " is not found.");
    int partitionId = node.getPartitionId();
    LogicalNetLink nextLink = ne.getNetLink(nextLinkId, 1, partitionId, userDataCategories, null);
    if ( nextLink == null )
      throw new LODNetworkException("Link " + nextLinkId + " is not found at node " + nodeId);
    long nextNodeId = nextLink.getStartNodeId() == nodeId ?
      nextLink.getEndNodeId() : nextLink.getStartNodeId();

    info.setCurrentNode(node);
    info.setCurrentLink(ne.getNetLink(prevLinkId, 1, partitionId, userDataCategories, null));
    info.setNextLink(nextLink);
    info.setNextNode(ne.getNetNode(nextNodeId, 1, userDataCategories, null));
  }

  /**
   * Sets the info so that the calculators price the link of the search's start point. The ids are
   * in path order, so the start link is the first link for direction 1 and the last otherwise,
   * entered from the path's first or last node.
   */
  public static void setAnalysisInfoForStartPoint(LODAnalysisInfo info, long[] nodeIds,
                                                  long[] linkIds, int direction,
                                                  int[] userDataCategories,
                                                  NetworkExplorer ne)
    throws LODNetworkException
  {
    int last = linkIds.length - 1;
    if ( direction == 1 )
      setAnalysisInfo(info, nodeIds[0], Long.MIN_VALUE, linkIds[0], direction,
                      userDataCategories, ne);
    else
      setAnalysisInfo(info, nodeIds[last + 1], Long.MIN_VALUE, linkIds[last], direction,
                      userDataCategories, ne);
  }

  /**
   * Sets the info so that the calculators price the link of the search's end point: the last link
   * for direction 1 and the first otherwise, entered from the link before it on the path.
   */
  public static void setAnalysisInfoForEndPoint(LODAnalysisInfo info, long[] nodeIds,
                                                long[] linkIds, int direction,
                                                int[] userDataCategories,
                                                NetworkExplorer ne)
    throws LODNetworkException
  {
    int last = linkIds.length - 1;
    if ( direction == 1 )
      setAnalysisInfo(info, nodeIds[last], last > 0 ? linkIds[last - 1] : Long.MIN_VALUE,
                      linkIds[last], direction, userDataCategories, ne);
    else
      setAnalysisInfo(info, nodeIds[1], last > 0 ? linkIds[1] : Long.MIN_VALUE,
                      linkIds[0], direction, userDataCategories, ne);
  }
}
