/*
 * Three IDE actions for database objects: adding a comment to the selected object, dropping the
 * foreign keys that use a selected column, and dropping the primary key of the selected element's
 * table. Each action's update derives visibility from the current selection, the generator's
 * capabilities and whether the data source can be connected to, and enables it only if the element
 * may be modified. actionPerformed resolves the selection again, builds a query generator bound to
 * the search-path namespace and opens a script dialog that previews and runs the generated script.
 */
package com.intellij.database.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dbimport.ImportUtil;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasObjectFun;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicForeignKey;
import com.intellij.database.model.basic.BasicKey;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.psi.DbColumn;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbTable;
import com.intellij.database.psi.DbTableKey;
import com.intellij.database.script.generator.ScriptGenerator;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingOptions;
import com.intellij.database.script.generator.ScriptingTask;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.view.CommentQueryGenerator;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.database.view.DatabaseRefactoringHandler;
import com.intellij.database.view.DropQueryGenerator;
import com.intellij.database.view.ui.DatabaseScriptDialog;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.FieldPanel;
import com.intellij.util.JavaCoroutines;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.components.BorderLayoutPanel;

import java.util.Collections;
import java.util.Objects;

import javax.swing.JComponent;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ComponentNotRegistered")
public final class DdlActions {

  /**
   * Offered only when exactly one element is selected whose delegate is a named model element that
   * the comment generator accepts.
   */
  public static class CommentOnObjectAction extends DumbAwareAction {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // BGT makes update run on a background thread, so the selection and model lookups below stay
      // off the UI thread.
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      JBIterable<? extends DbElement> selection = DatabaseContextFun.getSelectedDbElements(e.getDataContext());
      // single() yields null unless the selection holds exactly one element, so selecting several
      // objects hides the action.
      DbElement element = selection.single();
      BasicNamedElement namedElement = element == null ? null : ObjectUtils.tryCast(element.getDelegate(), BasicNamedElement.class);
      BasicModel model = namedElement == null ? null : namedElement.getModel();
      boolean visible = model != null &&
                        CommentQueryGenerator.canComment(model, namedElement) &&
                        DbImplUtilCore.canConnectTo(element);
      e.getPresentation().setVisible(visible);
      // Visibility and enablement differ: an object that qualifies but cannot be modified is shown
      // greyed out rather than hidden.
      e.getPresentation().setEnabled(visible && ImportUtil.canModify(element));
      DbeTierUtil.adjustPaidTier(e);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      JBIterable<? extends DbElement> selection = DatabaseContextFun.getSelectedDbElements(e.getDataContext());
      DbElement element = selection.single();
      BasicNamedElement namedElement = element == null ? null : ObjectUtils.tryCast(element.getDelegate(), BasicNamedElement.class);
      BasicModel model = namedElement == null ? null : namedElement.getModel();
      // A null model covers a missing element, a delegate that is not a BasicNamedElement, and a
      // delegate without a model, so element and namedElement are non-null below.
      if (model == null) return;

      // The search-path object becomes the generator's current namespace and the dialog's search
      // path; tryCast leaves it null when that object is not a BasicNamespace.
      BasicNamespace current = ObjectUtils.tryCast(DbImplUtilCore.getSearchPathObjectForSwitch(element.getDataSource(), namedElement), BasicNamespace.class);
      CommentQueryGenerator generator = new CommentQueryGenerator(element.getProject(), model, namedElement);
      generator.setCurrentNamespace(current);
      new DatabaseScriptDialog(element.getProject(), element.getDataSource().getDelegateDataSource(),
                               ObjectPaths.searchPathOf(current),
                               DatabaseBundle.message("action.DatabaseView.Ddl.CommentOnObject.title")) {
        // Assigned only in createCenterPanel; regenerate and getPreferredFocusedComponent
        // dereference it, so they depend on the panel having been built first.
        private FieldPanel myComment;

        @Override
        protected ScriptingTask getTask() {
          return generator.createTask(null);
        }

        @Override
        protected @Nullable Object applyAndGetTask(@NotNull Continuation<? super @NotNull ScriptingTask> $completion) {
          // Resumes the continuation at once with getTask(), so the suspending API receives the
          // task without doing any further work.
          return JavaCoroutines.suspendJava(continuation -> continuation.resume(getTask()), $completion);
        }

        @Override
        protected void settingsChanged(ScriptingOptions options) {
          // Options are stored on the generator before regenerating, so the preview reflects both
          // the new options and the current comment text.
          generator.setOptions(options);
          regenerate();
        }

        @Override
        protected JComponent createCenterPanel() {
          // The panel's callback re-runs regenerate, which rebuilds the preview from the field's
          // current text.
          myComment = new FieldPanel(DatabaseBundle.message("action.DatabaseView.Ddl.CommentOnObject.comment"), null, null, () -> regenerate());
          myComment.setText(namedElement.getComment());
          // The comment field sits above the base dialog content; requireNonNull fails fast if the
          // superclass returns no panel.
          return new BorderLayoutPanel().addToTop(myComment).addToCenter(Objects.requireNonNull(super.createCenterPanel()));
        }

        private void regenerate() {
          generateText(myComment.getText());
        }

        @Override
        public @Nullable JComponent getPreferredFocusedComponent() {
          return myComment.getTextField();
        }

        private void generateText(String text) {
          // The generator turns the comment text into a script, and updateText shows it in the
          // dialog.
          updateText(generator.generate(text));
        }

        @Override
        protected void fillContext(@NotNull DatabaseRefactoringHandler handler) {
          // Only the commented object is added to the refactoring context.
          handler.include(namedElement);
        }
      }.initAndShow();
    }
  }

  /**
   * Works on a selected column and targets every foreign key of its table whose column list
   * contains that column's name.
   */
  public static class DropForeignKeyAction extends DumbAwareAction {

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      JBIterable<? extends DbColumn> selection = DatabaseContextFun.getSelectedDbElements(e.getDataContext(), DbColumn.class);
      DbColumn dbColumn = selection.single();
      JBIterable<DbElement> dbFks = getForeignKeys(dbColumn);
      // Visibility is judged on the first matching key that maps to a BasicForeignKey; with no
      // such key, canDrop receives null and the action is hidden.
      BasicForeignKey fk = JBIterable.<BasicElement>from(DbDeleteProvider.getElements(dbFks))
        .filter(BasicForeignKey.class).first();
      boolean visible = canDrop(fk) && DbImplUtilCore.canConnectTo(dbColumn);
      e.getPresentation().setVisible(visible);
      e.getPresentation().setEnabled(visible && ImportUtil.canModify(dbColumn));
      DbeTierUtil.adjustPaidTier(e);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // first() rather than single(): with several columns selected, the first column is used.
      DbColumn column = DatabaseContextFun.getSelectedDbElements(e.getDataContext(), DbColumn.class).first();
      DbTable table = column == null ? null : column.getTable();
      if (table == null) return;

      DbDataSource dataSource = column.getDataSource();
      // The search-path object is unwrapped before the cast, so a wrapped namespace still becomes
      // the current namespace.
      BasicNamespace namespace = ObjectUtils.tryCast(DbImplUtilCore.unwrap(DbImplUtilCore.getSearchPathObjectForSwitch(column)), BasicNamespace.class);
      BasicModel model = ObjectUtils.tryCast(dataSource.getModel(), BasicModel.class);
      if (model == null) return;
      DropQueryGenerator generator = new DropQueryGenerator(dataSource.getProject(), model);
      JBIterable<DbElement> dbElements = getForeignKeys(column);
      JBIterable<BasicElement> elements = DbDeleteProvider.getElements(dbElements);
      generator.setItems(elements);
      generator.setCurrentNamespace(namespace);

      // The same element list drives both the generator and the dialog, so the preview and the
      // objects dropped match.
      DbDeleteProvider.showDialogAndRun(dataSource.getProject(), dataSource, ObjectPaths.searchPathOf(namespace), elements, generator);
    }

    private @NotNull JBIterable<DbElement> getForeignKeys(@Nullable DbColumn column) {
      // A null column yields an empty list. Example: for foreign keys on (a, b) and on (c),
      // selecting column b returns only the first key; the final filter keeps only keys that are
      // DbElements.
      JBIterable<DbElement> dbFks = column == null ? JBIterable.empty():
                        JBIterable.from(DasUtil.getForeignKeys(column.getTable()))
                          .<DasForeignKey>filter(fk -> DasUtil.containsName(column.getName(), fk.getColumnsRef()))
                          .filter(DbElement.class);
      return dbFks;
    }
  }

  /**
   * Targets the primary key of the table that is selected or that contains the selected element.
   */
  public static class DropPrimaryKeyAction extends DumbAwareAction {

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      JBIterable<? extends DbElement> selection = DatabaseContextFun.getSelectedDbElements(e.getDataContext());
      DbElement element = selection.single();
      // With strict set to false, a selected table matches itself; for a column, its enclosing
      // table is found.
      DbTable table = PsiTreeUtil.getParentOfType(element, DbTable.class, false);
      DbTableKey pk = table == null ? null : DasUtil.getPrimaryKey(table);
      BasicKey basicKey = pk == null ? null : ObjectUtils.tryCast(pk.getDelegate(), BasicKey.class);
      // A table without a primary key, or one whose key delegate is not a BasicKey, passes null to
      // canDrop and hides the action.
      boolean visible = canDrop(basicKey) && DbImplUtilCore.canConnectTo(table);
      e.getPresentation().setVisible(visible);
      e.getPresentation().setEnabled(visible && ImportUtil.canModify(table));
      DbeTierUtil.adjustPaidTier(e);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DbElement element = DatabaseContextFun.getSelectedDbElements(e.getDataContext()).first();
      DbTable table = PsiTreeUtil.getParentOfType(element, DbTable.class, false);
      if (table == null) return;

      DbTableKey pk = DasUtil.getPrimaryKey(table);
      // The key can vanish between update and actionPerformed, so its absence is checked again
      // here.
      if (pk == null) return;
      DbDataSource dataSource = pk.getDataSource();
      BasicNamespace namespace = ObjectUtils.tryCast(DbImplUtilCore.unwrap(DbImplUtilCore.getSearchPathObjectForSwitch(pk)), BasicNamespace.class);
      BasicModel model = ObjectUtils.tryCast(dataSource.getModel(), BasicModel.class);
      if (model == null) return;
      DropQueryGenerator generator = new DropQueryGenerator(dataSource.getProject(), model);
      JBIterable<DbElement> dbElements = JBIterable.<DbElement>of(pk);
      generator.setItems(DbDeleteProvider.getElements(dbElements));
      generator.setCurrentNamespace(namespace);
      // The dialog needs the model delegate of the key; without one nothing is shown.
      BasicElement delegate = DasObjectFun.getBasicElement(pk);
      if (delegate == null) return;
      DbDeleteProvider.showDialogAndRun(dataSource.getProject(), dataSource, ObjectPaths.searchPathOf(namespace), Collections.singleton(
        delegate), generator);
    }
  }

  public static boolean isDbViewToolbar(@Nullable AnActionEvent event) {
    // Null-safe, and true only when the event comes from the popup place built for the
    // "DatabaseViewToolbar" group.
    return event != null && event.getPlace().equals(ActionPlaces.getActionGroupPopupPlace("DatabaseViewToolbar"));
  }

  /**
   * Asks the script generator for the root's DBMS whether the element's drop capability holds for
   * the server version; a null element cannot be dropped.
   */
  private static boolean canDrop(@Nullable BasicElement element) {
    if (element == null) return false;
    BasicRoot root = element.getModel().getRoot();
    ScriptGenerator generator = ScriptGenerators.INSTANCE.forDbms(root.getDbms());
    return generator.capabilities(element).getDrop().get(root.getServerVersion());
  }
}
