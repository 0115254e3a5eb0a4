package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * A node of a loaded partition with its in and out links. A dummy node stands for a node of
 * another partition at the far end of a boundary link: it is partially loaded and keeps the
 * partition id of the real node. External links are the partially loaded ones.
 */
class LogicalNetNodeImpl extends LogicalNodeImpl implements LogicalNetNode
{
  private int partitionId;
  private int linkLevel;
  private boolean isPartiallyLoaded;
  private ArrayList<LogicalNetLink> inLinks = new ArrayList<LogicalNetLink>();
  private ArrayList<LogicalNetLink> outLinks = new ArrayList<LogicalNetLink>();

  LogicalNetNodeImpl(long id, double cost, boolean isActive, int partitionId,
                     int linkLevel, boolean isPartiallyLoaded,
                     CategorizedUserData userData)
  {
    super(id, cost, isActive, userData);
    this.partitionId = partitionId;
    this.linkLevel = linkLevel;
    this.isPartiallyLoaded = isPartiallyLoaded;
  }

  public int getLinkLevel()
  {
    return this.linkLevel;
  }

  public int getPartitionId()
  {
    return this.partitionId;
  }

  public void setPartitionId(int partitionId)
  {
    this.partitionId = partitionId;
  }

  public LogicalNetLink[] getInLinks(boolean includeExternal)
  {
    return select(this.inLinks, includeExternal);
  }

  public LogicalNetLink[] getOutLinks(boolean includeExternal)
  {
    return select(this.outLinks, includeExternal);
  }

  public int getNumberOfInLinks()
  {
    return this.inLinks.size();
  }

  public int getNumberOfOutLinks()
  {
    return this.outLinks.size();
  }

  public void addInLink(LogicalNetLink inLink)
  {
    this.inLinks.add(inLink);
  }

  public void addOutLink(LogicalNetLink outLink)
  {
    this.outLinks.add(outLink);
  }

  /**
   * The out links, then the in links that are not out links too; a bidirected link is listed once.
   */
  public LogicalNetLink[] getIncidentLinks(boolean includeExternal)
  {
    LinkedHashSet<LogicalNetLink> links = new LinkedHashSet<LogicalNetLink>(this.outLinks);
    links.addAll(this.inLinks);
    return select(new ArrayList<LogicalNetLink>(links), includeExternal);
  }

  public long[] getPreviousNodeIds(boolean includeExternal)
  {
    return otherEnds(getInLinks(includeExternal));
  }

  public long[] getNextNodeIds(boolean includeExternal)
  {
    return otherEnds(getOutLinks(includeExternal));
  }

  public long[] getAdjacentNodeIds(boolean includeExternal)
  {
    return otherEnds(getIncidentLinks(includeExternal));
  }

  public void removeInLink(long linkId)
  {
    this.inLinks.removeIf(link -> link.getId() == linkId);
  }

  public void removeOutLink(long linkId)
  {
    this.outLinks.removeIf(link -> link.getId() == linkId);
  }

  public boolean isPartiallyLoaded()
  {
    return this.isPartiallyLoaded;
  }

  public LogicalNode toStandAloneNode()
  {
    return new LogicalNodeImpl(getId(), getCost(), isActive(), getCategorizedUserData());
  }

  /**
   * The copy has its own link lists, holding the same link objects, and a copy of the user data.
   */
  public Object clone() throws CloneNotSupportedException
  {
    CategorizedUserData cud = getCategorizedUserData();
    LogicalNetNodeImpl copy =
      new LogicalNetNodeImpl(getId(), getCost(), isActive(), this.partitionId,
                             this.linkLevel, this.isPartiallyLoaded,
                             cud == null ? null : (CategorizedUserData) cud.clone());
    copy.inLinks.addAll(this.inLinks);
    copy.outLinks.addAll(this.outLinks);
    return copy;
  }

  private static LogicalNetLink[] select(ArrayList<LogicalNetLink> links,
                                         boolean includeExternal)
  {
    ArrayList<LogicalNetLink> result = new ArrayList<LogicalNetLink>(links.size());
    for ( LogicalNetLink link : links )
      if ( includeExternal || !link.isPartiallyLoaded() )
        result.add(link);
    return result.toArray(new LogicalNetLink[0]);
  }

  /**
   * The node at the other end of each link, once each, in link order.
   */
  private long[] otherEnds(LogicalNetLink[] links)
  {
    LinkedHashSet<Long> ids = new LinkedHashSet<Long>();
    for ( LogicalNetLink link : links )
      ids.add(link.getStartNodeId() == getId() ? link.getEndNodeId() : link.getStartNodeId());
    long[] result = new long[ids.size()];
    int i = 0;
    for ( Long nodeId : ids )
      result[i++] = nodeId;
    return result;
  }
}
