package app.layout2;

public class Caret {
    private int position;
    private boolean visible;

    /**
     * Creates a new <code>Caret</code> object.
     * 
     * @param position
     *            an <code>int</code> value
     * @param visible
     *            a <code>boolean</code> value
     */
    public Caret(int position, boolean visible) {
        super();
        // The constructor does not check the position; only setPosition rejects negative values.
        this.position = position;
        this.visible = visible;
    }

    /**
     * Returns the position of this caret.
     * 
     * @return an <code>int</code> value
     */
    public int getPosition() {
        return position;
    }

    /**
     * Sets the position of this caret.
     * 
     * @param position
     *            an <code>int</code> value, not negative
     */
    public void setPosition(int position) {
        try {
            // The check runs before the assignment, so a rejected call leaves the old position in
            // place.
            if (position < 0)
                throw new IllegalArgumentException("Negative position: " + position);

        } catch (IllegalArgumentException e) {

            throw e;
        }
        this.position = position;
    }

    /**
     * Returns whether this caret is visible.
     * 
     * @return a <code>boolean</code> value
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets the visibility of this caret.
     * 
     * @param visible
     *            a <code>boolean</code> value
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
