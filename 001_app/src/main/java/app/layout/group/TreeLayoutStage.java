/*
 * Lays out one node group as a unit inside a larger graph by letting a proxy node stand in for it.
 * layout creates the proxy and reroutes every edge that leaves the group onto it. A subclass
 * strategy then places the nodes, the proxy is sized to a circle around them, and node centers are
 * stored relative to the proxy center. applyLayout reverses this and must come after it: it
 * restores the rerouted edges, adds the proxy's final center back to each node and deletes the
 * proxy. Subclasses supply createStrategy and may extend collectNodes and adjustBounds.
 */
package app.layout.group;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.config.IntMaps;
import app.config.KeyFactory;
import app.config.RouteBuilder;
import app.geom.Distance;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout2.LayoutUtil;
import app.layout2.bounds.BoundsKeys;

/** 树形布局阶段的抽象基类，定义了布局过程中的核心协议和通用功能 */
abstract class TreeLayoutStage {
    /** 无值常量，用于表示缺失的属性值 */
    static final Object NO_VALUE = new Object();
    /** 存储需要布局的节点集合 */
    protected final Bundle nodes;
    /** 存储图结构和布局信息 */
    protected final LayoutGraph graphInfo;
    /** 节点分组列表 */
    protected final List nodeList;
    boolean reversed;
    protected boolean useRootMode;
    /** 代表整个节点集合的代理节点 */
    protected Node rootNode;
    /** 存储连向集合外部的边集合 */
    protected NodeList proxyEdges;
    /** 代理边的映射表，键为边，值为被代理节点替换前的原端点 */
    CapacityMap proxyMapping;
    /** 标记代理节点的映射表 */
    private final NodeMap edgeStyles;
    /** 代理节点继承值的映射表 */
    private final IntMap sizeMap;
    /** 存储节点的Key值的映射表 */
    private final Attributes keyMap;
    /**
     * lookupValue reads edge values from this map when useLeafMap is true. It is null if the graph
     * has no LEAF_KEY attribute.
     */
    private final Attributes leafMap;
    /**
     * lookupValue reads edge values from this map in the other case. It is null if the graph has
     * no FALLBACK_KEY attribute.
     */
    private final Attributes fallbackMap;
    /**
     * Optional. When it is present, its value map receives the group's common value for the proxy
     * during layout.
     */
    private final KeyFactory keyFactory;

    /** 构造函数，初始化基本属性和各种映射表 */
    protected TreeLayoutStage(Bundle nodes, LayoutGraph graph) {
        this.nodes = nodes;
        // nodeList starts empty. LevelOrderComparator sorts it and reads its bags.
        this.nodeList = new ArrayList();
        this.graphInfo = graph;
        // Each graph attribute read below may be absent and leave its field null, and every use in
        // this class checks for null first.
        this.keyMap = graph.getAttributes(BoundsKeys.NODE_VALUE_KEY);
        this.sizeMap = (IntMap)graph.getAttributes(GroupingContext.PROXY_VALUE_KEY);
        this.edgeStyles = (NodeMap)graph.getAttributes(GroupingContext.PROXY_NODE_KEY);
        this.keyFactory = (KeyFactory)graph.getAttributes(CoreLayouter.KEY_FACTORY_KEY);
        this.leafMap = graph.getAttributes(LayoutKeys.LEAF_KEY);
        this.fallbackMap = graph.getAttributes(LayoutKeys.FALLBACK_KEY);
    }

    /**
     * 查找给定边的值
     *
     * @param arc 边
     * @param useLeafMap 为true时查找leafMap，否则查找fallbackMap
     * @return 找到的值，若不存在则返回NO_VALUE
     */
    Object lookupValue(Arc arc, boolean useLeafMap) {
        Attributes map = useLeafMap ? this.leafMap : this.fallbackMap;
        if (map != null) {
            Object value = map.get(arc);
            // A stored null counts as missing. Callers therefore get NO_VALUE both when the map is
            // absent and when the arc has no entry.
            if (value != null) {
                return value;
            }
        }

        return NO_VALUE;
    }

    /**
     * 检查是否存在值映射表
     *
     * @return 存在返回true，否则返回false
     */
    boolean hasValueMaps() {
        return this.leafMap != null || this.fallbackMap != null;
    }

    /** 创建并配置代理节点 */
    Node createProxyNode(Node template) {
        Node proxy = this.graphInfo.createNode();
        // The proxy starts at (1, 1). layout sets its real size and position after the strategy
        // has run.
        this.graphInfo.setNodeLocation(proxy, (double)1.0F, (double)1.0F);
        // The proxy copies the template node's key value as its proxy value only when the template
        // and both maps exist.
        if (template != null && this.keyMap != null && this.sizeMap != null) {
            this.sizeMap.set(proxy, this.keyMap.get(template));
        }

        if (this.edgeStyles != null) {
            this.edgeStyles.setBool(proxy, true);
        }

        return proxy;
    }

    /** 准备阶段：创建代理节点、运行布局策略，并把节点坐标换算为相对代理节点中心的坐标 */
    public void layout(RouteBuilder builder) {
        int stop = LinearLayouter.stopFlag;
        // The group's first node serves as the template for the value the proxy inherits.
        this.rootNode = this.createProxyNode(this.nodes.getFirst());
        if (this.keyFactory != null) {
            // Only a value shared by all nodes that have one is copied to the proxy. Mixed values
            // leave the proxy without a value.
            Object common = commonValue(this.nodes, this.keyFactory);
            if (common != null) {
                IntMap valueMap = this.keyFactory.getValueMap();
                valueMap.set(this.rootNode, common);
            }
        }

        // External edges are moved onto the proxy before the strategy runs, and they stay there
        // until applyLayout restores them.
        this.mergeProxies();
        LayoutBase strategy = this.createStrategy();
        strategy.prepare(this);
        Rect circle = this.computeCircle();
        // The proxy becomes the square that encloses the circle from computeCircle.
        this.graphInfo.setSize(this.rootNode, circle.getWidth(), circle.getHeight());
        this.graphInfo.setLocation(this.rootNode, circle.getX(), circle.getY());
        Distance center = this.graphInfo.getCenter(this.rootNode);
        NodeIterator cursor = this.nodes.newCursor();

        while (cursor.ok()) {
            Node node = cursor.node();
            // Example: a proxy center of (50, 40) turns a node centered at (70, 40) into (20, 0).
            // translateNodes later adds the proxy's final center back.
            this.graphInfo.setNodeCenterXY(node, this.graphInfo.getCenterX(node) - center.getX(), this.graphInfo.getCenterY(node) - center.getY());
            cursor.next();
            if (stop != 0) {
                return;
            }
        }

        builder.reduceNodeList(this.nodes);
    }

    /** 计算能够包含所有节点的圆形布局范围 */
    protected Rect computeCircle() {
        int stop = LinearLayouter.stopFlag;
        Rectangle2D box = LayoutUtil.boundsOf(this.graphInfo, this.nodes.newCursor());
        double centerX = box.getCenterX();
        double centerY = box.getCenterY();
        double radius = 0.0F;

        for(NodeIterator cursor = this.nodes.newCursor(); cursor.ok(); cursor.next()) {
            Node node = cursor.node();
            Distance nodeCenter = this.graphInfo.getCenter(node);
            // The radius reaches each node's center plus half of its LayoutUtils node radius.
            // Example: a box center of (0, 0) and a node at (30, 40) with node radius 10 give 50 +
            // 5 = 55. The rect is then (-55, -55, 110, 110).
            radius = Math.max(radius, Distance.distance(centerX, centerY, nodeCenter.getX(), nodeCenter.getY()) + LayoutUtils.getNodeRadius(this.graphInfo, node) * (double)0.5F);
            if (stop != 0) {
                break;
            }
        }

        return new Rect(centerX - radius, centerY - radius, radius * (double)2.0F, radius * (double)2.0F);
    }

    protected boolean usesSubtrees() {
        return true;
    }

    /**
     * 获取节点集合中的共同值
     *
     * @param group 节点集合
     * @param values 值映射表
     * @return 所有非空值都相同时返回该值；出现不同的值时返回null
     */
    private static Object commonValue(Bundle group, Attributes values) {
        int stop = LinearLayouter.stopFlag;
        // Null values are skipped. A, null, A gives A. A followed by B returns null as soon as B
        // is read. No non-null value at all also gives null.
        Object common = null;
        NodeIterator cursor = group.newCursor();

        while (cursor.ok()) {
            Object value = values.get(cursor.node());
            if (stop != 0) {
                return value;
            }

            if (value != null) {
                if (common == null) {
                    common = value;
                } else if (!common.equals(value)) {
                    return null;
                }
            }

            cursor.next();
            if (stop != 0) {
                break;
            }
        }

        return common;
    }

    /** 将连向集合外部的边改连到代理节点，并记录原端点 */
    public void mergeProxies() {
        int stop = LinearLayouter.stopFlag;
        // collectNodes fills proxyEdges only with edges whose opposite end lies outside the group.
        // Each edge therefore has one inside end to record.
        HashSet nodeSet = this.collectNodes();
        if (this.proxyEdges != null) {
            this.proxyMapping = IntMaps.newMapView();
            ArcIterator arcs = this.proxyEdges.arcCursor();

            while(arcs.ok()) {
                Arc arc = arcs.arc();
                // The inside end is saved in proxyMapping before changeEdge replaces it with
                // rootNode. updateProxyEdges reads it back to undo the change.
                if (nodeSet.contains(arc.source())) {
                    this.proxyMapping.set(arc, (Object)arc.source());
                    this.graphInfo.changeEdge(arc, this.rootNode, arc.target());
                } else {
                    this.proxyMapping.set(arc, (Object)arc.target());
                    this.graphInfo.changeEdge(arc, arc.source(), this.rootNode);
                }

                arcs.next();
                if (stop != 0) {
                    break;
                }
            }

        }
    }

    /** 收集连向集合外部的边，返回集合内节点 */
    protected HashSet collectNodes() {
        int stop = LinearLayouter.stopFlag;
        // A set copy of the group gives constant-time membership tests while the edges are
        // scanned.
        HashSet nodeSet = new HashSet(this.nodes);
        NodeIterator cursor = this.nodes.newCursor();

        while(cursor.ok()) {
            Node node = cursor.node();
            ArcIterator arcs = node.newLinkedCursor();

            while(true) {
                if (arcs.ok()) {
                    Arc arc = arcs.arc();
                    Node neighbor = arc.opposite(node);
                    boolean inside = nodeSet.contains(neighbor);
                    if (stop != 0) {
                        return nodeSet;
                    }

                    // Edges to other group members are left alone. The list is created only when
                    // the first outside edge appears, so proxyEdges stays null for a group with no
                    // outside links.
                    if (!inside) {
                        if (this.proxyEdges == null) {
                            this.proxyEdges = new NodeList();
                        }

                        this.proxyEdges.add(arc);
                    }

                    arcs.next();
                    if (stop == 0) {
                        continue;
                    }
                }

                cursor.next();
                break;
            }

            if (stop != 0) {
                break;
            }
        }

        return nodeSet;
    }

    /** 扩展点，默认不做任何处理 */
    protected void adjustBounds(RouteBuilder builder, Distance center) {
    }

    /** 创建具体的布局策略 */
    abstract LayoutBase createStrategy();

    /** 将代理边恢复到原端点 */
    public void updateProxyEdges() {
        int stop = LinearLayouter.stopFlag;
        if (this.proxyEdges != null) {
            ArcIterator arcs = this.proxyEdges.arcCursor();

            while(arcs.ok()) {
                Arc arc = arcs.arc();
                // original is the inside endpoint that mergeProxies saved for this arc.
                Node original = (Node)this.proxyMapping.get(arc);
                if (arc.source() == this.rootNode) {
                    this.graphInfo.changeEdge(arc, original, arc.target());
                } else {
                    // Every proxy edge is expected to keep rootNode at the end that mergeProxies
                    // set. If it does not, this throws IllegalStateException.
                    if (arc.target() != this.rootNode) {
                        throw new IllegalStateException("Neither source nor target are equal to the proxy node");
                    }

                    this.graphInfo.changeEdge(arc, arc.source(), original);
                }

                arcs.next();
                if (stop != 0) {
                    break;
                }
            }
        }

    }

    public void applyOffsets(RouteBuilder builder) {
    }

    public void applyTransform(RouteBuilder builder) {
    }

    public void applyBounds(RouteBuilder builder) {
    }

    /** 恢复节点与代理边，按代理节点中心平移节点并移除代理节点 */
    public void applyLayout(RouteBuilder builder) {
        // applyLayout assumes layout ran first, because it needs rootNode and proxyMapping. It
        // reads the proxy center before removeNode deletes the proxy, and it later hands that
        // center to adjustBounds.
        builder.reduceNodeList(this.nodes, true);
        this.updateProxyEdges();
        Distance center = this.graphInfo.getCenter(this.rootNode);
        this.translateNodes(center);
        this.graphInfo.removeNode(this.rootNode);
        this.adjustBounds(builder, center);
    }

    /** 按代理节点中心平移所有节点 */
    private void translateNodes(Distance center) {
        int stop = LinearLayouter.stopFlag;
        NodeIterator cursor = this.nodes.newCursor();

        while(cursor.ok()) {
            Node node = cursor.node();
            // This reverses the subtraction in layout: relative centers plus the proxy's current
            // center give absolute positions.
            this.graphInfo.setNodeCenterXY(node, center.x + this.graphInfo.getCenterX(node), center.y + this.graphInfo.getCenterY(node));
            cursor.next();
            if (stop != 0) {
                break;
            }
        }

    }
}
