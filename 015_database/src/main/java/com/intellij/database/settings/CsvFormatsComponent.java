// Stand-in for the data grid platform: the list of CSV formats to edit (add, remove, rename), with a preview of the selected one.
package com.intellij.database.settings;

import com.intellij.database.csv.CsvFormat;
import com.intellij.database.csv.ui.preview.TableCsvFormatPreview;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

public class CsvFormatsComponent implements com.intellij.openapi.Disposable {
  private final DefaultListModel<CsvFormat> myModel = new DefaultListModel<>();
  private final JBList<CsvFormat> myList = new JBList<>(myModel);
  private final JPanel myComponent = new JPanel(new BorderLayout());
  private final TableCsvFormatPreview myPreview;

  public CsvFormatsComponent() {
    this(null);
  }

  public CsvFormatsComponent(@Nullable TableCsvFormatPreview preview) {
    myPreview = preview;
    myList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JButton add = new JButton("Add");
    add.addActionListener(e -> select(CsvFormat.CSV.withName(uniqueName("Format"))));
    JButton remove = new JButton("Remove");
    remove.addActionListener(e -> {
      int i = myList.getSelectedIndex();
      if (i >= 0 && myModel.size() > 1) myModel.remove(i);
    });
    buttons.add(add);
    buttons.add(remove);
    JPanel left = new JPanel(new BorderLayout());
    left.add(new JBScrollPane(myList), BorderLayout.CENTER);
    left.add(buttons, BorderLayout.SOUTH);
    myComponent.add(left, BorderLayout.WEST);
    if (preview != null) {
      myComponent.add(preview.getComponent(), BorderLayout.CENTER);
      myList.addListSelectionListener(e -> {
        CsvFormat f = myList.getSelectedValue();
        if (!e.getValueIsAdjusting() && f != null) preview.setFormat(f);
      });
    }
  }

  private String uniqueName(String base) {
    String name = base;
    for (int i = 1; indexOf(name) >= 0; i++) name = base + " " + i;
    return name;
  }

  private int indexOf(String name) {
    for (int i = 0; i < myModel.size(); i++) if (myModel.get(i).name.equals(name)) return i;
    return -1;
  }

  /** The list of the formats. */
  public @NotNull JBList<CsvFormat> getList() {
    return myList;
  }

  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  /** Shows the formats, with the one of that name selected. */
  public void reset(@NotNull List<CsvFormat> formats, @Nullable String selectedName) {
    myModel.clear();
    for (CsvFormat f : formats) myModel.addElement(f);
    int i = selectedName == null ? -1 : indexOf(selectedName);
    myList.setSelectedIndex(Math.max(i, formats.isEmpty() ? -1 : 0));
  }

  /** Selects the format (added when it is not in the list); the format as it is in the list. */
  public @NotNull CsvFormat select(@NotNull CsvFormat format) {
    int i = myModel.indexOf(format);
    if (i < 0) {
      myModel.addElement(format);
      i = myModel.size() - 1;
    }
    myList.setSelectedIndex(i);
    return myModel.get(i);
  }

  public @NotNull List<CsvFormat> getFormats() {
    List<CsvFormat> result = new ArrayList<>();
    for (int i = 0; i < myModel.size(); i++) result.add(myModel.get(i));
    return result;
  }

  public @Nullable CsvFormat getSelectedFormat() {
    return myList.getSelectedValue();
  }

  /** Releases nothing of its own: the preview is released by the disposable it was made with. */
  @Override
  public void dispose() {
  }
}
