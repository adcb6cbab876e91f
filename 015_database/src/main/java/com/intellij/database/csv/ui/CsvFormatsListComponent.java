// Stand-in for the data grid platform: the formats of a CSV formats form as a list to edit: a format differs from the settings'
// stored one of its name (modified), is reset to it, copied under a new name, or renamed.
package com.intellij.database.csv.ui;

import com.intellij.database.csv.CsvFormat;
import com.intellij.database.settings.CsvSettings;
import com.intellij.openapi.ui.Messages;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.function.Consumer;

public class CsvFormatsListComponent {
  private final CsvFormatsSettingsUI myForm;

  CsvFormatsListComponent(@NotNull CsvFormatsSettingsUI form) {
    myForm = form;
  }

  /** Whether the format differs from the stored format of its name (or none is stored). */
  public boolean isModified(@NotNull CsvFormat format) {
    return !CsvSettings.getSettings().getCsvFormats().contains(format);
  }

  /** A format just saved is the stored one: it shows as unmodified again, which isModified reads from the settings. */
  public void markUnmodified(@NotNull CsvFormat format) {
    myForm.getList().repaint();
  }

  /** Puts the stored format of that name back in the list in place of the edited one. */
  public void resetFormat(@NotNull String name) {
    List<CsvFormat> stored = CsvSettings.getSettings().getCsvFormats();
    int storedIndex = CsvFormat.indexOfFormatNamed(stored, name);
    List<CsvFormat> formats = myForm.getFormats();
    int index = CsvFormat.indexOfFormatNamed(formats, name);
    if (storedIndex < 0 || index < 0) return;
    formats.set(index, stored.get(storedIndex));
    myForm.reset(formats, name);
  }

  /** Adds a copy of the format under a name no format of the list has, selected; the copy. */
  public @NotNull CsvFormat newFormat(@NotNull CsvFormat format) {
    List<CsvFormat> formats = myForm.getFormats();
    String name = format.name;
    for (int i = 1; CsvFormat.indexOfFormatNamed(formats, name) >= 0; i++) name = format.name + " (" + i + ")";
    return myForm.select(format.withName(name));
  }

  /** Asks the format's new name; the renamed format replaces it in the list and goes to the consumer (nothing on cancel). */
  public void editFormatName(@NotNull CsvFormat format, @NotNull Consumer<CsvFormat> onRenamed) {
    String name = Messages.showInputDialog(myForm.getComponent(), "Name:", "Format Name", null, format.name, null);
    if (name == null || name.isBlank()) return;
    List<CsvFormat> formats = myForm.getFormats();
    CsvFormat renamed = format.withName(name.trim());
    formats.set(formats.indexOf(format), renamed);
    myForm.reset(formats, renamed.name);
    onRenamed.accept(renamed);
  }
}
