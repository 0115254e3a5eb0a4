/*
 * Solves a traveling-salesman ordering over network locations: tspPath has the pairwise cost
 * calculator price every pair of locations, builds a first tour with a depth-first greedy search,
 * improves it with 2-opt segment reversals, then turns consecutive tour stops into subpaths. The
 * optional constraint is consulted for every extension of a partial tour and every candidate
 * reversal, through a TspAnalysisInfo carrying the order and the cumulative costs. Collaborators
 * come either from the constructor or from init, which reads an XML element and falls back on the
 * network analyst, so setNetworkAnalyst has to come before init.
 */
package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import oracle.spatial.network.lod.util.XMLUtility;
import oracle.spatial.util.Logger;

import org.w3c.dom.Element;

/**
 * Default implementation of the <code>TSP</code> interface. This implementation
 * uses the greedy heuristic to find the initial TSP tour first, then refines
 * the tour by using the 2-opt neighborhood.
 */
public class TspOp2 implements TSP, XMLConfigurable
{
    private static final Logger logger = Logger.getLogger(
                                                 TspOp2.class.getName()); 

    /**
     * Their count fixes the length of every cost vector built here, and only that many leading
     * entries of each pairwise cost array are read.
     */
    private LinkCostCalculator[] lccs;
    private NodeCostCalculator[] nccs; 
    /**
     * Used for the single-location closed loop and, when the pairwise calculator reports no
     * reusable paths, for every leg of the final tour.
     */
    private ShortestPath spAlgorithm;
    /**
     * Filled by calculate in tspPath; its cost matrix then drives both the greedy search and
     * 2-opt, and its path matrix may supply the final subpaths.
     */
    private PairwiseCostCalculator pwcc;
    /**
     * Read only by init, as the fallback source of calculators, link level selector, network
     * explorer and pairwise algorithm.
     */
    private NetworkAnalyst analyst;
    /**
     * A 2-opt reversal is taken only when it lowers the first cost component by more than this;
     * with 1e-6, a change of -5e-7 counts as no gain and ends the refinement.
     */
    private double tolerance = 1e-6;

    /**
     * Leaves every collaborator null, so init must supply them before tspPath uses them.
     */
    public TspOp2()
    {      
    }

    public TspOp2(LinkCostCalculator[] lccs, NodeCostCalculator[] nccs, 
	          ShortestPath spAlgorithm, 
	          PairwiseCostCalculator pwcc)
    {
       // Uses the same default tolerance as the field initializer.
       this(lccs, nccs, spAlgorithm, pwcc, 1e-6);
    }

    public TspOp2(LinkCostCalculator[] lccs, NodeCostCalculator[] nccs, 
	          ShortestPath spAlgorithm, 
	          PairwiseCostCalculator pwcc,
		  double tolerance)
    {
       this.lccs = lccs; 
       this.nccs = nccs; 
       this.spAlgorithm = spAlgorithm; 
       this.pwcc = pwcc; 
       this.tolerance = tolerance;
    }

    /**
     * Calculates the paths that connect the given locations
     * in an order specified by the tour flag <code>flag</code>, according to 
     * the TSP problem.  
     * The constraint must be satisfied at any stage when the partial tour is built.
     *
     * @param nets 2-dimensional PointOnNet array corresponding to the given locations.
     *    If <code>nets</code> is null or empty, null is returned.
     *    If the length of <code>nets</code> is one, then (a) if 
     *    <code>flag</code>=<code>TSP.TourFlag.CLOSED</code>,
     *    the tour order will be {0, 0} and the only subpath will be
     *    the shortest loop that starts and ends at nets[0], and
     *    (b) otherwise the tour order will be {0} and the subpaths are null.
     * @param flag the tour flag: OPEN, OPEN_FIXED_START, OPEN_FIXED_END,
     * OPEN_FIXED_START_END or CLOSED.
     * @param constraint constraint checked while building the tour and
     * used for the shortest path search between adjacent stop locations.
     * @return the TSP path, represented by a subpath list and a tour order,
     *   or null if no feasible initial tour can be found.
     * @exception LODNetworkException if there is no path between two
     *   adjacent locations of the tour.
     */
    public TspPath tspPath(PointOnNet[][] nets, 
                        TSP.TourFlag flag,
                        LODNetworkConstraint constraint) 
			throws LODNetworkException
    {
       // Done before the early returns, so even a null or single-location request resets the
       // constraint.
       if (constraint != null)
          constraint.reset(); 

       if (nets == null || nets.length == 0) 
	  return null;

       // One location needs no search: a closed tour is {0, 0} with one loop leg, an open tour is
       // {0} with no legs.
       if (nets.length == 1) 
       {
          int[] order =  null;
          LogicalSubPath[] paths = null;
          if (flag == TSP.TourFlag.CLOSED)
          {
	     order = new int[2];
	     order[0] = 0; 
	     order[1] = 0; 
	     paths = new LogicalSubPath[1];
             paths[0] =  spAlgorithm.shortestPath(nets[0], nets[0], constraint, 1);
          }
          else
          {
	     order = new int[1];
	     order[0] = 0; 
	  }

          return new TspPath(paths, order);
       }

       // Stays null for OPEN and CLOSED, so pwcc.calculate gets no marks for those flags.
       Matrix flags = null;
       if (flag == TSP.TourFlag.OPEN_FIXED_START ||
            flag == TSP.TourFlag.OPEN_FIXED_END ||
            flag ==  TSP.TourFlag.OPEN_FIXED_START_END)
       {
          flags = new Matrix(nets.length, nets.length);

          if (flag == TSP.TourFlag.OPEN_FIXED_START ||
              flag ==  TSP.TourFlag.OPEN_FIXED_START_END)
          {
             // With a fixed start, every (i, 0) entry is set to 0, the pairs ending at location 0,
             // which an open tour starting there never uses.
             for (int i = 0; i < nets.length; i++)
                 flags.set(i, 0, 0);
          }

          if (flag == TSP.TourFlag.OPEN_FIXED_END ||
              flag ==  TSP.TourFlag.OPEN_FIXED_START_END)
          {
             // With a fixed end, every (last, i) entry is set to 0, the pairs leaving the last
             // location, which a tour ending there never uses.
             for (int i = 0; i < nets.length; i++)
                 flags.set(nets.length-1, i, 0);
          }
 
       } 

       //extract pairwise cost matrix
       logger.debug("Begin calling pwcc.calculate...");
       // The returned flag decides whether getPaths later reuses the paths found here or runs a
       // new shortest-path search for each leg.
       boolean usePairwisePaths = pwcc.calculate(nets, nets, constraint, flags);
       logger.debug("End calling pwcc.calculate.");

       // Entry (i, j) is a double[] of costs from location i to j, or null when there is no path;
       // the first component drives every comparison below.
       Matrix pwCostMatrix =  pwcc.getPairwiseCosts();

       LogicalSubPath[] paths = null;
       
       // Use greedy heuristic to find an initial tour.
       int[] order = null;
       logger.debug("Begin calling getInitialGreedyTour...");
       // Null means that no ordering passed the constraint, which tspPath reports by returning
       // null.
       order = getInitialGreedyTour(nets, pwCostMatrix, flag, constraint);
       logger.debug("End calling getInitialGreedyTour.");

       if (order == null)
          return null;

       logger.debug("Begin calling refineOp2...");
       // 2-opt only reorders positions between the fixed endpoints, so the result keeps the greedy
       // tour's length and ends.
       order = refineOp2(order, pwCostMatrix, flag, constraint);
       logger.debug("End calling refineOp2.");
       paths = getPaths(order, nets, pwcc.getPairwisePaths(), 
		     usePairwisePaths, constraint);

       return new TspPath(paths, order); 
    }
    
    /**
     * Maps a tour order to the location arrays it visits; the inner arrays are shared with nets,
     * and a closed order such as {0, 2, 1, 0} yields nets[0] at both ends.
     */
    static PointOnNet[][] mapIndexToPoints(int[] order, PointOnNet[][] nets)
    {
       PointOnNet[][] results = new PointOnNet[order.length][];
       for (int i = 0; i < results.length; i++)
       {
           results[i] = nets[order[i]];
       }

       return results; 
    }

    /**
     * The stack holds partial tours as lists of location indexes; the top one is extended next,
     * and when all its extensions are refused the search falls back to the next one below, so it
     * backtracks until a full tour passes or the stack empties.
     */
    private int[] getInitialGreedyTour(final PointOnNet[][] nets, 
                                   final Matrix pwCostMatrix,
                                   final TSP.TourFlag flag,
                                   LODNetworkConstraint constraint)  
				           throws LODNetworkException
    {
       // Depth-first search over partial tours, extending each one
       // by the cheapest unvisited locations first.

       if (nets.length == 1)
          return new int[]{0};

       // The constraint is told the full tour length, one more for a closed tour because the start
       // repeats at the end: four locations, closed, give 5.
       int tourLength = nets.length;
       if (flag == TSP.TourFlag.CLOSED)
          tourLength++; 


       Stack stack = new Stack();

       PriorityQueue queue = null;
    
       // Seeds run from start down to 0: every location for OPEN and CLOSED, all but the last for
       // OPEN_FIXED_END, and only 0 when the start is fixed.
       int start = 0;
       if (flag == TSP.TourFlag.OPEN ||
           flag == TSP.TourFlag.CLOSED)
          start = nets.length - 1;
       else if (flag == TSP.TourFlag.OPEN_FIXED_END)
       {
          start = nets.length-2;  //the last one is fixed   
       }

       //initialize the feasible solution stack
       for (int i = start; i >= 0; i--)
       {  
          // Pushed from high to low index, so seed 0 ends on top and is tried first; a seed the
          // constraint refuses on its own is never pushed.
          ArrayList feasible = new ArrayList();

	  if (!isConstraintSatisfied(feasible, i, tourLength, pwCostMatrix, constraint))
             continue;
          feasible.add(new Integer(i));

          stack.push(feasible);

       } 

       while (!stack.empty())
       {
	  ArrayList top = (ArrayList)stack.pop();
          // return the first feasible solution 
          if (top.size() == nets.length)
          {
             // When the end is fixed the last index never enters a partial tour, so a full-size
             // list reaches this point only for OPEN, OPEN_FIXED_START and CLOSED.
             if (flag != TSP.TourFlag.CLOSED)
                return toArray(top);

	     // For closed tour, we still need to verify
             // whether the link from the last one back to 
	     // the first one is feasible   
	     int last = ((Integer)top.get(0)).intValue();
	     // The return leg goes to the first location; if it is refused, the queue built below
	     // stays empty because every location is visited, so this tour is dropped and the search
	     // backtracks.
	     if (isConstraintSatisfied(top, last, tourLength,
                                    pwCostMatrix, constraint))
             {
                top.add(new Integer(last));
         
                return toArray(top);
             }
          }
	  
	  // One more is needed for open fixed end. As for a closed tour's way back, the constraint
	  // is asked first, and a refused partial tour is dropped.
          if (top.size() == nets.length - 1 &&
              (flag == TSP.TourFlag.OPEN_FIXED_END ||
               flag == TSP.TourFlag.OPEN_FIXED_START_END) )
          {
             if (!isConstraintSatisfied(top, nets.length - 1, tourLength,
                                        pwCostMatrix, constraint))
                continue;
             top.add(new Integer(nets.length - 1));

             return toArray(top);
          }

          // No feasible solution yet, generate more

          HashSet visited = new HashSet();
          visited.addAll(top);
          if (flag == TSP.TourFlag.OPEN_FIXED_END ||
              flag == TSP.TourFlag.OPEN_FIXED_START_END)
          {
             // Autoboxed to Integer like the entries copied from top, so contains in
             // addNextNodesToQueue matches it.
             visited.add(nets.length - 1); //exclude the fixed end point
          }

	  // Find shortest link that has not been added yet
          queue = new BinaryHeap(nets.length);
          // Candidates are measured from the last stop of this partial tour.
          int parent = ((Integer)top.get(top.size()-1)).intValue();
          addNextNodesToQueue(queue, parent, pwCostMatrix, visited); 

	  // Create a feasible solution 
          int bottom = stack.size();
          while (!queue.isEmpty())
          {
	     // Each reachable unvisited location that keeps the constraint satisfied becomes a new
	     // partial tour; the others are dropped. Each goes below the cheaper ones, so the
	     // cheapest is popped first.
	     parent = ((ComparablePoint)queue.deleteMin()).index;    
             if (isConstraintSatisfied(top, parent, tourLength,
                                         pwCostMatrix, constraint) )
             {
                 ArrayList feasible = new ArrayList();
                 feasible.addAll(top); 
                 feasible.add(new Integer(parent));  
                 stack.add(bottom, feasible);     
             }  
          }
       } 

       // Also the result when no seed passed the constraint.
       return null; //no feasible solution found from stop locations
    }

    private static int[] toArray(ArrayList array)
    {
       // A null list gives null rather than an empty array.
       if (array == null)
          return null;

       int[] results = new int[array.size()];

       for (int i = 0; i < results.length; i++)
       {
          results[i] = ((Integer)array.get(i)).intValue(); 
       }

       return results;
    }

    /**
     * Ordered by cost alone, so equal costs compare as 0 and their dequeue order is left to the
     * heap.
     */
    private static class ComparablePoint implements Comparable
    {
       private int index;
       private double cost;

       private ComparablePoint(int index, double cost)
       {
          this.index = index;
          this.cost = cost; 
       }

       public int compareTo(Object obj)
       {
          double v2 = ((ComparablePoint)obj).cost;
          if (cost > v2)
             return 1;
          else if (cost < v2)
             return -1;
          else
             return 0;
       }
    }

    /**
     * Queues every location not in visited that has a pairwise entry from parent with a finite
     * first cost, so an unreachable location is never offered as the next stop.
     */
    private void addNextNodesToQueue(PriorityQueue queue, 
		                      int parent, Matrix pwCostMatrix,
		     	              Set visited)
    {
       for (int i = 0; i < pwCostMatrix.getColumnDimension(); i++)
       {
           if (visited.contains(i))
	      continue;

           double[] pairwiseCosts = (double[])pwCostMatrix.get(parent, i);          
           if (pairwiseCosts == null || //no path 
               pairwiseCosts[0] == Double.NaN ||
               pairwiseCosts[0] == Double.POSITIVE_INFINITY ||
               pairwiseCosts[0] == Double.NEGATIVE_INFINITY )
   	       continue;

           queue.insert(new ComparablePoint(i, pairwiseCosts[0])); 
       } 
    }

    private boolean isConstraintSatisfied(ArrayList tour, int next,
                                          int tourLength,
                                          Matrix pwCostMatrix, 
					  LODNetworkConstraint constraint)
    {
       // Checks the partial tour extended by "next" against the constraint.

       if (constraint == null)
          return true;

       // The order is the partial tour plus next; with an empty tour it is just {next}, whose cost
       // vector is all zeros. With no constraint every extension is accepted.
       int[] order = new int[tour.size() + 1];
       for (int p = 0; p < tour.size(); p++)
       {
          order[p] = ((Integer)tour.get(p)).intValue();
       }

       order[tour.size()] = next;

       TspAnalysisInfo info = new TspAnalysisInfo(lccs, nccs, 1, 
		                                  tourLength);
       info.setTspOrder(order);
       setTspCosts(order, pwCostMatrix, info);

       return constraint.isSatisfied(info); 
    }

    /**
     * Reverses the segment in place, asks the constraint, then reverses it again, which restores
     * the caller's array because reversing twice is the identity; the array is altered only during
     * the check.
     */
    private boolean isConstraintSatisfiedIfReverse(
                      int[] order, 
		      int startIndex,
		      int stopIndex,
                      Matrix pwCostMatrix, 
		      LODNetworkConstraint constraint)
    {
       // Checks the tour with the segment [startIndex, stopIndex]
       // reversed against the constraint.

       if (constraint == null)
          return true;
    
       reverseOrder(order, startIndex, stopIndex);

       TspAnalysisInfo info = new TspAnalysisInfo(lccs, nccs, 1, 
	       order.length); 
       info.setTspOrder(order);
       setTspCosts(order, pwCostMatrix, info);
       boolean result = constraint.isSatisfied(info);

       //restore the order
       reverseOrder(order, startIndex, stopIndex);   

       return result;
    }

    /**
     * Each stop gets the cost vector accumulated from the first stop: the first gets zeros, each
     * later one the previous total plus the direct leg. Legs costing 4 and 3 along {2, 0, 1} give
     * 0, 4 and 7; a missing leg makes that stop and every later one infinite.
     */
    private void setTspCosts(int[] order, Matrix pwCostMatrix, TspAnalysisInfo info)
    {
       double[] costs = new double[lccs.length];
       info.setTspCosts(order[0], costs);

       double[] prevCosts = costs; 
       for (int i = 1; i < order.length; i++)
       {
           // getDirectCosts returns a fresh array, so adding into it leaves the matrix entry
           // unchanged.
           costs = getDirectCosts(order[i-1], order[i], pwCostMatrix);
           for (int j = 0; j < costs.length; j++)
           {
              costs[j] += prevCosts[j]; 
           }

           info.setTspCosts(order[i], costs);

           prevCosts = costs;  
       }
    
    }

    /**
     * Mirrors positions startIndex to stopIndex inclusive from a copy taken before any write: {a,
     * b, c, d, e} with 1 and 3 becomes {a, d, c, b, e}. A range of one position or fewer leaves
     * the array as is.
     */
    private void reverseOrder(int[] order, int startIndex, int stopIndex)
    {
       if (startIndex >= stopIndex)
          return;

       int[] copies = new int[order.length];
       System.arraycopy(order, 0, copies, 0, order.length);

       for (int i = startIndex; i <= stopIndex; i++)
       {
           order[i] = copies[startIndex+stopIndex-i];
       }
    }   

    private int[] refineOp2(int[] order, 
                                   Matrix pwCostMatrix,
                                   final TSP.TourFlag flag,
                                   LODNetworkConstraint constraint)
    {

       // Use 2-opt to refine the initial greedy tour.  
       // In each round, find the segment whose reversal reduces the tour
       // cost the most and reverse it, until no reversal improves the cost
       // by more than the tolerance.

       int tourSize = order.length;

       // A closed tour of size 3 such as {0, 1, 0}, or a fixed start and end with three stops,
       // leaves at most one movable stop, so nothing can be reversed.
       if (tourSize <= 3 &&
           (flag == TSP.TourFlag.OPEN_FIXED_START_END ||
            flag == TSP.TourFlag.CLOSED) )
          return order;

       // With one end fixed, two stops leave only one movable stop; an OPEN tour of two stops
       // continues, because the pair may be swapped.
       if (tourSize <= 2 &&
           (flag == TSP.TourFlag.OPEN_FIXED_START ||
            flag == TSP.TourFlag.OPEN_FIXED_END) )
          return order; 

       // Works on a copy, so the greedy array passed in is not modified.
       int[] current = new int[order.length];
       System.arraycopy(order, 0, current, 0, order.length);

       while(true)
       {
          // Only a change below -tolerance is ever kept, and each later candidate must beat the
          // best found so far.
          double improvement = -tolerance;
          int best_start = 0;
          int best_end = 0;

          int startIndex = 0;
          if (flag == TSP.TourFlag.CLOSED || 
              flag == TSP.TourFlag.OPEN_FIXED_START ||
              flag == TSP.TourFlag.OPEN_FIXED_START_END)
             startIndex = 1; 
          
          //If closed, the last one is ignored since it is same as the
          //first one. Thus the end is the second last element. Similarly, 
          //the last element for the fixed end is excluded 
          int endIndex = current.length - 1;
          if (flag == TSP.TourFlag.CLOSED || 
              flag == TSP.TourFlag.OPEN_FIXED_END ||
              flag == TSP.TourFlag.OPEN_FIXED_START_END)
             endIndex = current.length - 2; 

          for (int i = startIndex; i <= endIndex - 1; i++)
          {
             for(int j = i + 1; j <= endIndex; j++)
                {
                  double deltaCosts = getReverseCost(current, i, j, pwCostMatrix);
                  // The constraint is checked only for a reversal that would beat the current
                  // best, so the cost test filters candidates first.
                  if (deltaCosts < improvement &&
		      isConstraintSatisfiedIfReverse(current, i, j, 
			                         pwCostMatrix, constraint))
                   {                
                      improvement =  deltaCosts;
                      best_start = i;
                      best_end = j;                     
                   }
             }
          }
                       
          // Every accepted move has j > i, so equal bounds mean that no move passed and the tour
          // cannot be improved by more than the tolerance.
          if (best_start == best_end)
          {
             return current;
          }

          // Only the best move is applied before rescanning, because a reversal changes the
          // neighbors that every other delta was computed against.
          reverseOrder(current, best_start, best_end);

       } 
    }

    /**
     * Returns new minus old first-component cost for reversing startIndex to stopIndex: the edge
     * in becomes order[startIndex-1] to order[stopIndex], the edge out becomes order[startIndex]
     * to order[stopIndex+1], and the inner legs flip. For {a, b, c, d} reversing 1 to 2, that is
     * (a→c − a→b) + (b→d − c→d) + (c→b − b→c); a missing new edge gives positive infinity, which
     * never counts as a gain.
     */
    private double getReverseCost(int[] order, int startIndex, int stopIndex,
		                  Matrix pwCostMatrix)
    {
       double prevReverseCost = 0.0, prevCost = 0.0;
       // At the first or last position there is no outer edge, so that term stays 0.
       if (startIndex - 1 >= 0)
       {
          prevReverseCost = getDirectCost(order[startIndex-1], order[stopIndex], pwCostMatrix);
	  if (prevReverseCost == Double.POSITIVE_INFINITY)
	     return Double.POSITIVE_INFINITY;
		  
          prevCost = getDirectCost(order[startIndex-1], order[startIndex], pwCostMatrix);
       }

       double postReverseCost = 0.0, postCost = 0.0;
       if (stopIndex + 1 < order.length)
       {
          postReverseCost = getDirectCost(order[startIndex], order[stopIndex+1], pwCostMatrix);
	  if (postReverseCost == Double.POSITIVE_INFINITY)
	     return Double.POSITIVE_INFINITY;

          postCost = getDirectCost(order[stopIndex], order[stopIndex+1], pwCostMatrix);
       }

       double reverseCost = getReverseSegmentCost(order, startIndex, stopIndex, pwCostMatrix);

       if (reverseCost == Double.POSITIVE_INFINITY)
          return Double.POSITIVE_INFINITY;

       return prevReverseCost - prevCost + postReverseCost - postCost + reverseCost;
    }

    /**
     * Sums, over each inner leg, its backward cost minus its forward cost, because pairwise costs
     * need not be symmetric: legs b→c = 2 and c→b = 5 give +3. For startIndex below stopIndex, a
     * missing backward leg returns positive infinity.
     */
    private double getReverseSegmentCost(int[] order, int startIndex, int stopIndex,
		                         Matrix pwCostMatrix)
    {
       if (startIndex == stopIndex)
          return 0.0; 	

       boolean forward = stopIndex > startIndex; 

       double cost = 0.0;
       for (int i = startIndex; i < stopIndex; i++)
       {
           double reverse = getDirectCost(order[i+1], order[i], pwCostMatrix);
           if (forward && reverse == Double.POSITIVE_INFINITY)
              return Double.POSITIVE_INFINITY;

           double direct = getDirectCost(order[i], order[i+1], pwCostMatrix); 
           if (!forward && direct == Double.POSITIVE_INFINITY)
              return Double.POSITIVE_INFINITY;

           cost += reverse - direct; 
       } 
       if (!forward)
          cost *= -1.0;

       return cost;
    }

    private PointOnNet[] refineLK(final PointOnNet[] nets,
  	                           final Map lods)
    {
       return null;
    }

    private double[] getDirectCosts(int startIndex, int stopIndex,
		                    Matrix pwCostMatrix)
    {
       // Holds the first lccs.length costs from start to stop; a missing pair gives all positive
       // infinity. The vector is new on each call, so callers may add into it.
       double[] costs = new double[lccs.length];

       double[] pairwiseCosts =   (double[])pwCostMatrix.get(startIndex, stopIndex); 

       if (pairwiseCosts != null)
          System.arraycopy(pairwiseCosts, 
	                   0, costs, 0, lccs.length);     
       else 
       {
          for (int j = 0; j < costs.length; j++)
              costs[j] = Double.POSITIVE_INFINITY;
       } 

       return costs; 
    }

    private double getDirectCost(int startIndex, int stopIndex,
		                    Matrix pwCostMatrix)
    {
       // Only the first cost component is used, with positive infinity for a missing pair.
       double[] pairwiseCosts = (double[])pwCostMatrix.get(startIndex, stopIndex); 

       if (pairwiseCosts == null) 
          return Double.POSITIVE_INFINITY;
       else 
           return pairwiseCosts[0];
    }

    //startIndex, stopIndex are 0-based
    private double[] getTspCosts(int[] order, int startIndex, int stopIndex,
		                    Matrix pwCostMatrix)
    {
       double[] directCosts = null;
       double[] costs = new double[lccs.length];
       // Sums the leg cost vectors between tour positions startIndex and stopIndex; an empty or
       // reversed range gives a vector of zeros.
       if (startIndex >= stopIndex)
          return costs; 	

       for (int i = startIndex; i < stopIndex; i++)
       {
           directCosts = getDirectCosts(order[i], order[i+1], pwCostMatrix);
           for (int j = 0; j < costs.length; j++)
           {
               costs[j] += directCosts[j];
           }
       }

       return  costs; 
    }

    /**
     * Produces one subpath per leg, so a tour of k entries gives k - 1 paths, with a closed tour's
     * last leg returning to the start.
     */
    private LogicalSubPath[] getPaths(int[] order, 
		                   PointOnNet[][] nets,
                                   Matrix pairwiseSubPaths,
                                   boolean usePairwisePaths,
                                   LODNetworkConstraint constraint)
	                           throws LODNetworkException    
    {
       LogicalSubPath[] paths =  new LogicalSubPath[order.length-1];

       // Reuses the paths the pairwise calculator already found; otherwise each leg is searched
       // again under the same constraint.
       if (usePairwisePaths)
       {
          for (int i = 0; i < order.length-1; i++)
          {
              paths[i] = (LogicalSubPath)pairwiseSubPaths.get(order[i], order[i+1]);    
              // The message gives indexes into nets, not network ids.
              if (paths[i] == null)
                  throw new LODNetworkException("TSP tour cannot be found. There is no path from " + 
		                            order[i] + " to " + order[i+1]); 
          }
       }
       else
       {
          for (int i = 0; i < order.length-1; i++)
          {
              paths[i] = spAlgorithm.shortestPath(nets[order[i]], nets[order[i+1]], constraint, 1);    
              if (paths[i] == null)
                  throw new LODNetworkException("TSP tour cannot be found. There is no path from " + 
		                            order[i] + " to " + order[i+1]); 
           }
       }

       return paths; 
    }

    /**
     * Must come before init, which reads defaults from the analyst whenever a calculator element
     * is absent and hands it to the configured algorithms.
     */
    public void setNetworkAnalyst(NetworkAnalyst analyst)
    {
       this.analyst = analyst;
    }

    /**
     * Steps run in dependency order: the cost calculators first, because the default shortest-path
     * and pairwise algorithms take them, then the shortest-path algorithm, because the default
     * pairwise algorithm takes it.
     */
    public void init(Element param)
    {
       String value = null;

       value = XMLUtility.getFirstChildElementValue(param, "*",
                                                    "tolerance");
       // An absent value keeps the current tolerance; a malformed one makes parseDouble throw
       // NumberFormatException.
       if (value != null)
           tolerance = Double.parseDouble(value);

       Element[] elements = XMLUtility.getChildElements(param, "*",
                                                        "linkCostCalculator");
       ArrayList cc_list =  new ArrayList();
       if (elements != null)
       {
          for (int i = 0; i < elements.length; i++)
          {
              Element e = elements[i];
              // Every element that yields an object is kept in document order; the analyst's
              // calculators are used only when none does.
              LinkCostCalculator c = (LinkCostCalculator)XMLUtility.parseJavaObject(e);
              if (c != null)
              {
                 XMLUtility.initializeXMLConfigurable(c, e);
                 cc_list.add(c);
              }
           }
       }

       if (cc_list.size() > 0) 
          lccs = (LinkCostCalculator[])cc_list.toArray(new LinkCostCalculator[0]);
       else
          lccs = analyst.getLinkCostCalculators();


       elements = XMLUtility.getChildElements(param, null,
                                                        "nodeCostCalculator");
       cc_list =  new ArrayList();
       if (elements  != null)
       {
          for (int i = 0; i < elements.length; i++)
          {
              Element e = elements[i];
              NodeCostCalculator c = (NodeCostCalculator)XMLUtility.parseJavaObject(e);
              if (c != null)
              {
                 XMLUtility.initializeXMLConfigurable(c, e);
                 cc_list.add(c);
              }
          }
       }

       if (cc_list.size() > 0) 
          nccs = (NodeCostCalculator[])cc_list.toArray(new NodeCostCalculator[0]);
       else
          nccs = analyst.getNodeCostCalculators();

       Element e = XMLUtility.getFirstChildElement(param, null,
                                                        "shortestPathAlgorithm"); 
       if (e != null) //use first if available
       {
          // An explicit algorithm gets the analyst before its own XML initialization.
          spAlgorithm = (ShortestPath)XMLUtility.parseJavaObject(e);
          spAlgorithm.setNetworkAnalyst(analyst);
          XMLUtility.initializeXMLConfigurable(spAlgorithm, e);
       } 
       else
       {
          LinkLevelSelector lls = analyst.getLinkLevelSelector();
          if (lls == null)
             lls = new  DummyLinkLevelSelector(1); 
          //the default levels: only use link level 1                          
          spAlgorithm = new Dijkstra(analyst.getNetworkExplorer(), 
                                     lccs, nccs, lls);    
       }
        
       e = XMLUtility.getFirstChildElement(param, null,
                                             "pairwiseCostCalculator"); 
       if (e != null) //use first if available
       {
          pwcc = (PairwiseCostCalculator)XMLUtility.parseJavaObject(e);
          pwcc.setNetworkAnalyst(analyst);
          XMLUtility.initializeXMLConfigurable(pwcc, e);
       } 
       else
       {
          // Prefers the analyst's pairwise algorithm and builds a default one over the calculators
          // and spAlgorithm only when the analyst has none.
          PairwiseShortestPaths pw_analyzer = analyst.getPairwiseShortestPathsAlgorithm();
          if (pw_analyzer == null) 
          {
             pw_analyzer = new DefaultPairwiseShortestPaths(analyst.getNetworkExplorer(),
                              lccs, nccs, spAlgorithm);
          }
          pwcc = new DefaultPairwiseCostCalculator(pw_analyzer);
       }

    }

    /**
     * Returns the XSD for the element init reads: five optional children, each a javaObject except
     * tolerance, which is a double.
     */
    public String getXMLSchema()
    {
       StringBuffer sb = new StringBuffer();
       sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
       sb.append("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n");
       sb.append("            xmlns:ndm =\"http://xmlns.oracle.com/spatial/network\"\n");
       sb.append("            elementFormDefault=\"qualified\">\n");
       sb.append("  <xsd:element name=\"parameters\" type=\"parameters\"/>\n");
       sb.append("  <xsd:complexType name=\"parameters\">\n");
       sb.append("    <xsd:sequence>\n");
       sb.append("      <xsd:element name=\"shortestPathAlgorithm\" type=\"javaObject\"\n");
       sb.append("                   nillable=\"false\" minOccurs=\"0\" maxOccurs=\"1\"/>\n");
       sb.append("      <xsd:element name=\"pairwiseCostCalculator\" type=\"javaObject\"\n");		
       sb.append("                   nillable=\"false\" minOccurs=\"0\" maxOccurs=\"1\"/>\n");
       sb.append("      <xsd:element name=\"linkCostCalculator\" type=\"javaObject\"\n");		
       sb.append("                   nillable=\"false\" minOccurs=\"0\" maxOccurs=\"1\"/>\n");
       sb.append("      <xsd:element name=\"nodeCostCalculator\" type=\"javaObject\"\n");		
       sb.append("                   nillable=\"false\" minOccurs=\"0\" maxOccurs=\"1\"/>\n");
       sb.append("      <xsd:element name=\"tolerance\" type=\"xsd:double\"\n");		
       sb.append("                   nillable=\"false\" minOccurs=\"0\" maxOccurs=\"1\"/>\n");
       sb.append("    </xsd:sequence>\n");
       sb.append("  </xsd:complexType>\n");
       sb.append("</xsd:schema>");
       
       return sb.toString();
    }
}
