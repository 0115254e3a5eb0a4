package oracle.spatial.network;

import java.util.Objects;

/**
 * Lets a search use only links of one type.
 */
public class LinkTypeConstraint {

  private final String type;

  public LinkTypeConstraint(String type) {
    this.type = type;
  }

  /**
   * Returns true when the link's type equals the given type.
   */
  public boolean isSatisfied(Link link) {
    return Objects.equals(type, link.getType());
  }
}
