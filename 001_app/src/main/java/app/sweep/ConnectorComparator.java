/*
 * Reacts to pairs of sweep connectors: when a start connector meets an end connector of a
 * different edge, it moves the end connector's path item to the label position stored for it in
 * the shared map.
 */
package app.sweep;

import java.util.HashMap;

import app.layout2.SweepItem;
import app.geom.Distance;
import app.geom.PairListener;

/**
 * 处理连接器对，为结束连接器的路径应用标签定位
 */
class ConnectorComparator implements PairListener {
    private HashMap pathLabels;

    ConnectorComparator(HashMap hashMap){
        pathLabels = hashMap;
    }

    /**
     * 处理一对连接器：一个起始、一个结束且属于不同边时应用标签
     * @param p 第一个连接器
     * @param q 第二个连接器
     */
    public void accept(Object p, Object q){
        Connector conn1 = (Connector)p;
        Connector conn2 = (Connector)q;
        // Only mixed pairs count; two start or two end connectors return at once.
        if(conn1.isTerminal() == conn2.isTerminal()){
            return;
        }
        Connector terminal = conn1.isTerminal() ? conn1 : conn2;
        Connector handler = conn1.isTerminal() ? conn2 : conn1;
        // Edges are compared by identity, so a path meeting its own edge's start connector stays
        // put.
        if(terminal.edge == handler.edge){
            return;
        }
        applyLabel(terminal.path);
    }

    /**
     * 应用路径的标签定位: moves the path's label to the position kept for it
     * @param item 路径项
     */
    private void applyLabel(SweepItem item){
        // A null map or a path with no stored position leaves the item where it is.
        Distance labelDistance = pathLabels == null ? null : (Distance)pathLabels.get(item);
        if(labelDistance != null){
            item.setLocation(labelDistance.getX(), labelDistance.getY());
        }
    }
}
