package oracle.spatial.network;

/**
 * Creates networks, nodes and links, either logical or spatial.
 */
public class NetworkFactory {

  private NetworkFactory() {
  }

  public static Node createLogicalNode(int id, String name) {
    return new Node(id);
  }

  public static Node createSDONode(int id, String name, double x, double y) {
    return new Node(id, x, y);
  }

  public static Link createLogicalLink(int id, String name, Node startNode, Node endNode,
                                       double cost) {
    return new Link(startNode, endNode, cost);
  }

  /**
   * Creates a spatial link. The id, name and geometry are not kept. For shortestPathAStar the cost should be
   * at least the straight-line distance between the end nodes.
   */
  public static Link createSDOLink(int id, String name, Node startNode, Node endNode,
                                   double cost, Object geometry) {
    return new Link(startNode, endNode, cost);
  }

  public static Network createLogicalNetwork(String name, int id, boolean isDirected) {
    return new Network(isDirected);
  }

  /**
   * Creates a spatial network. The name, id, srid and dimensions are not kept.
   */
  public static Network createSDONetwork(String name, int id, boolean isDirected,
                                         int srid, int dimensions) {
    return new Network(isDirected);
  }
}
