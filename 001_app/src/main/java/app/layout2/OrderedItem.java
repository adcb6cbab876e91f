package app.layout2;

/**
 * An item that OrderingLayout places along a line: its position there and whether it is visible.
 * Hidden items keep their relative order.
 */
public class OrderedItem {
    private int position;
    private final boolean visible;

    public OrderedItem(int position, boolean visible) {
        this.position = position;
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
