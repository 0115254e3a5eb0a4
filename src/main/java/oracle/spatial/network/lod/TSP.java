package oracle.spatial.network.lod;

/**
 * Finds a tour through given locations: the order to visit them in and the paths between them.
 */
public interface TSP
{
  /**
   * Which ends of the tour are fixed. A fixed start is the first location, a fixed end the last;
   * a closed tour ends where it starts.
   */
  public enum TourFlag
  {
    OPEN, OPEN_FIXED_START, OPEN_FIXED_END, OPEN_FIXED_START_END, CLOSED
  }

  /**
   * Returns the tour through the locations nets (one array of points per location), or null if
   * none is found.
   */
  public TspPath tspPath(PointOnNet[][] nets, TourFlag flag, LODNetworkConstraint constraint)
    throws LODNetworkException;
}
