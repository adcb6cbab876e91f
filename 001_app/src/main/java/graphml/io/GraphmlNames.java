/*
 * String constants for GraphML element names (the _TAG fields), attribute names (the _ATTR and
 * ATTR_ fields) and attribute values.
 */
package graphml.io;

public interface GraphmlNames
{
    public static final String GRAPHML_TAG = "graphml";

    public static final String GRAPH_TAG = "graph";

    public static final String EDGE_TAG = "edge";

    public static final String NODE_TAG = "node";

    public static final String PORT_TAG = "port";

    public static final String KEY_TAG = "key";

    public static final String DATA_TAG = "data";

    public static final String DESC_TAG = "desc";

    public static final String DEFAULT_TAG = "default";

    public static final String ID_ATTR = "id";

    public static final String SOURCE_ATTR = "source";

    public static final String TARGET_ATTR = "target";

    public static final String SOURCEPORT_ATTR = "sourceport";

    public static final String TARGETPORT_ATTR = "targetport";

    public static final String DIRECTED_ATTR = "directed";

    /**
     * UNDIRECTED_VALUE and DIRECTED_VALUE are attribute values, not names; DIRECTED_VALUE has the
     * same text as DIRECTED_ATTR, so a string comparison alone cannot tell which role is meant.
     */
    public static final String UNDIRECTED_VALUE = "undirected";

    public static final String DIRECTED_VALUE = "directed";

    public static final String EDGEDEFAULT_ATTR = "edgedefault";

    public static final String NAME_ATTR = "name";

    /**
     * The attr. names belong on key elements and keep the dot as part of the name.
     */
    public static final String ATTR_TYPE = "attr.type";

    public static final String ATTR_NAME = "attr.name";

    public static final String ATTR_URI = "attr.uri";

    public static final String FOR_ATTR = "for";
}
