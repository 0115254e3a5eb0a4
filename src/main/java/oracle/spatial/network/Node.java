package oracle.spatial.network;

import java.util.ArrayList;
import java.util.List;

/**
 * A network node. Spatial nodes have x,y coordinates; logical nodes have none.
 */
public class Node {

  private final int id;
  private final boolean spatial;
  private final double x;
  private final double y;
  private final List<Link> inLinks = new ArrayList<Link>();
  private final List<Link> outLinks = new ArrayList<Link>();

  // logical node
  Node(int id) {
    this.id = id;
    this.spatial = false;
    this.x = 0;
    this.y = 0;
  }

  // spatial node
  Node(int id, double x, double y) {
    this.id = id;
    this.spatial = true;
    this.x = x;
    this.y = y;
  }

  /**
   * Returns the straight-line distance to the other node, or 0 when either node is logical.
   */
  public double distance(Node other) {
    if(!spatial || !other.spatial)
      return 0;
    return Math.hypot(x - other.x, y - other.y);
  }

  /**
   * Returns the in and out links of this node, or null when it has none.
   */
  public Link[] getIncidentLinks() {
    if(inLinks.isEmpty() && outLinks.isEmpty())
      return null;
    List<Link> all = new ArrayList<Link>(inLinks);
    all.addAll(outLinks);
    return all.toArray(new Link[all.size()]);
  }

  int getId() {
    return id;
  }

  List<Link> getInLinks() {
    return inLinks;
  }

  List<Link> getOutLinks() {
    return outLinks;
  }
}
