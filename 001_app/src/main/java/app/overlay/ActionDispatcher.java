/*
 * Processes a pending request stored on an edge view each time an action event fires. The routing
 * strategy's kind decides which axis steps run. Each step builds a fresh axis from the pending
 * start and end, checks whether that direction is possible, and then drives the strategy through
 * begin, target and commit. The pending request is cleared afterwards, so each request is handled
 * once.
 */
package app.overlay;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/// 动作监听器：处理边视图中挂起的请求
class ActionDispatcher implements ActionListener {

    private final EdgeView edgeView;

    ActionDispatcher(final EdgeView edgeView) {
        this.edgeView = edgeView;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Without a pending request the event is ignored.
        if (EdgeView.getPending(edgeView) != null) {
            // Kind 1 steps backward, and also forward only when ConnectionEnd.flag is set. Kind 2
            // steps forward only. Any other kind runs no step but still clears the request.
            switch (EdgeView.getRoutingStrategy(edgeView).kind) {
                case 1: {
                    applyBackward(edgeView.createAxis(EdgeView.getPending(edgeView).start, EdgeView.getPending(edgeView).end));
                    if (ConnectionEnd.flag) {
                        applyForward(edgeView.createAxis(EdgeView.getPending(edgeView).start, EdgeView.getPending(edgeView).end));
                    }
                    break;
                }
                case 2: {
                    applyForward(edgeView.createAxis(EdgeView.getPending(edgeView).start, EdgeView.getPending(edgeView).end));
                    break;
                }
            }
            EdgeView.setPending(edgeView, null);
        }
    }

    private void applyForward(Axis a) {
        // The begin, target and commit sequence runs only when the axis allows the move; otherwise
        // the strategy is left untouched.
        if (a.canForward()) {
            EdgeView.getRoutingStrategy(edgeView).beginForward();
            EdgeView.getRoutingStrategy(edgeView).forwardTo(a.forwardTarget());
            EdgeView.getRoutingStrategy(edgeView).commit();
        }
    }

    private void applyBackward(Axis a) {
        if (a.canBackward()) {
            EdgeView.getRoutingStrategy(edgeView).beginBackward();
            EdgeView.getRoutingStrategy(edgeView).backwardTo(a.backwardTarget());
            EdgeView.getRoutingStrategy(edgeView).commit();
        }
    }

}
