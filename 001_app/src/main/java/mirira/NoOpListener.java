/*
 * Layout listener that ignores every layoutChanged event it receives.
 */
package mirira;

import app.algorithm.LayoutEvent;
import app.algorithm.LayoutListener;

class NoOpListener implements LayoutListener {
    public void layoutChanged(LayoutEvent event) {
    }
}
