package oracle.spatial.network.lod;

import java.util.HashMap;

/**
 * The feature layers of a network, by layer id.
 */
public class FeatureData
{
  private HashMap<Integer, FeatureLayer> layers = new HashMap<Integer, FeatureLayer>();

  void addFeature(int featureLayerId, Feature feature)
  {
    this.layers.computeIfAbsent(featureLayerId, id -> new FeatureLayer()).addFeature(feature);
  }

  /**
   * Returns the layer; a layer without features is empty, never null.
   */
  public FeatureLayer getFeatureLayer(int featureLayerId)
  {
    return this.layers.getOrDefault(featureLayerId, new FeatureLayer());
  }
}
