package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * Concrete implementation of LogicalHeavyPath.
 * It is designed to be updatable.
 */
class LogicalHeavyPathImpl extends UserDataHolderImpl implements LogicalHeavyPath {    

  /**
   * Links and nodes are kept in path order, so index 0 holds the first link and the start node.
   */
  private ArrayList<LogicalLink> links = new ArrayList<LogicalLink>();  
  private ArrayList<LogicalNode> nodes = new ArrayList<LogicalNode>();  
  /**
   * One entry per cost type. getCost reads entry 0, and append and prepend add to every entry, so
   * the arrays they receive must be at least this long.
   */
  double[] costs = null;

  protected LogicalHeavyPathImpl(LogicalLink[] linkList, 
                                 LogicalNode[] nodeList,
                                 double[] costs,
                                 CategorizedUserData userData)
  {
    super(userData);
    init(linkList, nodeList, costs);
  }

  private void init(LogicalLink[] linkList,
                    LogicalNode[] nodeList,
                    double[] costs)
  {
    for (int i=0; i<linkList.length; i++) {
      links.add(linkList[i]);
    }      

    // Together with the check below, this copies every node in order. An empty node array leaves
    // the path with no nodes, and getStartNode and getEndNode then throw.
    for (int i=0; i<nodeList.length-1; i++) {
      nodes.add(nodeList[i]);
    }

    if (nodeList.length > 0) {
      nodes.add(nodeList[nodeList.length - 1]);
    }

    if (costs != null) {
      // The caller's array is copied, so later changes to it do not reach this path. A null
      // argument leaves costs null.
      this.costs = new double[costs.length];
      System.arraycopy(costs, 0, this.costs, 0,                        
        costs.length);
    }
  }

  /**
   * A path is simple when no node repeats. The first duplicate returns false, and an empty path
   * counts as simple. Equality follows LogicalNode's equals and hashCode.
   */
  public boolean isSimple() {
    HashSet<LogicalNode> nodeSet = new HashSet<LogicalNode>();
    for (LogicalNode n : this.nodes) {
      if (nodeSet.contains(n)) {          
        return false;
      }
      else {
        nodeSet.add(n);
      }
    }
    return true;
  }

  /**
   * Returns the first cost of this path.
   *
   * @return the first cost of this path.
   */  
  public double getCost() {
    // Throws if costs is null or empty.
    return costs[0];
  }

  public void setCost(double cost) {
    // Replaces the whole cost array with a single entry, dropping any others.
    costs = new double[1];
    costs[0] = cost;
  }

  /**
   * Returns all costs of this path.
   *
   * @return all costs of this path.
   */  
  public double[] getCosts() {
    return costs;
  }

  public void setCosts(double[] costs) {
    // Stored without copying, so later changes to the given array change this path's costs.
    this.costs = costs;
  }


  /**
   * Returns an ordered list of logical links.
   *
   * @return an ordered list of logical links.
   */    
  public LogicalLink[] getLinks() {
    LogicalLink[] ll = new LogicalLink[links.size()];
    return links.toArray(ll);
  }  

  /**
   * Returns an ordered list of logical nodes.
   *
   * @return an ordered list of logical nodes.
   */
  public LogicalNode[] getNodes() {
    LogicalNode[] ln = new LogicalNode[nodes.size()];
    return nodes.toArray(ln);
  }

  /**
   * Returns the start node of this path.
   *
   * @return the start node of this path.
   */
  public LogicalNode getStartNode() {
    return this.nodes.get(0);
  }

  /**
   * Returns the end node of this path.
   *
   * @return the end node of this path.
   */
  public LogicalNode getEndNode() {
    return this.nodes.get(nodes.size()-1);
  }

  /**
   * Returns the first link of this path.
   *
   * @return the first link of this path.
   */
  public LogicalLink getFirstLink() {
    return this.links.get(0);
  }


  /**
   * Returns the last link of this path.
   *
   * @return the last link of this path.
   */
  public LogicalLink getLastLink() {
    return this.links.get(links.size()-1);
  }

  /**
   * Gets a user data object from this path.
   * This method is unsupported for this implementation. 
   * Use getUserDataObject() instead.
   */
  public Object getUserData(String key) {
    throw new UnsupportedOperationException(
      "Unsupported method. Use getUserDataObject()");
  }


  /**
   * Sets a user data object to this path.
   * This method is unsupported for this implementation. 
   * Use setUserDataObject() instead.
   */
  public void setUserData(String key, Object object) {
    throw new UnsupportedOperationException(
      "Unsupported method. Use setUserDataObject()");
  }

  public Map<String,Object> getUserData() {
    throw new UnsupportedOperationException(
       "Unsupported method. Use getUserDataObject()");
  }

  public void setUserData(Map<String, Object> userData) {
    throw new UnsupportedOperationException(
      "Unsupported method. Use setUserDataObject()");
  }


  public LogicalHeavyPath append(LogicalLink link, 
                                 LogicalNode node,
                                 double[] linkCosts,
                                 double[] nodeCosts) {
    long currEndNodeId = this.getEndNode().getId();

    long startNodeId = link.getStartNodeId();
    long endNodeId = node.getId();

    // The link may be used in either direction. It either starts at the current end node and ends
    // at the new node, or ends at the current end node and starts at the new node. Anything else
    // returns null and leaves the path unchanged.
    if (currEndNodeId == startNodeId && endNodeId == link.getEndNodeId() ||
        currEndNodeId == link.getEndNodeId() && endNodeId == startNodeId) {
      // Adds link and node costs per cost type. For example, costs {10, 2}, link {3, 1} and node
      // {0.5, 0} give {13.5, 3}.
      for (int i=0; i<costs.length; i++) {
        costs[i] += linkCosts[i] + nodeCosts[i];
      }
      links.add(link);
      nodes.add(node);    
      return this;
    }
    else {
      return null;
    }

  }


  /**
   * Appends in place and returns this path. The other path's nodes are all added, its start node
   * included.
   */
  public LogicalHeavyPath append(LogicalHeavyPath path) {
    // Assertions run only when enabled, so the cost arrays must already match in length.
    assert(costs.length == path.getCosts().length);    
    assert(path.getStartNode().getId() != this.getEndNode().getId());
    
    LogicalLink[] newLinks = path.getLinks();
    LogicalNode[] newNodes = path.getNodes();

    for (int i=0; i<newLinks.length; i++) {
      links.add(newLinks[i]);
    }

    for (int i=0; i<newNodes.length; i++) {
      nodes.add(newNodes[i]);
    }

    double[] newCosts = path.getCosts();
    for (int i=0; i<costs.length; i++) {
      costs[i] += newCosts[i];
    }
      
    return this;
  }


  public LogicalHeavyPath prepend(LogicalLink link, 
                                 LogicalNode node,
                                 double[] linkCosts,
                                 double[] nodeCosts) {
    long currStartNodeId = this.getStartNode().getId();

    long startNodeId = link.getStartNodeId();
    long endNodeId = node.getId();

    // Same orientation test as append, but against the start node; the new node becomes the start.
    if (currStartNodeId == startNodeId && endNodeId == link.getEndNodeId() ||
        currStartNodeId == link.getEndNodeId() && endNodeId == startNodeId) {
      for (int i=0; i<costs.length; i++) {
        costs[i] += linkCosts[i] + nodeCosts[i];
      }
      // Inserting at index 0 keeps links and nodes in path order.
      links.add(0,link);
      nodes.add(0,node);         
      return this;
    }
    else {
      return null;
    }
  }

  /**
   * The given path is extended with this one and returned, so the argument changes while this path
   * stays as it is. A null argument returns this path.
   */
  public LogicalHeavyPath prepend(LogicalHeavyPath path) {
    if (path == null) {
      return this;
    }
    else {
      return path.append(this);
    }
  }

  protected long[] getLinkIds() {
    long[] linkIds = new long[links.size()];
    int i = 0;
    for (LogicalLink ln : links) {
      // IDs keep path order.
      linkIds[i++] = ln.getId();
    }
    return linkIds;
  }

  protected long[] getNodeIds() {
    long[] nodeIds = new long[nodes.size()];
    int i = 0;
    for (LogicalNode ln : nodes) {
      nodeIds[i++] = ln.getId();
    }
    return nodeIds;
  }

  public LogicalPath toLogicalPath() {
    long[] linkIds = getLinkIds();
    long[] nodeIds = getNodeIds();
    return new LogicalPathImpl(linkIds, nodeIds, this.costs,
      super.getCategorizedUserData()); 
  }
}
