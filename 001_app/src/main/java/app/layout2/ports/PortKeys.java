package app.layout2.ports;

/**
 * Graph attribute keys of the port nodes that a graph copy carries over: per node its target key
 * (the key other nodes refer to it by), its edge key (the target key of the node it refers to) and
 * whether it is a source.
 */
public final class PortKeys {
    public static final Object SOURCE = "app.layout2.ports.PortKeys.SOURCE";
    public static final Object TARGET = "app.layout2.ports.PortKeys.TARGET";
    public static final Object EDGE = "app.layout2.ports.PortKeys.EDGE";

    private PortKeys() {
    }
}
