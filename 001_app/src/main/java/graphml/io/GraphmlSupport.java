package graphml.io;

/**
 * Support of the GraphML data handlers of this package.
 */
public final class GraphmlSupport {
    /**
     * Set by nothing: while false, the handlers' dispatch loops go on past each step.
     */
    public static boolean FLAG;

    private GraphmlSupport() {
    }
}
