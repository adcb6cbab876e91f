/*
 * Forwards increase and decrease to a SortDelegate that wraps the owner's sorter, then repaints
 * the owner's view when one is set.
 */
package app.overlay;

import app.config.NodeSorter;

/// 委托调用之后触发视图重绘
class RepaintingDelegate implements NodeSorter {

    private final NodeSorter delegate;
    private final SortedView owner;

    RepaintingDelegate(final SortedView owner) {
        this.owner = owner;
        // The sorter is read once here, so replacing owner.sorter later does not change the
        // delegate.
        delegate = new SortDelegate(owner.sorter);
    }

    @Override
    public void increase(double amount) {
        delegate.increase(amount);
        if (owner.view != null) {
            owner.view.repaint();
        }
    }

    @Override
    public void decrease(double amount) {
        delegate.decrease(amount);
        if (owner.view != null) {
            owner.view.repaint();
        }
    }
}
