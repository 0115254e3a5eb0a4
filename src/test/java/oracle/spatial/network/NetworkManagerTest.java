/*
 * Builds a five-node directed network in which the cheapest link from node 1 to node 2 has a type
 * the constraint rejects. Both A* and Dijkstra must take the cheapest allowed route, return null
 * for a missing or unreachable node, and give an empty path when start and end are the same. A
 * further test repeats random graph creation under a timeout and checks the total link degree.
 */
package oracle.spatial.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

/**
 * Checks A* and Dijkstra on a small directed spatial network.
 */
public class NetworkManagerTest {

  private final LinkTypeConstraint type2 = new LinkTypeConstraint("Type2");
  private Network network;
  private Link[] detour;

  // 1 -> 2 directly is cheapest but Type1; the Type2 routes are 1 -> 3 -> 4 -> 2 (cost 3) and
  // 1 -> 5 -> 2 (cost about 3.65).
  @Before
  public void setUp() throws Exception {
    network = NetworkFactory.createSDONetwork("test", 1, true, 0, 2);
    Node n1 = node(1, 0, 0);
    Node n2 = node(2, 1, 0);
    Node n3 = node(3, 0, 1);
    Node n4 = node(4, 1, 1);
    Node n5 = node(5, 2, -1);
    link(1, n1, n2, "Type1");
    detour = new Link[] {link(2, n1, n3, "Type2"), link(3, n3, n4, "Type2"),
                         link(4, n4, n2, "Type2")};
    link(5, n1, n5, "Type2");
    link(6, n5, n2, "Type2");
  }

  @Test
  public void constraintForcesCheapestDetour() {
    assertArrayEquals(detour, NetworkManager.shortestPathAStar(network, 1, 2, type2).getLinkArray());
    assertArrayEquals(detour,
                      NetworkManager.shortestPathDijkstra(network, 1, 2, type2).getLinkArray());
  }

  @Test
  public void missingOrUnreachableNodeGivesNull() {
    assertNull(NetworkManager.shortestPathAStar(network, 1, 99, type2));
    assertNull(NetworkManager.shortestPathDijkstra(network, 99, 2, type2));
    // Every link that touches node 2 ends there, so in this directed network no path leads from 2
    // back to 1.
    assertNull(NetworkManager.shortestPathAStar(network, 2, 1, type2));
    assertNull(NetworkManager.shortestPathDijkstra(network, 2, 1, type2));
  }

  @Test
  public void sameStartAndEndGivesNoLinks() {
    assertEquals(0, NetworkManager.shortestPathAStar(network, 3, 3, type2).getNoOfLinks());
    assertEquals(0, NetworkManager.shortestPathDijkstra(network, 3, 3, type2).getNoOfLinks());
  }

  // With a cap of 4 and 2 links a node, the nodes must not all fill up, or the last link can find
  // no free pair and createGraph never returns.
  @Test(timeout = 60000)
  public void randomGraphAlwaysFinishes() {
    // Thirty runs give the random construction many chances to reach the filled-up case, and the
    // timeout turns a hang into a failure.
    for(int run = 0; run < 30; run++) {
      Network graph = RandomGraph.createGraph("g", 50, 100, 4, 100.0, 100.0, true, false);
      int degrees = 0;
      for(Node node : graph.getNodeArray())
        degrees += node.getIncidentLinks().length;
      assertEquals(200, degrees);
    }
  }

  /**
   * Both helpers add to the network field, so setUp must create the network before calling them.
   */
  private Node node(int id, double x, double y) throws Exception {
    Node node = NetworkFactory.createSDONode(id, null, x, y);
    network.addNode(node);
    return node;
  }

  private Link link(int id, Node start, Node end, String type) throws Exception {
    // The link cost is the distance between its two end nodes. For example, node 5 at (2, -1) to
    // node 2 at (1, 0) gives sqrt 2 ≈ 1.41, and sqrt 5 + sqrt 2 gives the 3.65 noted above setUp.
    Link link = NetworkFactory.createSDOLink(id, null, start, end, start.distance(end), null);
    link.setType(type);
    network.addLink(link);
    return link;
  }
}
