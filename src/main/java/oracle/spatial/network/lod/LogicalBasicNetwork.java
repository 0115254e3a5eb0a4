package oracle.spatial.network.lod;

import java.util.LinkedHashMap;

/**
 * A loaded network of net nodes and net links, looked up by id.
 */
public class LogicalBasicNetwork
{
  protected LinkedHashMap<Long, LogicalNetNode> nodes = new LinkedHashMap<Long, LogicalNetNode>();
  protected LinkedHashMap<Long, LogicalNetLink> links = new LinkedHashMap<Long, LogicalNetLink>();

  /**
   * Returns the node with the id, or null when it is not in this network.
   */
  public LogicalNetNode getNode(long nodeId)
  {
    return this.nodes.get(nodeId);
  }

  /**
   * Returns the link with the id, or null when it is not in this network.
   */
  public LogicalNetLink getLink(long linkId)
  {
    return this.links.get(linkId);
  }
}
