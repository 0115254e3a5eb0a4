package oracle.spatial.network;

/**
 * A link from a start node to an end node with a cost and an optional type.
 */
public class Link {

  private final Node startNode;
  private final Node endNode;
  private final double cost;
  private String type;

  Link(Node startNode, Node endNode, double cost) {
    this.startNode = startNode;
    this.endNode = endNode;
    this.cost = cost;
  }

  public Node getStartNode() {
    return startNode;
  }

  public Node getEndNode() {
    return endNode;
  }

  public double getCost() {
    return cost;
  }

  /**
   * Returns the type, or null if none was set.
   */
  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
