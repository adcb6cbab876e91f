package app.sweep;

import app.graph.Node;

/**
 * 边端点信息类，记录边两端的节点和端口信息
 */
public class EdgeEnds {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    
    /**
     * There are no setters, so an instance keeps the ends and sides it was built with.
     */
    private Node source;
    private Node target;
    private int sourceSide;
    private int targetSide;
    private PortSide data;

    /**
     * 创建边端点信息
     * @param source 源节点
     * @param target 目标节点
     * @param sourceSide 源端口侧边
     * @param targetSide 目标端口侧边
     * @param data 端口侧边数据
     */
    public EdgeEnds(Node source, Node target, int sourceSide, int targetSide, PortSide data){
        // No argument is checked, so null nodes or data are stored and returned as given.
        this.source = source;
        this.target = target;
        this.sourceSide = sourceSide;
        this.targetSide = targetSide;
        this.data = data;
    }

    /**
     * 获取源节点
     * @return 源节点
     */
    public Node getSource(){
        return source;
    }

    /**
     * 获取目标节点
     * @return 目标节点
     */
    public Node getTarget(){
        return target;
    }

    /**
     * 获取源端口侧边
     * @return 源端口侧边
     */
    public int getSourceSide(){
        return sourceSide;
    }

    /**
     * 获取目标端口侧边
     * @return 目标端口侧边
     */
    public int getTargetSide(){
        return targetSide;
    }

    /**
     * 获取端口侧边数据
     * @return 端口侧边数据
     */
    public PortSide getData(){
        return data;
    }
}
