// Stand-in for the host platform: helpers of toolbars.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;

import javax.swing.JComponent;

public final class ToolbarUtils {
  private ToolbarUtils() {
  }

  /**
   * A target component for the toolbar: its actions' data context has the provider's entries, then those of the toolbar's place
   * (its parents').
   */
  public static JComponent createTargetComponent(JComponent toolbar, UiDataProvider provider) {
    final class Target extends JComponent implements UiDataProvider {
      @Override
      public void uiDataSnapshot(DataSink sink) {
        provider.uiDataSnapshot(sink);
        DataProvider place = dataId -> DataManager.getInstance().getDataContext(toolbar).getData(dataId);
        sink.uiDataSnapshot(place);
      }
    }
    return new Target();
  }
}
