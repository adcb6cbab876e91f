package com.intellij.database.view.ui;

import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.extractors.DataExtractorFactories;
import com.intellij.database.extractors.DataExtractorFactory;
import com.intellij.database.extractors.DataExtractorProperties;
import com.intellij.database.extractors.ExtractionConfig;
import com.intellij.database.extractors.ExtractionConfigKt;
import com.intellij.database.run.actions.DumpAction;
import com.intellij.database.run.actions.DumpSource;
import com.intellij.database.settings.CsvSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.util.ui.FormBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

/**
 * The export dialog of a dump source (tables, a console's queries, a grid): the format (extractor), whether the column names are
 * written first and whether the rows are transposed, and the file, which with several sources is a folder of a file a source.
 * Export to File (OK) dumps to the file, Copy to Clipboard to the clipboard; the format chosen becomes the IDE's current one.
 */
public class DbDumpDataDialog extends DialogWrapper {
  private final Project myProject;
  private final DumpSource<?> mySource;
  private final List<DataExtractorFactory> myFactories = DataExtractorFactories.getAllFactories(CsvSettings.getSettings());
  private final JComboBox<String> myExtractor = new JComboBox<>(myFactories.stream().map(DataExtractorFactory::getName).toArray(String[]::new));
  private final JCheckBox myHeader = new JCheckBox("Add column header", true);
  private final JCheckBox myTransposed = new JCheckBox("Transpose", false);
  private final JTextField myFile = new JTextField(40);

  public DbDumpDataDialog(@NotNull Project project, @NotNull DumpSource<?> source, @Nullable Component parent) {
    super(project, true);
    myProject = project;
    mySource = source;
    DataExtractorFactory current = DataExtractorProperties.getCurrentExtractorFactory(project, GridUtil::suggestPlugin, CsvSettings.getSettings());
    myExtractor.setSelectedItem(current.getName());
    myExtractor.addActionListener(e -> myFile.setText(defaultPath()));
    myFile.setText(defaultPath());
    setTitle("Export Data");
    setOKButtonText("Export to File");
    init();
  }

  private @NotNull DataExtractorFactory factory() {
    return myFactories.get(Math.max(0, myExtractor.getSelectedIndex()));
  }

  /** The project's folder with the source's name and the format's extension; the folder itself for several sources. */
  private @NotNull String defaultPath() {
    String base = myProject.getBasePath() == null ? System.getProperty("user.home") : myProject.getBasePath();
    Object first = mySource.getSources().first();
    if (first == null || DumpSource.getSize(mySource) > 1) return base;
    @SuppressWarnings("unchecked") String name = ((DumpSource<Object>)mySource).getNameProvider().getName(first);
    return new File(base, (name == null ? "data" : name) + "." + factory().getFileExtension()).getPath();
  }

  private @NotNull ExtractionConfig config() {
    return ExtractionConfigKt.builder().setAddColumnHeader(myHeader.isSelected()).setTransposed(myTransposed.isSelected()).build();
  }

  @Override
  protected @NotNull JComponent createCenterPanel() {
    return FormBuilder.createFormBuilder()
      .addLabeledComponent("Extractor:", myExtractor)
      .addComponent(myHeader)
      .addComponent(myTransposed)
      .addLabeledComponent("File:", myFile)
      .getPanel();
  }

  @Override
  protected Action @NotNull [] createActions() {
    Action clipboard = new AbstractAction("Copy to Clipboard") {
      @Override
      public void actionPerformed(ActionEvent e) {
        DataExtractorProperties.setCurrentExtractorFactory(factory());
        new DumpAction.ToClipboard(factory(), config()).actionPerformed(myProject, mySource);
        close(OK_EXIT_CODE);
      }
    };
    return new Action[]{clipboard, getOKAction(), getCancelAction()};
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    return myFile.getText().isBlank() ? new ValidationInfo("Choose the file to export to", myFile) : null;
  }

  @Override
  protected void doOKAction() {
    DataExtractorFactory factory = factory();
    DataExtractorProperties.setCurrentExtractorFactory(factory);
    new DumpAction.ToFile(factory, config(), new File(myFile.getText().trim())).actionPerformed(myProject, mySource);
    super.doOKAction();
  }
}
