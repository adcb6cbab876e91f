// Stand-in for the data grid platform: the list of CSV formats ("Format", a label of the list) beside a preview of the text
// in the selected format; choosing another format reads the preview again in it.
package com.intellij.database.csv.ui;

import com.intellij.database.csv.CsvFormat;
import com.intellij.database.csv.ui.preview.CsvFormatPreview;
import org.jetbrains.annotations.NotNull;

import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class FormatsListAndPreviewPanel extends JPanel {
  public FormatsListAndPreviewPanel(@NotNull CsvFormatsSettingsUI formats, @NotNull CsvFormatPreview preview) {
    super(new BorderLayout());
    JLabel label = new JLabel("Format:");
    label.setLabelFor(formats.getList());
    JPanel list = new JPanel(new BorderLayout());
    list.add(label, BorderLayout.NORTH);
    list.add(formats.getComponent(), BorderLayout.CENTER);
    add(list, BorderLayout.WEST);
    add(preview.getComponent(), BorderLayout.CENTER);
    formats.getList().addListSelectionListener(e -> {
      CsvFormat format = formats.getSelectedFormat();
      if (!e.getValueIsAdjusting() && format != null) preview.setFormat(format);
    });
    CsvFormat selected = formats.getSelectedFormat();
    if (selected != null) preview.setFormat(selected);
  }
}
