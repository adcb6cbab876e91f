/*
 * Declares read and write access to a single int index.
 */
package layout.ports.placement;

public interface IntProperty {
  int getIndex();

  void setIndex(int i);
}
