package layout.ports.placement;

/**
 * Defines the interface for indexed objects.
 */
public interface Indexed {
  public void setIndex(int index);

  public int getIndex();

  /**
   * Interface members are implicitly public, so isFixed is public like the index accessors.
   */
  boolean isFixed();
}
