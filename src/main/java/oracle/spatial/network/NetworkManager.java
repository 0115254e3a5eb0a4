package oracle.spatial.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Shortest path searches. Links are followed in their direction in a directed network and both
 * ways in an undirected one; links the constraint refuses are skipped.
 */
public class NetworkManager {

  private NetworkManager() {
  }

  /**
   * A* search. The heuristic is the straight-line distance to the end node, which is 0 on
   * logical nodes. Returns null when a node id is missing or no path exists.
   */
  public static Path shortestPathAStar(Network network, int startNodeId, int endNodeId,
                                       LinkTypeConstraint constraint) {
    return search(network, startNodeId, endNodeId, constraint, true);
  }

  /**
   * Dijkstra search. Returns null when a node id is missing or no path exists.
   */
  public static Path shortestPathDijkstra(Network network, int startNodeId, int endNodeId,
                                          LinkTypeConstraint constraint) {
    return search(network, startNodeId, endNodeId, constraint, false);
  }

  // A queue entry; entries left behind by a cheaper one are skipped when polled.
  private static class Entry {
    final Node node;
    final double cost;
    final double estimate;

    Entry(Node node, double cost, double estimate) {
      this.node = node;
      this.cost = cost;
      this.estimate = estimate;
    }
  }

  private static Path search(Network network, int startNodeId, int endNodeId,
                             LinkTypeConstraint constraint, boolean useHeuristic) {
    Node start = network.getNode(startNodeId);
    Node end = network.getNode(endNodeId);
    if(start == null || end == null)
      return null;

    Map<Node, Double> costs = new HashMap<Node, Double>();
    Map<Node, Link> reachedBy = new HashMap<Node, Link>();
    Set<Node> done = new HashSet<Node>();
    PriorityQueue<Entry> queue = new PriorityQueue<Entry>(
        (e1, e2) -> Double.compare(e1.estimate, e2.estimate));
    costs.put(start, 0.0);
    queue.add(new Entry(start, 0.0, useHeuristic ? start.distance(end) : 0.0));

    while(!queue.isEmpty()) {
      Entry entry = queue.poll();
      Node node = entry.node;
      if(!done.add(node))
        continue;
      if(node == end)
        return buildPath(start, end, reachedBy);
      visit(node.getOutLinks(), false, entry, end, constraint, useHeuristic,
            costs, reachedBy, done, queue);
      if(!network.isDirected())
        visit(node.getInLinks(), true, entry, end, constraint, useHeuristic,
              costs, reachedBy, done, queue);
    }
    return null;
  }

  // Relaxes the links leaving entry.node; backward means they are followed from end to start.
  private static void visit(List<Link> links, boolean backward, Entry entry, Node end,
                            LinkTypeConstraint constraint, boolean useHeuristic,
                            Map<Node, Double> costs, Map<Node, Link> reachedBy,
                            Set<Node> done, PriorityQueue<Entry> queue) {
    for(Link link : links) {
      if(!constraint.isSatisfied(link))
        continue;
      Node next = backward ? link.getStartNode() : link.getEndNode();
      if(done.contains(next))
        continue;
      double cost = entry.cost + link.getCost();
      Double known = costs.get(next);
      if(known == null || cost < known) {
        costs.put(next, cost);
        reachedBy.put(next, link);
        queue.add(new Entry(next, cost, cost + (useHeuristic ? next.distance(end) : 0.0)));
      }
    }
  }

  private static Path buildPath(Node start, Node end, Map<Node, Link> reachedBy) {
    List<Link> links = new ArrayList<Link>();
    Node node = end;
    while(node != start) {
      Link link = reachedBy.get(node);
      links.add(link);
      node = (link.getEndNode() == node) ? link.getStartNode() : link.getEndNode();
    }
    Collections.reverse(links);
    return new Path(links.toArray(new Link[links.size()]));
  }
}
