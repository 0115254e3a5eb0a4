package oracle.spatial.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A directed or undirected network of nodes, looked up by id, and the links between them.
 */
public class Network {

  private final boolean isDirected;
  private final Map<Integer, Node> nodes = new LinkedHashMap<Integer, Node>();

  Network(boolean isDirected) {
    this.isDirected = isDirected;
  }

  public void addNode(Node node) {
    nodes.put(node.getId(), node);
  }

  /**
   * Adds a link; both of its end nodes must already be in the network.
   */
  public void addLink(Link link) throws NetworkDataException {
    Node start = link.getStartNode();
    Node end = link.getEndNode();
    if(nodes.get(start.getId()) != start || nodes.get(end.getId()) != end)
      throw new NetworkDataException("An end node of the link is not in the network");
    start.getOutLinks().add(link);
    end.getInLinks().add(link);
  }

  public Node[] getNodeArray() {
    return nodes.values().toArray(new Node[nodes.size()]);
  }

  Node getNode(int nodeId) {
    return nodes.get(nodeId);
  }

  boolean isDirected() {
    return isDirected;
  }
}
