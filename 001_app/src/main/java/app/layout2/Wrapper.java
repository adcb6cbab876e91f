package app.layout2;

/**
 * An entry of a node's port-candidate set: the candidate and how many edge ends may use it.
 */
public interface Wrapper {
  Router getNode();

  int getIndex();
}
