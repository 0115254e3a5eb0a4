/*
 * Generates random test networks, either logical or spatial with random coordinates, and
 * benchmarks shortest-path searches on them. createTree builds a random spanning tree over new
 * nodes under a degree limit. createGraph adds random extra links to that tree until the link
 * count is reached. main builds both kinds of network and times A* and Dijkstra searches under a
 * link-type constraint. randomNodeIndex and swapNodes keep the node array split into a connected
 * prefix and an unconnected suffix while the tree grows, and every link is tagged at random with
 * one of two types.
 */
package oracle.spatial.network;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

class RandomGraph {

  // Create A Random Tree With Specified Number of Nodes With Nodes's Degree at most maxDegree
  static Network createTree(String name,
                            int nodeNo,
                            int maxDegree,
                            double drawXRange,
                            double drawYRange,
                            boolean isDirected,
                            boolean isLogicalNetwork)
  {
    Node[] usedNodes = new Node[nodeNo];
    Vector inComingLinks = new Vector();
    Vector outGoingLinks = new Vector();
    // A limit of one would let no tree node take a second link. With a limit of at least two,
    // every tree still has a leaf below the limit, so the start-node search below can finish.
    if(maxDegree <=1) maxDegree = 2;

    for(int i=0;i<nodeNo;i++) {
      // Node ids run from 1 to nodeNo, and spatial nodes get random coordinates in [0, drawXRange)
      // by [0, drawYRange).
      if(isLogicalNetwork)
        usedNodes[i] = NetworkFactory.createLogicalNode(i+1, null);
      else
        usedNodes[i] = NetworkFactory.createSDONode(i+1, null,
            Math.random()*drawXRange, Math.random()*drawYRange);
    }

    // A tree over nodeNo nodes has exactly nodeNo-1 links, numbered 1 to nodeNo-1 below.
    Link[] links = new Link[nodeNo-1];
    Hashtable degTable = new Hashtable(); // <Node, degree> pairs
    for(int i=0;i<nodeNo;i++) {
      degTable.put(usedNodes[i], new Integer(0));
    }

    int aLinkIdx = 0;
    // from now on, nodes before index 'i' is in tree and the others are not
    int i = 0;
    // Seeds the tree with one random node moved to index 0. Each later step links a tree node to a
    // node outside the tree, so no cycle can form, and in a directed network every link points
    // away from this seed.
    int nodeIdx = randomNodeIndex(usedNodes, i, false);
    swapNodes(usedNodes, nodeIdx, i);
    i++;
    for(; i<nodeNo; i++) {
      // search for a random node to start the new link from
      Node startNode = usedNodes[randomNodeIndex(usedNodes, i, true)];
      // Redraws until the start node has room, since a full node would break the degree limit.
      while(((Integer)degTable.get(startNode)).intValue() >= maxDegree)
        startNode = usedNodes[randomNodeIndex(usedNodes, i, true)];

      // The end node comes from the unconnected suffix, which is non-empty because i < nodeNo.
      nodeIdx = randomNodeIndex(usedNodes, i, false);
      Node endNode = usedNodes[nodeIdx];
      double costV = Math.random();
      // Logical links get a random cost in [0, 1), while spatial links cost the straight distance
      // between their two nodes.
      if(isLogicalNetwork)
        links[aLinkIdx] = NetworkFactory.createLogicalLink(aLinkIdx+1, null,
            startNode, endNode, costV);
      else
        links[aLinkIdx] = NetworkFactory.createSDOLink(aLinkIdx+1, null,
            startNode, endNode, startNode.distance(endNode), null);
      // Roughly half the links get each type, so a constraint on one type sees about half the
      // network.
      if(Math.random() <= 0.5)
        links[aLinkIdx].setType("Type1");
      else
        links[aLinkIdx].setType("Type2");
      aLinkIdx++;
      // node at index i has been added into the tree
      swapNodes(usedNodes, nodeIdx, i);

      // update degree of both nodes
      int deg = ((Integer)degTable.get(startNode)).intValue();
      degTable.put(startNode, new Integer(deg+1));

      deg = ((Integer)degTable.get(endNode)).intValue();
      degTable.put(endNode, new Integer(deg+1));
    }

    Network theNetwork = null;
    // A failure in any step is printed, and the method returns what it has built, which is null if
    // the network itself was not created.
    try {
      int id = 1;
      if(isLogicalNetwork)
        theNetwork = NetworkFactory.createLogicalNetwork(name, id, isDirected);
      else theNetwork = NetworkFactory.createSDONetwork(name, id, isDirected, 0,2);

      for(int j=0;j<usedNodes.length;j++)
        theNetwork.addNode(usedNodes[j]);

      for(int j=0;j<links.length;j++)
        theNetwork.addLink(links[j]);

    } catch(Exception e) {e.printStackTrace();}
    return theNetwork;
  }

  // Picks a random index below dividingIDX if mainPart, otherwise from dividingIDX up to the end
  private static int randomNodeIndex(Node[] usedNodes, int dividingIDX, boolean mainPart) {
    int randIdx = -1;
    if(mainPart) {
      randIdx = (int)(Math.random() * dividingIDX);
    } else {
      // For a 5-node array split at 2, this yields 2, 3 or 4, and with mainPart it would yield 0
      // or 1.
      randIdx = dividingIDX + (int)(Math.random() * (usedNodes.length - dividingIDX));
    }
    return randIdx;
  }

  private static void swapNodes(Node[] nodes, int idx1, int idx2) {
    Node temp = nodes[idx1];
    nodes[idx1] = nodes[idx2];
    nodes[idx2] = temp;
  }

  /**
   * Returns the tree from createTree with random links added until the network holds linkNo links;
   * if linkNo is at most nodeNo-1, the tree comes back unchanged. Extra links never join a node to
   * itself or to a node it already links to, in either direction.
   */
  static Network createGraph(String name,
                             int nodeNo,
                             int linkNo,
                             int maxDegree,
                             double drawXRange,
                             double drawYRange,
                             boolean isDirected,
                             boolean isLogicalNetwork)
  {
    Network theNetwork = createTree(name,
        nodeNo,
        maxDegree,
        drawXRange,
        drawYRange,
        isDirected,
        isLogicalNetwork);
    System.out.println("Random Tree Created...");
    Node[] usedNodes = theNetwork.getNodeArray();
    // The tree holds nodeNo-1 links, so new link ids continue from nodeNo.
    int linkIdx = usedNodes.length-1;
    Set candidateEndNodes = new HashSet();

    // A link adds to two degrees, so the average degree is 2*linkNo/nodeNo; degreeCap is one above
    // it, so the nodes never all have to fill up and the last links always find a free pair. For
    // example, 250 links over 100 nodes gives 6. The cap only applies to the extra links; the tree
    // used the original maxDegree.
    int degreeCap = 2 * linkNo / nodeNo + 1;
    if(maxDegree < degreeCap)
      maxDegree = degreeCap;

    while(linkIdx < linkNo) {
      // The startNode must have degree less than maxDegree limit
      Node startNode = usedNodes[randomNodeIndex(usedNodes, usedNodes.length, true)];
      candidateEndNodes.clear();
      Link[] inLinks = startNode.getIncidentLinks();
      while((inLinks != null) && (inLinks.length >= maxDegree)) // startNode cannot have any more links
      {
        startNode = usedNodes[randomNodeIndex(usedNodes, usedNodes.length, true)];
        inLinks = startNode.getIncidentLinks();
      }
      // Collects every current neighbour of startNode, whichever end of the link it sits on, so
      // the end-node search can avoid parallel links.
      if(inLinks != null) {
        for(int j=0;j<inLinks.length;j++) {
          if(startNode == inLinks[j].getStartNode()) {
            candidateEndNodes.add(inLinks[j].getEndNode());
          }
          else
            candidateEndNodes.add(inLinks[j].getStartNode());
        }
      }

      // The endNode must be different from startNode and different from
      // those nodes that already connected the startNode.
      Node endNode = null;

      // Draws until it finds a node that has room, is not the start node and is not yet a
      // neighbour of it.
      while(endNode == null) {
        endNode = usedNodes[randomNodeIndex(usedNodes, usedNodes.length, true)];
        inLinks = endNode.getIncidentLinks();
        if((inLinks != null) && (inLinks.length >= maxDegree)) {
          endNode = null; // endNode cannot have any more links
        }
        else if(endNode == startNode || candidateEndNodes.contains(endNode)) {
          endNode = null;
        }
      }
      double costV = Math.random();
      Link newLink = null;
      if(isLogicalNetwork)
        newLink = NetworkFactory.createLogicalLink(linkIdx+1, null,
            startNode, endNode, costV);
      else
        newLink = NetworkFactory.createSDOLink(linkIdx+1, null,
          startNode, endNode, startNode.distance(endNode), null);
      if(Math.random() <= 0.5)
        newLink.setType("Type1");
      else
        newLink.setType("Type2");
      linkIdx++;
      try {
        theNetwork.addLink(newLink);
      } catch(Exception e) {e.printStackTrace();}
    }
    return theNetwork;
  }

  /**
   * Builds a directed logical network and then a directed spatial one, each with 100000 nodes and
   * 200000 links, and runs ten random A* and Dijkstra searches restricted to Type2 links on each.
   * createGraph raises MaxDegree 4 to its cap of 2*200000/100000+1 = 5 for the extra links.
   */
  public static void main(String[] args) {
    int NodeSize = 100000;
    int AveNodeDegree = 2;
    int LinkSize = NodeSize * AveNodeDegree;
    int MaxDegree = AveNodeDegree * 2;
    int testNo = 10; // testNo times of shortest path compuataion tests

    String linkType = "Type2";
    // deltaDuration reports the time since its previous call, so each reading below times only the
    // step just before it; the first reading includes network creation.
    Timer t = new Timer();
    LinkTypeConstraint ct = new LinkTypeConstraint(linkType);

    for(int networkT=0;networkT<=1;networkT++) // 0 is logical network and 1 is SDO network
    {
      Network testNetworkPtr = null;
      if(networkT == 0)
        testNetworkPtr = createGraph("RandomGraph",
                                     NodeSize,
                                     LinkSize,
                                     MaxDegree,
                                     100.00,
                                     100.00,
                                     true,
                                     true);
      else {
        testNetworkPtr = createGraph("RandomGraph",
                                     NodeSize,
                                     LinkSize,
                                     MaxDegree,
                                     100.00,
                                     100.00,
                                     true,
                                     false);
      }

      System.out.println(((networkT==0?"Logical":"Spatial") + " Random Network... "));
      System.out.println("\tNo Of Nodes: "+NodeSize+" , No Of Links: "+LinkSize);
      System.out.println("\tRandom Network Creation takes " + t.deltaDuration() + " sec...");

      double[] divT = new double[2]; // A*, Dijkstra
      double[] TestTotalSec = new double[2];
      int[] findT = new int[2];
      int[] unFindT = new int[2];
      double[] averageLen = new double[2];
      int[] maxPL = {Integer.MIN_VALUE, Integer.MIN_VALUE};
      int[] minPL = {Integer.MAX_VALUE, Integer.MAX_VALUE};
      int[] currentPathLen = new int[2];
      int[] passT = new int[2];
      for(int w=0;w<testNo;w++)
      {
        // Node ids run from 1 to NodeSize. Start and end may coincide.
        int StartNode = (int)(Math.random() * NodeSize) + 1;
        int EndNode = (int)(Math.random() * NodeSize) + 1;
        // Index 0 is A* and index 1 is Dijkstra in every per-algorithm array.
        for(int a=0;a<divT.length;a++) {
          Path currentPath = null;
          if(a==0)
            currentPath = NetworkManager.shortestPathAStar(testNetworkPtr,
                                                           StartNode,
                                                           EndNode,
                                                           ct);
          else
            currentPath = NetworkManager.shortestPathDijkstra(testNetworkPtr,
                                                              StartNode,
                                                              EndNode,
                                                              ct);
          // Adds this search's time to the algorithm's running total.
          divT[a] += t.deltaDuration();
          if(currentPath != null)
          {
            currentPathLen[a] = currentPath.getNoOfLinks();
            findT[a]++;
            averageLen[a] += currentPathLen[a];
            if(maxPL[a] < currentPathLen[a])
              maxPL[a] = currentPathLen[a];
            if(minPL[a] > currentPathLen[a])
              minPL[a] = currentPathLen[a];
            // check if satisfing LinkTypeConstraint ct type
            Link[] possiblePath = currentPath.getLinkArray();
            // Counts the path as passing only if every link has the constrained type.
            boolean ifPass = true;
            for(int k=0;k<possiblePath.length;k++)
            {
              if(!possiblePath[k].getType().equals(linkType))
              {
                ifPass = false;
                break;
              }
            }
            if(ifPass)
              passT[a]++;
          }
          else unFindT[a]++;
          // After the last test this holds the algorithm's total search time.
          TestTotalSec[a] = divT[a];
        }
      }
      System.out.println("\tNo Of Tests performed: "+testNo);

      for(int a=0;a<=1;a++) {
        String algorithm = null;
        if(a==0) algorithm = " A*";
        else algorithm = " Dijkstra";
        System.out.println("\t\n*** Algorithm: " + algorithm);
        System.out.println("\t\tNo Of Paths Found: "+findT[a]+" , No Of Paths Not Found: "+unFindT[a]);
        System.out.println("\t\tConstraint Check Passed: "+passT[a]);
        // If no path was found, the lengths print as the integer extremes and the average as NaN,
        // since 0.0/0 gives NaN.
        System.out.println("\t\tLongest Path Length: "+maxPL[a]+" , Shortest Path Length: "+minPL[a]);
        System.out.println("\t\tAverage Path Length: "+averageLen[a]/findT[a]);
        System.out.println("\t\tTest Takes " + TestTotalSec[a] + " sec...");
        System.out.println("\t\tAverage Path Computation Time: "+TestTotalSec[a]/testNo + "sec...");
        System.out.println("\n");
      }
    }
  }
}
