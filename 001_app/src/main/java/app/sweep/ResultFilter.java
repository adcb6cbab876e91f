package app.sweep;

import app.layout2.EventPoint;
import app.layout2.Phase;

/**
 * 结果过滤器类，根据事件点的起始和结束标志设置类型
 */
class ResultFilter extends Phase {

    ResultFilter(){
    }

    /**
     * 过滤事件点，根据起始和结束标志设置类型
     * @param p 事件点
     * @return 处理后的事件点
     */
    protected EventPoint filter(EventPoint p){
        // The result of super.filter is dereferenced at once, so it must not be null.
        EventPoint result = super.filter(p);
        if(result.isStart()){
            result.setType((byte)1);
        }
        // An end flag overwrites the type with 2, so a label of both ends goes near the target.
        if(result.isEnd()){
            result.setType((byte)2);
        }
        return result;
    }
}
