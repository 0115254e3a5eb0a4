package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

import oracle.spatial.network.lod.util.XMLUtility;
import oracle.spatial.util.Logger;

import org.w3c.dom.Element;

/**
 * The NetworkSearch class provides search methods on a LOD network.
 */

public class NetworkSearch
{
  /**
   * Debug output of the searches goes here; several messages are written only when the logger's
   * level equals 0.
   */
  private static final Logger logger = 
    Logger.getLogger(NetworkSearch.class.getName());

  /**
   * Starting capacity of the visited-node maps created by most searches; findConnectedNodes and
   * computeNetworkSearchTree start at 5096 instead.
   */
  private final static int initialCapacity = 1024;

  /**
   * One link cost calculator per cost dimension. Entry 0 gives the primary cost that orders the
   * queue and is compared with the cost bounds; the array length fixes the length of the cost
   * arrays built here.
   */
  protected LinkCostCalculator[] lccs;

  /**
   * Node cost calculators indexed in parallel with lccs; loops run i up to lccs.length and read
   * nccs[i], so this array must be at least as long as lccs.
   */
  protected NodeCostCalculator[] nccs;

  /**
   * Supplies partitions, nodes, links, partition ids and heavy points at a given link level;
   * setNetworkAnalyst replaces it with the analyst's explorer.
   */
  protected NetworkExplorer ne;

  /**
   * Chooses the link level a new queue element is expanded on, from the state held in lodai;
   * initialize resets it with the start and end points before each search, and a level below 1
   * stops relaxation along that link.
   */
  protected LinkLevelSelector lls;

  /**
   * Analysis state carried in from an earlier search, or null. The search code calls only getters
   * on it: when it is set, each search builds a separate global LODAnalysisInfo holding this
   * object's costs, depth and user objects combined with the local ones, and constraints are
   * evaluated against that global object.
   */
  protected LODAnalysisInfo initialAnalysisInfo;

  /**
   * Priority queue of VisitedNode elements keyed by node id and ordered by cost 0; the searches
   * treat a null from deleteMin as an empty queue. Each queue-driven search clears it first, so
   * two searches on one object must not run at the same time.
   */
  protected IdentifiablePriorityQueue queue;

  /**
   * Source of the default calculators and link level selector for init, and of the explorer
   * through setNetworkAnalyst; it stays null after either constructor.
   */
  protected NetworkAnalyst analyst;

  /**
  * Creates a NetworkSearch object.
  */
  public NetworkSearch()
  {
  }

  /**
   * Stores the collaborators as given without checking them. The analyst and the initial analysis
   * info stay null, so setNetworkAnalyst must be called before init whenever init has to fall back
   * to defaults.
   */
  public NetworkSearch(NetworkExplorer ne,
                       LinkCostCalculator[] lccs, NodeCostCalculator[] nccs,
                       LinkLevelSelector lls, IdentifiablePriorityQueue queue)
  {
    this.ne = ne;
    this.lccs = lccs;
    this.nccs = nccs;
    this.lls = lls;
    this.queue = queue;
  }


  /**
  * Initializes this NetworkSearch object from an XML parameter element.  
  * Cost calculators and the link level selector that are not configured
  * in the element are taken from the network analyst.
  *
  * @param element the XML parameter element
  */
  public void init(Element element)
  {
    // Each linkCostCalculator child is instantiated from its Java object description and then
    // configured from the same element; children that yield null are dropped, and their order in
    // the returned array becomes the cost dimension order, so the first one gives the primary
    // cost.
    Element[] elements = 
      XMLUtility.getChildElements(element, "*", "linkCostCalculator");
    ArrayList tmpList = new ArrayList();
    if (elements != null) 
    {
      for (int i = 0; i < elements.length; i++) 
      {
        Element e = elements[i];

        LinkCostCalculator lcc =     
          (LinkCostCalculator) XMLUtility.parseJavaObject(e);
        if (lcc != null) 
        {
          XMLUtility.initializeXMLConfigurable(lcc, e);
          tmpList.add(lcc);
        }
      }
    }

    // With no usable calculator configured, the analyst's link cost calculators are used, which
    // requires the analyst to be set.
    if (tmpList.size() > 0)
      this.lccs = (LinkCostCalculator[]) tmpList.toArray(new LinkCostCalculator[0]);
    else
      this.lccs = this.analyst.getLinkCostCalculators();

    // Node cost calculators are read the same way; their count has to cover the link cost
    // calculators, since the cost loops index both arrays with the same index.
    elements = 
      XMLUtility.getChildElements(element, null, "nodeCostCalculator");
    tmpList = new ArrayList();
    if (elements != null) 
    {
      for (int i = 0; i < elements.length; i++) 
      {
        Element e = elements[i];

        NodeCostCalculator ncc = 
          (NodeCostCalculator) XMLUtility.parseJavaObject(e);
        if (ncc != null) 
        {
          XMLUtility.initializeXMLConfigurable(ncc, e);
          tmpList.add(ncc);
        }
      }
    }

    if (tmpList.size() > 0)
      this.nccs = (NodeCostCalculator[]) tmpList.toArray(new NodeCostCalculator[0]);
    else
      this.nccs = this.analyst.getNodeCostCalculators();

    // A configured selector receives the analyst before it is configured from XML, so the analyst
    // is already attached while its own parameters are read; without the element the analyst's
    // selector is used.
    Element llsElement = 
      XMLUtility.getFirstChildElement(element, null, "linkLevelSelector");
    if (llsElement != null) 
    {
      this.lls = 
        (LinkLevelSelector) XMLUtility.parseJavaObject(llsElement);
      this.lls.setNetworkAnalyst(this.analyst);
      XMLUtility.initializeXMLConfigurable(this.lls, llsElement);
    }
    else
      this.lls = this.analyst.getLinkLevelSelector();
    // only link level 1 when the analyst gives no selector
    if (this.lls == null)
      this.lls = new DummyLinkLevelSelector(1);
  }

  /**
   * Returns a fixed schema for the parameters element that init reads: an optional single
   * linkLevelSelector followed by any number of linkCostCalculator and nodeCostCalculator
   * elements, each a Java object description. The same text is logged at debug level before it is
   * returned.
   */
  public String getXMLSchema()
  {
    String xmlSchema = 
    "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
    "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" + 
    "            xmlns:ndm =\"http://xmlns.oracle.com/spatial/network\"\n" + 
    "            elementFormDefault=\"qualified\">\n" + 
    "  <xsd:element name=\"parameters\" type=\"parameters\"/>\n" + 
    "  <xsd:complexType name=\"parameters\">\n" + 
    "    <xsd:sequence>\n" + 
    "      <xsd:element name=\"linkLevelSelector\" type=\"ndm:javaObject\"\n" + 
    "                   nillable=\"false\" minOccurs=\"0\" maxOccurs=\"1\"/>\n" + 
    "      <xsd:element name=\"linkCostCalculator\" type=\"ndm:javaObject\"\n" + 
    "                   nillable=\"false\" minOccurs=\"0\"/>\n" + 
    "      <xsd:element name=\"nodeCostCalculator\" type=\"ndm:javaObject\"\n" + 
    "                   nillable=\"false\" minOccurs=\"0\"/>\n" + 
    "    </xsd:sequence>\n" + 
    "  </xsd:complexType>\n" + 
    "</xsd:schema>";

    logger.debug(xmlSchema);
    return xmlSchema;
  }

  /**
   * Package-private way to swap the queue between searches; the next search clears whatever the
   * new queue holds before seeding it.
   */
  void setPriorityQueue(IdentifiablePriorityQueue queue)
  {
    this.queue = queue;
  }

  /**
   * Replaces the explorer without touching the analyst, so a later setNetworkAnalyst call
   * overrides it.
   */
  public void setNetworkExplorer(NetworkExplorer ne)
  {
    this.ne = ne;
  }

  /**
   * Copies the state of an expanded element into lodai for the cost calculators and constraints.
   * The parameter initialAnalysisInfo is the running search's global info and shadows the field:
   * when the field is set, the global info receives the field's link, node, costs, depth and user
   * objects combined with the local ones; when it is null, the global info is lodai itself and
   * only the first block applies.
   */
  private void setAnalysisInfoForCurrNode(VisitedNode visitedNode,
                                          LogicalNetLink currLink,
                                          LogicalNetNode currNode,
                                          LODAnalysisInfo lodai,
                                          LODAnalysisInfo initialAnalysisInfo,
                                          LODNetworkConstraint constraint)
  {

    // A null lodai leaves both infos unchanged.
    if ( lodai != null )
    {

      lodai.setExpandedNode(visitedNode);
      // A continued search's start node was entered by the initial info's link.
      lodai.setCurrentLink(currLink == null && this.initialAnalysisInfo != null ?
                           this.initialAnalysisInfo.getCurrentLink() : currLink);
      lodai.setCurrentNode(currNode);
      lodai.setCurrentCosts(visitedNode.getCosts());
      lodai.setCurrentDepth(visitedNode.getDepth());

      // The constraint states how many user objects, counted back from the current element, it
      // needs; without a constraint none are gathered.
      int numUserObjects = 0;
      if ( constraint != null )
        numUserObjects = constraint.getNumberOfUserObjects();

      if ( numUserObjects > 0 )
      {
        Object[] currUserObjects = null;

        VisitedNode tmpVisitedNode = visitedNode;
        // With one object requested, only the current element's own user object is used and no
        // list is built.
        if ( numUserObjects == 1 )
        {
          if ( tmpVisitedNode != null )
          {
            currUserObjects = new Object[1];
            currUserObjects[0] = tmpVisitedNode.getUserObject();
          }
        }
        else
        {
          // Walks back through getPrevNode, inserting at the front so the oldest object comes
          // first; a shorter chain gives fewer objects. For a chain A, B, C ending at C with three
          // objects requested, the array holds the objects of A, B and C in that order.
          ArrayList userObjects = new ArrayList();
          for ( int i = 0;
                i < numUserObjects && tmpVisitedNode != null;
                i++, tmpVisitedNode = tmpVisitedNode.getPrevNode() )
            userObjects.add(0, tmpVisitedNode.getUserObject());

          currUserObjects = userObjects.toArray(new Object[0]);
        }

        lodai.setCurrentUserObjects(currUserObjects);
      }

      // the global analysis info continues from the initial analysis info
      if ( this.initialAnalysisInfo != null )
      {
        // The global info takes the local link and node; for a start element without a link or
        // node it keeps the carried-in values.
        if ( currLink != null )
          initialAnalysisInfo.setCurrentLink(currLink);
        else
          initialAnalysisInfo.setCurrentLink(this.initialAnalysisInfo.getCurrentLink());

        if ( currNode != null )
          initialAnalysisInfo.setCurrentNode(currNode);
        else
          initialAnalysisInfo.setCurrentNode(this.initialAnalysisInfo.getCurrentNode());

        // Global costs are the element's costs plus the carried-in costs entry by entry: element
        // costs [5, 2] and carried-in [10, 1] give [15, 3]. A fresh array is built so the
        // element's own array is not written, and the carried-in array must be at least as long as
        // the element's.
        double[] costs = visitedNode.getCosts();
        double[] currCosts = new double[costs.length];
        System.arraycopy(costs, 0, currCosts, 0, costs.length);

        if (this.initialAnalysisInfo.getCurrentCosts() != null) {
          for ( int i = 0; i < currCosts.length; i++ )
            currCosts[i] += this.initialAnalysisInfo.getCurrentCosts()[i];
        }
        initialAnalysisInfo.setCurrentCosts(currCosts);

        // Visited depth 2 on top of an initial depth of 4 gives a global depth of 6.
        initialAnalysisInfo.setCurrentDepth(
          visitedNode.getDepth() + this.initialAnalysisInfo.getCurrentDepth());

        if ( numUserObjects > 0 )
        {
          Object[] currUserObjects = lodai.getCurrentUserObjects();
          Object[] initialUserObjects = 
            this.initialAnalysisInfo.getCurrentUserObjects();

          if ( currUserObjects != null && initialUserObjects != null )
          {
            // keep at most numUserObjects, the current ones at the end
            int totalLength = currUserObjects.length + initialUserObjects.length;
            int mergedLength = totalLength < numUserObjects ? totalLength : numUserObjects;
            Object[] currUserObjectsGlobal = new Object[mergedLength];
            // Example with three objects kept, two current and four carried in: mergedLength is 3,
            // slot 0 takes initialUserObjects[0], and slots 1 and 2 take the two current objects.
            // With one carried in and one current, both fit and mergedLength is 2.
            if ( mergedLength > currUserObjects.length )
              System.arraycopy(initialUserObjects, 0, currUserObjectsGlobal, 0,
                               mergedLength - currUserObjects.length);
            System.arraycopy(currUserObjects, 0, currUserObjectsGlobal,
                             mergedLength - currUserObjects.length,
                             currUserObjects.length);

            initialAnalysisInfo.setCurrentUserObjects(currUserObjectsGlobal);
          }
          else
            initialAnalysisInfo.setCurrentUserObjects(currUserObjects);
        }
      }
    }
  }

  /**
   * Records the link about to be traversed and the node it leads to, which the link cost
   * calculators, node cost calculators and constraints read during relaxation; the global info
   * mirrors them when initial info exists.
   */
  private void setAnalysisInfoForNextNode(LogicalNetLink nextLink,
                                          LogicalNetNode nextNode,
                                          LODAnalysisInfo lodai,
                                          LODAnalysisInfo initialAnalysisInfo)
  {

    if ( lodai != null )
    {
      lodai.setNextNode(nextNode);
      lodai.setNextLink(nextLink);

      if ( this.initialAnalysisInfo != null )
      {
        initialAnalysisInfo.setNextNode(nextNode);
        initialAnalysisInfo.setNextLink(nextLink);
      }
    }
  }

  /**
   * Prepares the infos for pricing a start point's link: the current node is the node behind the
   * point, the next link and node are the start link and the end being enqueued, and costs and
   * depth start at zero so the calculators price the whole link; insertLinkEndsToQueue then scales
   * that price by the travelled fraction.
   */
  private void setStartPointAnalysisInfo(LogicalNetLink currLink,
                                         LogicalNetLink nextLink,
                                         LogicalNetNode currNode,
                                         LogicalNetNode nextNode,
                                         LODAnalysisInfo lodai,
                                         LODAnalysisInfo initialAnalysisInfo,
                                         LODNetworkConstraint constraint)
  {
    if ( lodai != null )
    {
      lodai.setCurrentLink(null);
      lodai.setCurrentNode(currNode);
      lodai.setNextNode(nextNode);
      lodai.setNextLink(nextLink);

      // Zero costs with one entry per link cost calculator.
      lodai.setCurrentCosts(new double[this.lccs.length]);
      lodai.setCurrentDepth(0);

      // A constraint that uses user objects sees an empty array at a start point rather than null.
      if ( constraint != null && constraint.getNumberOfUserObjects() > 0 )
        lodai.setCurrentUserObjects(new Object[0]);

      if ( this.initialAnalysisInfo != null )
      {
        // As in setAnalysisInfoForCurrNode, the global info keeps the carried-in link and node
        // when none is given; the caller here passes a null current link.
        if ( currLink != null )
          initialAnalysisInfo.setCurrentLink(currLink);
        else
          initialAnalysisInfo.setCurrentLink(this.initialAnalysisInfo.getCurrentLink());

        if ( currNode != null )
          initialAnalysisInfo.setCurrentNode(currNode);
        else
          initialAnalysisInfo.setCurrentNode(this.initialAnalysisInfo.getCurrentNode());

        initialAnalysisInfo.setNextNode(nextNode);
        initialAnalysisInfo.setNextLink(nextLink);

        // Global costs start from the carried-in costs copied into an array sized by lccs, so
        // missing entries stay zero; the carried-in array must not be longer than lccs.
        double[] currCosts = new double[this.lccs.length];
        double[] costs = this.initialAnalysisInfo.getCurrentCosts();
        if ( costs != null )
          System.arraycopy(costs, 0, currCosts, 0, costs.length);
        initialAnalysisInfo.setCurrentCosts(currCosts);

        // No travel has happened yet, so the global depth is the carried-in depth unchanged.
        initialAnalysisInfo.setCurrentDepth(this.
                                            initialAnalysisInfo.getCurrentDepth());

        if ( constraint != null && constraint.getNumberOfUserObjects() > 0 )
        {
          // The carried-in user objects are copied, so the global info holds its own array.
          Object[] objects = this.initialAnalysisInfo.getCurrentUserObjects();
          if ( objects != null )
          {
            Object[] currUserObjects = new Object[objects.length];
            System.arraycopy(objects, 0, currUserObjects, 0, objects.length);
            initialAnalysisInfo.setCurrentUserObjects(currUserObjects);
          }
        }
      }
    }
  }

  /**
  * Sets the initial analysis information used by the searches.  
  * The contents of <code>LODAnalysisInfo</code> depend on user specialization.
  *
  * @param initialAnalysisInfo the initial analysis information
  */
  public void setInitialAnalysisInfo(LODAnalysisInfo initialAnalysisInfo)
  {
    // Stored by reference; the search code reads it through getters only and writes its per-search
    // totals into a separate global info.
    this.initialAnalysisInfo = initialAnalysisInfo;
  }

  /**
   * Formats the points as [p1, p2, ...] from each point's toString for log messages. Any
   * exception, including one from a null array, yields null, which then appears as the text null
   * in the message.
   */
  protected String PointArrayToString(PointOnNet[] points)
    throws LODNetworkException
  {
    try {
      StringBuffer sb = new StringBuffer();
      sb.append('[');
      for (int i = 0; i < points.length; i++) 
      {
        sb.append(points[i]);
        if (i < points.length - 1)
          sb.append(", ");
      }
      sb.append(']');

      return sb.toString();
    } catch (Exception e) { return null; }
  }

  /**
   * Seeds the queue with the start points, using currentLB as the cost bound. Node points become
   * zero-cost elements; link points become elements at the link ends they can travel to, priced by
   * the travelled fraction, and beyond the bound feed partialLinks instead, while a buffer also
   * records them. Inactive start nodes and links add no element. startNets must be non-null;
   * endNets may be null.
   */
  protected void initialize(HeavyPointOnNet[] startNets, 
                            HeavyPointOnNet[] endNets,
                            int[] userDataCategories, 
                            LODAnalysisInfo lodai,
                            LODAnalysisInfo initialAnalysisInfo,
                            LODNetworkConstraint constraint, double currentLB,
                            LongHashMap<ArrayList<PartialLinkElement>> partialLinks,
                            NetworkBuffer networkBuffer,
                            int direction)
    throws LODNetworkException
  {
    // The selector sees both point sets before the first getLinkLevelToExpand call of this search.
    HeavyPointOnNet[][] startAndEndPoints = { startNets, endNets };
    this.lls.reset(startAndEndPoints);

    // Records the points on the local info. The global info keeps carried-in start and end points
    // when present, so a continued search reports the carried-in points rather than these.
    if ( lodai != null )
    {
      if ( startNets != null && startNets.length > 0 )
        lodai.setStartPoints(startNets);

      if ( endNets != null && endNets.length > 0 )
        lodai.setEndPoints(endNets);

      if ( this.initialAnalysisInfo != null )
      {
        if ( this.initialAnalysisInfo.getStartPoints() != null )
          initialAnalysisInfo.setStartPoints(this.initialAnalysisInfo.
                                             getStartPoints());
        else if ( startNets != null && startNets.length > 0 )
          initialAnalysisInfo.setStartPoints(startNets);

        if ( this.initialAnalysisInfo.getEndPoints() != null )
          initialAnalysisInfo.setEndPoints(this.initialAnalysisInfo.
                                           getEndPoints());
        else if ( endNets != null && endNets.length > 0 )
          initialAnalysisInfo.setEndPoints(endNets);
      }
    }

    for (int i = 0; i < startNets.length; i++) 
    {
      HeavyPointOnNet startNet = startNets[i];

      // Each start point becomes a central point of the buffer before its node or link is checked
      // for being active.
      if ( networkBuffer != null )
        networkBuffer.addCentralPoint(startNet);

      if (startNet.isNode()) 
      {
        if ( startNet.getNode().isActive() )
        {
          // A start node is expanded at the level the selector picks for the start state; prevLink
          // Long.MIN_VALUE marks that no link led here, which getCurrentLink relies on.
          long nodeId = startNet.getNodeId();
          int linkLevel = this.lls.getLinkLevelToExpand(lodai);
          int partitionId = this.ne.getNodePartitionId(nodeId, linkLevel); 

          double[] costs = new double[this.lccs.length];

          VisitedNode initialElement = 
            createInitialElement(nodeId, startNet, endNets,
                                 costs, 
                                 Long.MIN_VALUE, null, 0, 
                                 linkLevel, partitionId);

          this.queue.insert(initialElement);
        }
      } 
      else
      { 
        if ( startNet.getLink().isActive() )
        {
          // A link point is enqueued once for its own orientation and, on a bidirected link, once
          // more with reversePoint set.
          insertLinkEndsToQueue(startNet, endNets, userDataCategories, 
                                lodai, initialAnalysisInfo, constraint, 
                                currentLB, partialLinks, networkBuffer, 
                                direction, false);

          if ( startNet.getLink().isBidirected() )
            insertLinkEndsToQueue(startNet, endNets, userDataCategories,
                                  lodai, initialAnalysisInfo, constraint,
                                  currentLB, partialLinks, networkBuffer,
                                  direction, true);
        }
      }
    }
  }

  /**
   * Enqueues the link end a start point on a link travels to. By default the target is the link's
   * end node and the travelled fraction is 1 - percentage; for direction 2 without reversePoint,
   * or direction 1 with it, the ends swap and the fraction is the percentage. A point at 0.3 gives
   * fraction 0.7 towards the end node, or 0.3 towards the start node when swapped.
   */
  private void insertLinkEndsToQueue(HeavyPointOnNet startNet,
                                     HeavyPointOnNet[] endNets,
                                     int[] userDataCategories,
                                     LODAnalysisInfo lodai,
                                     LODAnalysisInfo initialAnalysisInfo,
                                     LODNetworkConstraint constraint,
                                     double currentLB,                   
                                     LongHashMap<ArrayList<PartialLinkElement>> partialLinks,
                                     NetworkBuffer networkBuffer,
                                     int direction,
                                     boolean reversePoint)
     throws LODNetworkException
  {
    // Node points have no link to split; initialize enqueues them itself.
    if (startNet.isNode()) 
      return;

    LogicalLink link = startNet.getLink();
    double percentage = startNet.getPercentage();
    long fromNodeId = link.getStartNodeId();
    long toNodeId = link.getEndNodeId();

    // the link end node that is put into the queue
    long targetNodeId = link.getEndNodeId();
    double factor = 1.0 - percentage;

    if ((direction == 2 && !reversePoint) ||
        (direction == 1 && reversePoint) )
    {
      long nodeId = fromNodeId;
      fromNodeId = toNodeId;
      toNodeId = nodeId;

      targetNodeId = link.getStartNodeId();
      factor = 1.0 - factor;
    }

    // The target node's partition at the selected level is loaded with the user data that the
    // calculators and the constraint need.
    int level = this.lls.getLinkLevelToExpand(lodai);
    int partitionId = this.ne.getNodePartitionId(targetNodeId, level); 
    LogicalPartition partition = 
      this.ne.getPartition(partitionId, level, userDataCategories, null);

    // An inactive target node stops here, before any partial link or buffer interval is recorded
    // for the start link.
    if ( !partition.getNode(targetNodeId).isActive() )
      return;

    // Nodes and link come from the target's partition so the calculators read data loaded at this
    // level; fromNode is the node behind the point.
    LogicalNetNode fromNode = partition.getNode(fromNodeId);
    LogicalNetNode toNode = partition.getNode(toNodeId);

    setStartPointAnalysisInfo(null, partition.getLink(link.getId()), 
                              fromNode, toNode,
                              lodai, initialAnalysisInfo, constraint);


    double[] costs = new double[this.lccs.length];
    double[] costsForStartLink = new double[this.lccs.length];

    // The calculators price the whole start link, and costs keeps the travelled share: a full link
    // cost of 10 and a fraction of 0.7 give 7.
    for ( int i = 0; i < costs.length; i++ )
    {
      costsForStartLink[i] = this.lccs[i].getLinkCost(lodai);
      costs[i] = costsForStartLink[i] * factor;
    }

    // Only cost 0 is checked against the bound. An end within it is enqueued at depth 1 with the
    // start link as previous link, which getMatchedStartPoint uses to recognise it, provided the
    // constraint accepts the global info.
    if ( costs[0] <= currentLB )
    {
      if ( constraint == null || constraint.isSatisfied(initialAnalysisInfo) )
      {
        VisitedNode startElement = 
          createInitialElement(targetNodeId, startNet, endNets,
                               costs, link.getId(), null, 1, 
                               level, partitionId);

        this.queue.insert(startElement);
      }
    }
    else if ( partialLinks != null )
    {
      // Beyond the bound the start link is recorded as a partial link. costsUntilStart projects
      // the cost back to fromNode as if the whole link had been travelled: cost 7 for fraction 0.7
      // of 10 gives -3, so the cutoff is measured from fromNode. With a bound of 5, addPartialLink
      // computes (5 + 3) / (7 + 3) = 0.8, while the point itself sits at 0.3.
      double[] costsUntilStart = new double[this.lccs.length];
      for ( int i = 0; i < costs.length; i++ )
        costsUntilStart[i] = costs[i] - costsForStartLink[i];

      addPartialLink(partialLinks, link, fromNodeId, toNodeId, 1.0 - factor, 
                     costsUntilStart, currentLB, costs);
    }

    // The buffer receives the part of the start link from the point to the reached end, or up to
    // the cutoff when that end lies beyond the bound, whether or not an element was enqueued.
    // Continuing the example, (5 + 3) / 10 gives an end fraction of 0.8 measured from fromNode.
    if ( networkBuffer != null )
    {
      double[] costsUntilStart = new double[this.lccs.length];
      for ( int i = 0; i < costs.length; i++ )
        costsUntilStart[i] = costs[i] - costsForStartLink[i];

      double factorEnd = 1.0;

      if ( costs[0] > currentLB )
        factorEnd = (currentLB - costsUntilStart[0]) / costsForStartLink[0];

      addLink(networkBuffer, link, fromNodeId, 1.0 - factor, factorEnd,
              costsForStartLink);
    }
  }

  /**
   * Records a link whose far end lies beyond the bound, in the list kept under fromNodeId.
   * cutoffPercentage is where cost 0 reaches currentLB by linear interpolation from fromNode:
   * costs 4 at fromNode and 9 at toNode with bound 6 give 0.4. The other entries are interpolated
   * at the same fraction, so entry 1 going from 2 to 7 becomes 4, while entry 0 is set to the
   * bound exactly.
   */
  private void addPartialLink(LongHashMap<ArrayList<PartialLinkElement>> partialLinks,
                              LogicalLink link, long fromNodeId,
                              long toNodeId, double startPercentage,
                              double[] costsUntilFromNode, 
                              double currentLB,
                              double[] costsUntilToNode)
  { 
    ArrayList<PartialLinkElement> partialLinksFromNode = partialLinks.get(fromNodeId);
    if ( partialLinksFromNode == null )
    {
      partialLinksFromNode = new ArrayList<PartialLinkElement>(2);
      partialLinks.put(fromNodeId, partialLinksFromNode);
    }

    double cutoffPercentage = 
      (currentLB - costsUntilFromNode[0]) / 
      (costsUntilToNode[0] - costsUntilFromNode[0]);

    double[] cutoffCosts = new double[this.lccs.length];

    cutoffCosts[0] = currentLB;
    for ( int i = 1; i < this.lccs.length; i++ )
    {
      cutoffCosts[i] = costsUntilFromNode[i] + 
        (costsUntilToNode[i] - costsUntilFromNode[i]) * cutoffPercentage;
    }

    PartialLinkElement ple = 
      new PartialLinkElement(link.getId(), fromNodeId, toNodeId, 
                             startPercentage, cutoffPercentage, cutoffCosts,
                             costsUntilToNode);
    partialLinksFromNode.add(ple);
  }

  /**
   * Adds one travelled interval of a link to the buffer in the link's own orientation.
   * startPercentage and endPercentage are measured from fromNodeId; the end is clamped to 1.0, and
   * when fromNodeId is the link's end node both are mirrored, so 0.2 to 0.7 becomes 0.8 to 0.3 and
   * the interval's start may exceed its end.
   */
  private void addLink(NetworkBuffer nb, LogicalLink link, long fromNodeId,
                       double startPercentage, double endPercentage,
                       double[] linkCosts)
  {
    if ( endPercentage > 1.0 ) 
      endPercentage = 1.0;

    boolean reversed = false;
    if ( fromNodeId == link.getEndNodeId() )
    {
      reversed = true;
      startPercentage = 1.0 - startPercentage;
      endPercentage = 1.0 - endPercentage;
    }

    NetworkBuffer.DoubleInterval[] intervals = 
      { new NetworkBuffer.DoubleInterval(startPercentage, endPercentage) };
    NetworkBuffer.LinkIntervals li = new NetworkBuffer.LinkIntervals(link, intervals);
    
    // Costs the buffer already holds for the link are passed back as they are; linkCosts fills
    // only the side matching the travel orientation, and only when that side holds nothing yet.
    long linkId = link.getId();
    double[] costsUpToForward = nb.getForwardLinkCosts(linkId);
    if ( costsUpToForward == null && !reversed )
      costsUpToForward = linkCosts;

    double[] costsUpToBackward = nb.getBackwardLinkCosts(linkId);
    if ( costsUpToBackward == null && reversed )
      costsUpToBackward = linkCosts;

    nb.addLinkIntervals(li, costsUpToForward, costsUpToBackward);
  }

  /**
   * Evaluates the constraint for stepping from the visited node onto the link of endNet,
   * entering whichever end of that link is not the visited node. A null constraint is always
   * satisfied.
   */
  protected boolean isConstraintSatisfied(HeavyPointOnNet endNet,
                                          VisitedNode currVisitedNode,
                                          LogicalPartition partition,
                                          LODAnalysisInfo lodai, 
                                          LODAnalysisInfo initialAnalysisInfo,
                                          LODNetworkConstraint constraint)
    throws LODNetworkException
  {

    if ( constraint == null )
      return true;

    // The link that led to the visited node, or null at a start node, is the current link; the end
    // point's link is the next link.
    LogicalNetLink currLink = getCurrentLink(currVisitedNode, partition);
    LogicalNetLink nextLink = partition.getLink(endNet.getLinkId());

    LogicalNetNode currNode = null, nextNode = null;
    long currNodeId = currVisitedNode.getId();
    // The end of the next link that equals the visited node is the current node, and the other end
    // is the next node.
    if ( nextLink.getStartNodeId() == currNodeId )
    {
      currNode = nextLink.getStartNode();
      nextNode = nextLink.getEndNode();
    }
    else
    {
      currNode = nextLink.getEndNode();
      nextNode = nextLink.getStartNode();
    }

    // Both the current and the next state must be in place before the check, since the constraint
    // reads the global info.
    setAnalysisInfoForCurrNode(currVisitedNode, currLink, currNode,
                               lodai, initialAnalysisInfo, constraint);
    setAnalysisInfoForNextNode(nextLink, nextNode, lodai,
                               initialAnalysisInfo);
      
    return constraint.isSatisfied(initialAnalysisInfo);
  }

  /**
   * Extra user data categories that the searches merge into the categories they load; the base
   * class asks for none by returning null, and subclasses can override it.
   */
  protected int[] getUserDataCategories()
  {
    return null;
  }

  /**
   * Loads the partition holding the element's node at the element's link level, with the requested
   * user data and feature layers. A level below 1 yields null, which callers treat as no
   * partition; a partition id of -1 means the node is unknown and raises an exception.
   */
  private LogicalPartition getElementPartition(VisitedNode currVisitedNode,
                                               int[] currUserDataCategories,
                                               int[] relevantFeatureLayers)
    throws LODNetworkException
  {
    int linkLevel = currVisitedNode.getLinkLevel();

    if ( linkLevel < 1 )
      return null;
      
    long nodeId = currVisitedNode.getId();
    int partitionId = currVisitedNode.getPartitionId();

    if ( partitionId == -1 )
      throw new NodeNotFoundException("Node " + nodeId + " is not found.");
      
    return this.ne.getPartition(partitionId, linkLevel, 
                                currUserDataCategories, 
                                relevantFeatureLayers);
  }

 /**
  * Explores all neighbor nodes which are reachable to/from the expanded node in the network.  
  * The neighbors of the expanded node are added to the priority queue.
  * 
  * @param visitedNode the expanded node.
  * @param startNets the start points.
  * @param endNets the end points.
  * @param visitedNodes the nodes already expanded.
  * @param currUserDataCategories categories of user data to be fetched with the partitions visited
  * during the network expansion. 
  * @param lodai The <code>LODAnalysisInfo</code> for the current state of the search.
  * @param initialAnalysisInfo The <code>LODAnalysisInfo</code> including the initial analysis information.
  * @param currentUB the current upper bound of the first cost of all valid paths.
  * @param partialLinks links partially-explored during the network expansion.
  * @param networkBuffer network buffer for the networkBuffer search; null for other searches.
  * @param constraint the constraint for a valid expansion.  If null, any path is valid.  
  * @param direction the search direction.
  * @param statistics the numbers of expansions per link level.
  * @param featureBundle the feature search state, or null.
  * @param k_NN holds the largest cost of the feature paths found so far.
  * @return the expanded network node, or null if its partition is not available.
  */
  protected LogicalNetNode expand(VisitedNode visitedNode,
                                  HeavyPointOnNet[] startNets, 
                                  HeavyPointOnNet[] endNets, 
                                  LongHashMap<VisitedNode> visitedNodes,
                                  int[] currUserDataCategories,
                                  LODAnalysisInfo lodai,
                                  LODAnalysisInfo initialAnalysisInfo,
                                  double currentUB,
                                  LongHashMap<ArrayList<PartialLinkElement>> partialLinks,
                                  NetworkBuffer networkBuffer,
                                  LODNetworkConstraint constraint, int direction,
                                  Statistics statistics,
                                  FeatureBundle featureBundle,
                                  double[] k_NN)
    throws LODNetworkException
  {
    int currPartitionLinkLevel = visitedNode.getLinkLevel();
    long currNodeId = visitedNode.getId();

    // Feature layers are passed so the partition comes with feature data for them.
    int[] relevantFeatureLayers = null;
    if ( featureBundle != null )
      relevantFeatureLayers = featureBundle.featureLayers;

    LogicalPartition partition = 
      getElementPartition(visitedNode, currUserDataCategories,
                          relevantFeatureLayers);
    if ( partition == null )
      return null;

    LogicalNetNode currNetNode = partition.getNode(currNodeId);

    // Only elements strictly below the bound are expanded; an element at exactly the bound, which
    // the bounded loops still pop, is marked visited without relaxing its links.
    if (visitedNode.getCosts()[0] < currentUB)
    {
      // Counts the expansion under the element's link level, which must lie between 1 and the
      // number of link levels.
      statistics.incNumExpansions(currPartitionLinkLevel);

      // The local and global infos must describe this element before features are collected and
      // links relaxed, since the calculators and the constraint read them.
      if ( lodai != null )
        setAnalysisInfoForCurrNode(visitedNode, 
                                   getCurrentLink(visitedNode, partition),
                                   currNetNode, lodai, 
                                   initialAnalysisInfo, constraint);

      if ( featureBundle != null )
      {
        // Feature data comes from this element's partition, and the cached node path is cleared so
        // that the first feature found on this node or its links builds it once for this
        // expansion.
        featureBundle.featureData = partition.getFeatureData();
        featureBundle.pathFeatureToNode = null;

        addFeaturesOnNode(currNetNode, startNets, visitedNode, featureBundle,
                          direction, k_NN);
      }

      LogicalNetLink[] incidentLinks;

      // Direction 1 follows out-links, direction 2 in-links, and any other value all incident
      // links.
      switch (direction)
      {
        case 1:
          incidentLinks = currNetNode.getOutLinks(false);
          break;
        case 2:
          incidentLinks = currNetNode.getInLinks(false);
          break;
        default:
          incidentLinks = currNetNode.getIncidentLinks(false);
          break;
      }

      if (incidentLinks != null)
      {
        for ( int i = 0; i < incidentLinks.length; i++ )
        {
          LogicalNetLink link = incidentLinks[i];
          if ( link == null )
            continue;

          // A partially loaded link is fetched again by id from its own partition, with the same
          // user data and feature layers; a missing link aborts the search with an exception.
          if ( link.isPartiallyLoaded() )
          {
            long linkId = link.getId();
            int partitionId = link.getPartitionId();
            link = this.ne.getNetLink(linkId, 1, 
                                      partitionId, currUserDataCategories, 
                                      relevantFeatureLayers);
            if ( link == null )
              throw new LODNetworkException("Link " + linkId + 
                                            " does not exist in partition " +
                                            partitionId);
          }

          // Inactive links are skipped before any cost is computed.
          if ( !link.isActive() )
            continue;

          LogicalNetNode fromNode = link.getStartNode();
          LogicalNetNode toNode = link.getEndNode();

          LogicalNetNode adjacentNode = null;
          // A directed link can be travelled only from its start node: a link leaving this node is
          // skipped in a backward search (direction 2), and a link entering it in a forward search
          // (direction 1); direction 0 uses both.
          if ( fromNode.getId() == visitedNode.getId() )
          {
            if ( !link.isBidirected() && direction == 2 )
              continue;

            adjacentNode = toNode;
          }
          else
          {
            if ( !link.isBidirected() && direction == 1 )
              continue;

            adjacentNode = fromNode;
          }

          // check to see if the adjacent node is a dummy external node
          if ( adjacentNode.isPartiallyLoaded() )
          {
            if (adjacentNode.isPartiallyLoaded() )
            {
              // The dummy external node is resolved to the real node in its partition, located
              // through the current node and link at the element's level; when none exists the
              // link is logged and skipped.
              long nodeIdTarget = adjacentNode.getId();
              adjacentNode = 
                this.ne.getNetNodeForDummyExternalNode(adjacentNode.getPartitionId(),
                                                       currNetNode.getId(), 
                                                       link.getId(),
                                                       visitedNode.getLinkLevel(),
                                                       currUserDataCategories, 
                                                       relevantFeatureLayers);

              if (adjacentNode == null)
              {
                logger.info("Node " + nodeIdTarget + " does not exist on link level "
                  + visitedNode.getLinkLevel());
                continue;
              }
            }
            else
            {
              adjacentNode = this.ne.getNetNode(adjacentNode.getId(),
                                                visitedNode.getLinkLevel(),
                                                currUserDataCategories, 
                                                relevantFeatureLayers);
            }
          }

          // Only active adjacent nodes are relaxed.
          if ( adjacentNode.isActive() )
            relax(visitedNode, link, currNetNode, adjacentNode,
                  startNets, endNets, visitedNodes, currUserDataCategories, 
                  lodai, initialAnalysisInfo, currentUB, partialLinks, 
                  networkBuffer, constraint, direction, featureBundle, k_NN);
        }
      }

      // A node the constraint reports as partially expanded is left out of visitedNodes, so a
      // later queue element for the same node can be expanded again.
      if ( constraint == null ||
           !constraint.isCurrentNodePartiallyExpanded(initialAnalysisInfo) )
      {
        // add to visitedNodes so that it won't be expanded again
        visitedNodes.put(currNodeId, visitedNode);
      }
    }
    else
    {
      // add to visitedNodes so that it won't be expanded again
      visitedNodes.put(currNodeId, visitedNode);
    }

    // The node is returned whether or not it was expanded; null only means the partition was
    // unavailable.
    return currNetNode;
  }

  /**
   * Relaxes one link from the expanded element to an adjacent node: it checks the constraint,
   * prices the link, collects features on it, records partial links or buffer intervals when
   * needed, and inserts or lowers the adjacent node's queue element. lodai must be non-null, since
   * its next link and node build the new element.
   */
  protected void relax(VisitedNode currVisitedNode, LogicalNetLink currLink,
                       LogicalNetNode currNode, LogicalNetNode adjacentNode,
                       HeavyPointOnNet[] startNets, HeavyPointOnNet[] endNets,
                       LongHashMap<VisitedNode> visitedNodes,
                       int[] currUserDataCategories, 
                       LODAnalysisInfo lodai, 
                       LODAnalysisInfo initialAnalysisInfo,
                       double currentUB,
                       LongHashMap<ArrayList<PartialLinkElement>> partialLinks,
                       NetworkBuffer networkBuffer,
                       LODNetworkConstraint constraint,
                       int direction,
                       FeatureBundle featureBundle,
                       double[] k_NN)
    throws LODNetworkException
  {

    // The calculators and the constraint read the next link and node, so they are set before
    // either is used.
    setAnalysisInfoForNextNode(currLink, adjacentNode,
                               lodai, initialAnalysisInfo);
    if ( constraint != null && !constraint.isSatisfied(initialAnalysisInfo) )
      return;

    // The next element's cost 0 is the current cost plus the link and node costs, so 12 + 5 + 1
    // gives 18. Features on the link are collected next, before the visited and bound tests, since
    // addFeaturesOnLink compares each feature's own cost with the bound.
    double linkCost = this.lccs[0].getLinkCost(lodai);
    double nextElementCost = computeNextElementCost(currVisitedNode, linkCost, lodai);

    // check features on link
    if ( featureBundle != null )
      addFeaturesOnLink(currNode, currLink, lodai, startNets, currVisitedNode,
                        currentUB, featureBundle, direction, k_NN);

    if ( !adjacentNode.isActive() )
      return;

    long nodeId = adjacentNode.getId();

    // For an already visited node, the node the element came from is always skipped; otherwise
    // relaxation continues only when the link crosses the bound, so a partial link can be
    // recorded, or when a buffer is being built.
    if ( visitedNodes.containsKey(nodeId) )
    {
      VisitedNode prevVisitedNode = currVisitedNode.getPrevNode();
      if ( ( prevVisitedNode != null && prevVisitedNode.getId() == nodeId ) ||
           ( nextElementCost <= currentUB && networkBuffer == null ) )
        return;
    }

    // The queue entry for the node, if any, decides between insert and replace; a new node
    // compares against infinity, so any finite cost counts as lower.
    VisitedNode elementForNextNode = 
      (VisitedNode) this.queue.getElement(nodeId);

    boolean newNode = elementForNextNode == null;
    boolean lowerCost = 
      nextElementCost < (newNode ? Double.POSITIVE_INFINITY : elementForNextNode.getCosts()[0]);

    // This parses as (nextElementCost > currentUB && partialLinks != null) ||
    // networkBuffer != null, so buffer links are recorded whether or not they cross the bound.
    if ( nextElementCost > currentUB && partialLinks != null || networkBuffer != null )
    {
      // Per-dimension link costs and costs at the far node; entries after 0 add the node cost the
      // same way computeNextElementCost does for entry 0.
      double[] linkCosts = new double[this.lccs.length];
      double[] costsUntilEnd = new double[this.lccs.length];
      linkCosts[0] = linkCost;
      costsUntilEnd[0] = nextElementCost;
      for ( int i = 1; i < this.lccs.length; i++ )
      {
        linkCosts[i] = this.lccs[i].getLinkCost(lodai);
        costsUntilEnd[i] = currVisitedNode.getCosts()[i] +
          linkCosts[i] + this.nccs[i].getNodeCost(lodai);
      }

      // The partial link starts at the current node (start 0.0) with the current element's costs,
      // and addPartialLink finds where the bound is reached.
      if ( partialLinks != null )
        addPartialLink(partialLinks, currLink, currNode.getId(),
                       adjacentNode.getId(), 0.0, currVisitedNode.getCosts(),
                       currentUB, costsUntilEnd);

      if ( networkBuffer != null )
      {
        double costsUntilStart = currVisitedNode.getCosts()[0];
        double factorEnd = 1.0;

        // Only the part of the link within the bound enters the buffer: costs going from 8 to 14
        // with a bound of 11 give (11 - 8) / (14 - 8) = 0.5.
        if ( nextElementCost > currentUB )
          factorEnd = (currentUB - costsUntilStart) / (nextElementCost - costsUntilStart);

        addLink(networkBuffer, currLink, currNode.getId(), 0.0, factorEnd, 
                linkCosts);
      }
    }

    // Beyond the bound the node is not enqueued; what matters about the link was recorded above.
    if ( nextElementCost > currentUB )
      return;

    // Visited nodes are not enqueued again, and an existing entry is replaced only by a strictly
    // lower cost 0.
    if ( !visitedNodes.containsKey(nodeId) )
    { 
      if ( !newNode && !lowerCost )
        return;

      // The selector picks the level for the new element from the current infos; a level below 1
      // drops the link.
      int linkLevel = this.lls.getLinkLevelToExpand(lodai);
      if ( linkLevel < 1 )
        return;

      // The adjacent node's partition id holds at the current level; a different level needs a
      // lookup.
      int partitionId = adjacentNode.getPartitionId();
      if (currVisitedNode.getLinkLevel() != linkLevel)
        partitionId = this.ne.getNodePartitionId(nodeId, linkLevel); 

      Object currUserObject = null;

      // The user object is read from lodai after the next link and node were set, so it belongs to
      // the step being taken.
      if ( lodai != null )
        currUserObject = lodai.getNextUserObject();

      VisitedNode element = createNextElement(currVisitedNode, lodai, currUserObject,
                                              nextElementCost,
                                              linkLevel, partitionId, endNets, 
                                              direction);

      // A new node is inserted; a known one has its entry replaced under the same id, keeping one
      // entry per node.
      if ( newNode )
        this.queue.insert(element);
      else
        this.queue.replaceElement(nodeId, element);
    }
  }

  /**
   * Returns the link recorded as leading to the element, looked up in the given partition, or null
   * for an element whose previous link is Long.MIN_VALUE.
   */
  protected LogicalNetLink getCurrentLink(VisitedNode visitedNode,
                                          LogicalBasicNetwork partition)
  {
    long prevLinkId = visitedNode.getPrevLink();
    if ( prevLinkId != Long.MIN_VALUE )
    {
      return partition.getLink(prevLinkId);
    }
    return null;
  }

  /**
   * Factory for start elements; the base builds a DefaultVisitedNode without a user object and
   * does not read startNet or endNets. Subclasses may override it.
   */
  protected VisitedNode createInitialElement(long nodeId,
                                             HeavyPointOnNet startNet,
                                             HeavyPointOnNet[] endNets,
                                             double[] costs, long prevLinkId,
                                             VisitedNode prevNode, int depth,
                                             int linkLevel, int partitionId)
  {
    return 
      new AnalysisUtility.DefaultVisitedNode(nodeId, costs, 
                                             prevLinkId, prevNode, 
                                             depth, linkLevel, 
                                             partitionId, 
                                             null);
  }

  /**
   * Builds the element for lodai's next node from the current element. Entry 0 is the given cost;
   * later entries add the link cost and, when lodai has a current link, the node cost, so an
   * element without a previous link adds no node cost there. The previous link is lodai's next
   * link and the depth grows by one.
   */
  protected VisitedNode createNextElement(VisitedNode thisElement, 
                                                 LODAnalysisInfo lodai,
                                                 Object userObject, double nextElementCost,
                                                 int linkLevel, int partitionId,
                                                 HeavyPointOnNet[] endNets, 
                                                 int direction)
  {
    double costs[] = new double[this.lccs.length];
    costs[0] = nextElementCost;

    for ( int i = 1; i < this.lccs.length; i++ )
    {
      costs[i] = thisElement.getCosts()[i] + this.lccs[i].getLinkCost(lodai);

      if ( lodai.getCurrentLink() != null )
        costs[i] += this.nccs[i].getNodeCost(lodai);
    }

    LogicalLink nextLink = lodai.getNextLink();
    LogicalNode nextNode = lodai.getNextNode();

    return 
      new AnalysisUtility.DefaultVisitedNode(nextNode.getId(), costs, 
                                             nextLink.getId(), thisElement, 
                                             thisElement.getDepth() + 1, 
                                             linkLevel, partitionId, userObject);
  }

  /**
   * Cost 0 of the next element: the current cost, the link cost, and the node cost from nccs[0]
   * for the state in lodai. Overriding it changes the cost that orders the queue and is compared
   * with the bounds.
   */
  protected double computeNextElementCost(VisitedNode thisElement,
                                          double linkCost,
                                          LODAnalysisInfo lodai)
  {
    return thisElement.getCosts()[0] + linkCost + this.nccs[0].getNodeCost(lodai);
  }
  
  /**
  * Gets the matched end-point in the search tree.  
  * A matched end-point on a link is only returned if the constraint for the path ending at the point is satisfied.  
  */
  protected MatchedPoint getMatchedEndPoint(HeavyPointOnNet[] endNets, 
                                            VisitedNode currVisitedNode,
                                            int[] currUserDataCategories,
                                            LODAnalysisInfo lodai, 
                                            LODAnalysisInfo initialAnalysisInfo,
                                            LODNetworkConstraint constraint,
                                            int direction)
  {
    try {
      // check to see if the current node matches any one of the end points
      long currNodeId = currVisitedNode.getId();

      // End points are checked in array order and the first match wins. Node end points match by
      // id. A link end point matches when its link can be entered from the current node in the
      // search direction: for direction other than 2 at the link's start node, or its end node if
      // bidirected; for direction other than 1 at the end node, or the start node if bidirected.
      // Any exception counts as no match.
      for (int i = 0; i < endNets.length; i++) 
      {
        HeavyPointOnNet endNet = endNets[i];

        if (endNet.isNode()) 
        {
          if ( endNet.getNodeId() == currNodeId )
          {
            return new MatchedPoint(endNet, true);
          }
        } 
        else 
        {
          LogicalLink link = endNet.getLink();
          if ( ( ( direction != 2 ) &&
                 ( link.getStartNodeId() == currNodeId ||
                   ( ( link.isBidirected() ) &&
                     ( link.getEndNodeId() == currNodeId ) ) ) ) ||
               ( ( direction != 1 ) &&
                 ( ( link.getEndNodeId() == currNodeId ) || 
                   ( ( link.isBidirected() ) && 
                     ( link.getStartNodeId() == currNodeId ) ) ) ) )
          {
            MatchedPoint matchedPoint = new MatchedPoint(endNet, false);

            // Without a constraint a link match is accepted at once.
            if ( constraint == null )
              return matchedPoint;

            // The constraint is checked for stepping onto the end link; when the element has no
            // partition at its level the match is accepted unchecked.
            LogicalPartition partition =  
              getElementPartition(currVisitedNode, currUserDataCategories, null);
              
            if ( partition == null ||
                 isConstraintSatisfied(endNet, currVisitedNode, partition,
                                       lodai, initialAnalysisInfo, constraint) )
              return matchedPoint;
          }
        }
      }

      return null;
    } catch (Exception e) { return null; }
  }

  /**
  * Gets the start point matched by the visited node.  
  * It is less costly than the getMatchedEndPoint() method and is used for path construction.  
  */
  static MatchedPoint getMatchedStartPoint(HeavyPointOnNet[] startNets,
                                           VisitedNode visitedNode)
  {
    // Node start points match by id; a link start point matches an element whose previous link is
    // that link, such as the element insertLinkEndsToQueue seeded. The first match in array order
    // wins, and an exception counts as no match.
    try {
      long currNodeId = visitedNode.getId();

      for (int i = 0; i < startNets.length; i++) 
      {
        HeavyPointOnNet startNet = startNets[i];

        if (startNet.isNode()) 
        {
          if ( startNet.getNodeId() == currNodeId )
            return new MatchedPoint(startNet, true);
        } 
        else if ( startNet.getLink().getId() == visitedNode.getPrevLink() )
          return new MatchedPoint(startNet, false);
      }

      return null;
    } catch (Exception e) { return null; }
  }


  /**
  * Constructs the subpath from the matched start point to the visited node,
  * extended to the matched end point if one is given.
  */
  static LogicalLightSubPath prepareSubPath(HeavyPointOnNet[] startNets,
                                            MatchedPoint matchedEndPoint,
                                            VisitedNode visitedNode,
                                            int direction, 
                                            boolean wholeSubPath,
                                            LinkCostCalculator[] lccs,
                                            NodeCostCalculator[] nccs,
                                            NetworkExplorer ne)
    throws LODNetworkException
  {
    // Two stacks collect ids from the path's far end back to its start, so their tops hold the
    // start side. Nodes and links are pushed in pairs, plus one lone node for the matched element,
    // which keeps the node count one above the link count.
    Stack linkIdList = new Stack();
    Stack nodeIdList = new Stack();

    long currNodeId = visitedNode.getId();

    // An end point on a link adds the end link and its far end first, so they come out last.
    if ( matchedEndPoint != null && !matchedEndPoint.isFirstOrLastNode )
    {
      if ( matchedEndPoint.point.getLink().getStartNodeId() == currNodeId ) 
        nodeIdList.push(matchedEndPoint.point.getLink().getEndNodeId());
      else
        nodeIdList.push(matchedEndPoint.point.getLink().getStartNodeId());

      linkIdList.push(matchedEndPoint.point.getLinkId());
    }

    MatchedPoint matchedStartPoint = null;
    VisitedNode tmpVisitedNode;

    // Walks back through the predecessors until an element matches a start point, so the chain
    // must reach one; each unmatched element adds its node and the link that led to it.
    for (tmpVisitedNode = visitedNode; tmpVisitedNode != null;
         tmpVisitedNode = tmpVisitedNode.getPrevNode() ) 
    {
      matchedStartPoint = getMatchedStartPoint(startNets, tmpVisitedNode);
      if ( matchedStartPoint != null )
        break;

      nodeIdList.push(tmpVisitedNode.getId());
      linkIdList.push(tmpVisitedNode.getPrevLink());
    }

    // The matched element's node is the last node pushed before the start side.
    nodeIdList.push(tmpVisitedNode.getId());

    // A start point on a link adds that link and the node behind the point.
    if ( !matchedStartPoint.isFirstOrLastNode )
    {
      linkIdList.push(matchedStartPoint.point.getLinkId());

      if ( matchedStartPoint.point.getLink().getEndNodeId() == 
           tmpVisitedNode.getId() )
        nodeIdList.push(matchedStartPoint.point.getLink().getStartNodeId());
      else
        nodeIdList.push(matchedStartPoint.point.getLink().getEndNodeId());
    }

    long[] linkIds = new long[linkIdList.size()];
    long[] nodeIds = new long[nodeIdList.size()];
    // Direction 1 pops start-first straight into the arrays. Any other direction fills the arrays
    // from the back, reversing the order: stack nodes s, a, e from top to bottom give [s, a, e]
    // for direction 1 and [e, a, s] otherwise.
    if ( direction == 1 )
    {
      for (int i = 0; i < linkIds.length; i++)
      {
        linkIds[i] = ((Long) linkIdList.pop()).longValue();
        nodeIds[i] = ((Long) nodeIdList.pop()).longValue();
      }

      nodeIds[nodeIds.length - 1] = ((Long) nodeIdList.pop()).longValue();
    }
    else
    {
      for (int i = linkIds.length - 1; i >= 0; i--)
      {
        linkIds[i] = ((Long) linkIdList.pop()).longValue();
        nodeIds[i + 1] = ((Long) nodeIdList.pop()).longValue();
      }

      nodeIds[0] = ((Long) nodeIdList.pop()).longValue();
    }

    // currCosts becomes the reference path's costs, which cover the whole start and end links.
    double[] costs = visitedNode.getCosts();
    double[] currCosts = new double[costs.length];
    System.arraycopy(costs, 0, currCosts, 0, costs.length);

    // A fresh info prices the start and end links, loading only the user data the calculators
    // need.
    LODAnalysisInfo lodai = new LODAnalysisInfo(lccs, nccs, direction);
    int[] userDataCategories = AnalysisUtility.getUserDataCategories(null, null, lccs, 
                                                                     nccs, null,
                                                                     null);

    if ( !matchedStartPoint.isFirstOrLastNode )
    {
      AnalysisUtility.setAnalysisInfoForStartPoint(lodai, nodeIds, linkIds,
                                                   direction, userDataCategories, 
                                                   ne);

      // replace the partial start link cost by the full link cost
      double[] startCosts = tmpVisitedNode.getCosts();
      // Example: a start element costing 7 for 0.7 of a link costing 10, with the visited node at
      // 25, gives 25 + 10 - 7 = 28.
      for ( int i = 0; i < currCosts.length; i++ )
        currCosts[i] += lccs[i].getLinkCost(lodai) - startCosts[i];
    }

    if ( matchedEndPoint != null && !matchedEndPoint.isFirstOrLastNode )
    {
      AnalysisUtility.setAnalysisInfoForEndPoint(lodai, nodeIds, 
                                                 linkIds, direction, 
                                                 userDataCategories, 
                                                 ne);

      // Adds the full end link, so the reference path's costs include it whole, and the cost of
      // the node it is entered from.
      for ( int i = 0; i < currCosts.length; i++ )
        currCosts[i] += nccs[i].getNodeCost(lodai) + lccs[i].getLinkCost(lodai);
    }

    // A light path keeps only the end node ids, the first and last link ids and the counts; with
    // no links both link ids stay Long.MIN_VALUE.
    LogicalLightPath LLP;
    if ( wholeSubPath )
    {
      LLP = new LogicalPathImpl(linkIds, nodeIds, currCosts, null);
    }
    else
    {
      int numNodes = nodeIds.length;

      int numLinks = 0;

      long firstLinkId = Long.MIN_VALUE;
      long lastLinkId = Long.MIN_VALUE;

      if ( linkIds != null && linkIds.length > 0 )
      {
        numLinks = linkIds.length;
        firstLinkId = linkIds[0];
        lastLinkId = linkIds[numLinks - 1];
      }

      LLP = new LogicalLightPathImpl(nodeIds[0], nodeIds[nodeIds.length - 1],
                                     firstLinkId, lastLinkId, numNodes, 
                                     numLinks, currCosts, null);
    }

    // When both ends are nodes, the subpath is the whole reference path, from 0.0 on the first
    // link to 1.0 on the last, with the reference costs.
    if ( matchedStartPoint.isFirstOrLastNode && 
         ( matchedEndPoint == null || matchedEndPoint.isFirstOrLastNode ) )
    {
      if ( wholeSubPath )
        return new LogicalSubPathImpl((LogicalPath) LLP, 0, 0.0, 
                                      linkIds.length - 1, 1.0, 
                                      LLP.getCosts(), null);
      else
        return new LogicalLightSubPathImpl(LLP, 0, 0.0, 
                                           linkIds.length - 1, 1.0,
                                           LLP.getCosts(), null);
    }

    // newCosts refers to the array returned by getCosts(), not to the copy in currCosts. Its
    // values already include the travelled fraction of a start link, since the start element was
    // priced that way, so only a partial end link still needs adding.
    double[] newCosts = costs;

    double startPercentage = 0.0, endPercentage = 1.0;

    // The start point's offset is measured along the path. In direction 1 the start link is the
    // first link, leaving nodeIds[0]: a point at 0.3 gives 0.3 when the link starts there and 0.7
    // otherwise. In other directions the start link is the last link, so the value becomes the end
    // percentage, oriented against nodeIds[length - 2].
    if ( !matchedStartPoint.isFirstOrLastNode )
    {
      if ( direction == 1 )
      {
        if ( matchedStartPoint.point.getLink().getStartNodeId() == nodeIds[0] )
          startPercentage = matchedStartPoint.point.getPercentage();
        else
          startPercentage = 1.0 - matchedStartPoint.point.getPercentage();
      }
      else
      {
        if (matchedStartPoint.point.getLink().getStartNodeId() == nodeIds[nodeIds.length-2])
          endPercentage = matchedStartPoint.point.getPercentage();
        else
          endPercentage = 1.0 - matchedStartPoint.point.getPercentage();
      }
    }
    if ( matchedEndPoint != null && !matchedEndPoint.isFirstOrLastNode )
    {
      AnalysisUtility.setAnalysisInfoForEndPoint(lodai, nodeIds, 
                                                 linkIds, direction, 
                                                 userDataCategories, 
                                                 ne);
      if ( direction == 1 )
      {
        if ( matchedEndPoint.point.getLink().getStartNodeId() == 
             nodeIds[nodeIds.length-2] )
          endPercentage = matchedEndPoint.point.getPercentage();
        else
          endPercentage = 1.0 - matchedEndPoint.point.getPercentage();

        // The node the end link is entered from and the travelled fraction of the link are added.
        // Costs 20, a node cost of 1, an end link of 10 and an end percentage of 0.4 give 25.
        for ( int i = 0; i < newCosts.length; i++ )
          newCosts[i] += nccs[i].getNodeCost(lodai) + lccs[i].getLinkCost(lodai) * endPercentage;
      }
      else
      {
        // In other directions the end point lies on the first link, so it sets the start
        // percentage, and the part after it is added: costs 20, node cost 1, link cost 10 and
        // start 0.4 give 20 + 1 + 6 = 27.
        if ( matchedEndPoint.point.getLink().getStartNodeId() == 
             nodeIds[0] )
          startPercentage = matchedEndPoint.point.getPercentage();
        else
          startPercentage = 1.0 - matchedEndPoint.point.getPercentage();

        for ( int i = 0; i < newCosts.length; i++ )
          newCosts[i] += nccs[i].getNodeCost(lodai) +
            lccs[i].getLinkCost(lodai) * (1.0 - startPercentage);
      }
    }

    // Light and full subpaths get the same percentages and costs; only the reference path type
    // differs.
    if ( wholeSubPath )
      return new LogicalSubPathImpl((LogicalPath) LLP, 0, startPercentage, 
                                    linkIds.length - 1, endPercentage,
                                    newCosts, null);
    else
      return new LogicalLightSubPathImpl(LLP, 0, startPercentage,
                                         linkIds.length - 1, endPercentage, 
                                         newCosts, null);
  }

  /*+ XML/Java Bean Parameter Interface methods - Begin */
  public LinkLevelSelector getLinkLevelSelector()
  {
    return this.lls;
  }

  public void setLinkLevelSelector(LinkLevelSelector lls)
  {
    this.lls = lls;
  }

  public LinkCostCalculator[] getLinkCostCalculators()
  {
    return this.lccs;
  }

  public void setLinkCostCalculators(LinkCostCalculator[] lccs)
  {
    // Stored as given; later searches size their cost arrays by it, and the node cost calculators
    // must be at least as long.
    this.lccs = lccs;
  }

  public NodeCostCalculator[] getNodeCostCalculators()
  {
    return this.nccs;
  }

  public void setNodeCostCalculators(NodeCostCalculator[] nccs)
  {
    // Stored as given; it must be at least as long as the link cost calculators.
    this.nccs = nccs;
  }
  /*- XML/Java Bean Parameter Interface methods - End */

  /**
  * Returns a <code>LogicalLightSubPath</code> array describing the paths from/to the points to the k nearest nodes 
  * satisfying the goal and the constraint.
  * 
  * @param PA the source points.
  * @param numNeighbors the number of neighbors to find
  * @param direction neighbors to be found either from or to the source points
  * @param constraint the constraint the paths must satisfy.
  * @param goal the goal the neighbors must satisfy.
  * @param fullSubPath denotes if full path description is required
  * @return a list of paths for the nearest neighbors found.
  */
  public LogicalLightSubPath[] nearestNeighbors(PointOnNet[] PA,
                                                int numNeighbors, 
                                                int direction, 
                                                LODNetworkConstraint constraint,
                                                LODGoalNode goal, 
                                                boolean fullSubPath)
    throws LODNetworkException
  {
    // Constraint and queue are reset first so that no state from an earlier search reaches this
    // one.
    if (constraint != null)
      constraint.reset();

    reset();

    LongHashMap visitedNodes = new LongHashMap(initialCapacity);
		
    // Statistics keeps one expansion counter per link level.
    int numLinkLevels = this.ne.getNetworkIO().readNumberOfLinkLevels();
    Statistics statistics = new Statistics(numLinkLevels);

    LODAnalysisInfo lodai  = 
      new LODAnalysisInfo(this.lccs, this.nccs, direction);

    // A separate global info is built only when initial analysis info was set; otherwise the local
    // info plays both roles.
    LODAnalysisInfo initialLODAnalysisInfo;
    if ( this.initialAnalysisInfo != null)
      initialLODAnalysisInfo = 
        new LODAnalysisInfo(this.lccs, this.nccs, direction);
    else
      initialLODAnalysisInfo = lodai;

    // User data categories are gathered from the constraint, calculators and selector, merged with
    // the subclass hook, and requested for the points and partitions loaded.
    int[] userDataCategories = 
      AnalysisUtility.getUserDataCategories(constraint, null, this.lccs, 
                                            this.nccs, this.lls, 
                                            null);
    userDataCategories = 
      AnalysisUtility.mergeAscendingIntArray(userDataCategories, 
                                             getUserDataCategories());

    HeavyPointOnNet[] startNets =
      this.ne.getHeavyPointsOnNet(PA, userDataCategories, null);
					
    // No end points, no bound, no partial links and no buffer: start links are enqueued whatever
    // their cost.
    initialize(startNets, null, userDataCategories, 
               lodai, initialLODAnalysisInfo, 
               constraint, Double.POSITIVE_INFINITY, null, 
               null, direction);

    ArrayList pathList = new ArrayList(10);

    // when all points are nodes, the first expanded node is a start node
    boolean skipFirst = true;
    // A point on a link turns skipping off, since the first popped element can then be a link end,
    // which counts as a neighbour. With only node points, just the first popped element is
    // skipped, not every start node.
    for ( int i = 0; i < PA.length; i++ )
      if ( PA[i].isPointOnLink() )
      {
        skipFirst = false;
        break;
      }

    int currRound = 0;
    int counter = 0;
    // Stops after numNeighbors goal nodes or when the queue runs empty, logging the shortfall in
    // the latter case.
    while (counter < numNeighbors)
    {
      VisitedNode thisElement = (VisitedNode) this.queue.deleteMin();

      if ( thisElement == null )
      {
        logger.info("Number of neighbors found (" + counter +
                   ") is less than the number of neighbors requested (" +
                   numNeighbors + ")");
        break;
      }

      currRound++;
      long currNodeId = thisElement.getId();

      if ( logger.getLevel() == 0 )
        logger.finest(String.valueOf(currNodeId));

      // With an infinite bound the popped element is expanded unless its partition is unavailable.
      LogicalNetNode currNetNode = 
        expand(thisElement, startNets, null, visitedNodes, 
               userDataCategories, lodai, initialLODAnalysisInfo,
               Double.POSITIVE_INFINITY, null, null, 
               constraint, direction, statistics, null, null);

      // A popped node counts when its partition was found, it passes the goal and it is not the
      // skipped first element; its path is rebuilt from the predecessor chain.
      if ( currNetNode != null &&
           ( goal == null || goal.isGoal(currNetNode) ) && !skipFirst )
      {
        pathList.add(prepareSubPath(startNets,
                                    null, thisElement,
                                    direction, fullSubPath, 
                                    this.lccs, this.nccs, this.ne));
        counter++;
      }

      skipFirst = false;
    }

    logger.debug("Total number of rounds to find " + numNeighbors +
                " nearest neighbors from/to " + PointArrayToString(PA) +
                " is " + currRound, "NetworkSearch", "nearestNeighbors");

    for (int i = 1; i <= numLinkLevels; i++)
      logger.debug("Number of expansions on link level " + i + " is " +
                   statistics.getNumExpansions(i), "NetworkSearch", "nearestNeighbors");

    return (LogicalLightSubPath[]) pathList.toArray(new LogicalLightSubPath[0]);
  }

  /**
  * Returns a <code>LogicalLightSubPath</code> array describing the paths from/to the points to the nodes within a network distance &le; <code>currentUB</code>, 
  * and satisfying the network constraint.
  * 
  * @param PA the source points.
  * @param currentUB the upper bound of the first cost of the paths
  * @param direction direction of the search
  * @param constraint the network constraint.
  * @param goal the goal nodes.
  * @param fullSubPath all the returned paths should be full paths
  * @param computeEdgeCoverage whether only the leaves of the search tree are returned
  * @return the path array.
  */
  public LogicalLightSubPath[] withinCost(PointOnNet[] PA, double currentUB,
                                          int direction, 
                                          LODNetworkConstraint constraint, 
                                          LODGoalNode goal, 
                                          boolean fullSubPath,
                                          boolean computeEdgeCoverage)
    throws LODNetworkException
  {
    // Delegates without a partial link map, so links crossing the bound produce no paths.
    return withinCost(PA, currentUB, direction, constraint, goal, 
                      fullSubPath, computeEdgeCoverage, null);
  }

  /**
   * True only for node points with this id; the ends of start links are not treated as start
   * nodes.
   */
  private boolean isStartNode(long nodeId, PointOnNet[] points)
    throws LODNetworkException
  {
    for ( int i = 0; i < points.length; i++ )
      if ( points[i].isNode() && points[i].getNodeId() == nodeId )
        return true;

    return false;
  }

  /**
  * Returns a <code>LogicalLightSubPath</code> array describing the paths from/to the points to the nodes within a network distance &le;  <code>currentUB</code>, 
  * and satisfying the network constraint, including the partially reached links. <br>
  * 
  * @param PA the source points.
  * @param currentUB the upper bound of the first cost of the paths
  * @param direction direction of the search
  * @param constraint the network constraint.
  * @param goal the goal nodes.
  * @param fullSubPath all the returned paths should be full paths
  * @param computeEdgeCoverage whether only the leaves of the search tree are returned
  * @return the path array.
  */
  public LogicalLightSubPath[] traceOut(PointOnNet[] PA, double currentUB,
                                        int direction, 
                                        LODNetworkConstraint constraint,
                                        LODGoalNode goal, 
                                        boolean fullSubPath,
                                        boolean computeEdgeCoverage)
    throws LODNetworkException
  {
    // Same search as withinCost, but a fresh partial link map makes links that cross the bound
    // come back as subpaths ending at the cutoff.
    return withinCost(PA, currentUB, direction, constraint, goal, 
                      fullSubPath, computeEdgeCoverage,
                      new LongHashMap<ArrayList<PartialLinkElement>>());
  }

  private LogicalLightSubPath[] withinCost(PointOnNet[] PA,
                                           double currentUB,
                                           int direction, 
                                           LODNetworkConstraint constraint, 
                                           LODGoalNode goal, 
                                           boolean fullSubPath,
                                           boolean computeEdgeCoverage,
                                           LongHashMap<ArrayList<PartialLinkElement>> partialLinks)
    throws LODNetworkException
  {
    // Runs the bounded search: popped elements within the bound are expanded, and those passing
    // the goal that are not start nodes produce paths, either at once or, with
    // computeEdgeCoverage, only for search tree leaves after the loop. Partial links found on the
    // way extend those paths or become standalone one-link paths.
    if (constraint != null)
      constraint.reset();

    reset();

    LongHashMap visitedNodes = new LongHashMap(initialCapacity);

    int numLinkLevels = this.ne.getNetworkIO().readNumberOfLinkLevels();
    Statistics statistics = new Statistics(numLinkLevels);
					
    LODAnalysisInfo lodai  = new LODAnalysisInfo(this.lccs, this.nccs, direction);

    LODAnalysisInfo initialLODAnalysisInfo;
    if ( this.initialAnalysisInfo != null)
      initialLODAnalysisInfo = 
        new LODAnalysisInfo(this.lccs, this.nccs, direction);
    else
      initialLODAnalysisInfo = lodai;

    int[] userDataCategories = 
      AnalysisUtility.getUserDataCategories(constraint, null, this.lccs, 
                                            this.nccs, this.lls, 
                                            null);
    userDataCategories = 
      AnalysisUtility.mergeAscendingIntArray(userDataCategories, 
                                             getUserDataCategories());

    HeavyPointOnNet[] startNets =
      this.ne.getHeavyPointsOnNet(PA, userDataCategories, null);

    // The bound and the partial link map also apply to start links, so a start link already
    // crossing the bound becomes a partial link.
    initialize(startNets, null, userDataCategories, 
               lodai, initialLODAnalysisInfo, 
               constraint, currentUB, partialLinks, null, direction);

    ArrayList pathList = new ArrayList(10);

    IdentifiablePriorityQueue leafQueue = null;

    // Leaves go into a second queue, so they are later drained in cost order.
    if ( computeEdgeCoverage )
      leafQueue = new IdentifiableBinaryHeap(10);

    VisitedNode thisElement = (VisitedNode) this.queue.deleteMin();
    int round = 0;
    // The loop stops at the first element beyond the bound; elements leave the queue in order of
    // cost 0, so the remaining ones lie beyond it as well.
    while (thisElement != null && (thisElement.getCosts())[0] <= currentUB)
    {
      round++;

      long currNodeId = thisElement.getId();

      LogicalNetNode currNetNode =
        expand(thisElement, startNets, null, 
               visitedNodes, userDataCategories, lodai, 
               initialLODAnalysisInfo, currentUB, partialLinks, 
               null, constraint, direction, statistics, null, null);

      // Start nodes are excluded, so a start node yields no zero-length path.
      if ( ( ( goal == null ) || ( goal.isGoal(currNetNode) ) ) && 
           ( !isStartNode(currNodeId, PA) ) )
      {
          if (computeEdgeCoverage)
          {
            // keep only the leaves of the search tree
            VisitedNode prevVisitedNode = thisElement.getPrevNode();

            // The leaf queue is keyed by node id. A child replaces its parent's entry, so
            // only the ends of branches remain.
            if (prevVisitedNode != null)
              leafQueue.replaceElement(prevVisitedNode.getId(),
                                               thisElement);
            else
              leafQueue.insert(thisElement);
          }
          else
            addSubPaths(pathList, startNets, thisElement, partialLinks, 
                        direction, fullSubPath, computeEdgeCoverage);
      }

      thisElement = (VisitedNode) this.queue.deleteMin();
    }

    logger.debug("Total number of rounds to find nodes within cost " + currentUB +
                " from/to " + PointArrayToString(PA) + " is " + round,
                "NetworkSearch", "withinCost");

    for (int i = 1; i <= numLinkLevels; i++)
      logger.debug("Number of expansions on link level " + i + " is " +
                   statistics.getNumExpansions(i), "NetworkSearch", "withinCost");

    // Leaves are drained in cost order, and each gets its path plus any partial links from its
    // node.
    if (computeEdgeCoverage)
    {
      VisitedNode element = 
        (VisitedNode) leafQueue.deleteMin();

      while (element != null)
      {
        addSubPaths(pathList, startNets, element, partialLinks, direction, 
                    fullSubPath, computeEdgeCoverage);

        element = (VisitedNode) leafQueue.deleteMin();
      }
    }

    // Partial links not taken by addSubPaths, such as those under nodes that produced no path,
    // become standalone one-link subpaths, built as full paths here whatever fullSubPath says.
    if ( partialLinks != null && partialLinks.size() > 0 )
    {
      Iterator partialLinksIter = partialLinks.valuesIterator();
      while ( partialLinksIter.hasNext() )
      {
        ArrayList tmpPartialLinks = (ArrayList) partialLinksIter.next();

        if ( tmpPartialLinks != null )
          addPartialLinkPaths(pathList, tmpPartialLinks, 
                              direction, true);
      }
    }

    return (LogicalLightSubPath[]) pathList.toArray(new LogicalLightSubPath[0]);
  }

  /**
   * Builds the path to the element and takes the partial links stored under its node out of the
   * map, so they are not emitted again at the end. With edge coverage a node that has partial
   * links appears only through their extended paths; otherwise the node's own path is added as
   * well.
   */
  private void addSubPaths(ArrayList<LogicalLightSubPath> pathList,
                           HeavyPointOnNet[] startNets,
                           VisitedNode element,
                           LongHashMap<ArrayList<PartialLinkElement>> partialLinks,
                           int direction, boolean fullSubPath,
                           boolean computeEdgeCoverage)
    throws LODNetworkException
  {

    LogicalLightSubPath lsp = 
      prepareSubPath(startNets, null, element, 
                     direction, fullSubPath, lccs, nccs, ne);

    ArrayList partialLinksArray = null;
    if ( partialLinks != null && partialLinks.containsKey(element.getId()) )
    {
      partialLinksArray = partialLinks.get(element.getId());
      partialLinks.remove(element.getId());
    }

    if ( partialLinksArray == null || partialLinksArray.size() == 0 ||
         !computeEdgeCoverage )
      pathList.add(lsp);

    if ( partialLinksArray != null && partialLinksArray.size() > 0 )
      addPartialLinkPaths(pathList, lsp, partialLinksArray, 
                          direction, fullSubPath);
  }

  private void addPartialLinkPaths(ArrayList<LogicalLightSubPath> pathList,
                                   ArrayList<PartialLinkElement> partialLinksArray,
                                   int direction,
                                   boolean fullSubPath)
  {
    // Turns partial links into one-link subpaths. The reference path runs from currNode to
    // nextNode in direction 1 and the reverse otherwise, with nextNodeCosts as its costs; the
    // subpath ends at the cutoff in direction 1 and starts at 1 - cutoff otherwise, so a cutoff of
    // 0.4 gives 0.0 to 0.4 or 0.6 to 1.0.
    Iterator partialLinkArrayIter = partialLinksArray.iterator();
    while ( partialLinkArrayIter.hasNext() )
    {
      LogicalLightSubPath lsp;
      PartialLinkElement ple = 
        (PartialLinkElement) partialLinkArrayIter.next();

      if ( fullSubPath )
      {
        long[] linkIds = new long[1];
        long[] nodeIds = new long[2];
  
        linkIds[0] = ple.linkId;
        if ( direction == 1 )
        {
          nodeIds[0] = ple.currNodeId;
          nodeIds[1] = ple.nextNodeId;
        }
        else
        {
          nodeIds[0] = ple.nextNodeId;
          nodeIds[1] = ple.currNodeId;
        }

        LogicalPath LP = new LogicalPathImpl(linkIds, nodeIds, 
                                             ple.nextNodeCosts, null); 

        // start to cutoff point
        if ( direction == 1 )
          lsp = new LogicalSubPathImpl(LP, 0, 0.0,
                                       LP.getNumberOfLinks() - 1,
                                       ple.cutoffPercentage,
                                       ple.cutoffCosts, null);
        else
          // cutoff to end point
          lsp = new LogicalSubPathImpl(LP, 0,
                                       1.0 - ple.cutoffPercentage,
                                       0, 1.0, ple.cutoffCosts, null);
      }
      else
      {
        if ( direction == 1 )
        {
          LogicalLightPath LLP = 
            new LogicalLightPathImpl(ple.currNodeId, ple.nextNodeId,
                                     ple.linkId, ple.linkId,
                                     2, 1, ple.nextNodeCosts, null);

          lsp = new LogicalLightSubPathImpl(LLP, 0, 0.0, 0,
                                            ple.cutoffPercentage,
                                            ple.cutoffCosts, null);
        }
        else
        {
          LogicalLightPath LLP = 
            new LogicalLightPathImpl(ple.nextNodeId, ple.currNodeId,
                                     ple.linkId, ple.linkId,
                                     2, 1, ple.nextNodeCosts, null);

          lsp = new LogicalLightSubPathImpl(LLP, 0, 
                                            1.0 - ple.cutoffPercentage, 0,
                                            1.0, ple.cutoffCosts, null);
        }
      }

      pathList.add(lsp);
    }
  }

  private void addPartialLinkPaths(ArrayList<LogicalLightSubPath> pathList,
                                   LogicalLightSubPath lsp,
                                   ArrayList<PartialLinkElement> partialLinksArray,
                                   int direction,
                                   boolean fullSubPath)
  {
    // Extends the path to a node by each of its partial links. In direction 1 the link and its far
    // node are appended and the subpath ends at the cutoff on the new last link; otherwise they
    // are prepended, the subpath starts at 1 - cutoff on the new first link, and the old end link
    // index moves up by one. Costs come from the partial link and already include the path to the
    // node.
    LogicalLightPath LLP = lsp.getReferenceLightPath();

    long[] linkIds = null;
    long[] nodeIds = null;
    // Id arrays are needed only for full paths; light paths are rebuilt from their end ids and
    // counts.
    if ( fullSubPath )
    {
      linkIds = ((LogicalPath) LLP).getLinkIds();
      nodeIds = ((LogicalPath) LLP).getNodeIds();
    }

    Iterator partialLinkArrayIter = partialLinksArray.iterator();
    while ( partialLinkArrayIter.hasNext() )
    {
      LogicalLightSubPath partialLsp;
      PartialLinkElement ple = 
        (PartialLinkElement) partialLinkArrayIter.next();

      if ( fullSubPath )
      {
        // One node and one link more than the base path; nodeIds.length already equals the base
        // link count plus one.
        long[] newLinkIds = new long[nodeIds.length];
        long[] newNodeIds = new long[nodeIds.length + 1];
  
        if ( direction == 1 )
        {
          System.arraycopy(nodeIds, 0, newNodeIds, 0, nodeIds.length);
          if ( linkIds != null )
            System.arraycopy(linkIds, 0, newLinkIds, 0, linkIds.length);

          newNodeIds[newNodeIds.length - 1] = ple.nextNodeId;
          newLinkIds[newLinkIds.length - 1] = ple.linkId;
        }
        else
        {
          newNodeIds[0] = ple.nextNodeId;
          newLinkIds[0] = ple.linkId;

          System.arraycopy(nodeIds, 0, newNodeIds, 1, nodeIds.length);
          if ( linkIds != null )
            System.arraycopy(linkIds, 0, newLinkIds, 1, linkIds.length);
        }

        LogicalPath LP = new LogicalPathImpl(newLinkIds, newNodeIds, 
                                             ple.nextNodeCosts, null); 

        // start to cutoff point
        if ( direction == 1 )
          partialLsp = new LogicalSubPathImpl(LP, lsp.getStartLinkIndex(),
                                              lsp.getStartPercentage(),
                                              LP.getNumberOfLinks() - 1,
                                              ple.cutoffPercentage,
                                              ple.cutoffCosts, null);
        else
          // cutoff to end point
          partialLsp = new LogicalSubPathImpl(LP, 0,
                                              1.0 - ple.cutoffPercentage,
                                              lsp.getEndLinkIndex() + 1,
                                              lsp.getEndPercentage(),
                                              ple.cutoffCosts, null);
      }
      else
      {
        if ( direction == 1 )
        {
          LogicalLightPath newLLP = 
            new LogicalLightPathImpl(LLP.getStartNodeId(), ple.nextNodeId,
                                     LLP.getFirstLinkId(), ple.linkId,
                                     LLP.getNumberOfNodes() + 1,
                                     LLP.getNumberOfLinks() + 1,
                                     ple.nextNodeCosts, null);

          partialLsp = new LogicalLightSubPathImpl(newLLP,
                                                   lsp.getStartLinkIndex(),
                                                   lsp.getStartPercentage(),
                                                   newLLP.getNumberOfLinks() - 1,
                                                   ple.cutoffPercentage,
                                                   ple.cutoffCosts, null);
        }
        else
        {
          LogicalLightPath newLLP = 
            new LogicalLightPathImpl(ple.nextNodeId, LLP.getEndNodeId(),
                                     ple.linkId, LLP.getLastLinkId(),
                                     LLP.getNumberOfNodes() + 1, 
                                     LLP.getNumberOfLinks() + 1,
                                     ple.nextNodeCosts, null);

          partialLsp = new LogicalLightSubPathImpl(newLLP, 0, 
                                                   1.0 - ple.cutoffPercentage, 
                                                   lsp.getEndLinkIndex() + 1,
                                                   lsp.getEndPercentage(), 
                                                   ple.cutoffCosts, null);
        }
      }

      pathList.add(partialLsp);
    }
  }

  /**
  * Returns the network buffer around the points.
  * 
  * @param PA the source points
  * @param currentUB the cost bound from/to the points.
  * @param direction the search direction
  * @param constraint the network constraint.
  * @return the network buffer object.
  */
  public NetworkBuffer networkBuffer(PointOnNet[] PA, double currentUB,
                                     int direction, 
                                     LODNetworkConstraint constraint)
    throws LODNetworkException
  {
    if (constraint != null)
      constraint.reset();

    // The buffer is created before the points are converted, so initialize can add them as central
    // points and record their start links. The loop then records each popped node within the bound
    // with its costs, and expand records the link intervals reached.
    NetworkBuffer nb = new NetworkBuffer(currentUB, direction);
    reset();

    LongHashMap visitedNodes = new LongHashMap(initialCapacity);

    int numLinkLevels = this.ne.getNetworkIO().readNumberOfLinkLevels();
    Statistics statistics = new Statistics(numLinkLevels);

    LODAnalysisInfo lodai  = new LODAnalysisInfo(this.lccs, this.nccs, direction);

    LODAnalysisInfo initialLODAnalysisInfo;
    if ( this.initialAnalysisInfo != null)
      initialLODAnalysisInfo = 
        new LODAnalysisInfo(this.lccs, this.nccs, direction);
    else
      initialLODAnalysisInfo = lodai;

    int[] userDataCategories = 
      AnalysisUtility.getUserDataCategories(constraint, null, this.lccs, 
                                            this.nccs, this.lls, 
                                            null);
    userDataCategories = 
      AnalysisUtility.mergeAscendingIntArray(userDataCategories, 
                                             getUserDataCategories());

    HeavyPointOnNet[] startNets =
      this.ne.getHeavyPointsOnNet(PA, userDataCategories, null);

    initialize(startNets, null, userDataCategories, 
               lodai, initialLODAnalysisInfo, 
               constraint, currentUB, null, nb, direction);

    int round = 0;
    VisitedNode thisElement = 
      (VisitedNode) this.queue.deleteMin();

    while (thisElement != null && (thisElement.getCosts())[0] <= currentUB)
    {
      round++;

      LogicalNetNode currNetNode =
        expand(thisElement, startNets, null, 
               visitedNodes, userDataCategories, lodai, 
               initialLODAnalysisInfo, currentUB, null, nb, 
               constraint, direction, statistics, null, null);

      // Each node popped within the bound enters the buffer with its costs, including one popped
      // at exactly the bound, which expand does not relax.
      nb.addNode(currNetNode.toStandAloneNode(), thisElement.getCosts());

      thisElement = (VisitedNode) this.queue.deleteMin();
    }

    logger.debug("Total number of rounds to find network buffer within cost " +
                 currentUB + " from/to " + PointArrayToString(PA) + " is " +
                 round, "NetworkSearch", "networkBuffer");

    for (int i = 1; i <= numLinkLevels; i++)
      logger.debug("Number of expansions on link level " + i + " is " +
                   statistics.getNumExpansions(i), "NetworkSearch", "networkBuffer");

    return nb;
  }

  /**
  * Returns the nearest features that are associated with the specified layers and that satisfy the network
  * constraint and the feature filter.  
  * The cost bound of the search is reduced once more features than requested are found. <br>
  *
  * @param PA array of points where the search starts
  * @param numFeatures number of features searched for
  * @param featureLayers an array of feature layer IDs
  * @param constraint network constraint that a valid path should satisfy
  * @param featureFilter filter that a valid feature should satisfy
  * @param direction the search direction
  * @return the array of nearest features along with their path information.
  */
  public FeaturePath[] nearestFeatures(PointOnNet[] PA,
                                       int numFeatures,
                                       int[] featureLayers,
                                       LODNetworkConstraint constraint,
                                       FeatureFilter featureFilter,
                                       int direction)
    throws LODNetworkException
  {
    if (constraint != null)
      constraint.reset();

    reset();

    LongHashMap visitedNodes = new LongHashMap(initialCapacity);

    int numLinkLevels = this.ne.getNetworkIO().readNumberOfLinkLevels();
    Statistics statistics = new Statistics(numLinkLevels);

    LODAnalysisInfo lodai  = new LODAnalysisInfo(this.lccs, this.nccs, direction);

    LODAnalysisInfo initialLODAnalysisInfo;
    if ( this.initialAnalysisInfo != null)
      initialLODAnalysisInfo = 
        new LODAnalysisInfo(this.lccs, this.nccs, direction);
    else
      initialLODAnalysisInfo = lodai;

    int[] userDataCategories = 
      AnalysisUtility.getUserDataCategories(constraint, null, this.lccs, 
                                            this.nccs, this.lls, 
                                            featureFilter);
    userDataCategories = 
      AnalysisUtility.mergeAscendingIntArray(userDataCategories, 
                                             getUserDataCategories());

    HeavyPointOnNet[] startNets =
      this.ne.getHeavyPointsOnNet(PA, userDataCategories,
                                  featureLayers);

    initialize(startNets, null, userDataCategories, 
               lodai, initialLODAnalysisInfo, 
               constraint, Double.POSITIVE_INFINITY, null, null, direction);

    // k_NN[0] holds the largest cost of any feature path recorded so far; addFeaturesOnNode and
    // addFeaturesOnLink raise it.
    double[] k_NN = { 0.0 };

    // Best path per feature id; the bundle routes node and link features into it.
    LongHashMap relevantFeaturePaths = new LongHashMap();

    int round = 0;
    // The bound starts infinite and only shrinks once more features than requested are known.
    double currentUB = Double.POSITIVE_INFINITY;

    FeatureBundle featureBundle = 
      new FeatureBundle(featureLayers, relevantFeaturePaths, null, null, featureFilter, null);

    // The loop ends only when the queue is empty; elements at or above the bound are marked
    // visited without expansion and add no new entries, so the queue drains.
    while (true)
    {
      VisitedNode thisElement = 
        (VisitedNode) this.queue.deleteMin();
      int numRelevant = relevantFeaturePaths.size();

      if (thisElement == null)
      {
        logger.debug("Number of features found is " + numRelevant +
                    ", while the number of features requested is " +
                    numFeatures + ".");
        logger.debug("Cost bound is " + currentUB, "NetworkSearch", "nearestFeatures");
        logger.debug("Total number of rounds to find " + numFeatures +
                     " nearest features from/to " + PointArrayToString(PA) + " is " +
                     round, "NetworkSearch", "nearestFeatures");

        for (int i = 1; i <= numLinkLevels; i++)
          logger.debug("Number of expansions on link level " + i + " is " +
                       statistics.getNumExpansions(i), "NetworkSearch", "nearestFeatures");

        FeaturePath[] relevantFeatArr = new FeaturePath[relevantFeaturePaths.size()];

        Iterator iter = relevantFeaturePaths.valuesIterator();
        int i = 0;
        while (iter.hasNext())
        {
          relevantFeatArr[i++] = (FeaturePath) iter.next();
        }

        // Sorted by FeaturePath's natural ordering, then cut to numFeatures.
        Arrays.sort(relevantFeatArr);

        FeaturePath[] result;
        if ( relevantFeatArr.length > numFeatures )
        {
          result = new FeaturePath[numFeatures];
          System.arraycopy(relevantFeatArr, 0, result, 
                           0, 
                           numFeatures);
        }
        else
          result = relevantFeatArr;

        return result;
      }

      round++;

      long currNodeId = thisElement.getId();

      if ( logger.getLevel() == 0 )
        logger.finest(String.valueOf(currNodeId));

      expand(thisElement, startNets, null, 
             visitedNodes, userDataCategories, lodai, 
             initialLODAnalysisInfo, currentUB, null, null, 
             constraint, direction, statistics, featureBundle, k_NN);

      // Example: with 2 features requested and paths at costs 3, 5 and 9 recorded, the count 3
      // exceeds 2 and the bound becomes 9, so no element costing 9 or more is expanded.
      if (relevantFeaturePaths.size() > numFeatures)
        currentUB = k_NN[0];
    }
  }

  /**
  * Returns the features within the cost bound from/to the points 
  * that satisfy the network constraint and the feature filter. <br>
  *
  * @param PA array of points where the search starts
  * @param currentUB cost bound
  * @param featureLayers an array of feature layer IDs
  * @param constraint network constraint that a valid path should satisfy
  * @param featureFilter filter that a valid feature should satisfy
  * @param direction the search direction
  * @return the array of features along with their path information.
  */
  public FeaturePath[] withinCostFeatures(PointOnNet[] PA,
                                          double currentUB,
                                          int[] featureLayers,
                                          LODNetworkConstraint constraint,
                                          FeatureFilter featureFilter,
                                          int direction)
    throws LODNetworkException
  {
    if (constraint != null)
      constraint.reset();

    reset();

    LongHashMap visitedNodes = new LongHashMap(initialCapacity);

    int numLinkLevels = this.ne.getNetworkIO().readNumberOfLinkLevels();
    Statistics statistics = new Statistics(numLinkLevels);

    LODAnalysisInfo lodai  = new LODAnalysisInfo(this.lccs, this.nccs, direction);

    LODAnalysisInfo initialLODAnalysisInfo;
    if ( this.initialAnalysisInfo != null)
      initialLODAnalysisInfo = 
        new LODAnalysisInfo(this.lccs, this.nccs, direction);
    else
      initialLODAnalysisInfo = lodai;

    int[] userDataCategories = 
      AnalysisUtility.getUserDataCategories(constraint, null, this.lccs, 
                                            this.nccs, this.lls, 
                                            featureFilter);
    userDataCategories = 
      AnalysisUtility.mergeAscendingIntArray(userDataCategories, 
                                             getUserDataCategories());

    HeavyPointOnNet[] startNets =
      this.ne.getHeavyPointsOnNet(PA, userDataCategories,
                                  featureLayers);

    initialize(startNets, null, userDataCategories, 
               lodai, initialLODAnalysisInfo, 
               constraint, currentUB, null, null, direction);

    // Feature paths are kept per feature id; no k_NN array is passed, so the bound stays fixed.
    LongHashMap relevantFeaturePaths = new LongHashMap();
    FeatureBundle featureBundle = 
      new FeatureBundle(featureLayers, relevantFeaturePaths, null, null, featureFilter, 
                        null);

    int round = 0;
    VisitedNode thisElement = 
      (VisitedNode) this.queue.deleteMin();

    // Stops at the first element beyond the bound.
    while (thisElement != null && (thisElement.getCosts())[0] <= currentUB)
    {
      round++;

      expand(thisElement, startNets, null, 
             visitedNodes, userDataCategories, lodai, 
             initialLODAnalysisInfo, currentUB, null, null,
             constraint, direction, statistics, featureBundle, null);

      thisElement = (VisitedNode) this.queue.deleteMin();
    }

    logger.debug("Total number of rounds to find nodes within cost " +
                 currentUB + " from/to " + PointArrayToString(PA) + " is " +
                 round, "NetworkSearch", "withinCost");

    for (int i = 1; i <= numLinkLevels; i++)
      logger.debug("Number of expansions on link level " + i + " is " +
                   statistics.getNumExpansions(i), "NetworkSearch", "withinCost");

    FeaturePath[] relevantFeatArr = new FeaturePath[relevantFeaturePaths.size()];

    Iterator iter = relevantFeaturePaths.valuesIterator();
    int i = 0;
    while (iter.hasNext())
    {
      relevantFeatArr[i++] = (FeaturePath) iter.next();
    }

    // Sorted by FeaturePath's natural ordering; every feature found within the bound is returned.
    Arrays.sort(relevantFeatArr);

    return relevantFeatArr;
  }

  /**
   * Collects the features on the expanded node from each requested layer that pass the filter.
   * With relevantFeatures set only the features are recorded; otherwise the path from the start
   * points to this node is built, stored as pathFeatureToNode for addFeaturesOnLink to reuse, and
   * each feature keeps its cheapest path. There is no bound check, since expand calls this only
   * for elements below the bound.
   */
  private void addFeaturesOnNode(LogicalNetNode currNetNode,
                                 HeavyPointOnNet[] startPoints,
                                 VisitedNode currVisitedNode, 
                                 FeatureBundle featureBundle,
                                 int direction,
                                 double[] maxCostForNearest)
    throws LODNetworkException
  {
    boolean fullPath = true;

    for (int i = 0; i < featureBundle.featureLayers.length; i++)
    {
      // The layer is looked up in the feature data of the element's partition, which expand set.
      FeatureLayer currLayer = 
        featureBundle.featureData.getFeatureLayer(featureBundle.featureLayers[i]); 

      long nodeId = currNetNode.getId();
      Feature[] featuresOnNode = currLayer.getFeaturesOnNode(nodeId);

      if ((featuresOnNode != null) && (featuresOnNode.length > 0))
      {
        ArrayList currLayerFeatures = new ArrayList();

        for (int j = 0; j < featuresOnNode.length; j++)
          if ((featureBundle.featureFilter == null) ||
              (featureBundle.featureFilter.isValid(featuresOnNode[j])))
            currLayerFeatures.add(featuresOnNode[j]);

        if ( currLayerFeatures.size() > 0 )
        {
          if ( featureBundle.relevantFeatures != null )
          {
            int numCurrLayerFeatures = currLayerFeatures.size();
            for (int l = 0; l < numCurrLayerFeatures; l++)
            {
              Feature currFeature = (Feature) currLayerFeatures.get(l);

              featureBundle.relevantFeatures.put(currFeature.getId(), 
                                                 currFeature);
            }
          }
          else if ( featureBundle.relevantFeaturePaths != null )
          {
            // The node path is rebuilt from the element's predecessor chain, with an id from
            // getNextId(), for each layer that has valid features here.
            featureBundle.pathFeatureToNode = 
                preparePathFeatureToNode(currNetNode, startPoints,
                                           currVisitedNode, direction,
                                           fullPath, ne.getNetworkIO().getNextId());

            // Raises the largest recorded cost, which nearestFeatures turns into its bound.
            if ( maxCostForNearest != null && maxCostForNearest.length > 0 )
              maxCostForNearest[0] = 
                Math.max(maxCostForNearest[0], 
                           featureBundle.pathFeatureToNode.getCosts()[0]);


            int numCurrLayerFeatures = currLayerFeatures.size();
            for (int l = 0; l < numCurrLayerFeatures; l++)
            {
              FeaturePath currFeaturePath = 
                new FeaturePath((Feature) currLayerFeatures.get(l),
                                featureBundle.pathFeatureToNode);

              long currFeatureId = 
                ((Feature) currLayerFeatures.get(l)).getId();

              FeaturePath rFeaturePath = 
                featureBundle.relevantFeaturePaths.get(currFeatureId);
              // keep the cheapest path to each feature
              if ( ( rFeaturePath == null ) ||
                   ( rFeaturePath.path == null ) ||
                   ( rFeaturePath.path.getCosts()[0] > currFeaturePath.path.getCosts()[0] ) )
                  featureBundle.relevantFeaturePaths.put(currFeatureId, currFeaturePath);
            } 
          }
        }
      }
    }
  }


  /**
   * Collects the features on the link being relaxed, priced from the current node to the feature
   * element. When the span touches the link's start node, the travelled fraction runs from 0 to
   * the element's start; otherwise it runs from the element's start, or its end for a line
   * element, to 1.0. Node path cost 12, node cost 1, link cost 10 and an element at 0.3 give 12 +
   * 1 + 3 = 16 in the first case.
   */
  private void addFeaturesOnLink(LogicalNetNode currNetNode,
                                 LogicalNetLink currNetLink,
                                 LODAnalysisInfo lodai,
                                 HeavyPointOnNet[] startPoints,
                                 VisitedNode currVisitedNode,
                                 double currentUB,
                                 FeatureBundle featureBundle,
                                 int direction, double[] maxCostForNearest)
  {
    boolean fullPath = true;

    try
    {
      for (int i = 0; i < featureBundle.featureLayers.length; i++)
      {
        FeatureLayer currLayer = 
          featureBundle.featureData.getFeatureLayer(featureBundle.featureLayers[i]); 

        long linkId = currNetLink.getId();
        Feature[] featuresOnLink = currLayer.getFeaturesOnLink(linkId);

        if ((featuresOnLink != null) && (featuresOnLink.length > 0))
        {
          if ( featureBundle.relevantFeatures != null )
          {
            for ( int j = 0; j < featuresOnLink.length; j++ )
            {
              Feature tmpFeature = featuresOnLink[j];
              if (( featureBundle.featureFilter == null 
                    || featureBundle.featureFilter.isValid(tmpFeature)))
                featureBundle.relevantFeatures.put(tmpFeature.getId(), 
                                                 tmpFeature);
            }
          }
          else if ( featureBundle.relevantFeaturePaths != null )
          {
            // The node path is built here only when no feature on the node built it during this
            // expansion.
            if (featureBundle.pathFeatureToNode == null)
              featureBundle.pathFeatureToNode = 
                preparePathFeatureToNode(currNetNode, startPoints,
                                         currVisitedNode, direction,
                                         fullPath, ne.getNetworkIO().getNextId());

            // The node path's first and last node ids are compared with the link's start node to
            // tell which end of the link the travelled span touches.
            long startNodeId = 
              featureBundle.pathFeatureToNode.getElement(0).getNodeId();

            long endNodeId = 
              featureBundle.pathFeatureToNode.getElement(featureBundle.pathFeatureToNode.getNumberOfElements() - 1).getNodeId();

            boolean forwardDirection = true;

            // forwardDirection is true when the travelled span touches the link's start node. That
            // means the node path ends at the link's start node (direction other than 2) or, for
            // direction 2, begins at it.
            if ((direction != 2 &&
                 endNodeId != currNetLink.getStartNodeId()) ||
                (direction == 2 &&
                 startNodeId != currNetLink.getStartNodeId()))
              forwardDirection = false;

            for (int j = 0; j < featuresOnLink.length; j++)
            {
              Feature currFeature = featuresOnLink[j];

              if ((featureBundle.featureFilter == null) ||
                  (featureBundle.featureFilter.isValid(currFeature)))
              {
                FeaturePath currFeaturePath = null;
                double currMinCost = Double.POSITIVE_INFINITY;
                FeatureElement[] fes = currFeature.getElements();
                for ( int k = 0; k < fes.length; k++ )
                {
                  // Only elements lying on this link are priced; point-on-node elements are passed
                  // over.
                  if ((fes[k].getType() != FeatureElement.FeatureElementType.POINT_ON_NODE) &&
                     fes[k].getLinkId() == linkId)
                  {
                    double startPercentage = 0.0, endPercentage;
                    endPercentage = fes[k].getStartPercentage();

                    if ( !forwardDirection )
                    {
                      startPercentage = endPercentage;
                      endPercentage = 1.0;
                      if (fes[k].getType() == FeatureElement.FeatureElementType.LINE)
                        startPercentage = fes[k].getEndPercentage();
                    }

                    double currElemCost = 
                     featureBundle.pathFeatureToNode.getCosts()[0] +
                     this.nccs[0].getNodeCost(lodai) +
                     this.lccs[0].getLinkCost(lodai) *
                      (endPercentage - startPercentage);

                    // An element whose cost equals the bound is still kept; only a larger cost
                    // drops it.
                    if (!(currElemCost > currentUB))
                    { 
                      // The node path is cloned so each element gets its own path; the travelled
                      // span is appended for directions other than 2 and prepended for direction
                      // 2.
                      PathFeature pathFeature = 
                        (PathFeature) featureBundle.pathFeatureToNode.clone();
                      double[] currCosts = pathFeature.getCosts();
                      currCosts[0] = currElemCost;

                      // Entries after 0 add the node cost and the same fraction of the link cost.
                      for ( int c = 1; c < currCosts.length; c++ )
                        currCosts[c] += this.nccs[c].getNodeCost(lodai) + 
                                           this.lccs[c].getLinkCost(lodai) * 
                                           (endPercentage - startPercentage);

                      FeatureElementImpl fe = 
                        new FeatureElementImpl(linkId, startPercentage, endPercentage); 

                      if ( direction != 2 )
                        pathFeature.addElement(pathFeature.getNumberOfElements(), fe);
                      else
                        pathFeature.addElement(0, fe);

                      if ( maxCostForNearest != null && maxCostForNearest.length > 0 )
                        maxCostForNearest[0] = 
                          Math.max(maxCostForNearest[0], 
                                     currCosts[0]);
      
                      // Among a feature's elements on this link the cheapest is kept, then
                      // compared with the best path already stored for the feature.
                      if (currElemCost < currMinCost)
                      {
                        currMinCost = currCosts[0];
                        currFeaturePath = new FeaturePath(currFeature, 
                                                          pathFeature);
                      }
                    }
                  }
                }

                long currFeatureId = currFeature.getId();
                FeaturePath rFeaturePath =
                  featureBundle.relevantFeaturePaths.get(currFeatureId);
                if ( currFeaturePath != null &&
                     ( rFeaturePath == null ||
                       rFeaturePath.path == null ||
                       rFeaturePath.path.getCosts()[0] > currFeaturePath.path.getCosts()[0] ))
                  featureBundle.relevantFeaturePaths.put(currFeatureId, currFeaturePath);
              }
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      // An exception is logged and ends collection for this link, so the remaining layers add
      // nothing for it.
      logger.error(e);
    }
  }

  /**
   * Builds the path from the start points to this node as a PathFeature. The node is passed as a
   * matched end node, so prepareSubPath ends exactly at the node without a partial end link.
   */
  private PathFeature preparePathFeatureToNode(LogicalNetNode netNode,
                                               HeavyPointOnNet[] startPoints, 
                                               VisitedNode currVisitedNode,
                                               int direction, boolean fullPath,
                                               long id)
    throws LODNetworkException
  {
    HeavyPointOnNet nodePoint = 
      new HeavyPointOnNet(netNode.toStandAloneNode(), 
                            netNode.getCategorizedUserData());

    LogicalSubPath subPath = 
      (LogicalSubPath) 
      prepareSubPath(startPoints, new MatchedPoint(nodePoint, true),
                     currVisitedNode, direction, 
                     fullPath, this.lccs, this.nccs, this.ne);

    return preparePathFeature(subPath, id);
  }

  /**
   * Converts a subpath into alternating node and link feature elements. The count is links plus
   * nodes, less one for each partial end whose outer node is left out. For nodes n0, n1, n2, links
   * l0, l1, start 0.3 and end 1.0 the result is l0 from 0.3 to 1.0, n1, l1 from 0.0 to 1.0, n2.
   * Costs are copied from the subpath.
   */
  public static PathFeature preparePathFeature(LogicalSubPath LSP, long id)
    throws LODNetworkException
  {
    LogicalPath path = LSP.getReferencePath();

    int descriptionLength = path.getNumberOfLinks() + path.getNumberOfNodes();

    double startPercentage = LSP.getStartPercentage();
    double endPercentage = LSP.getEndPercentage();

    // partial start and end links do not include their outer nodes
    if (!LSP.isFullPath())
    {
      // A partial first link leaves out n0, and a partial last link leaves out the final node.
      if (startPercentage > 0.0)
        descriptionLength--;

      if (endPercentage < 1.0)
        descriptionLength--;
    }

    FeatureElement[] featureElements = new FeatureElement[descriptionLength];

    long[] nodeIds = path.getNodeIds();
    long[] linkIds = path.getLinkIds();

    // A path without nodes yields null.
    if (nodeIds == null || nodeIds.length == 0)
      return null;

    int currFeatureElem = 0;

    if ((startPercentage == 0.0) || (linkIds == null) || (linkIds.length == 0))
      featureElements[currFeatureElem++] = new FeatureElementImpl(nodeIds[0]);

    if (linkIds != null && linkIds.length > 0)
    {
      // A single link carries both percentages; otherwise the first link runs from the start
      // percentage to 1.0 and the last from 0.0 to the end percentage.
      if (linkIds.length == 1)
        featureElements[currFeatureElem++] = 
          new FeatureElementImpl(linkIds[0], startPercentage, endPercentage);
      else
        featureElements[currFeatureElem++] = 
          new FeatureElementImpl(linkIds[0], startPercentage, 1.0);

      // Inner links are whole, and each is preceded by the node before it.
      for (int i = 1; i < linkIds.length - 1; i++)
      {
        featureElements[currFeatureElem++] = 
          new FeatureElementImpl(nodeIds[i]);
        featureElements[currFeatureElem++] = 
          new FeatureElementImpl(linkIds[i], 0.0, 1.0);
      }

      if (linkIds.length > 1)
      {
        featureElements[currFeatureElem++] = 
          new FeatureElementImpl(nodeIds[linkIds.length - 1]);
        featureElements[currFeatureElem++] = 
          new FeatureElementImpl(linkIds[linkIds.length - 1], 0.0, endPercentage);
      }

      if (endPercentage == 1.0)
        featureElements[currFeatureElem++] =
          new FeatureElementImpl(nodeIds[nodeIds.length - 1]);
    }

    double[] pathCosts = LSP.getCosts();

    double[] costs = new double[pathCosts.length];

    System.arraycopy(pathCosts, 0, costs, 0, pathCosts.length);

    return new PathFeatureImpl(id, featureElements, costs, null);
  }

  /**
   * Takes the explorer from the analyst, replacing one set with setNetworkExplorer; analyst must
   * be non-null.
   */
  public void setNetworkAnalyst(NetworkAnalyst analyst)
  {
    this.analyst = analyst;
    this.ne = this.analyst.getNetworkExplorer();
  }

  /**
   * Reachability is decided by a shortest-path search with direction 1 under the constraint; it is
   * true when that search finds a path.
   */
  boolean isReachable(PointOnNet[] startPoints, PointOnNet[] endPoints,
                      int direction, LODNetworkConstraint constraint)
    throws LODNetworkException
  {
    return shortestPath(startPoints, endPoints, constraint, 1) != null;
  }

  /**
   * Loads the partition without user data or feature layers and labels its internal nodes.
   */
  protected int findConnectedComponentsInPartition(int partitionId, int linkLevel,
                                                   int firstComponentId,
                                                   ArrayList<AnalysisUtility.NodeComponent> nodeComponents)
    throws LODNetworkException
  {
    return findConnectedComponentsInPartition(this.ne.getPartition(partitionId, linkLevel, null, null),
                                              firstComponentId, nodeComponents);
  }

  /**
   * Assigns component ids to the internal nodes of the partition, starting
   * with firstComponentId, and returns the last component id used.
   */
  private int findConnectedComponentsInPartition(LogicalPartition partition,
                                                 int firstComponentId,
                                                 ArrayList<AnalysisUtility.NodeComponent> nodeComponents)
    throws LODNetworkException
  {
    // Internal node ids not yet labelled; an arbitrary one seeds each component.
    HashSet<Long> nodeQueue = new HashSet<Long>();
    long[] internalNodeIds = partition.getInternalNodeIds();
    if ( internalNodeIds != null && internalNodeIds.length != 0 )
    {
      for ( int i = 0; i < internalNodeIds.length; i++ )
        nodeQueue.add(internalNodeIds[i]);

      int currComponentId = firstComponentId;
      while ( !nodeQueue.isEmpty() )
      {
        long nodeId = nodeQueue.iterator().next();
        LogicalNetNode node = partition.getNode(nodeId);
        // An active node's component is found by an undirected traversal within the partition;
        // each node reached gets the current id and leaves the pending set.
        if ( node != null && node.isActive() )
        {
          for ( Iterator iter = findConnectedNodes(nodeId, partition, 0, true).iterator();
                iter.hasNext(); )
          {
            long connectedNodeId = (Long) iter.next();
            nodeComponents.add(new AnalysisUtility.NodeComponent(connectedNodeId,
                                                                 currComponentId));
            nodeQueue.remove(connectedNodeId);
          }
        }
        else
          nodeQueue.remove(nodeId);

        // The id also advances after an inactive or missing node, so such a node uses up an id:
        // starting at 5, a component, an inactive node and another component use 5, 6 and 7, and 7
        // is returned.
        currComponentId++;
      }

      return currComponentId - 1;
    }

    // An empty partition returns firstComponentId - 1, so the result plus one is still the next
    // free id.
    return firstComponentId - 1;
  }

  /**
   * Returns an array of orderedLongSets which each contains nodes in a 
   * connected network.
   *
   * @param linkLevel link level of the network
   * @return array of orderedLongSets - large to small components
   */
  OrderedLongSet[] findConnectedComponents(int linkLevel)
    throws LODNetworkException
  {
    // Without partition ids, the level is handled as the single partition 0.
    int[] partitionIds = this.ne.getNetworkIO().readPartitionIds(linkLevel);

    if ( partitionIds == null || partitionIds.length == 0 )
    {
      partitionIds = new int[1];
      partitionIds[0] = 0;
    }

    // Partitions not yet labelled; each pass of the loop removes a chain of partitions reached
    // through boundary nodes.
    HashSet<Integer> queue = new HashSet<Integer>();
    for ( int i = 0; i < partitionIds.length; i++ )
      queue.add(partitionIds[i]);

    // nodeToComponentIdMap gives each labelled node its component id, and result holds the nodes
    // under each id; components spanning partitions are merged into one id as they meet.
    LongHashMap<Integer> nodeToComponentIdMap = new LongHashMap<Integer>(128);
    LongHashMap<LongHashSet> result = new LongHashMap<LongHashSet>(128);

    int currComponentId = 0, startPartitionId = partitionIds[0];

    while ( !queue.isEmpty() )
    {
      // the next start is a partition not reached from the earlier ones
      startPartitionId = queue.iterator().next();
      // Returns the highest id used, so the next chain continues with higher ids.
      currComponentId = 
        findConnectedComponentsStartFromPartition(startPartitionId, 
                                                  currComponentId, 
                                                  nodeToComponentIdMap, 
                                                  result, 
                                                  queue, 
                                                  linkLevel);
    }

    // Each merged node set becomes one OrderedLongSet.
    OrderedLongSet[] components = new OrderedLongSet[result.size()];
    int k = 0;

    Iterator iter = result.valuesIterator();
    while ( iter.hasNext() )
    {
      LongHashSet currSet = (LongHashSet) iter.next();
      components[k] = new OrderedLongSet(currSet.size());
      long[] currArray = currSet.toArray();
      for ( int i = 0; i < currArray.length; i++ )
        components[k].add(currArray[i]);

      k++;
    }

    // sort components by size, largest first
    sortBySize(components, false);

    return components;
  }

  private int findConnectedComponentsStartFromPartition(int startPartitionId, 
                                                        int currComponentId,
                                                        LongHashMap<Integer> nodeToComponentIdMap,
                                                        LongHashMap<LongHashSet> result,
                                                        HashSet<Integer> queue,
                                                        int linkLevel)
    throws LODNetworkException
  {
    // external nodes leading to unvisited partitions, and their partitions
    LongHashMap<Integer> extOfInt = new LongHashMap<Integer>(16);
    // Labels a chain of partitions starting from one partition. After labelling a partition it
    // remembers boundary nodes that already carry a component id and lie in unprocessed
    // partitions, then continues in one of those partitions from that node, starting with the
    // node's own id, so a component crossing the boundary keeps one id. Returns the highest id
    // used once no pending boundary node remains.
    LongHashMap<LongHashSet> extOfIntByPartition = new LongHashMap<LongHashSet>(16);

    int partitionId = startPartitionId;

    LogicalPartition partition = 
      this.ne.getPartition(partitionId, linkLevel, null, null);

    // The start partition must hold at least one internal node, and the chain takes a fresh id for
    // it.
    long startNodeId = partition.getInternalNodeIds()[0];
    int startComponentId = ++currComponentId;
    
    while (true)
    {
      currComponentId = 
        findConnectedComponentsInPartition(partition, startNodeId, 
                                           startComponentId, currComponentId, 
                                           nodeToComponentIdMap, result);

      // The partition leaves the pending set, and pending boundary nodes pointing into it are
      // dropped because it is now labelled.
      queue.remove(partitionId);

      LongHashSet partitionExtOfInt = extOfIntByPartition.get(partitionId);
      if ( partitionExtOfInt != null )
      {
        long[] nodeIds = partitionExtOfInt.toArray();
        for ( int i = 0; i < nodeIds.length; i++ )
          extOfInt.remove(nodeIds[i]);

        extOfIntByPartition.remove(partitionId);
      }

      long[] externalNodeIds = partition.getExternalNodeIds();
      for ( int i = 0; i < externalNodeIds.length; i++ )
      {
        int currExternalNodePartitionId = partition.getNodePartitionId(externalNodeIds[i]);

        // Only external nodes that hold a component id and lead into unprocessed partitions are
        // remembered.
        if ( queue.contains(currExternalNodePartitionId) &&
             nodeToComponentIdMap.containsKey(externalNodeIds[i]) )
        {
          // Pending boundary nodes are kept both by node and grouped by target partition, so a
          // labelled partition's entries can be removed together.
          extOfInt.put(externalNodeIds[i], currExternalNodePartitionId);

          LongHashSet partitionNodes = 
            extOfIntByPartition.get(currExternalNodePartitionId);

          if ( partitionNodes == null )
          {
            partitionNodes = new LongHashSet();
            extOfIntByPartition.put(currExternalNodePartitionId, partitionNodes);
          }

          partitionNodes.add(externalNodeIds[i]);
        }
      }

      if ( extOfInt.isEmpty() )
        return currComponentId;

      // Any pending boundary node continues the chain.
      startNodeId = extOfInt.keys()[0];
      // The external node holds a component id from the partition it was reached from.
      startComponentId = 
        nodeToComponentIdMap.get(startNodeId).intValue();
      partitionId = extOfInt.get(startNodeId);
      partition = this.ne.getPartition(partitionId, linkLevel, null, null);
    }
  }

  /**
   * Labels the nodes of one partition. The first traversal starts at startNodeId with
   * startComponentId; later traversals start at remaining internal nodes and take fresh ids above
   * maxComponentId. A node already labelled with another id joins the two components, moving the
   * old one into the current id. Returns the new maximum id.
   */
  private int findConnectedComponentsInPartition(LogicalPartition partition, 
                                                 long startNodeId,
                                                 int startComponentId,
                                                 int maxComponentId,
                                                 LongHashMap<Integer> nodeToComponentIdMap,
                                                 LongHashMap<LongHashSet> result)
    throws LODNetworkException
  {
    HashSet<Long> queue = new HashSet<Long>();
    long[] internalNodeIds = partition.getInternalNodeIds();
    for ( int i = 0; i < internalNodeIds.length; i++ )
      queue.add(internalNodeIds[i]);

    long currNodeId = startNodeId;
    int currComponentId = startComponentId;

    while (true)
    {
      LogicalNetNode nn = partition.getNode(currNodeId);

      if ( nn != null && nn.isActive() )
      {
        // Undirected traversal within the partition, including the start node.
        OrderedLongSet set = 
          findConnectedNodes(currNodeId, partition, 0, true);

        LongHashSet currResultSet = result.get(currComponentId);

        if ( currResultSet == null )
        {
          currResultSet = new LongHashSet();
          result.put(currComponentId, currResultSet);
        }

        for ( Iterator iter = set.iterator(); iter.hasNext(); )
        {
          long nodeId = (Long) iter.next();
          Integer componentId = nodeToComponentIdMap.get(nodeId);
          if ( componentId != null )
          {
            // Example: a boundary node labelled 3 while component 7 is being traversed moves all
            // of component 3 into 7.
            int oldComponentId = componentId;
            // the node was reached before from another partition: merge components
            if ( oldComponentId != currComponentId )
              reassignComponentId(nodeToComponentIdMap, result, oldComponentId,
                                  currComponentId);
          }

          nodeToComponentIdMap.put(nodeId, currComponentId);
          currResultSet.add(nodeId);
          queue.remove(nodeId);
        }
      }
      else
        queue.remove(currNodeId);

      // The id for the next node is taken before that node is checked, so an inactive node still
      // uses one.
      if ( queue.isEmpty() )
        return maxComponentId;

      currNodeId = queue.iterator().next();
      maxComponentId++;
      currComponentId = maxComponentId;
    }
  }

  /**
   * Moves every node of the old component into the new one and relabels them: old 3 with {a, b}
   * and new 7 with {c} leave 7 with {a, b, c} and no entry for 3. If the new id had no set, the
   * old set is reused under it.
   */
  private void reassignComponentId(LongHashMap<Integer> nodeToComponentIdMap,
                                   LongHashMap<LongHashSet> result,
                                   int oldComponentId, int newComponentId)
  {
    LongHashSet oldSet = result.get(oldComponentId);
    LongHashSet newSet = result.get(newComponentId);
    long[] nodeIds = oldSet.toArray();
    if ( newSet == null )
      newSet = oldSet;
    else
    {
      for ( int i = 0; i < nodeIds.length; i++ )
        newSet.add(nodeIds[i]);
    }

    result.remove(oldComponentId);
    result.put(newComponentId, newSet);

    for ( int i = 0; i < nodeIds.length; i++ )
      nodeToComponentIdMap.put(nodeIds[i], newComponentId);
  }

  /**
   * Breadth-first traversal within one partition from nodeId over active links and nodes,
   * following the given direction (0 for all incident links). A missing start node throws; an
   * inactive one gives an empty set.
   */
  private OrderedLongSet findConnectedNodes(long nodeId, LogicalPartition partition,
                                            int direction, boolean includeStartNode)
    throws LODNetworkException
  {
    OrderedLongSet set = new OrderedLongSet();
    Queue<Long> nodeQueue = new LinkedList<Long>();
    LogicalNetNode node = partition.getNode(nodeId);
    if ( node == null )
      throw new NodeNotFoundException("Node " + nodeId + " cannot be found.");

    if ( !node.isActive() )
      return set;

    set.add(nodeId);
    nodeQueue.offer(nodeId);
    while ( !nodeQueue.isEmpty() )
      addConnectedNodes(set, nodeQueue, partition, direction);

    if ( !includeStartNode )
      set.remove(nodeId);

    return set;
  }

  /**
   * Takes the next queued node and adds its unseen active neighbours to both the set and the
   * queue; adding to the set right away keeps a node from being queued twice.
   */
  private void addConnectedNodes(OrderedLongSet set, Queue<Long> nodeQueue,
                                 LogicalPartition partition, int direction)
    throws LODNetworkException
  {
    addAdjacentNodeIds(partition.getNode(nodeQueue.poll().longValue()), direction,
                       true, set, null, nodeQueue, null, null, null, null);
  }

  /**
   * Labels components over the whole level with the general search, one search per unlabelled
   * active node; components come back in discovery order, not sorted by size.
   */
  OrderedLongSet[] findConnectedComponentsOld(int linkLevel)
    throws LODNetworkException
  {
    ArrayList components = new ArrayList();
    long[] nodeIds = this.ne.getNetworkIO().readNodeIds(linkLevel);
    int numNodes = nodeIds.length;
    HashSet<Long> queue = new HashSet<Long>(numNodes);
    for ( int i = 0; i < numNodes; i++ )
      queue.add(nodeIds[i]);

    while ( !queue.isEmpty() )
    {
      long nodeId = queue.iterator().next();
      if ( this.ne.getNetNode(nodeId, linkLevel, null, null).isActive() )
      {
        PointOnNet[] points = { new PointOnNet(nodeId) };
        OrderedLongSet component = findConnectedNodes(points, 0, true, null, null);
        components.add(component);
        for ( Iterator iter = component.iterator(); iter.hasNext(); )
          queue.remove(iter.next());

        continue;
      }

      queue.remove(nodeId);
    }

    OrderedLongSet[] result = new OrderedLongSet[components.size()];
    components.toArray(result);
    return result;
  }

  /**
   * Undirected connectivity from the points, with node start points left out.
   */
  protected OrderedLongSet findConnectedNodes(PointOnNet[] points,
                                              LODNetworkConstraint constraint,
                                              LODGoalNode goal)
    throws LODNetworkException
  {
    return findConnectedNodes(points, 0, false, constraint, goal);
  }

  /**
   * Nodes reachable along link directions from the points, with node start points left out.
   */
  OrderedLongSet findReachableNodes(PointOnNet[] points,
                                    LODNetworkConstraint constraint,
                                    LODGoalNode goal)
    throws LODNetworkException
  {
    return findConnectedNodes(points, 1, false, constraint, goal);
  }

  /**
   * Nodes that can reach the points along link directions, with node start points left out.
   */
  OrderedLongSet findReachingNodes(PointOnNet[] points,
                                   LODNetworkConstraint constraint,
                                   LODGoalNode goal)
    throws LODNetworkException
  {
    return findConnectedNodes(points, 2, false, constraint, goal);
  }

  /**
   * Best-first search without a bound that collects each popped node passing the goal. Node start
   * points are removed afterwards unless includeStartNodes is set; the ends of start links stay.
   */
  protected OrderedLongSet findConnectedNodes(PointOnNet[] points, int direction,
                                              boolean includeStartNodes,
                                              LODNetworkConstraint constraint,
                                              LODGoalNode goal)
    throws LODNetworkException
  {
    if (constraint != null)
      constraint.reset();

    reset();

    // This search starts with a larger visited map than the cost searches.
    LongHashMap visitedNodes = new LongHashMap(5096);

    int numLinkLevels = this.ne.getNetworkIO().readNumberOfLinkLevels();
    Statistics statistics = new Statistics(numLinkLevels);

    LODAnalysisInfo lodai  = new LODAnalysisInfo(this.lccs, this.nccs, direction);

    LODAnalysisInfo initialLODAnalysisInfo;
    if ( this.initialAnalysisInfo != null)
      initialLODAnalysisInfo = 
        new LODAnalysisInfo(this.lccs, this.nccs, direction);
    else
      initialLODAnalysisInfo = lodai;

    int[] userDataCategories = 
      AnalysisUtility.mergeAscendingIntArray(
        AnalysisUtility.getUserDataCategories(constraint, goal, this.lccs, 
                                              this.nccs, this.lls, 
                                              null),
        getUserDataCategories());

    HeavyPointOnNet[] startNets =
      this.ne.getHeavyPointsOnNet(points, userDataCategories, null);

    initialize(startNets, null, userDataCategories, 
               lodai, initialLODAnalysisInfo, 
               constraint, Double.POSITIVE_INFINITY, null, null, direction);

    OrderedLongSet result = new OrderedLongSet();
    int round = 0;
    for ( VisitedNode thisElement = (VisitedNode) this.queue.deleteMin();
          thisElement != null;
          thisElement = (VisitedNode) this.queue.deleteMin() )
    {
      round++;
      long currNodeId = thisElement.getId();
      LogicalNetNode currNetNode =
        expand(thisElement, startNets, null, visitedNodes, userDataCategories,
               lodai, initialLODAnalysisInfo, Double.POSITIVE_INFINITY, null,
               null, constraint, direction, statistics, null, null);

      if ( goal == null || goal.isGoal(currNetNode) )
        result.add(currNodeId);
    }

    logger.debug("Total number of rounds to find nodes connected from/to " +
                 PointArrayToString(points) + " is " + round,
                 "BreadthFirstSearch", "findConnectedNodes");

    for (int i = 1; i <= numLinkLevels; i++)
      logger.debug("Number of expansions on link level " + i + " is " +
                   statistics.getNumExpansions(i),
                   "BreadthFirstSearch", "findConnectedNodes");

    if ( !includeStartNodes )
    {
      for ( int i = 0; i < points.length; i++ )
        if ( points[i].isNode() )
          result.remove(points[i].getNodeId());
    }

    return result;
  }

  /**
  * Updates the <code>LODAnalysisInfo</code> with the analysis information for the current node.
  */
  protected void setCurrentAnalysisInfo(LogicalPartition partition, 
                                        LogicalNetNode currNode, 
                                        LongHashMap<VisitedNode> visitedNodes, 
                                        LODAnalysisInfo lodai, 
                                        LODNetworkConstraint constraint)
  {
    // The node must already have an entry in visitedNodes, which supplies the costs, the depth,
    // the link that led to it and the user object chain.
    lodai.setExpandedNode(visitedNodes.get(currNode.getId()));
    lodai.setCurrentNode(currNode);

    VisitedNode visitedNode = visitedNodes.get(currNode.getId());
    lodai.setCurrentCosts(visitedNode.getCosts());
    lodai.setCurrentDepth(visitedNode.getDepth());

    // When getLink returns null for the element's previous link id, lodai's current link is left
    // as it was.
    LogicalNetLink link = partition.getLink(visitedNode.getPrevLink());
    if ( link != null )
      lodai.setCurrentLink(link);

    // The last numUserObjects user objects along the predecessor chain, oldest first, as in
    // setAnalysisInfoForCurrNode.
    if ( constraint != null && constraint.getNumberOfUserObjects() > 0 )
    {
      int numUserObjects = constraint.getNumberOfUserObjects();
      ArrayList userObjects = new ArrayList();

      for ( int i = 0; 
            i < numUserObjects && visitedNode != null; 
            i++, visitedNode = visitedNode.getPrevNode() )
        userObjects.add(0, visitedNode.getUserObject());

      lodai.setCurrentUserObjects(userObjects.toArray(new Object[0]));
    }
  }

  /**
   * Queues the active neighbours of a node that are not yet in set or tree. Direction 0 uses
   * incident links, 1 out-links, 2 in-links, and any other value none. With a constraint each step
   * is checked against lodai, and a neighbour reached for the first time gets a VisitedNode at
   * link level 1 with costs summed from lodai's current costs, so lodai and visitedNodes must then
   * be non-null. Neighbours passing the goal go into set and tree.
   */
  private void addAdjacentNodeIds(LogicalNetNode node, int direction,
                                  boolean activeOnly, OrderedLongSet set,
                                  NetworkSearchTree tree, Queue<Long> nodeQueue,
                                  LODNetworkConstraint constraint, LODGoalNode goal,
                                  LODAnalysisInfo lodai,
                                  LongHashMap<VisitedNode> visitedNodes)
    throws LODNetworkException
  {
    LogicalNetLink[] links = null;
    AnalysisUtility.DefaultVisitedNode adjacentVisitedNode = null;
    double[] currCosts = null;
    int currDepth = 0;
    // The current costs and depth are read once, before lodai's next link and node change inside
    // the loop.
    if ( constraint != null )
    {
      currCosts = lodai.getCurrentCosts();
      currDepth = lodai.getCurrentDepth();
    }

    switch (direction)
    {
      case 0:
        links = node.getIncidentLinks(false);
        break;
      case 1:
        links = node.getOutLinks(false);
        break;
      case 2:
        links = node.getInLinks(false);
        break;
      default:
        break;
    }

    if ( links == null )
      return;

    for ( int i = 0; i < links.length; i++ )
    {
      LogicalNetLink link = links[i];
      if ( link == null || ( activeOnly && !link.isActive() ) )
        continue;

      LogicalNetNode adjacentNode = 
        link.getStartNodeId() == node.getId() ? link.getEndNode() : link.getStartNode();

      if ( !adjacentNode.isActive() ||
           ( set != null && set.contains(adjacentNode.getId()) ) ||
           ( tree != null && tree.contains(adjacentNode.getId()) ) )
        continue;

      if ( constraint != null )
      {
        lodai.setNextLink(link);
        lodai.setNextNode(adjacentNode);
      }

      if ( constraint == null || constraint.isSatisfied(lodai) )
      {
        if ( constraint != null && !visitedNodes.containsKey(adjacentNode.getId()) )
        {
          long adjacentNodeId = adjacentNode.getId();
          int linkLevel = 1;
          int partitionId = this.ne.getNodePartitionId(adjacentNodeId, linkLevel);

          Object userObject = null;
          if ( lodai != null )
            userObject = lodai.getNextUserObject();

          // Example: current costs [4, 1] with node costs [1, 0] and link costs [3, 2] give [8,
          // 3].
          double[] nextCosts = new double[currCosts.length];
          for ( int j = 0; j < nextCosts.length; j++ )
            nextCosts[j] = currCosts[j] + this.nccs[j].getNodeCost(lodai) +
              this.lccs[j].getLinkCost(lodai);

          adjacentVisitedNode = 
            new AnalysisUtility.DefaultVisitedNode(adjacentNodeId, nextCosts,
                                                   link.getId(),
                                                   visitedNodes.get(node.getId()),
                                                   currDepth + 1, linkLevel,
                                                   partitionId, userObject);
          visitedNodes.put(adjacentNode.getId(), adjacentVisitedNode);
        }

        // A neighbour passing the constraint is queued whether or not it passes the goal.
        nodeQueue.offer(adjacentNode.getId());

        if ( goal == null || goal.isGoal(adjacentNode) )
        {
          if ( set != null )
            set.add(adjacentNode.getId());

          if ( tree != null )
            tree.addNode(adjacentVisitedNode);
        }
      }
    }
  }

  /**
   * Maps each point to the nodes a search from it first reaches: a node point to itself, a link
   * point at 0.0 or 1.0 to that end, and an interior point to both ends.
   */
  private LongHashMap<HeavyPointOnNet> getAdjacentNodes(HeavyPointOnNet[] points)
    throws LODNetworkException
  {
    LongHashMap adjacentNodes = new LongHashMap();
    for ( int i = 0; i < points.length; i++ )
    {
      HeavyPointOnNet point = points[i];
      if ( point.isNode() )
        adjacentNodes.put(point.getNodeId(), point);
      else if ( point.getPercentage() == 0.0 )
        adjacentNodes.put(point.getLink().getStartNodeId(), point);
      else if ( point.getPercentage() == 1.0 )
        adjacentNodes.put(point.getLink().getEndNodeId(), point);
      else
      {
        adjacentNodes.put(point.getLink().getStartNodeId(), point);
        adjacentNodes.put(point.getLink().getEndNodeId(), point);
      }
    }

    return adjacentNodes;
  }

  /**
   * Runs a best-first search without a bound from the points and records each popped element in a
   * tree rooted at the points' adjacent nodes; the elements keep their predecessors, so paths back
   * to the roots can be rebuilt.
   */
  private NetworkSearchTree computeNetworkSearchTree(PointOnNet[] points, int direction,
                                                     LODNetworkConstraint constraint)
    throws LODNetworkException
  {
    if (constraint != null)
      constraint.reset();

    reset();

    LongHashMap visitedNodes = new LongHashMap(5096);

    int numLinkLevels = this.ne.getNetworkIO().readNumberOfLinkLevels();
    Statistics statistics = new Statistics(numLinkLevels);

    LODAnalysisInfo lodai  = new LODAnalysisInfo(this.lccs, this.nccs, direction);

    LODAnalysisInfo initialLODAnalysisInfo;
    if ( this.initialAnalysisInfo != null)
      initialLODAnalysisInfo = 
        new LODAnalysisInfo(this.lccs, this.nccs, direction);
    else
      initialLODAnalysisInfo = lodai;

    int[] userDataCategories = 
      AnalysisUtility.mergeAscendingIntArray(
        AnalysisUtility.getUserDataCategories(constraint, null, this.lccs, 
                                              this.nccs, this.lls, 
                                              null),
        getUserDataCategories());

    HeavyPointOnNet[] startNets =
      this.ne.getHeavyPointsOnNet(points, userDataCategories, null);

    initialize(startNets, null, userDataCategories, 
               lodai, initialLODAnalysisInfo, 
               constraint, Double.POSITIVE_INFINITY, null, null, direction);

    NetworkSearchTree tree = 
      new NetworkSearchTree(getAdjacentNodes(startNets), direction);

    int round = 0;
    for ( VisitedNode thisElement = (VisitedNode) this.queue.deleteMin();
          thisElement != null;
          thisElement = (VisitedNode) this.queue.deleteMin() )
    {
      round++;
      expand(thisElement, startNets, null, visitedNodes, userDataCategories,
             lodai, initialLODAnalysisInfo, Double.POSITIVE_INFINITY, null,
             null, constraint, direction, statistics, null, null);
      tree.addNode(thisElement);
    }

    logger.debug("Total number of rounds from/to " + PointArrayToString(points) +
                 " is " + round, "BreadthFirstSearch", "computeNetworkSearchTree");

    for (int i = 1; i <= numLinkLevels; i++)
      logger.debug("Number of expansions on link level " + i + " is " +
                   statistics.getNumExpansions(i),
                   "BreadthFirstSearch", "computeNetworkSearchTree");

    return tree;
  }

  /**
   * Combines a forward tree from the start points with a backward tree from the end points; a node
   * in both gives a path whose cost is the sum of its two tree costs, kept when it is within
   * maxCost.
   */
  LogicalSubPath[] allDetourShortestPaths(PointOnNet[] startPoints,
                                          PointOnNet[] endPoints,
                                          double maxCost,
                                          LODNetworkConstraint constraint)
    throws LODNetworkException
  {
    return mergeForwardBackwardTrees(computeNetworkSearchTree(startPoints, 1, constraint),
                                     computeNetworkSearchTree(endPoints, 2, constraint),
                                     startPoints, endPoints, maxCost, constraint);
  }

  /**
   * Visits forward tree nodes in the tree's iteration order. A node reached from both sides within
   * maxCost gives a path from the start through the node to the end; the nodes after its first are
   * then marked covered and produce no further paths. Forward cost 4 and backward cost 6 with
   * maxCost 12 give a path costing 10.
   */
  private LogicalSubPath[] mergeForwardBackwardTrees(NetworkSearchTree forwardTree,
                                                     NetworkSearchTree backwardTree,
                                                     PointOnNet[] startPoints,
                                                     PointOnNet[] endPoints,
                                                     double maxCost,
                                                     LODNetworkConstraint constraint)
    throws LODNetworkException
  {
    int[] userDataCategories = 
      AnalysisUtility.mergeAscendingIntArray(
        AnalysisUtility.getUserDataCategories(constraint, null, this.lccs, 
                                              this.nccs, this.lls, 
                                              null),
        getUserDataCategories());

    HeavyPointOnNet[] startNets =
      this.ne.getHeavyPointsOnNet(startPoints, userDataCategories, null);
    HeavyPointOnNet[] endNets =
      this.ne.getHeavyPointsOnNet(endPoints, userDataCategories, null);

    ArrayList pathList = new ArrayList();
    // nodes already covered by a found path
    LongHashSet coveredNodes = new LongHashSet();

    Iterator iter = forwardTree.nodeIterator();
    while ( iter.hasNext() )
    {
      VisitedNode forwardNode = (VisitedNode) iter.next();
      long nodeId = forwardNode.getId();
      if ( coveredNodes.contains(nodeId) )
        continue;

      double[] forwardCosts = forwardNode.getCosts();

      VisitedNode backwardNode = backwardTree.getNode(nodeId);
      if ( backwardNode == null )
        continue;

      double[] backwardCosts = backwardNode.getCosts();
      if ( forwardCosts[0] + backwardCosts[0] <= maxCost )
      {
        PointOnNet[] nodePoints = { new PointOnNet(nodeId) };
        // The meeting node is the matched end of both halves, so neither half ends on a partial
        // link.
        HeavyPointOnNet nodePoint = this.ne.getHeavyPointsOnNet(nodePoints, null, null)[0];
        MatchedPoint matchedPoint = new MatchedPoint(nodePoint, true);

        LogicalSubPath forwardPath = 
          (LogicalSubPath) prepareSubPath(startNets, matchedPoint, forwardNode, 1,
                                          true, this.lccs, this.nccs, this.ne);
        LogicalSubPath backwardPath = 
          (LogicalSubPath) prepareSubPath(endNets, matchedPoint, backwardNode, 2,
                                          true, this.lccs, this.nccs, this.ne);

        double[] costs = new double[forwardCosts.length];
        for ( int i = 0; i < costs.length; i++ )
          costs[i] = forwardCosts[i] + backwardCosts[i];

        // The backward half comes out running from the meeting node to the end points, so
        // appending it continues the forward half.
        LogicalPath path = 
          forwardPath.getReferencePath().append(backwardPath.getReferencePath());

        long[] nodeIds = path.getNodeIds();
        for ( int i = 1; i < path.getNumberOfNodes(); i++ )
          coveredNodes.add(nodeIds[i]);

        // The percentages come from the outer links: the forward half's start and the backward
        // half's end.
        pathList.add(new LogicalSubPathImpl(path, 0, forwardPath.getStartPercentage(),
                                            path.getNumberOfLinks() - 1,
                                            backwardPath.getEndPercentage(),
                                            costs, null));
      }
    }

    return (LogicalSubPath[]) pathList.toArray(new LogicalSubPath[0]);
  }

  private LogicalSubPath createSingleLinkSubPath(HeavyPointOnNet[] points,
                                                 int[] userDataCategories)
    throws LODNetworkException
  {
    // Builds the subpath between two points on the same link, in travel order. Start at or before
    // end follows the link's orientation; otherwise the nodes are reversed and the percentages
    // mirrored, so start 0.7 and end 0.2 give nodes end to start, percentages 0.3 to 0.8, and
    // costs half the full link costs.
    HeavyPointOnNet startPoint = points[0];
    HeavyPointOnNet endPoint = points[1];
    LogicalLink link = startPoint.getLink();

    long[] linkIds = { link.getId() };
    long[] nodeIds = new long[2];

    double startPointPercentage = startPoint.getPercentage();
    double endPointPercentage = endPoint.getPercentage();

    if ( startPointPercentage <= endPointPercentage )
    {
      nodeIds[0] = link.getStartNodeId();
      nodeIds[1] = link.getEndNodeId();
    }
    else
    {
      nodeIds[0] = link.getEndNodeId();
      nodeIds[1] = link.getStartNodeId();
    }

    // The points are already in travel order, so the link is priced as a forward start link.
    int direction = 1;
    LODAnalysisInfo lodai = new LODAnalysisInfo(this.lccs, this.nccs, direction);
    AnalysisUtility.setAnalysisInfoForStartPoint(lodai, nodeIds, linkIds, direction,
                                                 userDataCategories, this.ne);

    double[] linkCosts = new double[this.lccs.length];
    // Reference costs cover the node cost and the whole link; the subpath costs scale them by the
    // travelled fraction.
    for ( int i = 0; i < linkCosts.length; i++ )
      linkCosts[i] = this.nccs[i].getNodeCost(lodai) + this.lccs[i].getLinkCost(lodai);

    LogicalPathImpl path = new LogicalPathImpl(linkIds, nodeIds, linkCosts, null);

    double startPercentage;
    double endPercentage;
    if ( startPointPercentage <= endPointPercentage )
    {
      startPercentage = startPointPercentage;
      endPercentage = endPointPercentage;
    }
    else
    {
      startPercentage = 1.0 - startPointPercentage;
      endPercentage = 1.0 - endPointPercentage;
    }

    double[] costs = new double[linkCosts.length];
    for ( int i = 0; i < costs.length; i++ )
      costs[i] = linkCosts[i] * (endPercentage - startPercentage);

    return new LogicalSubPathImpl(path, 0, startPercentage, 0, endPercentage,
                                  costs, null);
  }

  /**
   * Returns the first start/end pair on a common link where the end lies at or after the start, or
   * where the link is bidirected. Start and end are in travel order. Returns null if there is none.
   */
  private HeavyPointOnNet[] getPointsWithCommonLink(HeavyPointOnNet[] startNets,
                                                    HeavyPointOnNet[] endNets)
    throws LODNetworkException
  {
    for ( int i = 0; i < startNets.length; i++ )
    {
      HeavyPointOnNet startNet = startNets[i];
      if ( !startNet.isPointOnLink() )
        continue;

      long linkId = startNet.getLinkId();
      for ( int j = 0; j < endNets.length; j++ )
      {
        HeavyPointOnNet endNet = endNets[j];
        if ( endNet.isPointOnLink() && endNet.getLinkId() == linkId )
        {
          if ( endNet.getPercentage() >= startNet.getPercentage() )
            return new HeavyPointOnNet[] { startNet, endNet };

          if ( endNet.getLink().isBidirected() )
            return new HeavyPointOnNet[] { startNet, endNet };
        }
      }
    }

    return null;
  }

   /**
   * Clears the priority queue used by the searches.
   */
  public void reset() 
  {
    // The queue must be set; each queue-driven search calls this before seeding.
    this.queue.clear();
  }

  public LogicalSubPath shortestPath(PointOnNet[] startPoints,
                                     PointOnNet[] endPoints,
                                     LODNetworkConstraint constraint,
                                     int direction)
    throws LODNetworkException
  {
    // Best-first search that stops at the first popped node matching an end point and returns the
    // full subpath from the start points to that point, or null when the queue empties. The match
    // is tested before the node is expanded.
    if (constraint != null)
      constraint.reset();

    reset();

    LongHashMap visitedNodes = new LongHashMap(initialCapacity);
				
    int numLinkLevels = this.ne.getNetworkIO().readNumberOfLinkLevels();
    Statistics statistics = new Statistics(numLinkLevels);
				
    LODAnalysisInfo lodai  = new LODAnalysisInfo(this.lccs, this.nccs, direction);

    LODAnalysisInfo initialLODAnalysisInfo;
    if ( this.initialAnalysisInfo != null)
      initialLODAnalysisInfo = 
        new LODAnalysisInfo(this.lccs, this.nccs, direction);
    else
      initialLODAnalysisInfo = lodai;

    // Categories are merged with mergeIntArray here, while the other searches use
    // mergeAscendingIntArray.
    int[] userDataCategories = 
      AnalysisUtility.mergeIntArray(
        AnalysisUtility.getUserDataCategories(constraint, null, this.lccs,
                                              this.nccs, this.lls,
                                              null),
        getUserDataCategories());
    if ( userDataCategories != null )
    {
      logger.debug("User data categories: ");
      for ( int i = 0; i < userDataCategories.length; i++ )
        logger.debug(" " + userDataCategories[i]);
    }

    HeavyPointOnNet[] startNets;
    HeavyPointOnNet[] endNets;

    // If loading the points with user data fails in any way, they are loaded again without user
    // data and the failure is logged as a warning.
    try
    {
      startNets = this.ne.getHeavyPointsOnNet(startPoints, 
                                              userDataCategories,
                                              null);
      endNets = this.ne.getHeavyPointsOnNet(endPoints, 
                                            userDataCategories,
                                            null);
    }
    catch (Throwable th)
    {
      logger.warn(th.getMessage());

      startNets = this.ne.getHeavyPointsOnNet(startPoints, null, null);
      endNets = this.ne.getHeavyPointsOnNet(endPoints, null, null);
    }
				
    // initialize runs before the common-link test, so its queue elements go unused when that test
    // succeeds.
    initialize(startNets, endNets, userDataCategories, 
               lodai, initialLODAnalysisInfo, 
               constraint, Double.POSITIVE_INFINITY, null, null, direction);

    // createSingleLinkSubPath takes the first point as the start of travel, which in direction 2
    // is the end point.
    HeavyPointOnNet[] commonLinkPoints = direction == 2 ?
      getPointsWithCommonLink(endNets, startNets) : getPointsWithCommonLink(startNets, endNets);

    // A start and an end on one link give a single-link subpath directly, without searching.
    if ( commonLinkPoints != null )
      return createSingleLinkSubPath(commonLinkPoints, userDataCategories);
				
    long lastNodeId = Long.MIN_VALUE;
    int counter = 0;
    // The bound stays infinite, so no element is dropped for cost.
    double currentUB = Double.POSITIVE_INFINITY;

    while (true)
    {
      VisitedNode thisElement = (VisitedNode) this.queue.deleteMin();

      if (thisElement == null)
      {
        logger.info("No path found from " + PointArrayToString(startPoints) +
                    " to " + PointArrayToString(endPoints) + ". Last node at round " +
                    counter + " is: " + lastNodeId, "BreadthFirstSearch", "shorestPath");
        return null;
      }
								
      counter++;
      lastNodeId = thisElement.getId();
      if ( logger.getLevel() == 0 )
        logger.finest(String.valueOf(lastNodeId));

      // An end point on a link is matched at the node from which the link is entered, and
      // prepareSubPath adds the travelled part of that link.
      MatchedPoint matchedEndPoint = 
        getMatchedEndPoint(endNets, thisElement, userDataCategories,
                           lodai, initialLODAnalysisInfo, constraint, direction);

      if (matchedEndPoint != null)
      {
        logger.debug(PointArrayToString(startPoints) + " - " + matchedEndPoint.point +
                    " costs " + thisElement.getCosts()[0] +
                    ". Total number of rounds is " + counter,
                    "BreadthFirstSearch", "shorestPath");

        for (int i = 1; i <= numLinkLevels; i++)
          logger.debug("Number of expansions on link level " + i + " is " +
                       statistics.getNumExpansions(i), "BreadthFirstSearch", "shorestPath");

        return (LogicalSubPath) prepareSubPath(startNets, 
                                               matchedEndPoint, 
                                               thisElement, 
                                               direction, 
                                               true,
                                               this.lccs,
                                               this.nccs,
                                               this.ne);
      }

      // A node matching no end point is expanded with the end points passed along.
      expand(thisElement, startNets, endNets, 
             visitedNodes, userDataCategories, lodai, 
             initialLODAnalysisInfo, currentUB, null, null,
             constraint, direction, statistics, null, null);
    }
  }

  public Feature[] findConnectedFeatures(PointOnNet[] PA,
                                         int[] featureLayers,
                                         LODNetworkConstraint constraint,
                                         FeatureFilter featureFilter,
                                         int direction)
    throws LODNetworkException
  {
    // Search bounded only by Double.MAX_VALUE that records the features found on reached nodes and
    // links without their paths; the result follows the feature map's iteration order.
    if (constraint != null)
      constraint.reset();

    reset();

    LongHashMap visitedNodes = new LongHashMap(initialCapacity);
					
    int numLinkLevels = this.ne.getNetworkIO().readNumberOfLinkLevels();
    Statistics statistics = new Statistics(numLinkLevels);
    
    LODAnalysisInfo lodai  = 
      new LODAnalysisInfo(this.lccs, this.nccs, direction);

    LODAnalysisInfo initialLODAnalysisInfo;
    if ( this.initialAnalysisInfo != null)
      initialLODAnalysisInfo = 
        new LODAnalysisInfo(this.lccs, this.nccs, direction);
    else
      initialLODAnalysisInfo = lodai;

    int[] userDataCategories = 
      AnalysisUtility.getUserDataCategories(constraint, null, this.lccs, 
                                            this.nccs, this.lls, 
                                            featureFilter);
    userDataCategories = 
      AnalysisUtility.mergeAscendingIntArray(userDataCategories, 
                                             getUserDataCategories());

    double currentUB = Double.MAX_VALUE;

    HeavyPointOnNet[] startNets =
      this.ne.getHeavyPointsOnNet(PA, userDataCategories, null);

    initialize(startNets, null, userDataCategories, 
               lodai, initialLODAnalysisInfo, 
               constraint, currentUB, null, null, direction);

    LongLinkedHashMap connectedFeatures = 
      new LongLinkedHashMap<Feature>();

    // Passing the map in the relevantFeatures slot makes addFeaturesOnNode and addFeaturesOnLink
    // record features only.
    FeatureBundle featureBundle = 
      new FeatureBundle(featureLayers, null, connectedFeatures, null, 
                        featureFilter, null);

    int round = 0;
    VisitedNode thisElement = (VisitedNode) this.queue.deleteMin();
    while (thisElement != null && (thisElement.getCosts())[0] <= currentUB)
    {
      round++;

      expand(thisElement, startNets, null, 
             visitedNodes, userDataCategories, lodai, 
             initialLODAnalysisInfo, currentUB, null, null, 
             constraint, direction, statistics, featureBundle, null);

      thisElement = (VisitedNode) this.queue.deleteMin();
    }

    logger.debug("Total number of rounds to find reachable features from/to " +
                PointArrayToString(PA) + " is " +
                round, "NetworkSearch", "findReachableFeatures");

    for (int i = 1; i <= numLinkLevels; i++)
      logger.debug("Number of expansions on link level " + i + " is " +
                   statistics.getNumExpansions(i), "NetworkSearch", "findReachableFeatures");

    Feature[] result = new Feature[connectedFeatures.size()];
    int i = 0;
    for ( Iterator iter = connectedFeatures.valuesIterator(); iter.hasNext(); )
      result[i++] = (Feature) iter.next();

    return result;
  }

  private long[] toLongArray(ArrayList<Long> nodeList)
  {
    // Unboxes the ids in list order.
    long[] result = new long[nodeList.size()];
    int i = 0;
    for ( Iterator iter = nodeList.iterator();
          iter.hasNext(); )
      result[i++] = ((Long) iter.next()).longValue();

    return result;
  }

  private static void sortBySize(OrderedLongSet[] components,
                                 boolean ascending)
  { 
    // Sorts in place by set size with quicksort; false gives largest first, and sets of equal size
    // end up in no fixed order.
    quickSort(components, 0, components.length - 1, ascending);
  }

  private static void quickSort(OrderedLongSet[] components, int low, 
                                int high, boolean ascending)
  {
    // An empty or one-element range returns at once; an empty array arrives here with high equal
    // to -1.
    if (low >= high)
      return;
    
    int partitionIndex = splitArray(components, low, high, ascending);

    quickSort(components, low, partitionIndex - 1, ascending);
    quickSort(components, partitionIndex + 1, high, ascending);
  }

  private static int splitArray(OrderedLongSet[] components, int low, int high,
                                boolean ascending)
  {
    // Partitions around the last set's size: sets that belong before the pivot move to the front,
    // then the pivot goes right after them. Sizes [3, 7, 5] sorted largest first: 7 moves to index
    // 0 giving [7, 3, 5], then the pivot swaps into index 1 giving [7, 5, 3], and 1 is returned.
    OrderedLongSet pivot = components[high];
    int i = (low - 1);
    int pivotSize = pivot.size();

    for ( int j = low; j < high; j++ ) 
    {
      int size = components[j].size();

      if ( ( ascending && ( size < pivotSize ) ) ||
           ( !ascending && ( size > pivotSize ) ) )
      {
        i++;
        swap(components, i, j);
      }
    }

    i++;
    swap(components, i, high);

    return i;
  }

  private static void swap(OrderedLongSet[] components, int i, int j)
  {
    if (i == j)
      return;

    OrderedLongSet tmp = components[i];
    components[i] = components[j];
    components[j] = tmp;
  }

/**
 * A search tree of the nodes reached from/to a set of root points.
 */
  protected static class NetworkSearchTree
  {
    /**
     * Search direction passed to prepareSubPath when paths back to the roots are rebuilt.
     */
    private int direction = 1;

    /**
     * Root points keyed by the node ids they lead to; nodeMap holds the recorded elements by node
     * id.
     */
    private LongHashMap<HeavyPointOnNet> roots = null;
    private LongLinkedHashMap<VisitedNode> nodeMap = new LongLinkedHashMap<VisitedNode>();

    public NetworkSearchTree(LongHashMap<HeavyPointOnNet> roots, int direction)
    {
      this.roots = roots;
      this.direction = direction;
    }

    private NetworkSearchTree(HeavyPointOnNet[] startNets, int direction)
    {
      // Keys the roots by each point's node id, which suits node points.
      this.roots = new LongHashMap<HeavyPointOnNet>(startNets.length);
      for ( int i = 0; i < startNets.length; i++ )
        this.roots.put(startNets[i].getNodeId(), startNets[i]);

      this.direction = direction;
    }


    public void addNode(VisitedNode node)
    {
      this.nodeMap.put(node.getId(), node);
    }

    public boolean contains(long nodeId)
    {
      return this.nodeMap.containsKey(nodeId);
    }

    public long[] getOrderedNodeIds()
    {
      return this.nodeMap.keys();
    }

    public Iterator<VisitedNode> nodeIterator()
    {
      return this.nodeMap.valuesIterator();
    }

    public VisitedNode getNode(long nodeId)
    {
      return this.nodeMap.get(nodeId);
    }

    public LogicalSubPath getSubPathFromRoot(long nodeId, LinkCostCalculator[] lccs,
                                 NodeCostCalculator[] nccs, 
                                 NetworkExplorer ne)
      throws LODNetworkException
    {
      // Rebuilds the path from the roots to a recorded node by walking its predecessor chain, with
      // the node as matched end. The node must have been added; the roots are passed in the map's
      // iteration order.
      ArrayList rootPoints = new ArrayList();
      Iterator rootsIter = this.roots.valuesIterator();
      while (rootsIter.hasNext())
        rootPoints.add(rootsIter.next());

      HeavyPointOnNet[] startPoints = 
        (HeavyPointOnNet[]) rootPoints.toArray(new HeavyPointOnNet[0]);

      HeavyPointOnNet[] heavyPoints = 
        ne.getHeavyPointsOnNet(new PointOnNet[] { new PointOnNet(nodeId) }, null, null);

      return (LogicalSubPath) NetworkSearch.prepareSubPath(startPoints,
                                                           new MatchedPoint(heavyPoints[0], true),
                                                           getNode(nodeId), 
                                                           this.direction, true, 
                                                           lccs, nccs, ne);
    }

    public boolean isRoot(long nodeId)
    {
      return this.roots.containsKey(nodeId);
    }

    public void removeNode(long nodeId)
    {
      this.nodeMap.remove(nodeId);
    }
  }

  /**
   * Pairs a node id with a link id; the constructor is private, so only code inside NetworkSearch
   * creates one.
   */
  protected static class NodeLinkIds 
  {
    private long nodeId;
    private long linkId;

    private NodeLinkIds(long nodeId, long linkId) 
    {
      this.nodeId = nodeId;
      this.linkId = linkId;
    }
  }

  protected static class PartialLinkElement
  {
    /**
     * A link whose far end lies beyond a cost bound: currNodeId is the end the search reached and
     * nextNodeId the end beyond the bound.
     */
    protected long linkId;
    protected long currNodeId;
    protected long nextNodeId;

    /**
     * startPercentage is where travel on the link starts and cutoffPercentage where cost 0 reaches
     * the bound, both measured from currNodeId.
     */
    protected double startPercentage;
    protected double cutoffPercentage;

    /**
     * nextNodeCosts are the costs at nextNodeId and become the reference path costs; cutoffCosts
     * are the costs at the cutoff, whose entry 0 equals the bound.
     */
    protected double[] nextNodeCosts;
    protected double[] cutoffCosts;

    protected PartialLinkElement(long linkId, long currNodeId, long nextNodeId,
                                 double startPercentage,
                                 double cutoffPercentage,
                                 double[] cutoffCosts,
                                 double[] nextNodeCosts)
    {
      this.linkId = linkId;

      this.currNodeId = currNodeId;
      this.nextNodeId = nextNodeId;

      this.startPercentage = startPercentage;
      this.cutoffPercentage = cutoffPercentage;

      this.cutoffCosts = cutoffCosts;
      this.nextNodeCosts = nextNodeCosts;
    }
  }

  protected static class PointOnNetWithLink 
  {
    /**
     * Pairs a point with a link.
     */
    protected PointOnNet point;
    protected LogicalLink link;

    protected PointOnNetWithLink(PointOnNet point, LogicalLink link) 
    {
      this.point = point;
      this.link = link;
    }
  }

  protected static class MatchedPoint 
  {
    /**
     * A point matched by a search element. isFirstOrLastNode is true for node points and false for
     * points on a link, for which prepareSubPath adds the partial link.
     */
    protected HeavyPointOnNet point;
    protected boolean isFirstOrLastNode;

    protected MatchedPoint(HeavyPointOnNet point, boolean isFirstOrLastNode) 
    {
      this.point = point;
      this.isFirstOrLastNode = isFirstOrLastNode;
    }
  }

  // number of expansions for each link level
  protected static class Statistics 
  {
    /**
     * One counter per link level, level 1 at index 0.
     */
    protected int[] numExpansions;

    protected Statistics(int numLinkLevel) 
    {
      this.numExpansions = new int[numLinkLevel];
    }

    // linkLevel starts with 1
    protected int getNumExpansions(int linkLevel) 
    {
      // Levels below 1 are read as level 1; a level above the count throws.
      if ( linkLevel < 1 )
        linkLevel = 1;

      return this.numExpansions[linkLevel - 1];
    }

    protected int getNumExpansions() 
    {
      int total = 0;
      if (this.numExpansions != null) 
      {
        for (int i = 0; i < this.numExpansions.length; i++)
          total += this.numExpansions[i];

      }
      return total;
    }

    protected void incNumExpansions(int linkLevel) 
    {
      // Not clamped: the level must lie between 1 and the number of levels.
      this.numExpansions[linkLevel - 1]++;
    }
  }

  /**
   * Per-search feature state passed to expand and the feature collectors. With relevantFeatures
   * set only features are gathered, since it is checked first; otherwise relevantFeaturePaths
   * keeps the best path per feature. featureData and pathFeatureToNode are replaced during each
   * expansion.
   */
  class FeatureBundle
  {
    int[] featureLayers;
    LongHashMap<FeaturePath> relevantFeaturePaths;
    LongLinkedHashMap<Feature> relevantFeatures;
    PathFeature pathFeatureToNode;
    FeatureFilter featureFilter;
    FeatureData featureData;

    FeatureBundle(int[] featureLayers, 
                  LongHashMap<FeaturePath> relevantFeaturePaths,
                  LongLinkedHashMap<Feature> relevantFeatures,
                  PathFeature pathFeatureToNode,
                  FeatureFilter featureFilter,
                  FeatureData featureData)
    {
      this.featureLayers = featureLayers;
      this.relevantFeaturePaths = relevantFeaturePaths;
      this.relevantFeatures = relevantFeatures;
      this.pathFeatureToNode = pathFeatureToNode;
      this.featureFilter = featureFilter;
      this.featureData = featureData;
    }
  }
}
