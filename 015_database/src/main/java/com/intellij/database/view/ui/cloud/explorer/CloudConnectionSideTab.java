/*
 * Backs the cloud-connections tab of the database configuration editor. It lists stored cloud
 * connection data plus connections added during the current editing session, minus those marked as
 * removed. Adding goes through a popup of provider actions, and copying reuses the same path. Both
 * hand new data to onCloudCreated, which registers it in the editor settings, names it, rebuilds
 * the list and navigates to it. The two removal hooks split the work: unsaved data is dropped from
 * the settings list, and stored data is deleted through the storage singleton.
 */
package com.intellij.database.view.ui.cloud.explorer;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.cloud.explorer.CloudConnectionData;
import com.intellij.database.cloud.explorer.CloudConnectionDataStorage;
import com.intellij.database.cloud.explorer.CloudDataSourceProvider;
import com.intellij.database.psi.DbPresentation;
import com.intellij.database.util.DbUIUtil;
import com.intellij.database.util.DbUtil;
import com.intellij.database.view.ui.DatabaseConfigEditorImpl;
import com.intellij.database.view.ui.DatabaseConfigSideTab;
import com.intellij.database.view.ui.KnownCloudProviderPlugins;
import com.intellij.database.view.ui.SidePanelItem;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonShortcuts;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.util.registry.Registry;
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
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CloudConnectionSideTab extends DatabaseConfigSideTab {
  /**
   * Registry key read by isEnable; the tab reports itself enabled only while this flag is on.
   */
  public static final String CLOUD_DS_KEY = "database.datasource.cloud.provider";

  public CloudConnectionSideTab(@NotNull DatabaseConfigEditorImpl editor) {
    super(DatabaseBundle.message("tab.clouds"), editor);
  }

  @Override
  public Icon getIcon() {
    return DatabaseIcons.CloudService;
  }

  @Override
  public void configureActionGroups(DefaultActionGroup left, DefaultActionGroup right, DefaultActionGroup context, JComponent target) {
    AnAction addAction = new AddAction();
    // The shortcut is registered on the target component, so it is active only within that
    // component rather than globally.
    addAction.registerCustomShortcutSet(CommonShortcuts.getNewForDialogs(), target);
    AnAction removeAction = new RemoveAction();
    removeAction.registerCustomShortcutSet(CommonShortcuts.getDelete(), target);

    AnAction forwardAction = new ForwardAction(myEditor.myRootPanel, myEditor);
    AnAction backAction = new BackAction(myEditor.myRootPanel, myEditor);

    right.addAll(backAction, forwardAction);
    left.addAll(addAction, removeAction);
    // The same action instances go into the toolbar and the context menu, so each shortcut is
    // registered once.
    context.add(addAction);
    context.add(removeAction);
  }

  /**
   * Builds a fresh list on each call: persisted connections, then this session's unsaved ones,
   * then drops anything in myRemovedObjects (matched by equals).
   */
  Collection<CloudConnectionData> getAllowedConnections(DatabaseConfigEditorImpl.@NotNull DataSourceSettings settings) {
    CloudConnectionDataStorage storage = CloudConnectionDataStorage.Companion.getInstance();
    List<CloudConnectionData> result = new ArrayList<>(storage.getConnectionsData());
    result.addAll(settings.newConnectionData);
    result.removeAll(myRemovedObjects);
    // Sorted by provider id here, while refillSidePanel re-sorts the resulting items by display
    // name.
    result.sort(Comparator.comparing(CloudConnectionData::getCloudProviderId, DbPresentation.NAMES_COMPARATOR));
    return result;
  }

  @Override
  public boolean isEnable() {
    return Registry.is(CLOUD_DS_KEY);
  }

  @Override
  public void refillSidePanel(DatabaseConfigEditorImpl.@NotNull DataSourceSettings settings, boolean keepSelection) {
    try {
      Set<SidePanelItem<?, ?>> addedItems = new HashSet<>();
      // The selection is captured before the panel is cleared; afterwards it would already be
      // lost.
      Set<SidePanelItem<?, ?>> selection = keepSelection ? getSelectedItems().toSet() : null;
      // Marking the selection model as adjusting batches the selection events fired while the list
      // is rebuilt; the finally block resets the flag even if rebuilding throws.
      mySidePanel.getList().getSelectionModel().setValueIsAdjusting(true);
      mySidePanel.clear();

      // createItem reuses any side panel item already bound to the same data, so an existing item
      // survives a refill instead of being replaced.
      List<SidePanelItem.CloudItem> list = ContainerUtil.sorted(ContainerUtil.map(getAllowedConnections(settings), connection -> createItem(connection)),
                                                                Comparator.comparing(SidePanelItem.CloudItem::getName,
                                                                                     DbPresentation.NAMES_COMPARATOR));
      for (SidePanelItem.CloudItem item : list) {
        addedItems.add(addToSidePanel(item));
      }

      if (keepSelection) {
        restoreSelection(selection);
      }

      // drop side panel items whose connections are no longer present
      for (SidePanelItem<?, ?> item : new ArrayList<>(mySidePanelItems.values())) {
        if (!addedItems.contains(item)) {
          removeSidePanelItem(item);
        }
      }
    }
    finally {
      mySidePanel.getList().getSelectionModel().setValueIsAdjusting(false);
    }
  }

  /**
   * Looks up an existing item for this data first and only constructs a new CloudItem when none
   * exists; either way it then goes through the base createItem overload.
   */
  private SidePanelItem.CloudItem createItem(@NotNull CloudConnectionData data) {
    SidePanelItem.CloudItem item = (SidePanelItem.CloudItem)getSidePanelItem(data);
    if (item == null) {
      item = new SidePanelItem.CloudItem(myEditor, data);
    }
    return createItem(item);
  }

  @Override
  public boolean isMine(Object object) {
    return object instanceof CloudConnectionData;
  }

  @Override
  public boolean canRemove(@NotNull SidePanelItem<?, ?> item) {
    // Only cloud items are removable; any other item kind, or null from the failed cast, yields
    // false.
    SidePanelItem.CloudItem cloudItem = ObjectUtils.tryCast(item, SidePanelItem.CloudItem.class);
    if (cloudItem == null) return false;
    return true;
  }

  @Override
  protected void ensureNewObjectDropped(Object object) {
    if (object instanceof CloudConnectionData) {
      // Forgetting the unsaved connection here keeps getAllowedConnections from bringing it back
      // on the next refill.
      myEditor.getSettings().newConnectionData.remove(object);
    }
  }

  @Override
  protected void removeObject(Object object) {
    if (object instanceof CloudConnectionData element) {
      // Looked up by id rather than by instance, so the stored entry with the same id is removed
      // even when element is a different object; nothing happens if no stored entry has that id.
      CloudConnectionData exists = CloudConnectionDataStorage.Companion.getInstance().getConnectionData(element.getId());
      if (exists != null) {
        CloudConnectionDataStorage.Companion.getInstance().removeConnectionData(exists);
      }
    }
  }

  @Override
  public void copy(@NotNull SidePanelItem<?, ?> item) {
    SidePanelItem.CloudItem cloudItem = ObjectUtils.tryCast(item, SidePanelItem.CloudItem.class);
    if (cloudItem == null) return;
    CloudConnectionData data = myEditor.getTempTargetOrTarget(cloudItem.getObject());
    // The name set is case-insensitive, so for example "Prod" and "prod" count as the same name
    // when generating the copy's unique name.
    Set<String> names = JBIterable.from(getAllowedConnections(myEditor.getSettings()))
      .map(CloudConnectionData::getName)
      .addAllTo(CollectionFactory.createCaseInsensitiveStringSet());
    String newName = DbUtil.generateUniqueName(data.getName(), names);
    CloudConnectionData copy = data.copy();
    copy.setName(newName);
    // The renamed copy takes the same path as a newly added connection: it is registered in
    // settings, the panel is rebuilt and the editor navigates to it.
    onCloudCreated(copy);
  }

  @Override
  public boolean canCopy(@NotNull SidePanelItem<?, ?> item) {
    return item instanceof SidePanelItem.CloudItem;
  }

  public static final class AddAction extends ActionGroup implements DumbAware {
    public AddAction() {
      super(DatabaseBundle.message("action.add.text"), null, IconUtil.getAddIcon());
      setPopup(true);
      // Clicking the button performs the group itself, via actionPerformed, rather than only
      // expanding it as a submenu.
      getTemplatePresentation().setPerformGroup(true);
      getTemplatePresentation().putClientProperty(ActionUtil.SUPPRESS_SUBMENU, true);
      getTemplatePresentation().putClientProperty(ActionUtil.ALWAYS_VISIBLE_GROUP, true);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // Empty title, speed search enabled, disabled actions hidden and at most 20 visible rows
      // before the popup scrolls.
      ListPopup popup = JBPopupFactory.getInstance().createActionGroupPopup("", this, e.getDataContext(),
                                                                            JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false,
                                                                            null, 20, null, ActionPlaces.getPopupPlace("database"));
      DbUIUtil.showPopup(popup, null, e);
    }

    @Override
    public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
        // Children are rebuilt on every call, so the popup reflects the providers registered at
        // the moment it opens.
        return getCloudActions().toArray(EMPTY_ARRAY);
    }

    public static List<AnAction> getCloudActions() {
      List<AnAction> actions = new ArrayList<>();
      Set<String> presentedProviders = new HashSet<>();
      CloudDataSourceProvider.Companion.getProviders().forEach((providerWithKey) -> {
        // Provider keys are collected so that createDownloadActions can skip providers whose
        // plugin is already present.
        presentedProviders.add(providerWithKey.getFirst());
        CloudDataSourceProvider p = providerWithKey.getSecond();
        actions.add(new DumbAwareAction(p.getDisplayName(), null, p.getIcon()) {
          @Override
          public void actionPerformed(@NotNull AnActionEvent e) {
            // The tab is resolved from the event's data context when the action runs; if the event
            // carries no cloud tab, the action does nothing.
            CloudConnectionSideTab tab = getCloudTab(e);
            if (tab == null) return;
            tab.onCloudCreated(p.createConnectionData());
          }
        });
      });
      // offer plugin downloads for known providers that are not installed
      List<AnAction> stubsDownloadActions = KnownCloudProviderPlugins.Companion.createDownloadActions(presentedProviders);
      // The separator and its heading are added only when there is at least one download action to
      // show beneath it.
      if (!stubsDownloadActions.isEmpty()) {
        actions.add(new Separator(DatabaseBundle.message("separator.download.cloud.provider.plugin")));
        actions.addAll(stubsDownloadActions);
      }
      return actions;
    }

    private static CloudConnectionSideTab getCloudTab(@Nullable AnActionEvent e) {
      return e == null ? null : ObjectUtils.tryCast(e.getData(DatabaseConfigSideTab.SIDE_PANEL), CloudConnectionSideTab.class);
    }
  }

  void onCloudCreated(@NotNull CloudConnectionData data) {
    // The data is added to settings before refilling, because refillSidePanel builds its list from
    // getAllowedConnections, which reads newConnectionData.
    myEditor.getSettings().newConnectionData.add(data);
    data.setName(myEditor.generateObjectName(data, data.getName()));
    // The panel is refilled without keeping the old selection, since navigateTo selects the new
    // connection right afterwards.
    refillSidePanel(myEditor.getSettings(), false);
    myEditor.navigateTo(data, true);
  }
}
