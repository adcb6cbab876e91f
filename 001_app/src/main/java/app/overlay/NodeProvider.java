package app.overlay;

/**
 * Provides a coordinate mapper.
 */
public interface NodeProvider {

    /**
     * Returns the coordinate mapper.
     */
    CoordinateMapper getWrapper();

}
