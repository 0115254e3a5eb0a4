package oracle.spatial.network;

/**
 * A path as its links in order from the start node; a path from a node to itself has none.
 */
public class Path {

  private final Link[] links;

  Path(Link[] links) {
    this.links = links;
  }

  public int getNoOfLinks() {
    return links.length;
  }

  public Link[] getLinkArray() {
    return links.clone();
  }
}
