package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The features of one layer, found by the nodes and links they lie on.
 */
public class FeatureLayer
{
  private HashMap<Long, ArrayList<Feature>> featuresOnNodes = new HashMap<Long, ArrayList<Feature>>();
  private HashMap<Long, ArrayList<Feature>> featuresOnLinks = new HashMap<Long, ArrayList<Feature>>();

  void addFeature(Feature feature)
  {
    for ( FeatureElement element : feature.getElements() )
    {
      boolean onNode = element.getType() == FeatureElement.FeatureElementType.POINT_ON_NODE;
      HashMap<Long, ArrayList<Feature>> map = onNode ? featuresOnNodes : featuresOnLinks;
      ArrayList<Feature> list =
        map.computeIfAbsent(onNode ? element.getNodeId() : element.getLinkId(),
                            id -> new ArrayList<Feature>());
      if ( !list.contains(feature) )
        list.add(feature);
    }
  }

  /**
   * The features with an element on the node; an empty array when there are none.
   */
  public Feature[] getFeaturesOnNode(long nodeId)
  {
    return featuresOnNodes.getOrDefault(nodeId, new ArrayList<Feature>()).toArray(new Feature[0]);
  }

  /**
   * The features with an element on the link; an empty array when there are none.
   */
  public Feature[] getFeaturesOnLink(long linkId)
  {
    return featuresOnLinks.getOrDefault(linkId, new ArrayList<Feature>()).toArray(new Feature[0]);
  }
}
