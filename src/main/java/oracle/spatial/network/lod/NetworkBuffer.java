package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The part of a network within a cost of its central points: the nodes reached with their costs,
 * and for each link the stretches reached, as intervals of percentages along the link.
 */
public class NetworkBuffer
{
  /**
   * The stretch of a link between two percentages, kept with the smaller one first.
   */
  public static class DoubleInterval
  {
    private double start;
    private double end;

    public DoubleInterval(double start, double end)
    {
      this.start = Math.min(start, end);
      this.end = Math.max(start, end);
    }

    public double getStart()
    {
      return this.start;
    }

    public double getEnd()
    {
      return this.end;
    }
  }

  /**
   * A link and the stretches of it that are in the buffer.
   */
  public static class LinkIntervals
  {
    private LogicalLink link;
    private DoubleInterval[] intervals;

    public LinkIntervals(LogicalLink link, DoubleInterval[] intervals)
    {
      this.link = link;
      this.intervals = intervals;
    }

    public LogicalLink getLink()
    {
      return this.link;
    }

    public DoubleInterval[] getIntervals()
    {
      return this.intervals;
    }
  }

  private double cost;
  private int direction;
  private ArrayList<HeavyPointOnNet> centralPoints = new ArrayList<HeavyPointOnNet>();
  private LinkedHashMap<Long, LogicalNode> nodes = new LinkedHashMap<Long, LogicalNode>();
  private LinkedHashMap<Long, double[]> nodeCosts = new LinkedHashMap<Long, double[]>();
  private LinkedHashMap<Long, LinkIntervals> linkIntervals = new LinkedHashMap<Long, LinkIntervals>();
  private LinkedHashMap<Long, double[]> forwardLinkCosts = new LinkedHashMap<Long, double[]>();
  private LinkedHashMap<Long, double[]> backwardLinkCosts = new LinkedHashMap<Long, double[]>();

  public NetworkBuffer(double cost, int direction)
  {
    this.cost = cost;
    this.direction = direction;
  }

  public void addCentralPoint(HeavyPointOnNet point)
  {
    this.centralPoints.add(point);
  }

  public void addNode(LogicalNode node, double[] costs)
  {
    this.nodes.put(node.getId(), node);
    this.nodeCosts.put(node.getId(), costs);
  }

  /**
   * Adds stretches of a link, merged with those it has already, and the link's costs when
   * travelled forward and backward (either may be null).
   */
  public void addLinkIntervals(LinkIntervals intervals, double[] forwardCosts,
                               double[] backwardCosts)
  {
    long linkId = intervals.getLink().getId();
    ArrayList<DoubleInterval> all = new ArrayList<DoubleInterval>();
    LinkIntervals old = this.linkIntervals.get(linkId);
    if ( old != null )
      all.addAll(java.util.Arrays.asList(old.getIntervals()));
    all.addAll(java.util.Arrays.asList(intervals.getIntervals()));
    all.sort((a, b) -> Double.compare(a.getStart(), b.getStart()));

    ArrayList<DoubleInterval> merged = new ArrayList<DoubleInterval>();
    for ( DoubleInterval interval : all )
    {
      DoubleInterval lastInterval = merged.isEmpty() ? null : merged.get(merged.size() - 1);
      if ( lastInterval != null && interval.getStart() <= lastInterval.getEnd() )
        merged.set(merged.size() - 1,
                   new DoubleInterval(lastInterval.getStart(),
                                      Math.max(lastInterval.getEnd(), interval.getEnd())));
      else
        merged.add(interval);
    }
    this.linkIntervals.put(linkId, new LinkIntervals(intervals.getLink(),
                                                     merged.toArray(new DoubleInterval[0])));
    if ( forwardCosts != null )
      this.forwardLinkCosts.put(linkId, forwardCosts);
    if ( backwardCosts != null )
      this.backwardLinkCosts.put(linkId, backwardCosts);
  }

  public double[] getForwardLinkCosts(long linkId)
  {
    return this.forwardLinkCosts.get(linkId);
  }

  public double[] getBackwardLinkCosts(long linkId)
  {
    return this.backwardLinkCosts.get(linkId);
  }

  public double getCost()
  {
    return this.cost;
  }

  public int getDirection()
  {
    return this.direction;
  }

  public HeavyPointOnNet[] getCentralPoints()
  {
    return this.centralPoints.toArray(new HeavyPointOnNet[0]);
  }

  /**
   * The nodes in the buffer, in the order the search reached them.
   */
  public LogicalNode[] getNodes()
  {
    return this.nodes.values().toArray(new LogicalNode[0]);
  }

  /**
   * The costs of reaching the node, or null when it is not in the buffer.
   */
  public double[] getNodeCosts(long nodeId)
  {
    return this.nodeCosts.get(nodeId);
  }

  public LinkIntervals[] getLinkIntervals()
  {
    return this.linkIntervals.values().toArray(new LinkIntervals[0]);
  }
}
