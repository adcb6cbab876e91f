package com.intellij.database.dataSource.url.ui;

import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.ui.EditorSettingsProvider;
import com.intellij.util.ui.UIUtil;

/** Makes an editor field of a data source's page look like the text fields beside it: one line, the label font, no margins. */
public final class UniformLookSettingsProvider implements EditorSettingsProvider {
  @Override
  public void customizeSettings(EditorEx editor) {
    editor.setOneLineMode(true);
    editor.setHorizontalScrollbarVisible(false);
    editor.setVerticalScrollbarVisible(false);
    editor.getSettings().setLineMarkerAreaShown(false);
    editor.getSettings().setUseSoftWraps(false);
    editor.getContentComponent().setFont(UIUtil.getLabelFont());
  }
}
