package app.layout2;

/**
 * A slot of the incremental layered layout that weighs an object for a class and an index.
 */
public interface Slot {
  double weight(byte cls, int index);
}
