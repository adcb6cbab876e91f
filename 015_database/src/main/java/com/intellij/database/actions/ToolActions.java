/*
 * Builds database actions that turn the current selection into a generated SQL script of one
 * category and show it in an editable dialog. getSelectedPsiElements resolves the selection from
 * the data context. ScriptingActionBase maps it to model elements, keeps those of the first
 * element's model, and replaces unsupported elements by their supported descendants. update judges
 * the first resulting element to set visibility and enablement. actionPerformed feeds the whole
 * selection into a task builder and opens MyDatabaseScriptDialog, which regenerates the script
 * text on init and after every options change. Each concrete subclass supplies its category and,
 * where needed, a stricter support check and extra handler context.
 */
package com.intellij.database.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.DbModelRegistry;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.srcStorage.DbSrcUtilsCore;
import com.intellij.database.dbimport.ImportUtil;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMixinElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicToggleable;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.script.generator.ScriptCategory;
import com.intellij.database.script.generator.ScriptGenerator;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingOptions;
import com.intellij.database.script.generator.ScriptingResult;
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder;
import com.intellij.database.script.generator.ScriptingTask;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.database.view.DatabaseRefactoringHandler;
import com.intellij.database.view.ui.DatabaseScriptDialog;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.sql.psi.SqlElement;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.util.JavaCoroutines;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;

import icons.DatabaseIcons;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ToolActions {
  /**
   * Tries sources in a fixed order and returns the first that is present. It checks a single PSI
   * element first, where an SQL element is replaced by its related database elements. Next comes
   * the PSI element array, and last the database element stored for the current file. When even
   * that lookup finds nothing, JBIterable.of receives null and the caller gets an empty iterable.
   */
  public static @NotNull JBIterable<PsiElement> getSelectedPsiElements(@NotNull DataContext dataContext) {
    PsiElement element = dataContext.getData(CommonDataKeys.PSI_ELEMENT);
    if (element instanceof SqlElement) {
      return SqlPsiFacade.getInstance(element.getProject())
        .findRelatedDbElements(element, true)
        .filter(PsiElement.class);
    }
    // A non-SQL element is returned alone, even if the context also offers an element array.
    if (element != null) return JBIterable.of(element);
    PsiElement[] elements = dataContext.getData(PlatformCoreDataKeys.PSI_ELEMENT_ARRAY);
    if (elements != null) {
      return JBIterable.of(elements);
    }
    VirtualFile vfile = null;
    PsiFile psiFile = dataContext.getData(CommonDataKeys.PSI_FILE);
    if (psiFile != null) {
      vfile = psiFile.getViewProvider().getVirtualFile();
    }
    // vfile is set only when psiFile is non-null, so psiFile.getProject() is never reached with a
    // null file.
    PsiElement fileDbElement = vfile == null ? null : DbSrcUtilsCore.findDbElement(psiFile.getProject(), vfile.getPath(), DbElement.class);
    return JBIterable.of(fileDbElement);
  }

  /**
   * Shared base for the scripting actions: subclasses give the script category, and may narrow
   * isSupported or add handler context through fillContext. Although the action is dumb-aware,
   * update still guards against IndexNotReadyException, because resolving the selection can need
   * indexes.
   */
  public static abstract class ScriptingActionBase extends DumbAwareAction {
    /**
     * Title of the script dialog, handed to MyDatabaseScriptDialog; the menu uses text and
     * description instead.
     */
    @NlsContexts.DialogTitle private final String myTitle;

    public ScriptingActionBase(@NlsContexts.DialogTitle @NotNull String title,
                               @NlsActions.ActionText @Nullable String text,
                               @NlsActions.ActionDescription @Nullable String description,
                               @Nullable Icon icon) {
      super(text, description, icon);
      myTitle = title;
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // update runs on a background thread, where the selection resolving and data source lookups
      // below are done.
      return ActionUpdateThread.BGT;
    }

    /**
     * Database view popups supply model elements directly. Elsewhere PSI elements are resolved,
     * kept only if they are DbElement, and unwrapped to their BasicElement delegates. Both paths
     * end in filterOrExpandElements, so either way the result follows the same model and category
     * rules.
     */
    public JBIterable<BasicElement> getSelectedElements(@NotNull AnActionEvent e) {
      DataContext dataContext = e.getDataContext();
      if (e.getPlace().equals("DatabaseViewPopup")) {
        return filterOrExpandElements(DatabaseContextFun.getSelectedElements(dataContext));
      }
      else {
        JBIterable<DbElement> selectedDbElements1 = ToolActions
          .getSelectedPsiElements(e.getDataContext())
          .flatten(ScriptingActionBase::expandIfNeeded)
          .filter(DbElement.class);
        return filterOrExpandElements(selectedDbElements1
                                        .map(DbElement::getDelegate)
                                        .filter(BasicElement.class));
      }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      Presentation presentation = e.getPresentation();
      JBIterable<BasicElement> elements;
      try {
        // Resolving the selection may throw IndexNotReadyException while indexes are built; the
        // action is then hidden instead of failing.
        elements = getSelectedElements(e);
      }
      catch (IndexNotReadyException inr) {
        presentation.setEnabledAndVisible(false);
        return;
      }
      Project project = e.getProject();
      if (project == null) {
        presentation.setEnabledAndVisible(false);
        return;
      }
      // Only the first element is checked, so a mixed selection is judged by its first member.
      ActionStatus status = checkApplicabilityStatus(elements, project);
      presentation.setVisible(status.visible);
      presentation.setEnabled(status.enabled);
      DbeTierUtil.adjustPaidTier(e);
    }

    /**
     * Returns HIDDEN when there is no element or no local data source behind the first element.
     * Otherwise it returns ENABLED only if the project can connect to that data source and the
     * first element may be modified, and DISABLED in every other case.
     */
    private static @NotNull ActionStatus checkApplicabilityStatus(@NotNull JBIterable<BasicElement> elements,
                                                                  @NotNull Project project) {
      @Nullable BasicElement first = elements.first();
      if (first == null) {
        return ActionStatus.HIDDEN;
      }
      DbDataSource dbDataSource = project.getService(DbModelRegistry.class).findDbDataSource(first);
      LocalDataSource localDataSource = DbImplUtil.getMaybeLocalDataSource(dbDataSource);
      if (localDataSource == null) return ActionStatus.HIDDEN;
      DbElement dbFirst = DbImplUtilCore.findElement(dbDataSource, first);
      boolean en = DbImplUtilCore.canConnectTo(localDataSource, project) && ImportUtil.canModify(dbFirst);
      return en ? ActionStatus.ENABLED : ActionStatus.DISABLED;
    }

    protected boolean isSupported(@NotNull ScriptGenerator service, @NotNull BasicElement element) {
      // Capabilities are looked up per category, so the same element can be supported by one of
      // these actions and not by another.
      return service.capabilities(element).get(getCategory()).get(null);
    }

    protected abstract @NotNull ScriptCategory getCategory();

    /**
     * Used with flatten, so the result must be iterable even for a single element.
     */
    private static @NotNull Iterable<? extends PsiElement> expandIfNeeded(PsiElement x) {
      DbModelRegistry modelRegistry = x.getProject().getService(DbModelRegistry.class);

      return Collections.singleton(x);

    }

    /**
     * Returns empty when there is no element, no model, or the model's DBMS is not applicable to
     * the category. Elements of other models are dropped, so a selection spanning two data sources
     * shrinks to the first one's model. A breadth-first walk then yields each supported element
     * without descending into it, while an unsupported or null node is skipped and its children
     * visited. For example, if a schema is unsupported but its tables are supported, selecting the
     * schema together with one of its tables yields each table once, thanks to unique.
     */
    private @NotNull JBIterable<BasicElement> filterOrExpandElements(@NotNull JBIterable<BasicElement> elements) {
      BasicElement first = elements.first();

      if (first == null) return JBIterable.empty();
      BasicModel model = first.getModel();
      if (model == null || !getCategory().getApplicableDbs().value(model.getDbms())) return JBIterable.empty();
      ScriptGenerator service = ScriptGenerators.INSTANCE.byModel(model);

      JBIterable<BasicElement> dsElements = elements.filter((o) -> o.getModel() == model);
      // unsupported elements are replaced by their children
      return JBTreeTraverser.<BasicElement>from((BasicElement o) -> ((BasicMixinElement)o).getChildren())
        .withRoots(dsElements)
        .expandAndSkip((o) -> o == null || !isSupported(service, o)).unique().bfsTraversal();
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // The selection is recomputed here rather than carried over from update.
      JBIterable<BasicElement> selection = getSelectedElements(e);
      // A missing selection, model, project or data source ends the action silently without
      // opening a dialog.
      if (selection.isEmpty()) return;
      BasicElement firstElement = selection.first();
      BasicModel model = firstElement.getModel();
      if (model == null) return;
      Project project = e.getProject();
      if (project == null) return;
      DbDataSource firstDbDataSource = project.getService(DbModelRegistry.class).findDbDataSource(firstElement);
      if (firstDbDataSource == null) return;
      ScriptGenerator service = ScriptGenerators.INSTANCE.byModel(model);
      ScriptCategory category = getCategory();
      ScriptingSingleModelTaskBuilder builder = new ScriptingSingleModelTaskBuilder(model, category);
      // The namespace comes from the first element's search path; if the unwrapped object is not a
      // BasicNamespace, tryCast gives null and both builder and dialog receive that null.
      DasNamespace path = DbImplUtilCore.getSearchPathObjectForSwitch(firstDbDataSource, firstElement);
      BasicNamespace namespace = ObjectUtils.tryCast(DbImplUtilCore.unwrap(path), BasicNamespace.class);
      builder.setCurrentNamespace(namespace);
      // All elements are added, though only the first chose the model, data source and namespace;
      // filterOrExpandElements has already kept them to a single model.
      builder.addElements(selection);
      new MyDatabaseScriptDialog(firstDbDataSource, namespace, builder, service).initAndShow();
    }

    /**
     * Hook with an empty default; the constraint actions override it to include their elements in
     * the handler.
     */
    protected void fillContext(@NotNull DatabaseRefactoringHandler handler,
                               Collection<BasicElement> elements) { }

    /**
     * Inner class, so it can read the outer action's title and call its fillContext hook.
     */
    private class MyDatabaseScriptDialog extends DatabaseScriptDialog {
      private final ScriptingSingleModelTaskBuilder myBuilder;
      private final ScriptGenerator myService;

      public MyDatabaseScriptDialog(DbDataSource dataSource,
                                    BasicNamespace namespace,
                                    ScriptingSingleModelTaskBuilder builder,
                                    ScriptGenerator service) {
        super(dataSource.getProject(), dataSource.getDelegateDataSource(), ObjectPaths.searchPathOf(namespace), ScriptingActionBase.this.myTitle);
        myBuilder = builder;
        myService = service;
      }

      @Override
      protected void init() {
        // Generation follows base initialization so the dialog opens with a script already shown.
        super.init();
        generate();
      }

      @Override
      protected ScriptingTask getTask() {
        // Builds a new task on each call, so it reflects the options last stored by
        // settingsChanged.
        return myBuilder.build();
      }

      @Override
      protected @Nullable Object applyAndGetTask(@NotNull Continuation<? super @NotNull ScriptingTask> $completion) {
        // Resumes the continuation at once with the current task, so the caller never waits on
        // user input here.
        return JavaCoroutines.suspendJava(c -> c.resume(getTask()), $completion);
      }

      @Override
      protected void settingsChanged(ScriptingOptions options) {
        // Options are stored before regenerating, because generate builds its task from this
        // builder.
        myBuilder.setOptions(options);
        generate();
      }

      @Override
      protected void fillContext(@NotNull DatabaseRefactoringHandler handler) {
        Collection<BasicElement> elements = myBuilder.getElements();
        ScriptingActionBase.this.fillContext(handler, elements);
      }

      private void generate() {
        // The generated result replaces the dialog text on each call, so the text always matches
        // the latest task.
        ScriptingResult script = myService.makeScript(myProject, getTask());
        updateText(script);
      }
    }
  }

  /**
   * Differs from the base only in its category and labels.
   */
  public static class TruncateTablesAction extends ScriptingActionBase {
    public TruncateTablesAction() {
      super(DatabaseBundle.message("action.DatabaseView.Alterations.TruncateTableAction.title"),
            DatabaseBundle.message("action.DatabaseView.Alterations.TruncateTableAction.text"),
            DatabaseBundle.message("action.DatabaseView.Alterations.TruncateTableAction.description"), AllIcons.Actions.GC);
    }

    @Override
    protected @NotNull ScriptCategory getCategory() {
      return ScriptCategory.TRUNCATE;
    }
  }

  /**
   * Differs from the base only in its category and labels.
   */
  public static class RefreshMatViewAction extends ScriptingActionBase {
    public RefreshMatViewAction() {
      super(DatabaseBundle.message("action.DatabaseView.Alterations.RefreshMatViewAction.title"),
            DatabaseBundle.message("action.DatabaseView.Alterations.RefreshMatViewAction.text"),
            DatabaseBundle.message("action.DatabaseView.Alterations.RefreshMatViewAction.description"),
            DatabaseIcons.RefreshMaterializedView);
    }

    @Override
    protected @NotNull ScriptCategory getCategory() {
      return ScriptCategory.REFRESH;
    }
  }

  public static class DisableConstraintsAction extends ScriptingActionBase {
    public DisableConstraintsAction() {
      super(DatabaseBundle.message("action.DatabaseView.Alterations.DisableConstraintsAction.title"),
            DatabaseBundle.message("action.DatabaseView.Alterations.DisableConstraintsAction.text"),
            DatabaseBundle.message("action.DatabaseView.Alterations.DisableConstraintsAction.description"),
            AllIcons.Actions.Suspend);
    }

    @Override
    protected @NotNull ScriptCategory getCategory() {
      return ScriptCategory.DISABLE_CONSTRAINTS;
    }

    @Override
    protected boolean isSupported(@NotNull ScriptGenerator service, @NotNull BasicElement element) {
      // Offered only for toggleable elements that are currently enabled; others are replaced by
      // their children during selection filtering.
      return super.isSupported(service, element) && element instanceof BasicToggleable tog && !tog.isDisabled();
    }

    @Override
    protected void fillContext(@NotNull DatabaseRefactoringHandler handler, Collection<BasicElement> elements) {
      super.fillContext(handler, elements);
      // Adds the affected elements to the handler after the base hook, whose default does nothing.
      handler.include(elements);
    }
  }

  public static class EnableConstraintsAction extends ScriptingActionBase {
    public EnableConstraintsAction() {
      super(DatabaseBundle.message("action.DatabaseView.Alterations.EnableConstraintsAction.title"),
            DatabaseBundle.message("action.DatabaseView.Alterations.EnableConstraintsAction.text"),
            DatabaseBundle.message("action.DatabaseView.Alterations.EnableConstraintsAction.description"),
            AllIcons.Actions.Selectall);
    }

    @Override
    protected @NotNull ScriptCategory getCategory() {
      return ScriptCategory.ENABLE_CONSTRAINTS;
    }

    @Override
    protected boolean isSupported(@NotNull ScriptGenerator service, @NotNull BasicElement element) {
      // The mirror of the disable check: only toggleable elements that are currently disabled
      // qualify, so one element never passes both checks at once.
      return super.isSupported(service, element) && element instanceof BasicToggleable tog && tog.isDisabled();
    }

    @Override
    protected void fillContext(@NotNull DatabaseRefactoringHandler handler, Collection<BasicElement> elements) {
      super.fillContext(handler, elements);
      // Same inclusion as the disable action, so the handler receives the elements chosen in the
      // dialog's builder.
      handler.include(elements);
    }
  }
}
