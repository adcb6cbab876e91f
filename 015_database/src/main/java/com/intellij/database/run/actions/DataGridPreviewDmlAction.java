/*
 * Shows the grid's pending data changes as SQL in an editable dialog whose OK button submits them.
 * The statements come from the grid's database mutator and are reformatted with the data source's
 * SQL dialect and code style unless they are very long. The search path is applied when the grid's
 * data hook-up supplies one. When the grid spans several tables and the last performed action was
 * the submit action, a checkbox lets the user turn off this preview for joins in the database
 * settings. Availability and the actual submit are delegated to SubmitMutations.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.DatabaseGridDataHookUp;
import com.intellij.database.datagrid.DatabaseMutator;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.script.generator.ScriptingTaskBuilderKt;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.SearchPath;
import com.intellij.database.view.DatabaseDialogsHelper;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ex.ActionManagerEx;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.sql.formatter.settings.SqlCodeStyles;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.ui.EditorTextField;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class DataGridPreviewDmlAction extends DumbAwareAction implements DumbAware {
  /**
   * Pending SQL longer than this many characters is shown unformatted; for example, 12,000
   * characters are displayed as is.
   */
  private static final int REFORMAT_LIMIT = 10_000;
  /**
   * Compared case-insensitively with the action manager's last performed action id.
   */
  private static final String SUBMIT_ACTION_ID = "Console.TableResult.Submit";

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Update runs on a background thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
   SubmitMutations.updateAvailability(e);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Read once before the dialog opens; it sets the checkbox's starting state as its negation.
    boolean showPreviewForSeveralTables = DatabaseSettings.getSettings().isEnableShowPreviewForSqlJoins();
    var grid = Objects.requireNonNull(GridUtil.getDataGrid(e.getDataContext()));
    var hookUp = Objects.requireNonNull(DataGridUtil.getDatabaseHookUp((CoreGrid)grid));
    // A missing tables model counts as a single table.
    boolean forSingleTable = hookUp.getGridTablesModel() == null || hookUp.getGridTablesModel().isForSingleTable();
    DatabaseMutator mutator = Objects.requireNonNull(hookUp.getMutator());
    // Only hook-ups that implement CustomSearchPathOwner supply a search path; otherwise the
    // editor gets null.
    SearchPath searchPath = hookUp instanceof DataRequest.CustomSearchPathOwner ?
                            ((DataRequest.CustomSearchPathOwner)hookUp).getSearchPath() : null;
    String statements = mutator.getPendingChanges();

    Dbms dbms = hookUp.getDbms();
    DbDataSource dataSource = hookUp.getDataSource();
    Project project = Objects.requireNonNull(e.getProject());
    String text = statements.length() > REFORMAT_LIMIT ? statements : reformat(statements, dataSource, project);
    EditorTextField area = DatabaseDialogsHelper.createLanguageEditorArea(project, dbms, dataSource, searchPath, text, true);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(area, BorderLayout.CENTER);

    // The checkbox appears only for multi-table grids and only when the last performed action was
    // the submit action.
    if (!forSingleTable && showDontShowAgain(e)) {
      final JCheckBox dontShowAgain = new JCheckBox(DatabaseBundle.message("action.DataGridPreviewDmlAction.dontShowAgain.text"),
                                                    !showPreviewForSeveralTables);
      // The setting is written on each toggle, before OK or Cancel, so a checked box disables the
      // preview.
      dontShowAgain.addActionListener(event -> DatabaseSettings.getSettings().setEnableShowPreviewForSqlJoins(!dontShowAgain.isSelected()));
      panel.add(dontShowAgain, BorderLayout.SOUTH);
    }

    DialogBuilder builder = new DialogBuilder();
    builder.setCenterPanel(panel);
    builder.setDimensionServiceKey("data.grid.dml.preview.dialog");
    builder.addOkAction().setText(DatabaseBundle.message("action.Console.TableResult.Submit.text"));
    // OK stays disabled while the grid holds values that could not be parsed.
    builder.setOkActionEnabled(!grid.getDataSupport().hasUnparsedValues());
    builder.addCancelAction();
    builder.setTitle(DatabaseBundle.message("grid.preview.dml.action.dialog"));
    if (builder.showAndGet()) {
      // Changes are submitted only when the dialog closes with OK; Cancel leaves them pending.
      SubmitMutations.submitChangesIfExists(e);
    }
  }

  private static boolean showDontShowAgain(@NotNull AnActionEvent e) {
    // Null-safe: false unless the manager is an ActionManagerEx that has recorded a last performed
    // action id.
    return e.getActionManager() instanceof ActionManagerEx o &&
           o.getLastPreformedActionId() != null &&
           o.getLastPreformedActionId().equalsIgnoreCase(SUBMIT_ACTION_ID);
  }

  private static @NotNull String reformat(@NotNull String statements, @NotNull DbDataSource dataSource, @NotNull Project project) {
    CodeStyleSettings settings = SqlCodeStyles.getSettings(project, ScriptingTaskBuilderKt.getCodeStyleName(dataSource));
    // Line separators are normalized to newlines before the text goes into a standalone document.
    DocumentImpl document = new DocumentImpl(StringUtil.convertLineSeparators(statements), true);
    // Formats the document in place using the data source's SQL dialect and its code style
    // settings.
    SqlPsiFacade.getInstance(project).format(project, DbSqlUtilCore.getSqlDialect(dataSource), document, settings);
    return document.getText();
  }
}
