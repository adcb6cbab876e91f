package app.sweep;

import app.graph.Arc;
import app.layout2.SweepItem;
import app.geom.Rect;
import app.geom.SweepHandler;

/**
 * 扫描中的连接项，分为起始连接和结束连接两种
 */
class Connector implements SweepHandler {
    /**
     * kind is KIND_START or KIND_END and is fixed by whichever constructor ran.
     */
    static final byte KIND_START = 0;
    static final byte KIND_END = 1;
    
    final byte kind;
    final Arc edge;
    final SweepItem path;
    final Rect connection;

    /**
     * 创建起始连接
     * @param connRect 连接矩形
     * @param e 边
     */
    Connector(Rect connRect, Arc e){
        connection = connRect;
        // Start connectors carry no path, so read path only after isTerminal() returns true.
        path = null;
        kind = KIND_START;
        edge = e;
    }

    /**
     * 创建结束连接
     * @param connRect 连接矩形
     * @param path 路径项
     * @param e 边
     */
    Connector(Rect connRect, SweepItem path, Arc e){
        connection = connRect;
        this.path = path;
        kind = KIND_END;
        edge = e;
    }

    /**
     * 获取连接矩形
     * @return 连接矩形
     */
    public Rect getConnection(){
        return connection;
    }

    /**
     * 检查是否为结束连接
     * @return 如果是结束连接返回true
     */
    public Rect getBounds(){
        return connection;
    }

    public boolean isTerminal(){
        return kind == KIND_END;
    }
}
