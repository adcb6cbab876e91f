// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

/** A component that adds entries to the data context of the actions run in it. */
@FunctionalInterface
public interface UiDataProvider {
  void uiDataSnapshot(DataSink sink);

  /** The component in a panel that provides the entries. */
  static JComponent wrapComponent(JComponent component, UiDataProvider provider) {
    final class Wrapper extends JPanel implements UiDataProvider {
      Wrapper() {
        super(new BorderLayout());
        add(component, BorderLayout.CENTER);
      }

      @Override
      public void uiDataSnapshot(DataSink sink) {
        provider.uiDataSnapshot(sink);
      }
    }
    return new Wrapper();
  }
}
