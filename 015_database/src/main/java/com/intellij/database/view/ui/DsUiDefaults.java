package com.intellij.database.view.ui;

import com.intellij.util.ui.JBUI;

import javax.swing.border.Border;

/** Looks shared by the pages of the Data Sources and Drivers dialog. */
public final class DsUiDefaults {
  /** The empty border around a page's panels. */
  public static final Border DEFAULT_PANEL_BORDER = JBUI.Borders.empty(8, 10);

  private DsUiDefaults() {
  }
}
