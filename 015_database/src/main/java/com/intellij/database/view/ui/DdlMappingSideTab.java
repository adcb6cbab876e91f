/*
 * Shows the DDL mappings of the database configuration editor as a side tab. The list merges the
 * mappings already stored in the project's mapping manager with the ones created in this editing
 * session, minus those removed in the tab. Add, copy and remove work on the editor settings'
 * newMappings list or on the manager and then rebuild the panel, which reuses existing items and
 * drops stale ones. On apply, while dumping suggestions are enabled, newly created complete
 * mappings are offered for a DDL dump through a yes/no dialog that can switch the suggestion off.
 */
package com.intellij.database.view.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.actions.DumpToDdlDataSourceActionKt;
import com.intellij.database.dataSource.DdlMapping;
import com.intellij.database.dataSource.DdlMappingsManager;
import com.intellij.database.psi.DbPresentation;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.DbUtil;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonShortcuts;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.ui.DoNotAskOption;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.navigation.BackAction;
import com.intellij.ui.navigation.ForwardAction;
import com.intellij.util.IconUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import icons.DatabaseIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DdlMappingSideTab extends DatabaseConfigSideTab {
  public DdlMappingSideTab(@NotNull DatabaseConfigEditorImpl editor) {
    super(DatabaseBundle.message("tab.title.ddl.mappings"), editor);
  }

  /**
   * Builds the visible list from the stored mappings plus the session-new ones, takes out anything
   * in myRemovedObjects by equality, and sorts by name with the presentation name comparator. The
   * list is freshly built, so callers can change it without touching the manager.
   */
  Collection<DdlMapping> getAllMappings(DatabaseConfigEditorImpl.DataSourceSettings settings) {
    DdlMappingsManager manager = DdlMappingsManager.getInstance(settings.facade.getProject());
    List<DdlMapping> mappings = new ArrayList<>(manager.getMappings());
    mappings.addAll(settings.newMappings);
    mappings.removeAll(myRemovedObjects);
    mappings.sort(Comparator.comparing(DdlMapping::getName, DbPresentation.NAMES_COMPARATOR));
    return mappings;
  }

  /**
   * Rebuilds the list while the selection model is flagged as adjusting, so listeners see one
   * settled change, and the finally block clears the flag even if building throws. Every item
   * added in this pass is recorded, and afterwards each panel item not recorded is removed, which
   * is how deleted mappings vanish from the list.
   */
  @Override
  public void refillSidePanel(@NotNull DatabaseConfigEditorImpl.DataSourceSettings settings, boolean keepSelection) {
    try {
      Set<SidePanelItem<?, ?>> oldItems = new HashSet<>();
      // The selection is captured before clear() wipes it, and stays null when it is not to be
      // kept.
      Set<SidePanelItem<?, ?>> selection = keepSelection ? getSelectedItems().toSet() : null;
      mySidePanel.getList().getSelectionModel().setValueIsAdjusting(true);
      mySidePanel.clear();
      // Items are ordered by their own names with the same comparator used for the mappings.
      for (SidePanelItem.MappingItem item : ContainerUtil.sorted(
        ContainerUtil.map(getAllMappings(settings), (o) -> createItem(o)),
        Comparator.comparing(SidePanelItem.MappingItem::getName, DbPresentation.NAMES_COMPARATOR))) {
        oldItems.add(addToSidePanel(item));
      }

      if (keepSelection) {
        restoreSelection(selection);
      }

      // remove remaining old components
      for (SidePanelItem<?, ?> o : new ArrayList<>(mySidePanelItems.values())) {
        if (!oldItems.contains(o)) removeSidePanelItem(o);
      }
    }
    finally {
      mySidePanel.getList().getSelectionModel().setValueIsAdjusting(false);
    }
  }

  @Override
  public boolean isMine(Object object) {
    return object instanceof DdlMapping;
  }

  @NotNull
  private SidePanelItem.MappingItem createItem(@NotNull DdlMapping obj) {
    // Reuses the item already shown for this mapping, so a refill keeps the same item object, and
    // only a mapping without an item gets a new one.
    SidePanelItem.MappingItem item = (SidePanelItem.MappingItem)getSidePanelItem(obj);
    if (item == null) item = new SidePanelItem.MappingItem(myEditor, obj);
    return createItem(item);
  }

  @Override
  public Icon getIcon() {
    return DatabaseIcons.DdlDbms;
  }

  /**
   * Add, remove and copy go to the left toolbar and the context menu, and back/forward go to the
   * right toolbar. Shortcuts are bound on the target component, and Reset borrows the shortcut set
   * of the registered "ChangesView.Revert" action.
   */
  @Override
  public void configureActionGroups(DefaultActionGroup left,
                                    DefaultActionGroup right,
                                    DefaultActionGroup context,
                                    JComponent target) {

    ActionManager actionManager = ActionManager.getInstance();
    AnAction add = new AddAction();
    add.registerCustomShortcutSet(CommonShortcuts.getNewForDialogs(), target);
    AnAction remove = new RemoveAction();
    remove.registerCustomShortcutSet(CommonShortcuts.getDelete(), target);
    AnAction copy = new CopyAction();
    copy.registerCustomShortcutSet(CommonShortcuts.getDuplicate(), target);

    AnAction forward = new ForwardAction(myEditor.myRootPanel, myEditor);
    AnAction back = new BackAction(myEditor.myRootPanel, myEditor);
    AnAction reset = new ResetAction();
    reset.registerCustomShortcutSet(actionManager.getAction("ChangesView.Revert").getShortcutSet(), target);

    left.addAll(add, remove, copy);
    right.addAll(back, forward);
    context.add(add);
    context.add(remove);
    context.add(copy);
    context.addSeparator();
    context.add(reset);
  }

  @Override
  public boolean canRemove(@NotNull SidePanelItem<?, ?> item) {
    return item instanceof SidePanelItem.MappingItem;
  }

  @Override
  public void onApply() throws ConfigurationException {
    // A LinkedHashSet keeps side-panel order and drops duplicates, so the dialog lists names in
    // panel order.
    Set<DdlMapping> newMappings = new LinkedHashSet<>();
    // Mappings are gathered only while the suggestion setting is on; otherwise the set stays empty
    // and no dialog appears.
    if (DatabaseSettings.getSettings().suggestDdlDumping) {
      for (SidePanelItem<?, ?> item : getSidePanelItems()) {
        DdlMapping mapping = ObjectUtils.tryCast(item.getObject(), DdlMapping.class);
        if (mapping != null && isObjectCreated(item)) {
          newMappings.add(mapping);
        }
      }
    }
    super.onApply();
    // Mappings without a data source id, a DDL data source id or a scope are dropped, so an
    // incomplete mapping never triggers the prompt.
    newMappings.removeIf(m -> m.getDataSourceId() == null || m.getDdlDataSourceId() == null || m.getScope() == null);
    if (!newMappings.isEmpty()) {
      // The prompt waits for the editor's changes-applied callback and is then posted to the UI
      // thread with invokeLater.
      myEditor.onChangesApplied(indicator -> {
        ApplicationManager.getApplication().invokeLater(() -> {
          boolean dump = MessageDialogBuilder.yesNo(DatabaseBundle.message("dialog.title.dump.ddl"),
                                                    DatabaseBundle.message(
                                                      "dialog.message.do.you.want.to.dump.to.ddl.data.source",
                                                      StringUtil.join(newMappings, DdlMapping::getName, "\n"),
                                                      DatabaseBundle.message("group.DatabaseView.DdlMapping.Actions.text"))
          )
            .yesText(DatabaseBundle.message("button.dump"))
            .noText(DatabaseBundle.message("button.later"))
            .doNotAsk(new DoNotAskOption.Adapter() {
              @Override
              public void rememberChoice(boolean isSelected, int exitCode) {
                // Ticking "do not ask" clears suggestDdlDumping, so later applies skip gathering
                // altogether.
                DatabaseSettings.getSettings().suggestDdlDumping = !isSelected;
              }
            })
            .ask(myEditor.getProject());
          if (dump) {
            DumpToDdlDataSourceActionKt.dump(myEditor.getProject(), newMappings, true);
          }
        });
      });
    }
  }

  @Override
  protected void ensureNewObjectDropped(Object object) {
    // Only the session's new-mapping list is affected; stored mappings stay as they are.
    if (object instanceof DdlMapping) myEditor.getSettings().newMappings.remove(object);
  }

  /**
   * Looks up the stored mapping by unique id rather than using the passed object. Nothing happens
   * when the manager has no mapping with that id.
   */
  @Override
  protected void removeObject(Object object) {
    if (object instanceof DdlMapping mapping) {
      DdlMappingsManager manager =
        DdlMappingsManager.getInstance(myEditor.getSettings().facade.getProject());
      DdlMapping found = manager.findById(mapping.getUniqueId());
      if (found != null) {
        manager.remove(found);
      }
    }
  }

  /**
   * Copies the editor's temporary state of the mapping when there is one. The new name is made
   * unique against every visible name compared case-insensitively, so copying "Map" while "map"
   * exists still yields a fresh name.
   */
  @Override
  public void copy(@NotNull SidePanelItem<?, ?> item) {
    SidePanelItem.MappingItem impl = ObjectUtils.tryCast(item, SidePanelItem.MappingItem.class);
    if (impl == null) return;
    DdlMapping mapping = myEditor.getTempTargetOrTarget(impl.getObject());
    Set<String> mappingNames = JBIterable.from(getAllMappings(myEditor.getSettings())).map(o -> o.getName())
      .addAllTo(CollectionFactory.createCaseInsensitiveStringSet());
    String name = DbUtil.generateUniqueName(mapping.getName(), mappingNames);
    DdlMapping copy = mapping.copy(name, false);
    addNewMappingAndNavigate(copy);
  }

  /**
   * Gives the new mapping a name that the editor generates from the base "DDL Mapping".
   */
  private DdlMapping createMapping() {
    DdlMapping mapping = new DdlMapping(null);
    mapping.setName(myEditor.generateObjectName(mapping, "DDL Mapping"));
    return mapping;
  }

  /**
   * The mapping is registered as new and the panel is rebuilt without keeping the selection.
   * Rebuilding first puts the mapping's item into the panel before the editor navigates to it.
   */
  void addNewMappingAndNavigate(@NotNull DdlMapping newMapping) {
    myEditor.getSettings().newMappings.add(newMapping);
    refillSidePanel(myEditor.getSettings(), false);
    myEditor.navigateTo(newMapping, true);
  }

  @Override
  public boolean canCopy(@NotNull SidePanelItem<?, ?> item) {
    return item instanceof SidePanelItem.MappingItem;
  }

  /**
   * Being a DumbAwareAction, it stays available while indexing runs.
   */
  private static final class AddAction extends DumbAwareAction {
    private AddAction() {
      super(DatabaseBundle.message("action.create.ddl.mapping.text"), null, IconUtil.getAddIcon());
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DdlMappingSideTab mappingsTab = getMappingsTab(e);
      if (mappingsTab == null) {
        return;
      }
      DdlMapping mapping = mappingsTab.createMapping();
      mappingsTab.addNewMappingAndNavigate(mapping);
    }
  }


  /**
   * Reads the SIDE_PANEL data of the event. A null event or a side panel of another type gives
   * null, and then AddAction does nothing.
   */
  @Nullable
  public static DdlMappingSideTab getMappingsTab(@Nullable AnActionEvent e) {
    return e == null ? null : ObjectUtils.tryCast(e.getData(SIDE_PANEL), DdlMappingSideTab.class);
  }
}
