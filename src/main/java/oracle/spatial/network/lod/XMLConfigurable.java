package oracle.spatial.network.lod;

import org.w3c.dom.Element;

/**
 * An object that reads its parameters from an XML element.
 */
public interface XMLConfigurable
{
  /**
   * Configures the object from the children of element.
   */
  void init(Element element);

  /**
   * Returns the XML schema of the element read by init.
   */
  String getXMLSchema();
}
