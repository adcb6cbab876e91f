/*
 * Provides the combo-box editor for picking the CSV format of an import source, offering the
 * formats saved in the global CSV settings. The combo box uses its own editor component: it draws
 * the current value and has an edit button. The button opens a dialog over all saved formats, with
 * a table preview of the source text when one is available. On OK the edited list is written back
 * to the settings, a format is reselected and the model is updated. Static helpers read and write
 * that list and detect a format from a file's content, pairing the result with a saved format in a
 * DynamicCsvFormat record that keeps the header, row-number and trimming flags apart from the base
 * format.
 */
package com.intellij.database.dbimport.editor.editor;

import com.intellij.database.DataGridBundle;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.csv.CsvFormat;
import com.intellij.database.csv.CsvFormatResolver;
import com.intellij.database.csv.CsvRecordFormat;
import com.intellij.database.csv.ui.preview.TableCsvFormatPreview;
import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.dbimport.csv.CsvPreviewModel;
import com.intellij.database.dbimport.editor.DbImportDataPreviewManager;
import com.intellij.database.dbimport.editor.data.CsvSourceData;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbSingleValueModelState;
import com.intellij.database.schemaEditor.ui.DbComboBoxEditor;
import com.intellij.database.schemaEditor.ui.DbEditorController;
import com.intellij.database.settings.CsvFormatsComponent;
import com.intellij.database.settings.CsvSettings;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbCsvFormatEditor<E extends BasicElement> extends DbComboBoxEditor<E, CsvFormat, DbSingleValueModelState<CsvFormat>> {
  public DbCsvFormatEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, DbSingleValueModelState<CsvFormat>> model) {
    super(controller, model);
    // Being editable makes the combo box show the ComboBoxEditor below instead of the plain
    // renderer; that editor only draws the value and takes no typing.
    myBox.setEditable(true);
    myBox.setEditor(new ComboBoxEditor() {
      // Holds whatever item was last set and returns it unchanged from getItem, so it may be a
      // CsvFormat, null or another object.
      private Object myFormat = null;
      final SimpleColoredComponent myRenderer = new SimpleColoredComponent();
      final JComponent myComponent = new JPanel(new BorderLayout());
      {
        // The toolbar holds the single edit action; the 16x16 minimum button size keeps it small
        // enough to sit inside the field.
        ActionToolbar tb = createToolbar();
        tb.setMinimumButtonSize(JBUI.size(16, 16));
        myComponent.add(myRenderer, BorderLayout.CENTER);
        myComponent.add(tb.getComponent(), BorderLayout.EAST);
      }

      @Override
      public Component getEditorComponent() { return myComponent; }

      @Override
      public void setItem(Object o) {
        myFormat = o;
        // Clearing first stops the text of the previous item from piling up in front of the new
        // one.
        myRenderer.clear();
        renderItem(o, myRenderer);
      }

      @Override
      public Object getItem() { return myFormat; }

      @Override
      public void selectAll() {
      }

      @Override
      public void addActionListener(ActionListener listener) {
      }

      @Override
      public void removeActionListener(ActionListener listener) {
      }
    });
  }

  @Override
  protected void renderNullValue(final SimpleColoredComponent renderer) {
    // A null value means no format is fixed, so it is shown as a grayed "detect" label.
    renderer.append(DatabaseBundle.message("DbCsvFormatEditor.detect"), SimpleTextAttributes.GRAYED_ATTRIBUTES);
  }

  @NotNull
  private ActionToolbar createToolbar() {
    AnAction action = DumbAwareAction.create(AllIcons.Actions.Edit, e -> edit());
    ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("toolbar", new DefaultActionGroup(action), true);
    toolbar.setReservePlaceAutoPopupIcon(false);
    // Actions take their data context from the combo box, not from the toolbar.
    toolbar.setTargetComponent(myBox);
    return toolbar;
  }

  private void edit() {
    // The preview is bound to this disposable, which is registered under the formats component;
    // the component is added to the dialog's disposables, so closing the dialog releases the
    // preview.
    Disposable disposable = Disposer.newDisposable();
    List<CsvFormat> formats = getFormats();
    // Yields null when the selection is null, the ObjectUtils.NULL marker or anything else that is
    // not a CsvFormat.
    CsvFormat format = ObjectUtils.tryCast(myBox.getSelectedItem(), CsvFormat.class);
    TableCsvFormatPreview preview = createPreview(format, disposable);
    CsvFormatsComponent component = preview == null ? new CsvFormatsComponent() : new CsvFormatsComponent(preview);
    Disposer.register(component, disposable);
    DialogBuilder builder = new DialogBuilder(getController().getProject())
      .title(DataGridBundle.message("dialog.title.csv.formats"))
      .dimensionKey(getClass().getName())
      .centerPanel(component.getComponent());
    builder.setHelpId("Data_Extractors_dialog");
    builder.addDisposable(component);
    String curName = format == null ? null : format.name;
    // A null selection counts as existing, so nothing extra is added. A detected format missing
    // from the saved list is not preselected by name; it goes to component.select, and the format
    // returned there becomes the fallback selection.
    boolean exists = format == null || formats.contains(format);
    component.reset(formats, exists ? curName : null);
    if (!exists) format = component.select(format);
    if (builder.show() == DialogWrapper.OK_EXIT_CODE) {
      List<CsvFormat> newFormats = component.getFormats();
      setFormats(newFormats);
      CsvFormat selected = component.getSelectedFormat();
      // When the dialog reports no selection, the format chosen before the dialog opened is kept.
      if (selected == null) selected = format;
      ((ComboBox<?>)myBox).setSelectedItem(newFormats.contains(selected) ? selected : ObjectUtils.NULL);
      updateModel();
    }
  }

  public static void setFormats(@NotNull List<CsvFormat> formats) {
    CsvSettings settings = CsvSettings.getSettings();
    // Compares references: only a different list instance replaces the settings and notifies
    // listeners, so passing back the list returned by getFormats does nothing, even if that list
    // was changed in place.
    if (formats != settings.getCsvFormats()) {
      settings.setCsvFormats(formats);
      settings.fireChanged();
    }
  }

  @NotNull
  public static List<CsvFormat> getFormats() {
    return CsvSettings.getSettings().getCsvFormats();
  }

  @Override
  @NotNull
  public FieldSize getFieldSize() {
    return FieldSize.SMALL;
  }

  @Nullable
  public static DynamicCsvFormat detectFormat(@NotNull Project project, @NotNull VirtualFile file) {
    // Resolves a format from the file's content, with the saved formats as candidates.
    CsvFormat format = CsvFormatResolver.getFormat(project, file, true, DbCsvFormatEditor::getFormats,
                                                   CsvFormatResolver.FormatGetter.CONTENT);
    if (format == null) return null;
    List<CsvFormat> existing = getFormats();
    CsvFormat existingFormat;
    // An equal saved format is used as is. Otherwise the first saved format with an equal data
    // record is taken, whatever its header and row-number settings are. With no such match the
    // result is null.
    if (existing.contains(format)) {
      existingFormat = format;
    }
    else {
      existingFormat = ContainerUtil.find(existing, eFormat -> eFormat.dataRecord.equals(format.dataRecord));
      if (existingFormat == null) return null;
    }
    return DynamicCsvFormat.from(existingFormat, format);
  }

  @Nullable
  private TableCsvFormatPreview createPreview(CsvFormat selected, Disposable disposable) {
    DbImportDataPreviewManager previewManager = DbImportDataPreviewManager.getInstance(getController().getModelController());
    // No preview is built without a preview manager, a selected format or a preview model for this
    // field.
    if (previewManager == null || selected == null) return null;
    CsvPreviewModel model = previewManager.getPreviewModel(getIdentity());
    if (model == null) return null;
    return new TableCsvFormatPreview(getController().getProject(), selected, model.getText(), disposable, null);
  }

  @Override
  protected void renderValue(ColoredTextContainer renderer, CsvFormat value) {
    // A value not in the saved list is drawn in the color used for added files and followed by a
    // small gray "detected" label.
    boolean existing = getFormats().contains(value), detected = !existing;
    SimpleTextAttributes attributes = SimpleTextAttributes.REGULAR_ATTRIBUTES;
    if (!existing) {
      // Only the foreground color changes; style, background and wave color stay the same.
      attributes = attributes.derive(attributes.getStyle(), FileStatus.ADDED.getColor(), attributes.getBgColor(), attributes.getWaveColor());
    }
    renderer.append(value.name, attributes);
    if (detected) {
      renderer.append("  ", SimpleTextAttributes.REGULAR_ATTRIBUTES);
      renderer.append(DatabaseBundle.message("label.csv.format.detected"), SimpleTextAttributes.GRAY_SMALL_ATTRIBUTES);
    }
  }

  @Override
  protected JBIterable<CsvFormat> prepareItems() {
    // Only saved formats are listed; a detected value shows as the current item but is not among
    // the choices.
    return JBIterable.from(getFormats());
  }

  /**
   * A saved base format together with three per-source flags that override its header, row-number
   * and trimming settings when the effective format is built.
   */
  public record DynamicCsvFormat(@NotNull CsvFormat existing,
                                 boolean firstRowIsHeader,
                                 boolean firstColumnIsHeader,
                                 boolean trimWhitespaces) {
    @Nullable
    public static DynamicCsvFormat from(@Nullable CsvSourceData data) {
      // Null when there is no source data or the data has no format.
      return data == null || data.getFormat() == null ? null :
             new DynamicCsvFormat(data.getFormat(), data.getFirstRowIsHeader(), data.getFirstColumnIsHeader(), data.getTrimWhitespaces());
    }

    @NotNull
    public static DynamicCsvFormat from(@NotNull CsvFormat existingFormat, @NotNull CsvFormat format) {
      // Flags are taken from the detected format: a header record present means the first row is a
      // header, and the row-numbers flag means the first column is a header.
      return new DynamicCsvFormat(existingFormat, format.headerRecord != null, format.rowNumbers, format.dataRecord.trimWhitespace);
    }

    public void applyTo(@NotNull CsvSourceData data) {
      // The inverse of from(CsvSourceData): it writes the base format and the three flags back to
      // the source data.
      data.setFormat(existing);
      data.setFirstRowIsHeader(firstRowIsHeader);
      data.setFirstColumnIsHeader(firstColumnIsHeader);
      data.setTrimWhitespaces(trimWhitespaces);
    }

    @NotNull
    public CsvFormat getEffectiveFormat() {
      CsvRecordFormat dataRecord = existing.dataRecord.withTrimWhitespaces(trimWhitespaces);
      // No header record unless firstRowIsHeader is set. A base format without a header reuses the
      // trimmed data record. Otherwise its header is trimmed if either it or the flag says so, so
      // the flag can turn header trimming on but not off: base false with flag true gives true,
      // and base true with flag false still gives true.
      CsvRecordFormat headerRecord = !firstRowIsHeader ? null :
                                     existing.headerRecord == null ? dataRecord :
                                     existing.headerRecord.withTrimWhitespaces(existing.headerRecord.trimWhitespace || trimWhitespaces);
      return new CsvFormat(dataRecord, headerRecord, firstColumnIsHeader);
    }
  }
}
