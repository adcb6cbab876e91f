/*
 * Keeps a grid's sort order in step with an editable ORDER BY text document. setOrdering writes
 * generated SQL into the document. apply parses the document back into column orderings, stores
 * the trimmed text as the applied text and adds it to history. When columns are added to the
 * model, the document is parsed again later on the UI queue and listeners are notified, so text
 * that named columns which did not exist yet now resolves to them.
 */
package com.intellij.database.datagrid;

import com.intellij.database.Dbms;
import com.intellij.database.console.ExecutionEnvironmentHelper;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.script.generator.dml.ColumnsOrderBy;
import com.intellij.database.script.generator.dml.DmlHelper;
import com.intellij.database.script.generator.dml.DmlTaskKt;
import com.intellij.database.script.generator.dml.DmlUtilKt;
import com.intellij.database.script.generator.dml.OrderByKt;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteIntentReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseSortingModel extends AbstractGridSortingModel<GridRow, GridColumn> {
  private final Document myDocument;
  /**
   * Empty until the first apply; whatever it holds, getAppliedSortingText returns "" while sorting
   * is disabled.
   */
  private String appliedSortingText = "";
  private final DatabaseGridDataHookUp myHookUp;

  DatabaseSortingModel(@NotNull DatabaseGridDataHookUp hookUp) {
    super(() -> DatabaseSettings.getSettings());
    myHookUp = hookUp;
    // The document starts out with the hook-up's empty-sorting text.
    myDocument = EditorFactory.getInstance().createDocument(hookUp.getSortingEmptyText());
    // The listener is registered with the hook-up as its parent disposable, so it goes away when
    // the hook-up is disposed; only column additions are acted on.
    myHookUp.getModel(DataAccessType.DATA_WITH_MUTATIONS).addListener(new GridModel.Listener<>() {
      @Override
      public void columnsAdded(ModelIndexSet<GridColumn> indices) {
        // Deferred so that parsing, which commits the document, runs outside the model event.
        ApplicationManager.getApplication().invokeLater(() -> {
          setAppliedOrdering(parseOrdering(myHookUp.getProject(), myDocument,
                                                          myHookUp.getDataModel(), myHookUp.getDbms()));
          getEventDispatcher().getMulticaster().orderingChanged();
        });

      }

      @Override
      public void columnsRemoved(ModelIndexSet<GridColumn> indices) {

      }

      @Override
      public void rowsAdded(ModelIndexSet<GridRow> indices) {

      }

      @Override
      public void rowsRemoved(ModelIndexSet<GridRow> indices) {

      }

      @Override
      public void cellsUpdated(ModelIndexSet<GridRow> rows,
                               ModelIndexSet<GridColumn> columns,
                               @Nullable GridRequestSource.RequestPlace place) {

      }
    }, myHookUp);
  }

  @Override
  public @NotNull Document getDocument() {
    return myDocument;
  }

  @Override
  public boolean supportsAdditiveSorting() {
    return true;
  }

  @Override
  public void setOrdering(@NotNull List<RowSortOrder<ModelIndex<GridColumn>>> ordering) {
    super.setOrdering(ordering);
    // Replacing the document text needs a write action.
    ApplicationManager.getApplication().runWriteAction(() -> {
      myDocument.setText(generateSortingText(ordering));
    });
  }

  @Override
  public @NotNull String getAppliedSortingText() {
    return isSortingEnabled() ? appliedSortingText : "";
  }

  @Override
  public void apply() {
    // The ordering is taken from the document text, not from any earlier setOrdering, so the text
    // is what counts on apply.
    myOrdering = parseOrdering(myHookUp.getProject(), myDocument, myHookUp.getDataModel(), myHookUp.getDbms());
    appliedSortingText = myDocument.getText().trim();
    addToHistory(appliedSortingText);
    super.apply();
  }

  private static List<RowSortOrder<ModelIndex<GridColumn>>> parseOrdering(@NotNull Project project, @NotNull Document document,
                                                                          @NotNull GridModel<GridRow, GridColumn> model,
                                                                          @NotNull Dbms dbms) {
    // With no columns there is nothing to match, so it returns early without committing the
    // document.
    if (model.getColumnCount() == 0) return Collections.emptyList();
    // Committing makes the PSI reflect the latest typed text before the ORDER BY elements are read
    // from it.
    WriteIntentReadAction.run(() -> PsiDocumentManager.getInstance(project).commitDocument(document));
    PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (psiFile == null) return Collections.emptyList();
    // The DBMS-specific helper extracts the ORDER BY items; any item whose column is not found
    // (index -1) is dropped, so "id DESC, gone ASC" yields only desc(id).
    return ContainerUtil.mapNotNull(ExecutionEnvironmentHelper.EP.forDbms(dbms).getOrderByElements(psiFile), order -> {
      ModelIndex<GridColumn> idx = GridUtilCore.findColumn(model, order.getColumn(), false);
      if (idx.asInteger() == -1) {
        return null;
      }
      else {
        return order.getOrder() == RowSortOrder.Type.ASC ? RowSortOrder.asc(idx) : RowSortOrder.desc(idx);
      }
    });
  }

  private @NotNull String generateSortingText(@NotNull List<RowSortOrder<ModelIndex<GridColumn>>> ordering) {
    Dbms dbms = myHookUp.getDbms();
    // Columns are resolved against the DATABASE_DATA model, while parsing uses getDataModel.
    ColumnsOrderBy columnsOrderBy = OrderByKt.orderBy(ordering, myHookUp.getModel(DataAccessType.DATABASE_DATA));
    DmlHelper dmlHelper = DmlUtilKt.dmlGenerator(dbms);
    // When no ORDER BY can be built from the ordering, the document shows the empty-sorting text.
    if (columnsOrderBy == null) return myHookUp.getSortingEmptyText();
    DdlBuilder builder = DbImplUtilCore.createBuilderForUIExec(myHookUp.getDatabaseDialect(), myHookUp.getDatabaseTable());

    // The DML helper writes the ORDER BY clause into the builder, whose statement becomes the
    // document text.
    dmlHelper.generate(DmlTaskKt.orderBy(columnsOrderBy).build(builder));
    return builder.getStatement();
  }
}
