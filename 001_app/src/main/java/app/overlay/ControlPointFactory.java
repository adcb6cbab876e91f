package app.overlay;

/**
 * Factory for {@link Envelope} objects at a given position.
 */
public interface ControlPointFactory {

    /**
     * Creates an {@link Envelope} for the given position.
     *
     * @param x The x ordinate
     * @param y The y ordinate
     * @param connector The connector index
     * @param instance The flag passed on by the caller
     * @return the created envelope
     */
    public Envelope create(double x, double y, int connector,
                           boolean instance);
}
