// Stand-in for the data grid platform: the CSV formats form (the list of CsvFormatsComponent) with its toolbar, and the formats
// edited in it (those that differ from the settings' stored formats).
package com.intellij.database.csv.ui;

import com.intellij.database.settings.CsvFormatsComponent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.ToolbarDecorator;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public class CsvFormatsSettingsUI extends CsvFormatsComponent {
  private final CsvFormatsListComponent myListComponent = new CsvFormatsListComponent(this);
  private JComponent myPanel;

  /** A settings page's form (settingsPage) or a form to choose a format in; the stand-in makes both alike. */
  public CsvFormatsSettingsUI(boolean settingsPage, @NotNull Disposable parentDisposable, @NotNull CsvFormatUISettings formatUISettings) {
    Disposer.register(parentDisposable, this);
  }

  public @NotNull CsvFormatsListComponent getFormatsListComponent() {
    return myListComponent;
  }

  protected @NotNull ToolbarDecorator createFormatListDecorator() {
    return ToolbarDecorator.createDecorator(getList());
  }

  /** The list under its toolbar. */
  @Override
  public @NotNull JComponent getComponent() {
    if (myPanel == null) myPanel = createFormatListDecorator().createPanel();
    return myPanel;
  }
}
