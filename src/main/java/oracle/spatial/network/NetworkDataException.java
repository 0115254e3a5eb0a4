package oracle.spatial.network;

/**
 * Thrown when a node or link cannot be added to a network.
 */
public class NetworkDataException extends Exception {

  NetworkDataException(String message) {
    super(message);
  }
}
