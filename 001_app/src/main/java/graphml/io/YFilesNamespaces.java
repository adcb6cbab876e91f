package graphml.io;

/**
 * The YFilesNamespaces interface provides the prefixes and namespaces
 * associated with data elements and attributes stored in the annex of a GraphML
 * document.
 *
 *
 */
public interface YFilesNamespaces
{

    /**
     *  Constant JAVA_PREFIX
     */
    static final String JAVA_PREFIX = "java";

    /**
     *  Constant Y_PREFIX
     */
    static final String Y_PREFIX = "y";

    /**
     *  Constant SYS_PREFIX
     */
    static final String SYS_PREFIX = "sys";

    /**
     *  Constant X_PREFIX
     */
    static final String X_PREFIX = "x";

    /**
     *  Constant YFILES_PREFIX
     */
    static final String YFILES_PREFIX = "yfiles";

    /**
     *  Constant EMPTY_PREFIX
     */
    static final String EMPTY_PREFIX = "";

    /**
     *  Constant GRAPHML_NS
     */
    static final String GRAPHML_NS = "http://graphml.graphdrawing.org/xmlns";

    /**
     *  Constant JAVA_TYPE_NS
     */
    static final String JAVA_TYPE_NS = "http://www.yworks.com/xml/yfiles-common/1.0/java";

    /**
     *  Constant YWORKS_GRAPHML_NS
     */
    static final String YWORKS_GRAPHML_NS = "http://www.yworks.com/xml/graphml";

    /**
     *  Constant PRIMITIVES_NS
     */
    static final String PRIMITIVES_NS = "http://www.yworks.com/xml/yfiles-common/markup/primitives/2.0";

    /** 
     *  Constant YFILES_COMMON_MARKUP_NS
     */
    static final String YFILES_COMMON_MARKUP_NS = "http://www.yworks.com/xml/yfiles-common/markup/2.0";

    /**
     *  Constant XMLNS_NS
     */
    static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";

    /**
     *  Constant XSI_NS
     */
    static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

    /** 
     *  Constant YFILES_COMMON_NS
     */
    static final String YFILES_COMMON_NS = "http://www.yworks.com/xml/yfiles-common/2.0";

    /**
     *  Constant YGRAPHML_SCHEMA
     */
    static final String YGRAPHML_SCHEMA = "http://www.yworks.com/xml/schema/graphml/1.1/ygraphml.xsd";
}
