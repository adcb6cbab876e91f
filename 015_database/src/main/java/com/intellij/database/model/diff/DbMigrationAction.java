/*
 * Turns the differences shown in a database model diff into a migration that brings one side to
 * the other's state. migrate picks the side by direction: if that side's data source delegates to
 * an SqlDataSource, the chosen target-side elements are dumped as complete CREATE DDL. Otherwise
 * an alter task is built from source/target element pairs, generated in a modal background task,
 * and shown in a script dialog that regenerates whenever options change. consumeChanged walks the
 * whole diff tree and filters nodes by the model's visibility settings and per-element operations.
 * setModel must run before update or actionPerformed, since both read myModel.
 */
package com.intellij.database.model.diff;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.actions.DumpToDdlDataSourceActionKt;
import com.intellij.database.datagrid.GridUtilCore;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.ElementDelta;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.script.generator.ScriptCategory;
import com.intellij.database.script.generator.ScriptGenerators;
import com.intellij.database.script.generator.ScriptingAlterTask;
import com.intellij.database.script.generator.ScriptingAlterTaskBuilder;
import com.intellij.database.script.generator.ScriptingOptions;
import com.intellij.database.script.generator.ScriptingResult;
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder;
import com.intellij.database.script.generator.ScriptingTask;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.ObjectPaths;
import com.intellij.database.util.SearchPath;
import com.intellij.database.view.ui.DatabaseScriptDialog;
import com.intellij.ide.diff.DiffElement;
import com.intellij.ide.diff.DiffType;
import com.intellij.ide.diff.DirDiffElement;
import com.intellij.ide.diff.DirDiffModel;
import com.intellij.ide.diff.DirDiffModelHolder;
import com.intellij.ide.diff.DirDiffOperation;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diff.impl.dir.DTree;
import com.intellij.openapi.diff.impl.dir.DirDiffElementImpl;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.configuration.actions.IconWithTextAction;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Pair;
import com.intellij.sql.database.SqlDataSource;
import com.intellij.util.JavaCoroutines;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PairConsumer;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;
import com.intellij.util.ui.EmptyIcon;

import java.awt.Component;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

/**
 * Diff toolbar action bound to one direction; the holder interface lets the diff view hand in its
 * model through setModel.
 */
public class DbMigrationAction extends IconWithTextAction implements DirDiffModelHolder {
  public enum Direction {FORWARD, BACKWARD}

  private final Direction myDirection;
  private DirDiffModel myModel;

  public DbMigrationAction(Direction direction) {
    // The button text is picked by direction, so FORWARD and BACKWARD instances show different
    // labels.
    super(DatabaseBundle.message(direction == Direction.FORWARD ? "apply.right.to.the.left" : "apply.left.to.the.right"));
    // A zero-size empty icon is set for both enabled and disabled states, so the action shows only
    // its text.
    getTemplatePresentation().setDisabledIcon(EmptyIcon.ICON_0);
    getTemplatePresentation().setIcon(EmptyIcon.ICON_0);
    myDirection = direction;
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update only reads the model's element list, so it runs on a background thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // Disabled when the diff has no elements, which also guards consumeChanged, since it reads the
    // first element.
    e.getPresentation().setEnabled(!myModel.getElements().isEmpty());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // The model is read once into a local, so the whole migration uses a single model even if
    // setModel is called meanwhile.
    DirDiffModel model = myModel;
    Project project = e.getProject();
    if (project == null) return;

    try {
      DbMigrationAction.migrate(model, myDirection);
    } catch (UnsupportedOperationException uoe) {
      Component source = e.getInputEvent().getComponent();
      Messages.showErrorDialog(source, GridUtilCore.getMessage(uoe), DatabaseBundle.message("dialog.title.migration.available"));
    }
  }

  /**
   * Picks the source or target dir root by src; a primary request returns the root's main model,
   * otherwise its alt model, falling back to the main one when no alt model exists.
   */
  private static BasicModel getModel(DirDiffModel model, boolean src, boolean isPrimary) {
    DbDiffRoot root = ((DbDiffElement)(src ? model.getSourceDir() : model.getTargetDir())).getRoot();
    if (isPrimary) {
      return root.getModel();
    }
    return ObjectUtils.notNull(root.getAltModel(), root.getModel());
  }

  /**
   * Returns null when the node has no element on the requested side, which consumeChanged reads as
   * a create or drop.
   */
  private static @Nullable BasicElement getElement(DTree d, boolean src, boolean isPrimary) {
    DbDiffElement element = (DbDiffElement)(src ? d.getSource() : d.getTarget());
    if (element == null) return null;
    return isPrimary ? element.getValue() : element.getAltElement();
  }

  /**
   * FORWARD treats the source dir as the side being migrated from and BACKWARD the target dir; the
   * data source of that side's root selects file dump or alter script.
   */
  public static void migrate(DirDiffModel model, Direction direction) {
    boolean isFromSrc = direction == Direction.FORWARD;
    DbDiffRoot root = ((DbDiffElement)(isFromSrc ? model.getSourceDir() : model.getTargetDir())).getRoot();
    SqlDataSource sqlTgt = ObjectUtils.tryCast(root.getDataSource().getDelegate(), SqlDataSource.class);
    if (sqlTgt != null) {
      performFileMigration(root.getProject(), model, isFromSrc, sqlTgt);
    }
    else {
      performAlterMigration(root.getProject(), model, isFromSrc);
    }
  }

  private static void performFileMigration(@NotNull Project project, DirDiffModel model, boolean isFromSrc,
                                           SqlDataSource sqlTgt) {
    createFileMigration(project, model, isFromSrc, sqlTgt);
  }

  private static void performAlterMigration(@NotNull Project project, DirDiffModel model, boolean isFromSrc) {
    // Modal, cancellable task: script generation runs off the UI thread while the user waits.
    new Task.Modal(project, DatabaseBundle.message("dialog.title.generating.migration.script"), true) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        AlterScriptGenerator generator = new AlterScriptGenerator(project, model, isFromSrc);
        ScriptingResult initialResult = generator.generate();
        // The dialog must be built on the UI thread, so the result produced in the background is
        // passed through invokeLater.
        ApplicationManager.getApplication().invokeLater(() -> {
          showAlterScript(initialResult, generator, project, model, isFromSrc);
        });
      }
    }.queue();
  }

  private static void showAlterScript(ScriptingResult initialResult,
                                      AlterScriptGenerator generator,
                                      Project project,
                                      DirDiffModel model, boolean isFromSrc) {
    DiffElement<?> source = isFromSrc ? model.getSourceDir() : model.getTargetDir();
    DiffElement<?> target = isFromSrc ? model.getTargetDir() : model.getSourceDir();
    DbDataSource sourceDataSource = ((DbDiffElement)source).getRoot().getDataSource();
    SearchPath sourceSearchPath = getSearchPath((DbDiffElement)source, sourceDataSource);
    String dialogTitle = DatabaseBundle.message("dialog.title.to.migration", source.getPresentablePath(), target.getPresentablePath());
    // The dialog runs against the migrated-from side's data source and the search path of its root
    // element.
    DatabaseScriptDialog dialog = new DatabaseScriptDialog(project, sourceDataSource.getDelegateDataSource(), sourceSearchPath, dialogTitle) {
      final AlterScriptGenerator myGenerator = generator;
      private ProgressIndicator current;

      @Override
      protected void init() {
        super.init();
        setOKButtonText(DatabaseBundle.message("dialog.button.migration.script.execute"));
        // Shows the result already computed in the modal task instead of generating again on open.
        updateText(initialResult);
      }

      @Override
      protected ScriptingTask getTask() {
        return myGenerator.createTask();
      }

      @Override
      protected @Nullable Object applyAndGetTask(@NotNull Continuation<? super @NotNull ScriptingTask> completion) {
        // Bridges the Kotlin suspend API by resuming at once with a freshly built task.
        return JavaCoroutines.suspendJava(c -> c.resume(getTask()), completion);
      }

      @Override
      protected void settingsChanged(ScriptingOptions options) {
        myGenerator.setOptions(options);
        generate();
      }

      // Synchronized so that two quick option changes cannot both keep an indicator: the previous
      // run is cancelled before a fresh indicator replaces it.
      private synchronized void generate() {
        myLoadingPanel.startLoading();
        if (current != null) {
          current.cancel();
        }
        generateAsync(current = new EmptyProgressIndicator());
      }

      private void generateAsync(ProgressIndicator indicator) {
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
          Runnable process = () -> {
            ScriptingResult result = myGenerator.generate();
            // If a newer generation cancelled this indicator, this throws inside runProcess and
            // the stale result is never shown.
            indicator.checkCanceled();
            // A closed dialog gets no UI update.
            if (isDisposed()) return;
            DbImplUtilCore.invokeLaterIfNeeded(() -> {
              updateText(result);
              myLoadingPanel.stopLoading();
            });
          };
          ProgressManager.getInstance().runProcess(process, indicator);
        });
      }
    };
    dialog.initAndShow();
  }

  public static @Nullable SearchPath getSearchPath(DbDiffElement source, DbDataSource sourceDataSource) {
    DasNamespace sourceNamespace = DbImplUtilCore.getSearchPathObjectForSwitch(sourceDataSource, source.getValue());
    return ObjectPaths.searchPathOf(ObjectUtils.tryCast(sourceNamespace, BasicNamespace.class));
  }

  /**
   * Builds the same alter task as AlterScriptGenerator but with caller-given options and without
   * generating a script.
   */
  public static @NotNull ScriptingAlterTask prepareMigrationTask(DirDiffModel model,
                                                                 boolean isFromSrc,
                                                                 ScriptingOptions options) {
    BasicModel src = getModel(model, isFromSrc, true);
    BasicModModel tgt = (BasicModModel)getModel(model, !isFromSrc, false);
    ScriptingAlterTaskBuilder builder = new ScriptingAlterTaskBuilder(src, tgt);
    consumeChanged(model, isFromSrc, (srcE, tgtE) -> {
      // Pairs missing on both sides are skipped; a single null side makes the delta a create or a
      // drop.
      if (srcE != null || tgtE != null) builder.getCorrespondence().add(ElementDelta.create(srcE, tgtE));
    });
    builder.setOptions(options);
    return builder.build();
  }

  private static void createFileMigration(@NotNull Project project,
                                          DirDiffModel model,
                                          boolean isFromSrc,
                                          SqlDataSource sqlTgt) {
    // Only the other side's alt-or-main model is read; source-side elements are ignored in this
    // path.
    BasicModModel tgt = (BasicModModel)getModel(model, !isFromSrc, false);
    // Every kept element that exists on the other side is scripted in full as a CREATE.
    ScriptingSingleModelTaskBuilder builder = new ScriptingSingleModelTaskBuilder(tgt, ScriptCategory.CREATE_COMPLETE);
    consumeChanged(model, isFromSrc, (srcE, tgtE) -> {
      if (tgtE != null) builder.getElements().add(tgtE);
    });

    DumpToDdlDataSourceActionKt.generate(project, sqlTgt, builder, true);
  }

  private static void consumeChanged(DirDiffModel model,
                                     boolean isFromSrc,
                                     PairConsumer<BasicElement, BasicElement> consumer) {
    List<? extends DirDiffElement> elements = model.getElements();

    // Indexes each listed element's operation by its (source, target) pair so tree nodes can be
    // matched to it.
    Map<Couple<DiffElement>, DirDiffOperation> diffs = ContainerUtil.map2Map(elements, element -> {
      return Pair.create(Couple.of(element.getSource(), element.getTarget()), element.getOperation());
    });
    // Climbs the parent chain from the first element's node to the topmost node, so the walk
    // covers the whole tree, not just the listed elements.
    DTree rt = JBIterable.generate(((DirDiffElementImpl)elements.get(0)).getNode(), DTree::getParent).last();

    // Flags start in source/target terms: elements only in the source dir, elements only in the
    // target dir, and changed pairs.
    boolean ignoreCreate = !model.getSettings().showNewOnSource;
    boolean ignoreDrop = !model.getSettings().showNewOnTarget;
    boolean ignoreAlter = !model.getSettings().showDifferent;
    // When migrating from the source dir, a missing srcE means the element exists only in the
    // target dir, so the flags swap; e.g. FORWARD with a table only in the target is skipped when
    // showNewOnTarget is off.
    if (isFromSrc) { boolean tmp = ignoreCreate; ignoreCreate = ignoreDrop; ignoreDrop = tmp; }
    // Pre-order walk over every node including the root; the root is usually absent from the map,
    // so its operation is null.
    for (DTree e : JBTreeTraverser.from((DTree p) -> p.getChildren()).withRoot(rt)) {
      if (isIgnored(diffs, e, isFromSrc)) continue;
      BasicElement srcE = getElement(e, isFromSrc, true);
      BasicElement tgtE = getElement(e, !isFromSrc, false);
      if (srcE == null && ignoreCreate) continue;
      if (tgtE == null && ignoreDrop) continue;
      // Pairs present on both sides are dropped only when they actually differ and differences are
      // hidden; equal pairs still reach the consumer.
      if (srcE != null && tgtE != null && e.getType() == DiffType.CHANGED && ignoreAlter) continue;
      consumer.consume(srcE, tgtE);
    }
  }

  /**
   * A node is ignored if its own operation is NONE, or DELETE on the side matching the direction;
   * otherwise, if it has differing children and all of them carry NONE, e.g. a schema whose two
   * changed tables were both excluded.
   */
  private static boolean isIgnored(@Unmodifiable Map<Couple<DiffElement>, DirDiffOperation> diffs, DTree e, boolean isFromSrc) {
    if (getOperation(diffs, e) == DirDiffOperation.NONE) return true;
    if (getOperation(diffs, e) == DirDiffOperation.DELETE && isFromSrc == (e.getSource() == null)) return true;
    Collection<DTree> children = e.getChildren();
    // No differing children (or no children at all) means the node stands on its own and is kept.
    if (ContainerUtil.find(children, c -> c.getType() != DiffType.EQUAL) == null) return false;
    return ContainerUtil.find(children, c -> c.getType() != DiffType.EQUAL &&
                                             getOperation(diffs, c) != DirDiffOperation.NONE) == null;
  }

  private static DirDiffOperation getOperation(@Unmodifiable Map<Couple<DiffElement>, DirDiffOperation> diffs, DTree e) {
    // A Couple key matches this Pair by component equality; nodes not in the diff list give null,
    // which passes the NONE and DELETE checks.
    return diffs.get(Pair.create(e.getSource(), e.getTarget()));
  }

  @Override
  public void setModel(DirDiffModel model) {
    myModel = model;

    String source = myModel.getSourceDir().getPresentablePath();
    String target = myModel.getTargetDir().getPresentablePath();
    // The description's argument order swaps with direction, naming the side whose state is
    // applied first.
    getTemplatePresentation().setDescription(
      DatabaseBundle.message("action.DbMigrationAction.migrate.to.state.description", myDirection == Direction.FORWARD ? target : source,
                             myDirection == Direction.FORWARD ? source : target));
  }

  /**
   * Keeps one alter task builder shared by the modal task and the dialog's pooled-thread
   * regenerations.
   */
  private static class AlterScriptGenerator {
    final Project project;
    final ScriptingAlterTaskBuilder builder;

    /**
     * Collects the same correspondences as prepareMigrationTask, then takes the initial options
     * from the migrated-from side's root.
     */
    AlterScriptGenerator(Project project, DirDiffModel model, boolean isFromSrc) {
      this.project = project;
      BasicModel src = getModel(model, isFromSrc, true);
      BasicModModel tgt = (BasicModModel)getModel(model, !isFromSrc, false);
      builder = new ScriptingAlterTaskBuilder(src, tgt);
      consumeChanged(model, isFromSrc, (srcE, tgtE) -> {
        if (srcE != null || tgtE != null) builder.getCorrespondence().add(ElementDelta.create(srcE, tgtE));
      });

      DiffElement<?> source = isFromSrc ? model.getSourceDir() : model.getTargetDir();
      setOptions(((DbDiffElement)source).getRoot().createOptions());
    }

    /**
     * Building and option changes share this lock, so a build never sees options half-applied from
     * another thread.
     */
    synchronized ScriptingTask createTask() {
      return builder.build();
    }

    synchronized void setOptions(ScriptingOptions options) {
      builder.setOptions(options);
    }

    @RequiresBackgroundThread
    ScriptingResult generate() {
      ThreadingAssertions.assertBackgroundThread();
      // Builds the task under the lock, then renders the script outside it, so option changes are
      // not blocked during rendering.
      return ScriptGenerators.INSTANCE.makeScript(project, createTask());
    }
  }
}
