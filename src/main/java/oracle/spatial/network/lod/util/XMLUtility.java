package oracle.spatial.network.lod.util;

import java.util.ArrayList;

import oracle.spatial.network.lod.XMLConfigurable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers for reading parameter elements. A configured Java object is written as an element
 * whose class attribute names the class, with the object's own parameters as its children.
 */
public final class XMLUtility
{
  private XMLUtility()
  {
  }

  /**
   * Returns the direct child elements named localName, or null if there are none. Elements
   * without a local name are matched by node name. A namespaceURI of null or "*" matches any
   * namespace.
   */
  public static Element[] getChildElements(Element parent, String namespaceURI,
                                           String localName)
  {
    ArrayList<Element> result = new ArrayList<Element>();
    NodeList children = parent.getChildNodes();
    for ( int i = 0; i < children.getLength(); i++ )
    {
      Node child = children.item(i);
      if ( child.getNodeType() != Node.ELEMENT_NODE )
        continue;

      String name = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
      if ( !name.equals(localName) )
        continue;

      if ( namespaceURI == null || namespaceURI.equals("*") ||
           namespaceURI.equals(child.getNamespaceURI()) )
        result.add((Element) child);
    }

    return result.isEmpty() ? null : result.toArray(new Element[0]);
  }

  /**
   * Returns the first element getChildElements would return, or null.
   */
  public static Element getFirstChildElement(Element parent, String namespaceURI,
                                             String localName)
  {
    Element[] elements = getChildElements(parent, namespaceURI, localName);
    return elements == null ? null : elements[0];
  }

  /**
   * Returns the trimmed text content of the first matching child element, or null.
   */
  public static String getFirstChildElementValue(Element parent, String namespaceURI,
                                                 String localName)
  {
    Element element = getFirstChildElement(parent, namespaceURI, localName);
    return element == null ? null : element.getTextContent().trim();
  }

  /**
   * Creates an instance of the class named by the element's class attribute, using its public
   * no-argument constructor. Returns null if the attribute is missing or empty, or if the class
   * cannot be instantiated.
   */
  public static Object parseJavaObject(Element element)
  {
    String className = element.getAttribute("class").trim();
    if ( className.isEmpty() )
      return null;

    try
    {
      return Class.forName(className).getDeclaredConstructor().newInstance();
    }
    catch ( ReflectiveOperationException | LinkageError e )
    {
      return null;
    }
  }

  /**
   * Passes element to o's init if o is XMLConfigurable; otherwise does nothing.
   */
  public static void initializeXMLConfigurable(Object o, Element element)
  {
    if ( o instanceof XMLConfigurable )
      ((XMLConfigurable) o).init(element);
  }
}
