/*
 * Finds up to maxK lowest-cost logical sub-paths between start and end points using Yen's
 * deviation method. One shortest-path search gives the first path; then each node along each
 * accepted path can serve as a spur node, from which a new constrained search runs with the root
 * prefix's nodes and already-used next links avoided. Each spur result is joined to its root
 * prefix, costed and queued in a binary heap on its first cost, and the cheapest queued candidate
 * becomes the next accepted path. kShortestPaths and addCandidatePathsByDeviatingFromCurrPath
 * share the heap, the path keys and a cache of spur results for one query, and seed the
 * shortest-path algorithm before each spur search. With direction 2 the link and node arrays are
 * reversed, so prefixes and keys run in search order.
 */
package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import oracle.spatial.network.lod.util.XMLUtility;
import oracle.spatial.util.Logger;

import org.w3c.dom.Element;

/**
 * Class implementation of using repeated Dijkstra method of Yen's Deviation
 * algorithm.
 */
public class YenDeviation implements KShortestPaths, XMLConfigurable
{
	/**
	 * Logs only spur searches that find no path, at debug level.
	 */
	private static final Logger logger =
		Logger.getLogger(YenDeviation.class.getName());
	/**
	 * One calculator per cost dimension; every cost array in the search has this length, and index
	 * 0 orders the candidates.
	 */
	private LinkCostCalculator[] lccs;
	/**
	 * Read at the same indexes as lccs when summing root prefix costs, so this array needs at
	 * least lccs.length entries.
	 */
	private NodeCostCalculator[] nccs;
	/**
	 * Supplies heavy points, partition ids and links for cost and seed setup; setNetworkAnalyst
	 * replaces it with the analyst's explorer.
	 */
	private NetworkExplorer ne;
	/**
	 * Runs the first search and each spur search, and receives a seed state before each spur
	 * search.
	 */
	private ShortestPath spAlgorithm;
	/**
	 * Set only by setNetworkAnalyst; the fallback branches of init read calculators, link levels
	 * and the algorithm from it.
	 */
	private NetworkAnalyst analyst;
	/**
	 * Default constructor.
	 */
	public YenDeviation()
	{}

	/**
	 * Constructs the algorithm.
	 * @param ne the network explorer
	 * @param lccs the link cost calculators
	 * @param nccs the node cost calculators
	 * @param spAlgorithm the shortest path algorithm
	 */
	public YenDeviation(NetworkExplorer ne, LinkCostCalculator[] lccs,
			NodeCostCalculator[] nccs, ShortestPath spAlgorithm)
	{
		this.ne = ne;
		this.lccs = lccs;
		this.nccs = nccs;
		this.spAlgorithm = spAlgorithm;
	}

	/**
	 * Sets the LinkLevelSelector to use.
	 * @param linkLevelSelector the level selector
	 */
	public void setLinkLevelSelector(LinkLevelSelector linkLevelSelector)
	{
		// Forwards to the shortest-path algorithm, so the constructor or init must have set
		// spAlgorithm first, or this throws NullPointerException.
		this.spAlgorithm.setLinkLevelSelector(linkLevelSelector);
	}

	/**
	 * Gets the user data categories: categories required by <code>this</code>
	 * algorithm plus those required by the constraint.
	 * @param constraint the constraint
	 * @return the user data categories
	 */
	protected int[] getUserDataCategories(LODNetworkConstraint constraint)
	{
		// The result is passed when loading the heavy start and end points and each link fetched
		// while seeding spur searches.
		return AnalysisUtility.getUserDataCategories(constraint, null, lccs, nccs, null, null);
	}

	/**
	 * @see KShortestPaths#kShortestPaths(PointOnNet[], PointOnNet[], int, LODNetworkConstraint, int)
	 */
	public LogicalSubPath[] kShortestPaths(PointOnNet[] startPoints,
			PointOnNet[] endPoints, int maxK, LODNetworkConstraint constraint,
			int traffic_flow_direction) throws LODNetworkException
	{
		// Reset because the same constraint is reused, combined with the avoid constraints, in the
		// spur searches of this query.
		if (constraint != null)
		{
			constraint.reset();
		}
		// kPaths holds the accepted paths in order of cost. pathKeys holds keys of every path
		// accepted or queued, so no path is queued twice. paths caches shortest-path results by
		// parameters.
		ArrayList kPaths = new ArrayList();
		// Ordered by ComparablePath, so deleteMin yields the queued candidate with the lowest
		// first cost.
		PriorityQueue pq = new BinaryHeap();
		HashSet pathKeys = new HashSet();
		HashMap paths = new HashMap();
		int[] userDataCategories = getUserDataCategories(constraint);
		// Loaded once and handed to each spur search's seed as the overall start and end points.
		HeavyPointOnNet[] heavyStartPoints =
				ne.getHeavyPointsOnNet(startPoints, userDataCategories, null);
		HeavyPointOnNet[] heavyEndPoints =
				ne.getHeavyPointsOnNet(endPoints, userDataCategories, null);
		LogicalSubPath p =
				spAlgorithm.shortestPath(startPoints, endPoints, constraint,
						traffic_flow_direction);
		// Cached with null avoid sets, Long.MIN_VALUE as previous link and null costs, so it only
		// matches a key built the same way.
		paths.put(new ShortestPathParameters(startPoints, endPoints, null, null, Long.MIN_VALUE, null), p);
		if (p != null)
		{
			// Cloned so that reversing it for direction 2 leaves the reference path's array
			// intact; keys stay in search order to match the root prefixes they are compared with.
			long[] firstKey = p.getReferencePath().getLinkIds().clone();
			if (traffic_flow_direction == 2) reverseArray(firstKey);
			pathKeys.add(new PathKey(firstKey));
			kPaths.add(p);
			// Each pass deviates from the most recently accepted path; candidates from earlier
			// passes stay queued, so the next pick is the cheapest over all of them. The loop
			// stops at maxK paths or when the heap returns null; a maxK of 1 or less returns only
			// the first path.
			while (kPaths.size() < maxK)
			{
				addCandidatePathsByDeviatingFromCurrPath(p, pathKeys, pq,
						heavyStartPoints, heavyEndPoints, endPoints, paths, constraint,
						userDataCategories, traffic_flow_direction);
				ComparablePath cp = (ComparablePath) pq.deleteMin();
				p = (cp != null ? cp.path : null);
				if (p != null)
				{
					kPaths.add(p);
				}
				else
				{
					break;
				}
			}
			// Later searches on spAlgorithm must not continue from the last spur's seed.
			spAlgorithm.setInitialAnalysisInfo(null);
			// Paths appear in acceptance order, with the first search's result first.
			return (LogicalSubPath[]) kPaths.toArray(new LogicalSubPath[0]);
		}
		else
		{
			// When no path joins the points, the result is null rather than an empty array.
			return null;
		}
	}

	/**
	 * Adds candidate logical sub-paths to the queue by deviating from the
	 * current logical sub-path.
	 * @param curPath the current logical sub-path
	 * @param pathKeys the keys of the paths found so far
	 * @param pq the priority queue
	 * @param constraint the constraint
	 * @param direction the traffic flow direction
	 */
	private void addCandidatePathsByDeviatingFromCurrPath(LogicalSubPath curPath,
			HashSet pathKeys, PriorityQueue pq, HeavyPointOnNet[] heavyStartPoints,
			HeavyPointOnNet[] heavyEndPoints, PointOnNet[] endPoints,
			HashMap paths, LODNetworkConstraint constraint, int[] userDataCategories,
			int direction)
			throws LODNetworkException
	{
		LogicalPath refCurPath = curPath.getReferencePath();
		long[] refCurLinkIds = refCurPath.getLinkIds();
		long[] refCurNodeIds = refCurPath.getNodeIds();
		long[] linkIds = refCurLinkIds;
		long[] nodeIds = refCurNodeIds;
		// Fresh arrays are built so reversing never touches the reference path; for direction 1
		// the reference arrays are read directly.
		if (direction == 2 && linkIds != null)
		{
			// for ongoing backward search, reverse the flow direction
			linkIds = new long[refCurLinkIds.length];
			nodeIds = new long[refCurNodeIds.length];
			System.arraycopy(refCurLinkIds, 0, linkIds, 0, refCurLinkIds.length);
			System.arraycopy(refCurNodeIds, 0, nodeIds, 0, refCurNodeIds.length);
			reverseArray(linkIds);
			reverseArray(nodeIds);
		}
		ArrayList prevPathNodes = new ArrayList();
		LODAnalysisInfo info = new LODAnalysisInfo(lccs, nccs, direction);
		// Holds the cost of the part of the first search-order link that lies outside the
		// sub-path; it is subtracted from each candidate's combined cost.
		double[] costsOfPrevPath = new double[lccs.length];
		int startNodeIdx = 0;
		double startPercentage = curPath.getStartPercentage();
		double endPercentage = curPath.getEndPercentage();
		// These are the fractions of the first and last search-order links that lie outside the
		// sub-path. Forward, a start percentage of 0.25 leaves 25% of the first link out; with
		// direction 2 the first search-order link is the reference path's last link, so its
		// outside part is 1 - endPercentage.
		double firstLinkPercentage = startPercentage;
		double lastLinkPercentage = 1 - endPercentage;
		if (direction == 2)
		{
			firstLinkPercentage = 1 - endPercentage;
			lastLinkPercentage = startPercentage;
		}
		// A sub-path starting partway along its first link does not pass through that link's first
		// node, so spurs start at index 1 and that node joins the prefix instead.
		if (firstLinkPercentage > 0)
		{
			startNodeIdx++;
			long prevLinkId = Long.MIN_VALUE;
			AnalysisUtility.setAnalysisInfo(info, nodeIds[0], prevLinkId,
					linkIds[0], direction, userDataCategories, ne);
			for(int i = 0; i < lccs.length; i++)
			{
				costsOfPrevPath[i] +=
					lccs[i].getLinkCost(info)*firstLinkPercentage;
			}
		}
		// Each spur node needs the next link at the same index, so the range stops before the end
		// node, and one node earlier when the last link is only partly covered. Example: 5 nodes
		// with both end links partial gives spur indexes 1 to 2.
		int endNodeIdx = refCurPath.getNumberOfNodes() - 2; // don't generate new paths from end node
		if (lastLinkPercentage > 0)
		{
			endNodeIdx--;
		}
		// Nodes before the first spur node open the prefix.
		for (int i = 0; i < startNodeIdx; i++)
		{
			prevPathNodes.add(nodeIds[i]);
		}
		HashSet nodeIdsToAvoid = new HashSet();
		HashSet linkIdsToAvoid = new HashSet();
		// Each pass treats node j as the spur node; the root prefix is the first j links of the
		// search-order arrays.
		for (int j = startNodeIdx; j <= endNodeIdx; j++)
		{
			long startNodeId = nodeIds[j];
			long nextLinkId = linkIds[j];
			// Long.MIN_VALUE marks that no link enters the spur node, which happens only at index
			// 0.
			long prevLinkId = Long.MIN_VALUE;
			if (j > 0)
			{
				prevLinkId = linkIds[j-1];
			}
			prevPathNodes.add(startNodeId);
			// Equals j, the number of root links before the spur node.
			int prevPathLength = prevPathNodes.size() - 1;
			double[] costsOfPrevSpurPath = new double[lccs.length];
			// The root cost adds each root link's full link cost plus its start node's cost, with
			// the preceding link also set in info.
			for (int k = 0; k < prevPathLength; k++)
			{
				long pLinkId = Long.MIN_VALUE;
				if (k > 0)
				{
					pLinkId = linkIds[k-1];
				}
				info.reset();
				AnalysisUtility.setAnalysisInfo(info, nodeIds[k], pLinkId,
						linkIds[k], direction, userDataCategories, ne);
				for (int i = 0; i < costsOfPrevSpurPath.length; i++)
				{
					double pNodeCost = nccs[i].getNodeCost(info);
					double pLinkCost = lccs[i].getLinkCost(info);
					costsOfPrevSpurPath[i] += pNodeCost + pLinkCost;
				}
			}
			// Nodes accumulate across passes, so at spur index j each root node 0..j-1 is avoided
			// and the spur cannot pass back through the prefix.
			if (j > 0)
			{
				long prevNodeId = nodeIds[j-1];
				nodeIdsToAvoid.add(prevNodeId);
			}
			// Unlike the node set, the link set is rebuilt for each spur node: it holds the
			// current path's next link plus the next link of any keyed path that shares this root
			// prefix.
			linkIdsToAvoid.clear();
			linkIdsToAvoid.add(nextLinkId);
			long[] prevPath = new long[prevPathLength];
			System.arraycopy(linkIds, 0, prevPath, 0, prevPath.length);
			// pathKeys holds queued candidates as well as accepted paths, so their links are avoided
			// too.
			Iterator iter = pathKeys.iterator();
			while(iter.hasNext())
			{
				PathKey key = (PathKey)iter.next();
				// A longer keyed path that starts with the prefix left the spur node by the link
				// at the prefix's length; avoiding that link keeps the spur from reproducing that
				// path.
				if (key.startsWith(prevPath) && key.linkIds.length > prevPath.length)
				{
					linkIdsToAvoid.add(key.linkIds[prevPath.length]);
				}
			}
			// The spur search starts exactly at the spur node.
			PointOnNet[] spurStartPoint = { new PointOnNet(startNodeId) };
			ShortestPathParameters spKey =
				new ShortestPathParameters(spurStartPoint, endPoints, new HashSet(nodeIdsToAvoid),
						new HashSet(linkIdsToAvoid), prevLinkId, costsOfPrevSpurPath);
			// Spur results are cached by start, end, avoid sets and the link and costs the search is
			// seeded with below; the key holds copies of the sets, since they change for the next
			// spur node. Only non-null results are stored, so a failed search runs again when the
			// same key comes up.
			LogicalSubPath spurSubPath = (LogicalSubPath)paths.get(spKey);
			if (spurSubPath == null)
			{
				// These constraints hold the live sets, not copies; the search runs before the
				// sets change for the next spur node.
				LODNetworkConstraint constraint1 =
					new NodesToAvoidConstraint(nodeIdsToAvoid);
				LODNetworkConstraint constraint2 =
					new LinksToAvoidConstraint(linkIdsToAvoid);
				LODNetworkConstraint newConstraint =
					ConstraintOperator.and(new LODNetworkConstraint[] {
							constraint, constraint1, constraint2});
				// The seed makes the spur search start as if it had already walked the root: depth
				// j, the root's costs, the link entering the spur node, and the overall start and
				// end points.
				info = new LODAnalysisInfo(lccs, nccs, direction);
				info.setCurrentDepth(j);
				info.setCurrentCosts(costsOfPrevSpurPath);
				int startNodePid =
					ne.getNodePartitionId(startNodeId, 1);
				info.setCurrentLink(ne.getNetLink(prevLinkId, 1, startNodePid, userDataCategories, null));
				info.setStartPoints(heavyStartPoints);
				info.setEndPoints(heavyEndPoints);
				// The next shortestPath call reads this seed; kShortestPaths clears it after its
				// loop.
				spAlgorithm.setInitialAnalysisInfo(info);
				spurSubPath =
					spAlgorithm.shortestPath(spurStartPoint, endPoints, newConstraint, direction);
				if (spurSubPath != null)
				{
					paths.put(spKey, spurSubPath);
				}
			}
			// A spur node with no path to the end points contributes no candidate.
			if(spurSubPath==null)
			{
				logger.debug("No path found from " + spurStartPoint[0] + " to " + endPoints[0]);
				continue;
			}
			// combine references paths and costs
			LogicalPath spurPath = null;
			if (spurSubPath != null)
			{
				spurPath = spurSubPath.getReferencePath();
			}
			long[] spurPathLinkIds = spurPath.getLinkIds();
			long[] spurPathNodeIds = spurPath.getNodeIds();
			// add prev path and spur path
			long[] newLinkIds =
				new long[prevPathLength+spurPathLinkIds.length];
			long[] newNodeIds =
				new long[newLinkIds.length+1];
			// Backward, the spur links and nodes go first, and the root is taken from the tail of
			// the unreversed reference arrays and placed last; both node copies write the spur
			// node's slot.
			if (direction == 2)
			{
				System.arraycopy(refCurLinkIds, refCurLinkIds.length-prevPathLength, newLinkIds, newLinkIds.length-prevPathLength, prevPathLength);
				System.arraycopy(spurPathLinkIds, 0, newLinkIds, 0, spurPathLinkIds.length);
				System.arraycopy(refCurNodeIds, refCurNodeIds.length-1-prevPathLength, newNodeIds, newLinkIds.length-prevPathLength, prevPathLength+1);
				System.arraycopy(spurPathNodeIds, 0, newNodeIds, 0, spurPathNodeIds.length);
			}
			else
			{
				// Forward example: reference nodes A B C D and a spur at j = 1 with spur path B X
				// D give links ab, bx, xd and nodes A B X D.
				System.arraycopy(refCurLinkIds, 0, newLinkIds, 0, prevPathLength);
				System.arraycopy(spurPathLinkIds, 0, newLinkIds, prevPathLength, spurPathLinkIds.length);
				System.arraycopy(refCurNodeIds, 0, newNodeIds, 0, prevPathLength);
				System.arraycopy(spurPathNodeIds, 0, newNodeIds, prevPathLength, spurPathNodeIds.length);
			}
			// The full reference cost is the root's costs plus the spur path's reference cost.
			double[] costs = new double[lccs.length];
			double[] spurPathCosts = spurPath.getCosts();
			for (int i = 0; i < costs.length; i++)
			{
				costs[i] = costsOfPrevSpurPath[i] + spurPathCosts[i];
			}
			LogicalPath newRefPath =
				new LogicalPathImpl(newLinkIds, newNodeIds, costs, null);
			//adjust costs after creating new reference path so the reference path's cost is only valid when using extreme starting and ending percentages
			double[] subPathCosts = new double[lccs.length];
			double[] spurSubPathCosts = spurSubPath.getCosts();
			for (int i = 0; i < subPathCosts.length; i++)
			{
				// Drops the part of the first link outside the sub-path and the part of the spur's
				// reference path outside the spur sub-path. Example: combined 10, outside part of
				// the first link 1, spur reference 7 with sub-path 6 gives 10 - 1 - 1 = 8.
				subPathCosts[i] = costs[i] - costsOfPrevPath[i] - (spurPathCosts[i] - spurSubPathCosts[i]);
			}
			double startPercent, endPercent;
			// The current path supplies the percentage on the side where the root lies and the
			// spur supplies the other side; direction 2 swaps them.
			if (direction == 1)
			{
				startPercent = curPath.getStartPercentage();
				endPercent = spurSubPath.getEndPercentage();
			}
			else
			{
				startPercent = spurSubPath.getStartPercentage();
				endPercent = curPath.getEndPercentage();
			}
			// The new sub-path covers each link of the new reference path, from index 0 to the
			// last.
			LogicalSubPath newSubPath =
				new LogicalSubPathImpl(
						newRefPath, 0, startPercent,
						newRefPath.getNumberOfLinks()-1,
						endPercent,	subPathCosts, null);
			// A candidate cheaper than the current path on the first cost is not queued.
			if (newSubPath.getCosts()[0] >= curPath.getCosts()[0])
			{
				// The key is built in search order, as the root prefixes are; a copy, since
				// newRefPath holds newLinkIds.
				if (direction == 2)
				{
					// for ongoing backward search, change back the direction
					reverseArray(newLinkIds = newLinkIds.clone());
				}
				PathKey key = new PathKey(newLinkIds);
				// Adding the key before queuing lets later spur searches from the same prefix
				// avoid this candidate's next link, and a candidate found again from another path
				// is not queued twice.
				if (!pathKeys.contains(key))
				{
					pathKeys.add(key);
					pq.insert(new ComparablePath(newSubPath));
				}
			}
		}
	}

	/**
	 * Reverses in place; null arrays and arrays shorter than two are left as they are.
	 */
	private void reverseArray(long[] data)
	{
		if (data == null || data.length < 2) return;
		int len = data.length;
		for (int i = 0; i < len/2; i++)
		{
			long temp = data[i];
			data[i] = data[len-1-i];
			data[len-1-i] = temp;
		}
	}

	/**
	 * Joins ids with ':' in array order, e.g. {3, 7, 9} gives "3:7:9"; null or empty input gives
	 * an empty string.
	 */
	private String concatenateIds(long[] ids)
	{
		if (ids == null || ids.length <= 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer(String.valueOf(ids[0]));
		for (int i = 1; i < ids.length; i++) {
			sb.append(':');
			sb.append(ids[i]);
		}
		return sb.toString();
	}

	/**
	 * Heap entry that orders sub-paths by their first cost only; equal costs compare as 0, so the
	 * heap decides the order of ties.
	 */
	private class ComparablePath implements Comparable<ComparablePath>
	{
		private LogicalSubPath path;

		private ComparablePath(LogicalSubPath path)
		{
			this.path = path;
		}

		/**
		 * Compares its costs with <code>that</code>'s.
		 * @param that the other ComparablePath instance
		 * @return 0 if they are the same length, 1 if <code>that</code>'s costs
		 * is less than this object's, and -1 if <code>that</code>'s costs is
		 * greater than this object's.
		 */
		public int compareTo(ComparablePath that)
		{
			double thisCost = path.getCosts()[0], thatCost = that.path.getCosts()[0];
			if (thisCost < thatCost)
			{
				return -1;
			}
			else if (thisCost > thatCost)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
	}//end class ComparablePath

	/**
	 * Rejects a step whose next node is in the set, and also any step with no next node. The set
	 * constructor keeps the given set itself, so later changes to that set are seen by the
	 * constraint.
	 */
	private class NodesToAvoidConstraint implements LODNetworkConstraint
	{
		private HashSet<Long> nodesToAvoid = new HashSet<Long>();

		private NodesToAvoidConstraint(long[] nodesToAvoid)
		{
			for (int i = 0; i < nodesToAvoid.length; i++)
			{
				this.nodesToAvoid.add(nodesToAvoid[i]);
			}
		}

		private NodesToAvoidConstraint(HashSet<Long> nodesToAvoid)
		{
			this.nodesToAvoid = nodesToAvoid;
		}

		public boolean isSatisfied(LODAnalysisInfo info)
		{
			LogicalNode nextNode = info.getNextNode();
			if(nextNode==null) return false;
			return !nodesToAvoid.contains(nextNode.getId());
		}

		/**
		 * Beyond the node set it holds no state: no user objects, no partial expansion, no extra
		 * user data categories, nothing to reset, and the analyst is ignored.
		 */
		public int getNumberOfUserObjects()
		{
			return 0;
		}

		public boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo info)
		{
			return false;
		}

		public boolean isNextNodePartiallyExpanded(LODAnalysisInfo info)
		{
			return false;
		}

		public int[] getUserDataCategories()
		{
			return null;
		}

		public void reset()
		{
		}

		@Override
		public void setNetworkAnalyst(NetworkAnalyst analyst)
		{
		}
	}//end NodesToAvoidConstraint

	/**
	 * Rejects a step whose next link is in the set or that has no next link; the set constructor
	 * likewise keeps the given set itself.
	 */
	private class LinksToAvoidConstraint implements LODNetworkConstraint
	{
		private HashSet<Long> linksToAvoid = new HashSet<Long>();

		private LinksToAvoidConstraint(long[] linksToAvoid)
		{
			for (int i = 0; i < linksToAvoid.length; i++)
			{
				this.linksToAvoid.add(linksToAvoid[i]);
			}
		}

		private LinksToAvoidConstraint(HashSet<Long> linksToAvoid)
		{
			this.linksToAvoid = linksToAvoid;
		}

		public boolean isSatisfied(LODAnalysisInfo info)
		{
			LogicalLink nextLink = info.getNextLink();
			if(nextLink==null) return false;
			return !linksToAvoid.contains(nextLink.getId());
		}

		/**
		 * Like the node constraint, it reports no user objects, no partial expansion and no
		 * categories, and its reset and analyst setter do nothing.
		 */
		public int getNumberOfUserObjects()
		{
			return 0;
		}

		public boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo info)
		{
			return false;
		}

		public boolean isNextNodePartiallyExpanded(LODAnalysisInfo info)
		{
			return false;
		}

		public int[] getUserDataCategories()
		{
			return null;
		}

		public void reset()
		{
		}

		@Override
		public void setNetworkAnalyst(NetworkAnalyst analyst)
		{
		}
	}//end LinksToAvoidConstraint

	/**
	 * Cache key for spur searches; equality covers the start and end points, both avoid sets, the
	 * previous link and the prior costs.
	 */
	private static class ShortestPathParameters
	{
		PointOnNet[] startPoints;
		PointOnNet[] endPoints;
		HashSet<Long> nodeIdsToAvoid;
		HashSet<Long> linkIdsToAvoid;
		long prevLinkId;
		double[] prevCosts;
		ShortestPathParameters(PointOnNet[] startPoints, PointOnNet[] endPoints, HashSet<Long> nodeIdsToAvoid, HashSet<Long> linkIdsToAvoid, long prevLinkId, double[] prevCosts)
		{
			this.startPoints = startPoints;
			this.endPoints = endPoints;
			this.nodeIdsToAvoid = nodeIdsToAvoid;
			this.linkIdsToAvoid = linkIdsToAvoid;
			this.prevLinkId = prevLinkId;
			this.prevCosts = prevCosts;
		}
		@Override
		public boolean equals(Object obj)
		{
			if (obj == null || !(obj instanceof ShortestPathParameters)) return false;
			ShortestPathParameters aParam = (ShortestPathParameters)obj;
			// Start or end arrays count as equal when any non-null point of one equals any point
			// of the other.
			if (!areThereMatchingPoints(startPoints, aParam.startPoints)) return false;
			if (!areThereMatchingPoints(endPoints, aParam.endPoints)) return false;
			if (!equals(nodeIdsToAvoid, aParam.nodeIdsToAvoid)) return false;
			if (!equals(linkIdsToAvoid, aParam.linkIdsToAvoid)) return false;
			if (prevLinkId != aParam.prevLinkId || !Arrays.equals(prevCosts, aParam.prevCosts)) return false;
			return true;
		}
		private static boolean areThereMatchingPoints(PointOnNet[] these, PointOnNet[] those)
		{
			// Here we only check one of them is matching
			for (int i = 0; i < these.length; i++) {
				for (int j = 0; j < those.length; j++) {
					if (these[i] != null && these[i].equals(those[j])) return true;
				}
			}
			return false;
		}
		/**
		 * Null matches only null; otherwise the sets match by size and by each element of setA
		 * being in setB.
		 */
		private boolean equals(HashSet<Long> setA, HashSet<Long> setB)
		{
			if (setA == null && setB != null ||
					setA != null && setB == null) return false;
			if (setA != null && setB != null)
			{
				if (setA.size() != setB.size()) return false;
				for(Object id : setA)
				{
					if (!setB.contains(id)) return false;
				}
			}
			return true;
		}
		@Override
		public int hashCode()
		{
			// Uses only the first start and end point and one element of the link set, so
			// startPoints and endPoints must be non-empty. The remainder by Integer.MAX_VALUE
			// brings the long within int range before the cast.
			long result = startPoints[0].hashCode() + endPoints[0].hashCode();
			if (linkIdsToAvoid != null && linkIdsToAvoid.size() > 0)
			{
				result += linkIdsToAvoid.iterator().next();
			}
			// nodeIdsToAvoid is not part of the hash
			return (int)(result%Integer.MAX_VALUE);
		}
		public int getNumberOfUserObjects()
		{
			return 0;
		}
	}

	/**
	 * Link-id sequence of a queued or accepted path in search order, used to detect duplicates and
	 * to find next links to avoid.
	 */
	private class PathKey
	{
		private long[] linkIds = null;

		private PathKey(long[] linkIds)
		{
			this.linkIds = linkIds;
		}

		private boolean startsWith(long[] otherLinkIds)
		{
			// A null or empty prefix matches every key; a prefix longer than the key never
			// matches.
			if (otherLinkIds == null ||
					otherLinkIds.length == 0) return true;
			if (otherLinkIds.length > linkIds.length) return false;
			for (int i = 0; i < otherLinkIds.length; i++)
			{
				if (otherLinkIds[i] != linkIds[i]) return false;
			}
			return true;
		}

		@Override
		public boolean equals(Object object)
		{
			// Keys are equal when both arrays hold the same ids in the same order.
			PathKey anotherKey = (PathKey)object;
			if (linkIds == null && anotherKey.linkIds != null &&
					anotherKey.linkIds.length > 0) return false;
			if (anotherKey.linkIds == null && linkIds != null &&
					linkIds.length > 0) return false;
			if (linkIds.length != anotherKey.linkIds.length) return false;
			for (int i = 0; i < linkIds.length; i++)
			{
				if (linkIds[i] != anotherKey.linkIds[i]) return false;
			}
			return true;
		}

		@Override
		public int hashCode()
		{
			if (linkIds == null) return 0;
			int hashCode = 0;
			int divider = 214748;
			// Sums each id's remainder by a fixed divisor, so equal arrays hash equally; e.g. {5,
			// 9} gives 14.
			for (int i = 0; i < linkIds.length; i++)
			{
				hashCode += linkIds[i]%divider;
			}
			return hashCode;
		}
	}//end class PathKey

	/**
	 * Also takes the network explorer from the analyst, replacing any explorer set by the
	 * constructor.
	 */
	public void setNetworkAnalyst(NetworkAnalyst analyst)
	{
		this.analyst = analyst;
		this.ne = analyst.getNetworkExplorer();

	}

	public void init(Element element)
	{
		Element e = null;
		// Link cost calculators come from child elements of any namespace; entries that parse to
		// null are skipped, and when none remain the analyst's calculators are used.
		Element[] es = XMLUtility.getChildElements(element, "*", "linkCostCalculator");
		ArrayList lccList = new ArrayList();
		if (es != null)
		{
			for (int i = 0; i < es.length; i++)
			{
				e = es[i];
				LinkCostCalculator lcc = (LinkCostCalculator)XMLUtility.parseJavaObject(e);
				if (lcc != null)
				{
					XMLUtility.initializeXMLConfigurable(lcc, e);
					lccList.add(lcc);
				}
			}
		}
		if (lccList.size() > 0)
		{
			lccs = (LinkCostCalculator[])lccList.toArray(new LinkCostCalculator[0]);
		}
		else
		{
			lccs = analyst.getLinkCostCalculators();
		}

		// Node cost calculators follow the same rule, looked up with a null namespace argument.
		es = XMLUtility.getChildElements(element, null, "nodeCostCalculator");
		ArrayList nccList = new ArrayList();
		if (es != null)
		{
			for (int i = 0; i < es.length; i++)
			{
				e = es[i];
				NodeCostCalculator ncc = (NodeCostCalculator)XMLUtility.parseJavaObject(e);
				if (ncc != null)
				{
					XMLUtility.initializeXMLConfigurable(ncc, e);
					nccList.add(ncc);
				}
			}
		}
		if (nccList.size() > 0)
		{
			nccs = (NodeCostCalculator[])nccList.toArray(new NodeCostCalculator[0]);
		}
		else
		{
			nccs = analyst.getNodeCostCalculators();
		}

		// Calculators are chosen first because the fallback Dijkstra is built with them; a
		// configured algorithm gets the analyst before its own XML initialization.
		e = XMLUtility.getFirstChildElement(element, null, "shortestPathAlgorithm");
		if (e != null)
		{
			this.spAlgorithm = (ShortestPath)XMLUtility.parseJavaObject(e);
			this.spAlgorithm.setNetworkAnalyst(analyst);
			XMLUtility.initializeXMLConfigurable(this.spAlgorithm, e);
		}
		else
		{
			LinkLevelSelector linkLevels = analyst.getLinkLevelSelector();
			if (linkLevels == null)
			{
				// Without a selector from the analyst, a DummyLinkLevelSelector built with 1 is
				// used.
				linkLevels = new DummyLinkLevelSelector(1);
			}
			this.spAlgorithm = new Dijkstra(ne, lccs, nccs, linkLevels);
		}
	}

	public String getXMLSchema()
	{
		// No schema is provided, so callers get null.
		return null;
	}

}//end class YenDeviation
