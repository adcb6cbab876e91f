/*
 * Provides the actions for a database object editor's structure tree, along with static helpers
 * that read the editor, its controllers and the selected tree nodes from an action event. The
 * helpers chain from getStructureEditor to getEditorController to getModelController, and each
 * returns null as soon as one link is absent. The nested actions cover edit, delete, revert,
 * create, move up or down, tab pinning and closing, an overflow popup and adding a key for a
 * column. Each actionPerformed reads the editor and selection from its event again instead of
 * relying on what update saw. The report overloads pass coroutine Jobs started by an action to a
 * consumer placed in the data context.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.actions.ddl.CreateObjectActionHelper.CreateData;
import com.intellij.database.actions.ddl.CreateObjectActionHelper.ObjectCursor;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.ModelHelper.ObjectKindVariant;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.meta.BasicMetaField;
import com.intellij.database.model.meta.BasicMetaId;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbModelModifiedCache;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.applier.DbObjectModelApplier;
import com.intellij.database.schemaEditor.model.applier.DbStructureObjectModelApplier;
import com.intellij.database.schemaEditor.model.state.DbStructureFamilyModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureNodeState;
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState;
import com.intellij.icons.AllIcons;
import com.intellij.ide.IdeBundle;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.diff.DiffBundle;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.ClientProperty;
import com.intellij.ui.UIBundle;
import com.intellij.ui.tabs.TabInfo;
import com.intellij.ui.tabs.impl.JBTabsImpl;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.ui.EmptyIcon;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.tree.TreePath;

import kotlin.collections.ArraysKt;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

import static com.intellij.database.actions.ddl.CreateObjectActionHelper.getCreateTargets;
import static com.intellij.database.model.meta.BasicMetaUtils.findChild;
import static com.intellij.database.model.meta.BasicMetaUtils.isAncestor;
import static com.intellij.database.schemaEditor.DbObjectEditorBuilder.cursor;
import static com.intellij.database.schemaEditor.model.DbModelResetHelper.reset;
import static com.intellij.database.schemaEditor.ui.DbVisualEditorBase.getEditor;
import static com.intellij.util.ObjectUtils.tryCast;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;

public final class DbStructureEditorActions {

  /**
   * When a data context holds a value for this key, the report methods hand that consumer the Job
   * an action started, so the caller can follow its completion.
   */
  public static final DataKey<Consumer<Job>> ACTION_JOB_CONSUMER = DataKey.create("ACTION_JOB_CONSUMER");

  /**
   * The supplier is called only when a consumer is present, so no Job is created when nobody
   * listens. A supplier that yields null reaches the consumer as null.
   */
  public static void report(@NotNull DataContext dataContext, @NotNull Supplier<? extends Job> job) {
    Consumer<Job> consumer = dataContext.getData(ACTION_JOB_CONSUMER);
    if (consumer != null) consumer.accept(job.get());
  }

  /**
   * Wraps an already created Job, which may be null, in a supplier so it goes through the same
   * consumer lookup.
   */
  public static void report(@NotNull AnActionEvent e, @Nullable Job job) {
    report(e.getDataContext(), () -> job);
  }

  /**
   * Bridges a Promise into a Job. The promise's success completes a parentless Job normally and
   * its error completes it exceptionally. Because the bridging runs inside the supplier, the Job
   * and the promise callbacks are set up only when a consumer exists.
   */
  public static void report(@NotNull AnActionEvent e, @Nullable Promise<?> promise) {
    report(e.getDataContext(),
           () -> {
             if (promise == null) return null;
             var job = JobKt.Job(null);
             promise
               .onSuccess(r -> job.complete())
               .onError(e1 -> job.completeExceptionally(e1));
             return job;
           });
  }

  /**
   * The node's state is narrowed with tryCast, so a selected family or other non-object node hands
   * null to castState instead of failing the cast.
   */
  public static @Nullable DbModelRef<?, DbStructureObjectModelState<?>> getSelectedObject(@Nullable AnActionEvent e) {
    DbStructureNodeEditor<?, ?> node = getSelectedNode(e);
    return node == null ? null : node.getModelRef().castState(tryCast(node.getState(), DbStructureObjectModelState.class));
  }

  static @Nullable DbStructureNodeEditor<?, ?> getSelectedNode(@Nullable AnActionEvent e) {
    // Uses the single SELECTED_ITEM, so with several nodes selected only the item the tree reports
    // there is seen. Items that are not structure node editors give null.
    return e == null ? null : (DbStructureNodeEditor<?, ?>)tryCast(e.getData(PlatformCoreDataKeys.SELECTED_ITEM), DbStructureNodeEditor.class);
  }

  /**
   * Reads the multi-selection array and keeps only structure node editors; other selected objects
   * are dropped by filterMap.
   */
  public static @NotNull JBIterable<DbStructureNodeEditor<?, ?>> getSelectedNodes(@Nullable AnActionEvent e) {
    return JBIterable.of(e == null ? null : e.getData(PlatformCoreDataKeys.SELECTED_ITEMS))
      .filterMap(o -> o instanceof DbStructureNodeEditor<?,?> ? (DbStructureNodeEditor<?, ?>)o : null);
  }

  /**
   * Registers the shortcut of an action, and of every action reachable through nested groups, on
   * the given component. DefaultActionGroup children are read with getChildActionsOrStubs, which
   * can yield stubs, while other groups are asked for getChildren(null). A null action ends that
   * branch of the recursion.
   */
  public static void registerActionsRecursively(@Nullable AnAction action, @NotNull JComponent component) {
    if (action == null) return;
    action.registerCustomShortcutSet(component, null);
    if (action instanceof ActionGroup aGroup) {
      for (AnAction stub : action instanceof DefaultActionGroup ? ((DefaultActionGroup)action).getChildActionsOrStubs() : aGroup.getChildren(null)) {
        registerActionsRecursively(stub, component);
      }
    }
  }

  /**
   * Null event or no editor in the data context both give null, and the two helpers below inherit
   * that.
   */
  public static @Nullable DbStructureEditor<?> getStructureEditor(@Nullable AnActionEvent e) {
    return e == null ? null : e.getData(DbStructureEditor.KEY);
  }

  public static @Nullable DbEditorController getEditorController(@Nullable AnActionEvent e) {
    DbStructureEditor<?> editor = getStructureEditor(e);
    return editor == null ? null : editor.getController();
  }

  public static @Nullable DbEditorModelController getModelController(@Nullable AnActionEvent e) {
    DbEditorController controller = getEditorController(e);
    return controller == null ? null : controller.getModelController();
  }

  /**
   * Falls back to the root node's model when no structure node is selected, so creation actions
   * still have a target in an empty selection.
   */
  static @Nullable DbModelRef<?, ? extends DbStructureNodeState> getSelectedNodeModelOrRoot(@Nullable AnActionEvent e) {
    DbStructureNodeEditor<?, ?> node = getSelectedNode(e);
    if (node != null) return node.getModelRef();
    return getRootNode(e);
  }

  /**
   * The root is found by the editor's own identity through the tree model, not through the
   * selection.
   */
  private static @Nullable DbModelRef<?, ? extends DbStructureNodeState> getRootNode(@Nullable AnActionEvent e) {
    DbStructureEditor<?> editor = getStructureEditor(e);
    if (editor == null) return null;
    ElementIdentity<?> identity = editor.getIdentity();
    return DbStructureNodeTreeModel.getNodeModel(editor.getController(), identity);
  }

  /**
   * Tells whether the element can change position among its siblings. A missing or abstract
   * POSITION field rules it out, and a builder that enables POSITION allows it at once. Otherwise
   * the siblings in the parent's family are searched by reference for the element and, optionally,
   * for targetId. The affected range starts at the element, or just after the target when that
   * comes earlier, and is widened by a negative deltaIdx. Every sibling from that start to the end
   * must be new, meaning absent from the original owner.
   */
  public static boolean isMoveSupported(@NotNull DbEditorModelController controller, @NotNull ElementIdentity<?> identity, int deltaIdx, @Nullable ElementIdentity<?> targetId) {
    BasicMetaObject<?> meta = identity.getMetaObject();
    BasicMetaField<?> position = meta.getField(BasicModArrangedElement.POSITION);
    if (position == null || position.isAbstract()) return false;
    if (controller.getBuilder().isEnabled(controller, identity, BasicModArrangedElement.POSITION)) return true;
    ElementOwner oOwner = controller.getMatcher().getOriginalOwner();
    // Without an original owner, parent stays null, the chain below yields null children and idx
    // becomes -1, so oOwner is non-null whenever the loop further down runs.
    ElementIdentity<?> parent = oOwner == null ? null : controller.getMatcher().getParent(identity);
    DbStructureObjectModelState<?> parentState = parent == null ? null : controller.getStructureNodeModelState(parent);
    DbModelRef<?, ? extends DbStructureFamilyModelState<?>> familyModelRef = parentState == null ? null : parentState.getFamily(identity.getMetaObject());
    List<? extends DbModelRef<?, ? extends DbStructureNodeState<?, ?>>> children = familyModelRef == null ? null : familyModelRef.getState().getStructureChildren();
    int idx = children == null ? -1 : ContainerUtil.indexOf(children, ref -> ref.getIdentity() == identity);
    // Returns false both when the element is not among its family's children and when any link in
    // the lookup chain above was null.
    if (idx == -1) return false;
    // The +1 turns the target's index into the slot just after it; with the target at index 1,
    // idx2 is 2.
    int idx2 = targetId == null ? -1 : ContainerUtil.indexOf(children, ref -> ref.getIdentity() == targetId) + 1;
    // The range only ever extends upward, so a target placed after the element leaves idx
    // unchanged.
    if (idx2 != -1 && idx2 < idx) {
      idx = idx2;
    }
    // Worked case: with siblings a, b, c, d, element c at index 2 and deltaIdx -1, idx becomes 1
    // and b, c and d must all be new. A positive deltaIdx does not move the start, so c and d are
    // checked.
    if (deltaIdx < 0) {
      idx = Math.max(idx + deltaIdx, 0);
    }
    // moving is only possible when none of the affected siblings exists in the original owner
    for (int i = idx; i < children.size(); i ++) {
      if (oOwner.find(children.get(i).getIdentity()) != null) return false;
    }
    return true;
  }

  /**
   * Toggles whether selecting a node opens it for editing. The toggle is shown as selected when
   * the editor is not in double-click mode.
   */
  static class ToggleDblClickAction extends ToggleAction {
    ToggleDblClickAction() {
      super(DatabaseBundle.message("action.edit.on.selection.text"), null, AllIcons.General.AutoscrollToSource);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      DbStructureEditor<?> editor = e.getData(DbStructureEditor.KEY);
      // With no editor in context the toggle reads as unselected.
      return editor != null && !editor.isDblClickEditing();
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      DbStructureEditor<?> editor = e.getData(DbStructureEditor.KEY);
      if (editor != null) {
        // Stores the inverse, because a selected toggle means edit on selection rather than on
        // double click.
        editor.setDblClickEditing(!state);
      }
    }

    @Override
    public boolean isDumbAware() {
      return true;
    }
  }

  /**
   * Opens the selected nodes for editing. Only nodes of the first node's kind are opened.
   */
  public static class EditAction extends DumbAwareAction {
    public EditAction() {
      super(DatabaseBundle.message("action.edit.text"), null, AllIcons.Actions.Edit);
      setShortcutSet(ActionUtil.getShortcutSet("EditSource"));
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    /**
     * collect() materializes the selection once, so first() and the filter see the same nodes. A
     * node is kept only when both its meta object and its model internal key are the very same
     * instances as the first node's. For example, with a column selected first and then a key,
     * only the column is kept.
     */
    public JBIterable<DbStructureNodeEditor<?, ?>> getSelectedNodesSameType(@NotNull AnActionEvent e) {
      JBIterable<DbStructureNodeEditor<?, ?>> nodes = getSelectedNodes(e).collect();
      DbStructureNodeEditor<?, ?> first = nodes.first();
      if (first == null) return JBIterable.empty();
      return nodes.filter(n -> n.getIdentity().getMetaObject() == first.getIdentity().getMetaObject() && n.getModelInternalKey() == first.getModelInternalKey());
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DbStructureEditor<?> editor = e.getData(DbStructureEditor.KEY);
      if (editor == null) return;
      JBIterable<DbStructureNodeEditor<?, ?>> nodes = getSelectedNodesSameType(e);
      // An empty filtered selection leaves the editor untouched.
      if (nodes.isEmpty()) return;
      editor.edit(nodes, true);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      DbStructureEditor<?> editor = e.getData(DbStructureEditor.KEY);
      // Enabled only while some same-kind node is selected, which matches the check
      // actionPerformed repeats.
      e.getPresentation().setEnabled(getSelectedNodesSameType(e).isNotEmpty());
      // && binds tighter than ||, so the action is visible everywhere except the ToolbarDecorator
      // place, where it appears only when the editor uses double-click editing.
      e.getPresentation().setVisible(
        editor != null && editor.isDblClickEditing() ||
        !e.getPlace().equals("ToolbarDecorator"));
    }
  }

  /**
   * Removes the selected object nodes that the builder can drop and that are not structure roots,
   * then moves the tree selection to a surviving neighbour.
   */
  public static class DeleteAction extends DumbAwareAction {
    public DeleteAction() {
      super(IdeBundle.message("button.delete"));
      setShortcutSet(ActionUtil.getShortcutSet("$Delete"));
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DbStructureEditor<?> editor = e.getData(DbStructureEditor.KEY);
      if (editor == null) return;
      // getFirstItem may return null for an empty selection, which chooseSelection does not
      // accept; the action relies on update disabling it when no droppable non-root node is
      // selected.
      DbStructureModelState structureState = editor.getState();
      // Uses the same droppable test as update but also drops root nodes here, so roots are never
      // removed even when they are droppable.
      Set<DbStructureNodeEditor<?, ?>> nodes = getObjectNodes(e).filter(
        n -> {
          DbEditorModelController controller = n.getController().getModelController();
          return controller.getBuilder().canDrop(controller, n.getIdentity()) &&
                 !structureState.getRoots().contains(n.getModelRef());
        }
      ).toSet();
      // The new selection is chosen before any removal, while the removed nodes are still in the
      // tree model and their positions can still be found.
      DbStructureNodeEditor<?, ?> selection = chooseSelection(editor.getStructure(), nodes, getFirstItem(nodes));
      for (DbStructureNodeEditor<?, ?> node : nodes) {
        // Each node is removed separately. The false flag is passed through to removeNode without
        // being read here.
        editor.removeNode(node, false);
      }
      editor.getTree().setSelectionPath(editor.getStructure().pathOf(selection));
    }

    /**
     * Visibility and enablement differ on purpose. The action is shown when any selected object
     * node is droppable, root or not, but it is enabled only when at least one of those nodes is
     * not a root.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
      DbStructureEditor<?> editor = e.getData(DbStructureEditor.KEY);
      DbStructureModelState structureState = editor == null ? null : editor.getState();
      JBIterable<DbStructureNodeEditor<?, ?>> nodes = getObjectNodes(e).collect().filter(
        n -> {
          DbEditorModelController controller = n.getController().getModelController();
          return controller.getBuilder().canDrop(controller, n.getIdentity());
        }
      );
      // Always show if at least one can be deleted
      e.getPresentation().setIcon(e.isFromContextMenu() ? null : AllIcons.General.Remove);
      // The icon is dropped in context menus so that only the text appears there.
      e.getPresentation().setVisible(!nodes.isEmpty());
      e.getPresentation().setEnabled(
        structureState != null &&
        nodes.find(n -> !structureState.getRoots().contains(n.getModelRef())) != null);
    }

    /**
     * Picks the nearest node that survives the removal. Siblings after guess are tried in order,
     * then siblings before it from nearest to farthest, and if all of them are removed or are not
     * node editors the search repeats one level up. In that repeat the parent itself comes first,
     * because it is the guess at index 0. At a node with no parent the method returns null.
     */
    private static @Nullable DbStructureNodeEditor<?, ?> chooseSelection(@NotNull DbStructureNodeTreeModel model,
                                                                         @NotNull Set<DbStructureNodeEditor<?, ?>> toRemove,
                                                                         @NotNull DbStructureNodeEditor<?, ?> guess) {
      DbStructureNodeEditor<?, ?> parent = model.getParent(guess);
      if (parent == null) return null;
      List<?> children = model.getChildren(parent);
      int index = children.indexOf(guess);
      int e = children.size();
      // try the following siblings first, then the preceding ones, then go up to the parent
      for (int i = 0; i < e; i ++) {
        // Worked order for five children with guess at index 2: i = 0 to 2 gives indices 2, 3 and
        // 4. At i = 3, cIdx is 5 and maps to 2 - (5 - 5 + 1) = 1, and at i = 4 it maps to 0.
        int cIdx = index + i;
        if (index + i >= e) cIdx = index - (cIdx - e + 1);
        Object candidate = children.get(cIdx);
        if (toRemove.contains(candidate)) continue;
        if (candidate instanceof DbStructureNodeEditor<?,?> n) return n;
      }
      return chooseSelection(model, toRemove, parent);
    }

    /**
     * Keeps only nodes backed by an object state, which excludes family grouping nodes.
     */
    private static @NotNull JBIterable<DbStructureNodeEditor<?,?>> getObjectNodes(AnActionEvent e) {
      return getSelectedNodes(e).filter(node -> node.getState() instanceof DbStructureObjectModelState);
    }

    /**
     * Shared with RevertAction, which reverts the model references of the selected object nodes.
     */
    private static @NotNull JBIterable<DbModelRef<?, ?>> getObjectNodeModels(AnActionEvent e) {
      return getObjectNodes(e).map(o -> o.getModelRef());
    }

  }

  /**
   * Restores the selected objects, or the object of the focused visual editor, to their state in
   * the original owner.
   */
  public static class RevertAction extends DumbAwareAction {
    public RevertAction() {
      super(DiffBundle.message("action.presentation.diff.revert.text"), null, AllIcons.Actions.Rollback);
      setShortcutSet(ActionUtil.getShortcutSet("ChangesView.Revert"));
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DbEditorModelController controller = getModelController(e);
      if (controller == null) return;
      // Each object is reset on its own. With no model controller nothing happens.
      for (DbModelRef<?, ?> object : getObjects(e)) {
        revert(controller, object);
      }
    }

    /**
     * A controller without an original owner has nothing to revert to, so the call is a no-op.
     */
    public static void revert(@NotNull DbEditorModelController controller, @NotNull DbModelRef<?, ?> model) {
      ElementOwner original = controller.getMatcher().getOriginalOwner();
      if (original == null) return;
      revert(controller, model, original);
    }

    /**
     * Chooses what to reset from the model's internal key. A structure-object model is unwrapped
     * to its object reference and handled again. An object model resets every model in the
     * controller with the same identity, compared by reference. Any other model resolves to the
     * single model it refers to. The collected models are then reset to the given owner in a
     * single call.
     */
    public static void revert(@NotNull DbEditorModelController controller, @NotNull DbModelRef<?, ?> model, @NotNull ElementOwner owner) {
      BasicMetaId key = model.getModelInternalKey();
      if (key == DbStructureObjectModelApplier.ID) {
        var ss = tryCast(model.getState(), DbStructureObjectModelState.class);
        if (ss != null) revert(controller, ss.getObjectRef(), owner);
        return;
      }
      List<DbEditorModel<?, ?>> models = new ArrayList<>();
      if (key == DbObjectModelApplier.ID) {
        ElementIdentity<?> id = model.getIdentity();
        for (DbEditorModel<?, ?> m : controller.getAllModels()) {
          if (m.getIdentity() != id) continue;
          models.add(m);
        }
      }
      else {
        models.add(model.resolve(controller));
      }
      reset(controller, owner, models);
    }

    /**
     * Always visible, and enabled as soon as any target resolves to a model the modified cache
     * reports as changed.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
      DbEditorModelController controller = getModelController(e);
      JBIterable<DbModelRef<?, ?>> objects = getObjects(e).collect();
      DbModelRef<?, ?> first = objects.first();
      // The cache is looked up only when there is both a controller and at least one target.
      // Otherwise enabled stays false.
      DbModelModifiedCache cache = controller == null || first == null ? null : controller.getModifiedCache();
      boolean enabled = cache != null && objects.find(m -> cache.isModified(m.resolve(controller))) != null;
      e.getPresentation().setVisible(true);
      e.getPresentation().setEnabled(enabled);
    }

    /**
     * A visual editor that owns the context component takes precedence and supplies exactly one
     * model reference. Only without such an editor does the tree selection provide the object
     * nodes' references.
     */
    private static @NotNull JBIterable<DbModelRef<?, ?>> getObjects(@NotNull AnActionEvent e) {
      DbEditor<?, ?> editor = getEditor(e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT));
      if (editor != null) return JBIterable.of(editor.getModelRef());
      return DeleteAction.getObjectNodeModels(e).filter(m -> m.getState() instanceof DbStructureObjectModelState);
    }
  }

  /**
   * A popup group that lists a create action for each object kind that can be created under the
   * selected node or the root. The kinds offered depend on where the group is invoked.
   */
  public static class CreateObjectGroup extends ActionGroup implements DumbAware {

    public CreateObjectGroup() {
      super(DatabaseBundle.message("action.new.text"), true);
      setShortcutSet(ActionUtil.getShortcutSet("NewElement"));
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // Builds a list step from this group's children with auto-selection enabled. With
      // handleAutoSelectionBeforeShow set, a list with a single choice can act on it without
      // showing the popup.
      ListPopupStep<?> step = JBPopupFactory.getInstance().createActionsStep(
        this, e.getDataContext(), ActionPlaces.getPopupPlace(e.getPlace()), false,
        false, e.getPresentation().getText(), null, true, 0, true);

      ListPopup popup = JBPopupFactory.getInstance().createListPopup(step);
      popup.setHandleAutoSelectionBeforeShow(true);
      popup.showInBestPositionFor(e.getDataContext());
    }

    /**
     * From a keyboard shortcut the group always performs itself, so the shortcut opens the popup
     * instead of expanding the group in place.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      e.getPresentation().setIcon(e.isFromContextMenu() ? null : AllIcons.General.Add);
      if ("keyboard shortcut".equals(e.getPlace())) {
        e.getPresentation().setPerformGroup(true);
      }
    }

    /**
     * Also decides, as a side effect on the event's presentation, whether the group performs
     * itself. That happens in button mode when exactly one non-separator child remains, so a click
     * creates that single kind through actionPerformed.
     */
    @Override
    public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
      DbEditorModelController controller = getModelController(e);
      if (controller == null || e == null) {
        return EMPTY_ARRAY;
      }
      DbModelRef<?, ?> nodeModel = getSelectedNodeModelOrRoot(e);
      String place = e.getPlace();
      // Button mode covers toolbar and shortcut invocations. It is switched off when isRootChild
      // holds, meaning the selected node's parent is one isUnderRoot reports as not under the
      // editor's roots.
      boolean isButton = (place.contains("ToolbarDecorator") || place.contains("keyboard shortcut"))
                         && !isRootChild(controller , e, nodeModel);
      // Null pairs from the targets are group separators, and every other pair becomes a create
      // action for the cursor's DBMS.
      @NotNull AnAction[] children = getTargets(controller, nodeModel, isButton)
        .<AnAction>filterMap(p -> p == null ? Separator.getInstance() : createAction(p.first.getDbms(), p.second))
        .toArray(EMPTY_ARRAY);
      boolean isFastAction = isButton && ArraysKt.count(children, c -> !(c instanceof Separator)) == 1;
      e.getPresentation().setPerformGroup(isFastAction);
      return children;
    }

    /**
     * A node that is not a structure node state reaches getParentModel as null.
     */
    private static boolean isRootChild(@NotNull DbEditorModelController controller, @NotNull AnActionEvent e, @Nullable DbModelRef<?, ?> nodeModel) {
      DbModelRef<?, DbStructureNodeState> sm = nodeModel != null ? nodeModel.castState(tryCast(nodeModel.getState(), DbStructureNodeState.class)) : null;
      return !isUnderRoot(e, DbStructureModelState.getParentModel(controller, sm));
    }

    /**
     * A missing parent or a missing editor both count as under the roots.
     */
    private static boolean isUnderRoot(@NotNull AnActionEvent e, @Nullable DbModelRef<?, ? extends DbStructureNodeState<?, ?>> parent) {
      if (parent == null) return true;
      DbStructureEditor<?> editor = getStructureEditor(e);
      if (editor == null) return true;
      return editor.getState().isUnderRoots(editor.getController().getModelController(), parent);
    }

    /**
     * Asks for every creation target at the node's cursor. A family node supplies its own meta
     * object as context. In button mode a family node keeps only targets of exactly that meta,
     * while an object node keeps targets whose meta isAncestor places under the node's meta.
     * Separators (null) survive every filter, and a missing node gives no targets.
     */
    private static @NotNull JBIterable<@Nullable Pair<ObjectCursor<?>, CreateData>> getTargets(@NotNull DbEditorModelController controller, @Nullable DbModelRef<?, ?> nodeModel, boolean isButton) {
      if (nodeModel == null) return JBIterable.empty();
      ObjectCursor<?> cursor = cursor(controller, nodeModel.getIdentity());
      DbStructureFamilyModelState <?> fState = tryCast(nodeModel.getState(), DbStructureFamilyModelState.class);
      Dbms dbms = controller.getDbms(nodeModel.getIdentity());
      BasicMetaObject<?> context = fState != null ? fState.getMetaObject() : null;
      JBIterable<@Nullable Pair<ObjectCursor<?>, CreateData>> res = getCreateTargets(dbms, cursor, context);
      if (isButton) {
        if (context != null) {
          return res.filter(p -> p == null || p.second.meta == context);
        } else {
          BasicMetaObject<?> meta = nodeModel.getIdentity().getMetaObject();
          return res.filter(p -> p == null || isAncestor(meta, p.second.meta, false));
        }
      } else {
        return res;
      }
    }

    /**
     * The DBMS comes from the target's cursor, and the meta object and variant come from its
     * create data.
     */
    private static @NotNull AnAction createAction(@NotNull Dbms dbms, CreateData data) {
      return new DbCreateObjectAction<>(dbms, data.meta, data.variant);
    }
  }

  /**
   * Swaps each selected object node with its neighbour above or below, according to the direction
   * fixed at construction.
   */
  public static class MoveAction extends AnAction {
    /**
     * true moves toward index 0, false toward the end of the sibling list.
     */
    private final boolean myUp;

    public MoveAction(boolean up) {
      super(up ? AllIcons.Actions.MoveUp : AllIcons.Actions.MoveDown);
      myUp = up;
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DbStructureEditor<?> editor = e.getData(DbStructureEditor.KEY);
      if (editor == null) return;
      // Only nodes that pass the same check as update are moved. They are grouped by tree parent
      // so that each sibling list is reordered on its own.
      MultiMap<DbStructureNodeEditor<?, ?>, DbStructureNodeEditor<?, ?>> byParent =
        ContainerUtil.groupBy(getObjectNodes(editor, e).filter(n -> isEnabled(editor, n)), editor.getStructure()::getParent);
      for (Entry<DbStructureNodeEditor<?, ?>, Collection<DbStructureNodeEditor<?, ?>>> entry : byParent.entrySet()) {
        moveNodes(editor, entry.getKey(), entry.getValue());
      }
    }

    /**
     * Sorts the nodes before moving them so that selected neighbours never swap with each other.
     * Going down, the key is minus the index, so the bottom node goes first: with indices 2 and 3
     * selected, 3 moves to 4 and then 2 moves to 3. The indices are read before any move happens.
     * The moved nodes are then reselected at their new paths, and nodes with no path are skipped.
     */
    private void moveNodes(@NotNull DbStructureEditor<?> editor,
                           @NotNull DbStructureNodeEditor<?, ?> parent,
                           @NotNull Collection<DbStructureNodeEditor<?, ?>> nodes) {
      List<DbStructureNodeEditor<?, ?>> sorted =
        ContainerUtil.sorted(nodes, Comparator.comparing(n -> (myUp ? 1 : -1) * parent.getChildren().indexOf(n)));
      for (DbStructureNodeEditor<?, ?> node : sorted) {
        moveNode(editor, node);
      }
      editor.getTree().setSelectionPaths(ContainerUtil.mapNotNull(nodes, editor.getStructure()::pathOf).toArray(TreePath[]::new));
    }

    /**
     * Nodes directly under the structure root and nodes without an object state are never moved.
     */
    private static @NotNull JBIterable<DbStructureNodeEditor<?, ?>> getObjectNodes(@NotNull DbStructureEditor<?> editor, @NotNull AnActionEvent e) {
      DbStructureNodeTreeModel structure = editor.getStructure();
      return getSelectedNodes(e).filter(node -> structure.getParentNode(node) != structure.getRoot() && node.getState() instanceof DbStructureObjectModelState);
    }

    /**
     * The model-level counterpart of the filter above. It excludes root models by isInRoots and
     * keeps only object states.
     */
    private static @NotNull JBIterable<DbModelRef<?, ? extends DbStructureNodeState>> getObjectModelsNodes(
      @NotNull DbStructureModelState structureState,
      @NotNull AnActionEvent e) {
      return getSelectedNodes(e)
        .<DbModelRef<?, ? extends DbStructureNodeState>>map(n -> n.getModelRef())
        .filter(ref -> !structureState.isInRoots(ref) && ref.getState() instanceof DbStructureObjectModelState);
    }

    /**
     * Works on a copy of the children list and installs it with setChildren. It expects a
     * neighbour at idx1 - 1 or idx1 + 1, which is why actionPerformed only passes nodes that
     * passed isEnabled.
     */
    private void moveNode(@NotNull DbStructureEditor<?> editor, @NotNull DbStructureNodeEditor<?, ?> node) {
      DbStructureNodeEditor<?, ?> parent = editor.getStructure().getParent(node);
      if (parent == null) return;
      if (node.getState() instanceof DbStructureObjectModelState) {
        List<DbStructureNodeEditor<?, ?>> children = new ArrayList<>(parent.getChildren());
        int idx1 = children.indexOf(node);
        int idx2 = myUp ? idx1 - 1 : idx1 + 1;
        DbStructureNodeEditor<?, ?> tmp = children.get(idx1);
        children.set(idx1, children.get(idx2));
        children.set(idx2, tmp);
        parent.setChildren(children);
      }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      e.getPresentation().setEnabled(isEnabled(e));
    }

    /**
     * All-or-nothing: the action is enabled only when at least one non-root object is selected and
     * every such object can move in this direction.
     */
    public boolean isEnabled(@NotNull AnActionEvent e) {
      DbStructureEditor<?> editor = e.getData(DbStructureEditor.KEY);
      if (editor == null) return false;
      DbStructureModelState structureState = editor.getState();
      DbEditorModelController controller = editor.getController().getModelController();
      JBIterable<DbModelRef<?, ? extends DbStructureNodeState>> nodes = getObjectModelsNodes(structureState, e).collect();
      return !nodes.isEmpty() && nodes.find(node -> !isEnabled(controller, structureState, node)) == null;
    }

    private boolean isEnabled(@NotNull DbStructureEditor<?> editor, DbStructureNodeEditor<?, ?> node) {
      return isEnabled(editor.getController().getModelController(), editor.getState(), node.getModelRef());
    }

    /**
     * Runs the checks in order: the node must be an object state, the model must support a move of
     * one step in this direction, and the node must not be a root. It must also be found among its
     * parent model's structure children and must not already sit at the edge. For example, with
     * three children, moving down the one at index 2 fails because 2 equals size - 1.
     */
    private boolean isEnabled(@NotNull DbEditorModelController controller,
                              @NotNull DbStructureModelState structureState,
                              DbModelRef<?, ? extends DbStructureNodeState> modelRef) {
      DbStructureObjectModelState<?> state = tryCast(modelRef.getState(), DbStructureObjectModelState.class);
      if (state == null) return false;

      boolean enabled = DbStructureEditorActions.isMoveSupported(controller, modelRef.getIdentity(), myUp ? -1 : 1, null);
      if (!enabled) return false;

      if (structureState.isInRoots(modelRef)) return false;
      DbModelRef<?, ? extends DbStructureNodeState<?, ?>> parentModelRef = DbStructureModelState.getParentModel(controller, modelRef);
      List<?> children = parentModelRef == null ? Collections.emptyList() : parentModelRef.getState().getStructureChildren();
      int index = parentModelRef == null ? -1 : children.indexOf(modelRef);
      if (index == -1) return false;
      return index != (myUp ? 0 : children.size() - 1);
    }
  }

  /**
   * Toggles the pinned flag of the editor's current tab through the tab component's client
   * property.
   */
  static class PinTabAction extends ToggleAction {
    PinTabAction() {
      super(UIBundle.message("tabbed.pane.pin.tab.action.name"), null, AllIcons.Actions.PinTab);
      getTemplatePresentation().setHoveredIcon(AllIcons.Actions.PinTab);
    }

    @Override
    public boolean isDumbAware() {
      return true;
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.EDT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      // In the debugger tab toolbar an unpinned tab shows an empty 16-pixel icon instead of the
      // pin. The pin icon stays when there is no tab or the tab is pinned.
      if (e.getPlace().equals("debuggerTabToolbar")) {
        DbStructureEditor<?> editor = e.getData(DbStructureEditor.KEY);
        TabInfo info = editor == null ? null : editor.getCurrentTab(e);
        e.getPresentation().setIcon(info == null || info.isPinned() ? AllIcons.Actions.PinTab : EmptyIcon.ICON_16);
      }
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      DbStructureEditor<?> editor = e.getData(DbStructureEditor.KEY);
      TabInfo info = editor == null ? null : editor.getCurrentTab(e);
      // No editor or no current tab reads as unpinned.
      return info != null && info.isPinned();
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      DbStructureEditor<?> editor = e.getData(DbStructureEditor.KEY);
      TabInfo info = editor == null ? null : editor.getCurrentTab(e);
      // Pinning is recorded only as the PINNED client property on the tab component, and nothing
      // else is changed here.
      if (info != null) ClientProperty.put(info.getComponent(), JBTabsImpl.PINNED, state);
    }
  }

  /**
   * Closes the editor's current tab. With no editor or no tab the action does nothing.
   */
  static class CloseTabAction extends DumbAwareAction {
    CloseTabAction() {
      super(UIBundle.message("tabbed.pane.close.tab.action.name"), null, AllIcons.Actions.Close);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DbStructureEditor<?> editor = e.getData(DbStructureEditor.KEY);
      TabInfo info = editor == null ? null : editor.getCurrentTab(e);
      // info can only be non-null when editor was non-null, so closeEditor is reached with an
      // editor.
      if (info != null) editor.closeEditor(info);
    }
  }

  /**
   * Opens the delegate group as a speed-search popup, placed under the context component when
   * there is one.
   */
  public static class MoreAction extends AnAction {
    /**
     * The group whose actions fill the popup. It is kept as given and read each time the popup
     * opens.
     */
    private final ActionGroup myDelegate;

    public MoreAction(@NotNull ActionGroup delegate) {
      // The action has no text of its own, only an icon, so the popup title comes from whatever
      // presentation text is in effect.
      super((String)null, null, AllIcons.Actions.More);
      myDelegate = delegate;
      setShortcutSet(ActionUtil.getShortcutSet("ShowIntentionActions"));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      ListPopup popup = JBPopupFactory.getInstance().createActionGroupPopup(
          e.getPresentation().getText(), myDelegate, e.getDataContext(),
          JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, true, "EditorPopup");

      Component context = e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT);
      if (context != null) {
        popup.showUnderneathOf(context);
      }
      else {
        popup.showInBestPositionFor(e.getDataContext());
      }
    }
  }

  /**
   * Adds a key of the given variant on the selected column, for example a primary key, unless an
   * equivalent key already exists on the table.
   */
  public static class ColumnKeyAction extends DumbAwareAction {
    /**
     * The key variant this action creates, which also supplies the action's text.
     */
    private final ObjectKindVariant myVariant;

    public ColumnKeyAction(@NotNull ObjectKindVariant variant) {
      myVariant = variant;
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    /**
     * Hidden unless getMetaKey finds a key meta for a selected column. DbCreateObjectAction.update
     * then sets the state, and an enabled action is hidden again when a matching key already
     * exists.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
      DbEditorModelController controller = getModelController(e);
      DbModelRef<?, DbStructureObjectModelState<?>> object = getSelectedObject(e);
      BasicMetaObject<BasicModKey> key = getMetaKey(controller, object);
      if (key == null) {
        e.getPresentation().setEnabledAndVisible(false);
        return;
      }
      e.getPresentation().setText(DatabaseBundle.message("action.ModifyObject.add.context.text", myVariant.getText(key)));
      DbCreateObjectAction.update(e, key, myVariant);
      if (e.getPresentation().isEnabled()) {
        DbModelRef<BasicModKey, DbStructureObjectModelState<BasicModKey>> existing = getExistingKey(controller, object, key);
        if (existing != null) {
          e.getPresentation().setEnabledAndVisible(false);
        }
      }
    }

    /**
     * Looks for a key in the table's keys family whose properties match the selected column alone.
     * The column's name is wrapped as a one-element list for the comparison in matches.
     */
    private @Nullable DbModelRef<BasicModKey, DbStructureObjectModelState<BasicModKey>> getExistingKey(@NotNull DbEditorModelController controller,
                                                                                              @NotNull DbModelRef<?, DbStructureObjectModelState<?>> object,
                                                                                              @NotNull BasicMetaObject<BasicModKey> keyMeta) {
      List<String> colNames = Collections.singletonList(object.getState().getObjectRef().getState().getProperties().getName());
      DbModelRef<?, DbStructureFamilyModelState<BasicModKey>> keys = getKeysFamily(controller, object, keyMeta);
      if (keys == null) return null;
      return ContainerUtil.find(keys.getState().getCollection(), k -> {
        return matches(colNames, k.getState().getObjectRef().getState().getProperties());
      });
    }

    /**
     * A primary-key variant matches any primary key, whatever its columns. Other variants match
     * only non-primary keys whose column list equals the given one exactly. With column id, a key
     * on [id] matches, but a key on [id, x] does not.
     */
    private boolean matches(List<String> colNames, BasicModKey p) {
      boolean primary = myVariant == ModelHelper.ObjectKindVariant.PRIMARY_KEY;
      return p.isPrimary() == primary && (primary || p.getColNames().equals(colNames));
    }

    /**
     * The column's parent identity comes from the matcher, and that element's structure state
     * yields the family for the key meta. A null at any step gives null.
     */
    private static @Nullable DbModelRef<?, DbStructureFamilyModelState<BasicModKey>> getKeysFamily(@NotNull DbEditorModelController controller,
                                                                                                   @NotNull DbModelRef<?, DbStructureObjectModelState<?>> object,
                                                                                                   @NotNull BasicMetaObject<BasicModKey> keyMeta) {
      ElementIdentity<?> tableId = controller.getMatcher().getParent(object.getIdentity());
      DbStructureObjectModelState<?> tableStructure = tableId == null ? null :controller.getStructureNodeModelState(tableId);
      return tableStructure == null ? null :tableStructure.getFamily(keyMeta);
    }

    /**
     * Returns null unless the selection is a column and the column's parent meta has a KEY child.
     * The model helper for the element's DBMS must also list this variant among its generation
     * variants.
     */
    private @Nullable BasicMetaObject<BasicModKey> getMetaKey(@Nullable DbEditorModelController controller,
                                                    @Nullable DbModelRef<?, DbStructureObjectModelState<?>> object) {
      if (object == null || controller == null) return null;
      ElementIdentity<?> identity = object.getIdentity();
      if (identity.getMetaObject().kind != ObjectKind.COLUMN) return null;
      BasicMetaObject<BasicModKey> key = findChild(identity.getMetaObject().getParent(), ObjectKind.KEY);
      if (key == null) return null;
      ModelHelper helper = ModelFacade.forDbms(controller.getDbms(identity)).getModelHelper();
      return helper.generationVariants(key).contains(myVariant) ? key : null;
    }

    /**
     * Recomputes the key meta instead of trusting update, and does nothing when it is missing. The
     * trailing true is passed through to DbCreateObjectAction.create.
     */
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DbStructureEditor<?> editor = e.getData(DbStructureEditor.KEY);
      if (editor == null) return;
      DbEditorModelController controller = editor.getController().getModelController();
      DbModelRef<?, DbStructureObjectModelState<?>> object = getSelectedObject(e);
      BasicMetaObject<BasicModKey> key = getMetaKey(controller, object);
      if (key == null) return;
      DbCreateObjectAction.create(e, key, myVariant, true);
    }
  }
}
