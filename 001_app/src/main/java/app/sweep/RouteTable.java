package app.sweep;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.Node;
import app.geom.Distance;
import app.geom.DoubleRect;

/**
 * 路由表类，管理边和节点的路由信息以及标签定位
 */
final class RouteTable {
    private Distance defaultLabel;
    private IntMap nodeRoutes;
    private CapacityMap edgeRoutes;

    RouteTable(){
    }

    /**
     * 获取默认标签定位
     * @return 默认标签定位
     */
    public Distance getDefaultLabel(){
        // This is null until setDefaultLabel is called.
        return defaultLabel;
    }

    /**
     * 设置默认标签定位
     * @param labelDistance 标签定位
     */
    public void setDefaultLabel(Distance labelDistance){
        defaultLabel = labelDistance;
    }

    /**
     * 设置边的路由矩形
     * @param arc 边
     * @param rects 路由矩形数组
     */
    public void putEdgeRoutes(Arc arc, DoubleRect[] rects) {
        // Both maps are created on the first put. Before that, the getters return null, just as
        // they do for a key that was never put.
        if(edgeRoutes == null){
            edgeRoutes = IntMaps.newMapView();
        }
        edgeRoutes.set(arc, rects);
    }

    /**
     * 获取边的路由矩形
     * @param arc 边
     * @return 路由矩形数组
     */
    public DoubleRect[] getEdgeRoutes(Arc arc){
        // The cast holds because putEdgeRoutes stores only DoubleRect[] values.
        return edgeRoutes != null ? (DoubleRect[])edgeRoutes.get(arc) : null;
    }

    /**
     * 设置节点的路由矩形
     * @param node 节点
     * @param rects 路由矩形数组
     */
    public void putNodeRoutes(Node node, DoubleRect[] rects){
        // Nodes are kept in a map separate from the edge map, so lookups for one never see entries
        // of the other.
        if(nodeRoutes == null){
            nodeRoutes = IntMaps.newMap();
        }
        nodeRoutes.set(node, rects);
    }

    /**
     * 获取节点的路由矩形
     * @param node 节点
     * @return 路由矩形数组
     */
    public DoubleRect[] getNodeRoutes(Node node){
        return nodeRoutes != null ? (DoubleRect[])nodeRoutes.get(node) : null;
    }

}
