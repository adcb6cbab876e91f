package app.overlay;

import app.geom.Distance;
import app.geom.SweepInput;

/**
 * Value object class to encapsulate the layout configuration of an item.
 */
public class NodeLayout {
  /**
   * Constant that specifies that an item is centered.
   */
  public static final byte ANCHOR_CENTER = 0;
  /**
   * Constant that specifies that an item is aligned east.
   */
  public static final byte ANCHOR_RIGHT = 2;
  /**
   * Constant that specifies that an item is aligned west.
   */
  public static final byte ANCHOR_LEFT = 1;

  /**
   * the index of the item we're fitting.
   */
  private final int index;
  
  private final double width;
  
  private final double height;

  /**
   * specifies whether or not to layout the item.
   */
  private final boolean visible;
  /**
   * Configures the anchor position of the item.
   */
  private final byte position;
  /**
   * preferred offset of the item.
   */
  private final double offset;

  /**
   * The only mutable field. It stays null until setBounds is called.
   */
  private SweepInput bounds;

  /**
   * Creates a default NodeLayout instance.
   * @param height the height of the item
   * @param offset the preferred offset of the item
   */
  NodeLayout(final double height, final double offset) {
    // Convenience form with index 0, zero width, not visible and centered anchor.
    this(0, 0.0d, height, false, NodeLayout.ANCHOR_CENTER, offset);
  }

  /**
   * Creates a new NodeLayout instance.
   * @param index the index of the item to layout
   * @param width the width of the item
   * @param height the height of the item
   * @param visible specifies whether to include the specified item in the layout
   * @param position the positional anchor used for this item
   * @param offset the preferred offset of this item
   */
  public NodeLayout(final int index, final double width, final double height, final boolean visible,
      final byte position, final double offset) {
    this.index = index;
    this.width = width;
    // A negative height is stored as its absolute value, while width is stored as given.
    this.height = Math.abs(height);
    this.visible = visible;
    this.position = position;
    this.offset = offset;
  }

  /**
   * Returns the index of the item to layout.
   * @return the index
   */
  public int getIndex() {
    return index;
  }

  /**
   * Returns the width of this item.
   * @return the width
   */
  public double getWidth() {
    return width;
  }

  /**
   * Returns the height of this item.
   * @return the height
   */
  public double getHeight() {
    return height;
  }

  /**
   * Returns the visibility of this item.
   * @return true or false
   */
  public boolean isVisible() {
    return visible;
  }

  /**
   * Returns the position of the element to layout.
   * @return the anchor position
   */
  public byte getPosition() {
    return position;
  }

  /**
   * Returns the offset for that item.
   * @return the offset
   */
  public double getOffset() {
    return offset;
  }
  
  void setBounds(double x, double y, double w, double h) {
    // Replaces the bounds with a new SweepInput on every call. Origin and size are both passed as
    // Distance pairs.
    bounds = new SweepInput(new Distance(x, y), new Distance(w, h));
  }
  
  SweepInput getBounds() {
    return bounds;
  }
}
