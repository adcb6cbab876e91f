package app.overlay;

/// 为节点创建标签
public interface ResultFactory {

    /**
     * 为节点创建标签
     *
     * @param clientNode 节点
     * @return 标签
     */
    CanvasLabel create(ConnectionEnd clientNode);

}
