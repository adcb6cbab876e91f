/*
 * Shows the database drivers in a side panel of the config editor and handles the actions that
 * change them. The list merges drivers registered in DatabaseDriverManager with new, unsaved
 * drivers held in the editor settings, minus removed ones. It groups them under three separators:
 * user drivers, predefined drivers with complete support, and predefined drivers with generic
 * support. Adding or copying a driver puts it in settings.newDrivers, rebuilds the panel and
 * navigates to it. The nested actions find this tab through the event's SIDE_PANEL data. Usage
 * checks compare each data source's driver with both the driver and its edited temp copy.
 */
package com.intellij.database.view.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.HSet;
import com.intellij.database.dataSource.DataSourceUiUtil;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.LocalDataSourceManager;
import com.intellij.database.psi.DbPresentation;
import com.intellij.database.util.DbUtil;
import com.intellij.database.util.SqlDialects;
import com.intellij.icons.AllIcons;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonShortcuts;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.navigation.BackAction;
import com.intellij.ui.navigation.ForwardAction;
import com.intellij.ui.navigation.Place;
import com.intellij.util.IconUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import icons.DatabaseIcons;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DriversSideTab extends DatabaseConfigSideTab {
  public DriversSideTab(@NotNull DatabaseConfigEditorImpl editor) {
    super(DatabaseBundle.message("tab.title.drivers"), editor);
  }

  /**
   * Every other method builds its driver list from here: manager drivers plus settings.newDrivers,
   * minus anything in myRemovedObjects, sorted by name with the presentation comparator.
   */
  Collection<DatabaseDriver> getAllDrivers(DatabaseConfigEditorImpl.DataSourceSettings settings) {
    DatabaseDriverManager driverManager = DatabaseDriverManager.getInstance();
    List<DatabaseDriver> result = new ArrayList<>(driverManager.getDrivers());
    result.addAll(settings.newDrivers);
    result.removeAll(myRemovedObjects);
    result.sort(Comparator.comparing(DatabaseDriver::getName, DbPresentation.NAMES_COMPARATOR));
    return result;
  }

  @Override
  public void refillSidePanel(@NotNull DatabaseConfigEditorImpl.DataSourceSettings settings, boolean keepSelection) {
    try {
      Set<SidePanelItem<?, ?>> addedItems = new HashSet<>();
      // The selection is copied before clear() drops it, so restoreSelection can reapply it after
      // the refill; it is null when the selection is not kept.
      Set<SidePanelItem<?, ?>> selection = keepSelection ? getSelectedItems().toSet() : null;
      // While the value is adjusting, selection listeners can treat the whole rebuild as one
      // change; the finally block resets the flag even if filling throws.
      mySidePanel.getList().getSelectionModel().setValueIsAdjusting(true);
      mySidePanel.clear();

      List<@NlsContexts.Separator String> sections =
        Arrays.asList(DatabaseBundle.message("separator.user.drivers"),
                      DatabaseBundle.message("separator.complete.support"),
                      DatabaseBundle.message("separator.basic.support"));
      // The classifier decides the section index, matching the separator titles above: 0 for
      // drivers that are not predefined, 2 for predefined drivers with generic support, 1 for the
      // other predefined drivers.
      List<List<SidePanelItem.DriverItem>> items =
        sectionize(getAllDrivers(settings), obj -> createItem(obj), obj -> !obj.getObject().isPredefined() ? 0 :
                                                                           LocalDataSourceManager
                                                                             .isGenericSupport(obj.getObject()) ? 2 : 1);
      for (int i = 0; i < items.size(); i++) {
        mySidePanel.addSeparator(sections.get(i));
        List<SidePanelItem.DriverItem> list = items.get(i);
        // Sorting by extra section first keeps drivers with the same extra section next to each
        // other, which the separator logic below relies on; the name then orders drivers within a
        // group.
        list.sort(Comparator
                    .comparing((SidePanelItem.DriverItem o) -> LocalDataSourceManager.getExtraSection(o.getObject()), Comparing::compare)
                    .thenComparing(SidePanelItem.DriverItem::getName, DbPresentation.NAMES_COMPARATOR));
        String ps = null;
        for (SidePanelItem.DriverItem item : list) {
          // In the generic-support section only, a sub-separator is added each time the extra
          // section changes, with ps holding the previous one. For sections null, null, "A", "A",
          // "B", separators go before the first "A" and before "B". A null section adds no
          // separator but still updates ps.
          if (i == 2) {
            String section = LocalDataSourceManager.getExtraSection(item.getObject());
            if (!Objects.equals(section, ps)) {
              if (section != null) mySidePanel.addSeparator(section);
              ps = section;
            }
          }
          // The item returned by addToSidePanel is recorded, so the cleanup loop below keeps it.
          addedItems.add(addToSidePanel(item));
        }
      }
      if (keepSelection) restoreSelection(selection);
      // Items from the previous fill that were not re-added are removed. The loop runs over a copy
      // of the values so that removing items does not disturb the iteration.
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

  @Override
  public boolean isMine(Object object) {
    return object instanceof DatabaseDriver;
  }

  @NotNull
  private SidePanelItem.DriverItem createItem(@NotNull DatabaseDriver obj) {
    // An existing panel item for the same driver is reused, so the same item object survives a
    // refill; a new one is created only when none exists.
    SidePanelItem.DriverItem item = (SidePanelItem.DriverItem)getSidePanelItem(obj);
    if (item == null) {
      item = new SidePanelItem.DriverItem(myEditor, obj);
    }
    return createItem(item);
  }

  @NotNull
  JBIterable<SidePanelItem.DriverItem> getSelectedDrivers() {
    return getSelectedItems().filter(SidePanelItem.DriverItem.class);
  }

  @Override
  public Icon getIcon() {
    return DatabaseIcons.UserDriver;
  }

  @Override
  public void configureActionGroups(DefaultActionGroup left, DefaultActionGroup right, DefaultActionGroup context, JComponent comp) {
    ActionManager am = ActionManager.getInstance();
    final AnAction add = new AddAction();
    // Shortcuts are bound to the given component, so they fire only while that component has
    // focus.
    add.registerCustomShortcutSet(CommonShortcuts.getNewForDialogs(), comp);
    final AnAction remove = new RemoveAction();
    remove.registerCustomShortcutSet(CommonShortcuts.getDelete(), comp);
    final AnAction duplicate = new CopyAction();
    duplicate.registerCustomShortcutSet(CommonShortcuts.getDuplicate(), comp);
    final AnAction forward = new ForwardAction(myEditor.myRootPanel, myEditor);
    final AnAction back = new BackAction(myEditor.myRootPanel, myEditor);
    final AnAction showUsages = new ShowDriverUsagesAction();
    final AnAction resetToPredef = new ResetToPredefinedAction();
    // Show usages borrows the shortcut of the FindUsages action, and reset borrows the shortcut of
    // ChangesView.Revert. Reset to predefined gets no shortcut.
    showUsages.registerCustomShortcutSet(am.getAction("FindUsages").getShortcutSet(), comp);
    final AnAction reset = new ResetAction();
    reset.registerCustomShortcutSet(am.getAction("ChangesView.Revert").getShortcutSet(), comp);

    // The toolbars get only add, remove, duplicate and back/forward navigation; usages and both
    // reset actions appear only in the context menu.
    left.addAll(add, remove, duplicate);
    right.addAll(back, forward);

    context.add(add);
    context.add(remove);
    context.add(duplicate);
    context.addSeparator();
    context.add(showUsages);
    context.addSeparator();
    context.add(reset);
    context.add(resetToPredef);
  }

  @Override
  public boolean canRemove(@NotNull SidePanelItem<?, ?> item) {
    SidePanelItem.DriverItem driverItem = ObjectUtils.tryCast(item, SidePanelItem.DriverItem.class);
    if (driverItem == null) return false;
    DatabaseDriver target = driverItem.getObject();
    DatabaseDriverConfigurable wizard = driverItem.getConfigurable();
    if (target.isPredefined()) return false;

    DatabaseDriver tempTarget = wizard != null ? wizard.getTempDriver() : null;

    return !myEditor.isUsed(target) && (tempTarget == null || !myEditor.isUsed(tempTarget));
  }

  @Override
  protected void ensureNewObjectDropped(Object object) {
    if (object instanceof DatabaseDriver) myEditor.getSettings().newDrivers.remove((DatabaseDriver)object);
  }

  @Override
  protected void removeObject(Object object) {
    if (object instanceof DatabaseDriver) {
      for (DatabaseDriver driver : DatabaseDriverManager.getInstance().getDrivers()) {
        if (driver == object) {
          DatabaseDriverManager.getInstance().removeDriver((DatabaseDriver)object);
          break;
        }
      }
    }
  }

  @Override
  public void copy(@NotNull SidePanelItem<?, ?> item) {
    SidePanelItem.DriverItem driverItem = ObjectUtils.tryCast(item, SidePanelItem.DriverItem.class);
    if (driverItem == null) return;
    DatabaseDriverImpl template = (DatabaseDriverImpl)myEditor.getTempTargetOrTarget(driverItem.getObject());
    Set<String> usedNames = JBIterable
      .from(getAllDrivers(myEditor.getSettings()))
      .map(DatabaseDriver::getName)
      .addAllTo(CollectionFactory.createCaseInsensitiveStringSet());
    String name = DbUtil.generateUniqueName(template.getName(), usedNames);
    addNewDriverAndNavigate(template.copy(name, false));
  }

  private DatabaseDriver createDatabaseDriver() {
    return DataSourceUiUtil.createDefaultDatabaseDriver(getAllDrivers(myEditor.getSettings()));
  }

  /**
   * The order matters: the driver must be in newDrivers before the refill so getAllDrivers
   * includes it, and the refill must run before navigateTo so a panel item exists to select.
   */
  void addNewDriverAndNavigate(@NotNull DatabaseDriver newDriver) {
    myEditor.getSettings().newDrivers.add(newDriver);
    refillSidePanel(myEditor.getSettings(), false);
    myEditor.navigateTo(newDriver, true);
  }

  /**
   * Returns the dialect id plus, when its DBMS falls in one of the four families listed, the ids
   * of every dialect whose DBMS is in that family. The first family that matches wins. A null id
   * gives an empty set; an id with no known dialect gives a set holding only that id.
   */
  private static @NotNull Set<String> getDialectEquality(@Nullable String dialectId) {
    Set<String> res = new HashSet<>();
    if (dialectId == null) return res;
    res.add(dialectId);
    SqlLanguageDialect dialect = SqlDialects.findDialectById(dialectId);
    if (dialect == null) return res;
    Dbms dbms = dialect.getDbms();

    HSet eqSet = ContainerUtil.find(Arrays.asList(Dbms.POSTGRES_LIKE,
                                                  Dbms.ORACLE.getHSet(),
                                                  Dbms.MSSQL_LIKE,
                                                  Dbms.MYSQL_LIKE),
                                    it -> dbms.in(it));
    if (eqSet != null) {
      for (SqlLanguageDialect otherDialect : SqlDialects.getSqlDialects()) {
        if (otherDialect.getDbms().in(eqSet)) {
          res.add(otherDialect.getID());
        }
      }
    }
    return res;
  }

  @NotNull
  JBIterable<DatabaseDriver> getDrivers(JBIterable<LocalDataSource> dataSources) {
    String genericDialectID = SqlDialects.getGenericDialect().getID();
    JBIterable<String> dialectIds = dataSources.filterMap((dataSource) -> {
      DatabaseDriver driver = dataSource.getDatabaseDriver();
      return driver == null ? null : StringUtil.notNullize(driver.getSqlDialect(), genericDialectID);
    });
    if (dialectIds.toSet().size() != 1) return JBIterable.empty();
    Set<String> eqSet = getDialectEquality(dialectIds.first());

    // Each candidate is judged by its effective dialect, taken from the temp copy when it is being
    // edited, so unsaved dialect changes already count.
    return JBIterable
      .from(getAllDrivers(myEditor.getSettings()))
      .filter(DatabaseDriver.class)
      .filter(it-> eqSet.contains(StringUtil.notNullize(myEditor.getTempTargetOrTarget(it).getSqlDialect(), genericDialectID)));
  }

  @Override
  public boolean canCopy(@NotNull SidePanelItem<?, ?> item) {
    return item instanceof SidePanelItem.DriverItem;
  }

  /**
   * Builds one navigation action for each data source in the data sources tab whose driver is, by
   * identity, the selected driver or its temp copy. The visitor returns true so every data source
   * is visited; a null item leaves the list empty.
   */
  private void showUsagesPopup(@Nullable final SidePanelItem.DriverItem item) {
    JBPopupFactory popupFactory = JBPopupFactory.getInstance();

    final List<AnAction> actions = new ArrayList<>();
    if (item != null) {
      ContainerUtil.process(myEditor.dsSideTab.getSidePanelItems(), new SidePanelItem.ItemsVisitor() {
        @Override
        boolean visit(SidePanelItem.DataSourceItem dataSourceItem) {
          LocalDataSource dataSource = dataSourceItem.extractActualLocalDataSource();
          DatabaseDriver driver = dataSource == null ? null : dataSource.getDatabaseDriver();
          if (driver == null) return true;

          if (driver == item.getObject() || driver == myEditor.getTempTargetOrTarget(item.getObject())) {
            AnAction action = new DumbAwareAction(dataSourceItem.getName(), null, dataSourceItem.getObject().getIcon()) {
              @Override
              public void actionPerformed(@NotNull AnActionEvent e) {
                myEditor.navigateTo((Object)dataSourceItem.getObject(), false);
              }
            };
            actions.add(action);
          }
          return true;
        }
      });
    }

    // When no data source uses the driver, an info dialog is shown instead of an empty popup.
    if (actions.isEmpty()) {
      Messages.showInfoMessage(getComponent(),
                               DatabaseBundle.message("dialog.message.DatabaseConfigEditor.no.usages.found"),
                               DatabaseBundle.message("dialog.title.DatabaseConfigEditor.driver.usages"));
    }
    else {
      // The popup is placed at the right edge of the selected row, capped at the parent's width,
      // so it opens beside the visible part of the row.
      JList<Place> list = getList();
      int selectedRow = list.getSelectedIndex();
      Rectangle rowBounds = list.getCellBounds(selectedRow, selectedRow);
      Point point = rowBounds.getLocation();
      point.x += Math.min(rowBounds.width, list.getParent().getWidth());
      int size = actions.size();
      String message = DatabaseBundle
        .message("popup.title.DatabaseConfigEditor.used.by.choice.data.source.data.sources", size, size == 0 ? 0 : 1);
      ListPopup popup = popupFactory.createActionGroupPopup(message, new DefaultActionGroup(actions), DataManager.getInstance().getDataContext(list), null, true);
      popup.show(new RelativePoint(list, point));
    }
  }

  /**
   * Returns null when the event is null or its SIDE_PANEL data is a different tab, so callers can
   * just return.
   */
  public static @Nullable DriversSideTab getDriversTab(@Nullable AnActionEvent e) {
    return e == null ? null : ObjectUtils.tryCast(e.getData(SIDE_PANEL), DriversSideTab.class);
  }

  private static final class AddAction extends DumbAwareAction {
    private AddAction() {
      super(DatabaseBundle.message("action.driver.text"), null, IconUtil.getAddIcon());
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // The new driver is built with the full current driver list and then added, shown in the
      // panel and selected.
      DriversSideTab sidePanel = getDriversTab(e);
      if (sidePanel == null) return;
      sidePanel.addNewDriverAndNavigate(sidePanel.createDatabaseDriver());
    }
  }

  private static class ShowDriverUsagesAction extends DumbAwareAction {
    ShowDriverUsagesAction() {
      super(DatabaseBundle.message("action.show.driver.usages.text"), null, AllIcons.Actions.Find);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // Runs updates on the event dispatch thread, since update reads the Swing list selection.
      return ActionUpdateThread.EDT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      final DriversSideTab sidePanel = getDriversTab(e);
      if (sidePanel == null) return;
      // Runs on the first selected driver; update only enables the action when exactly one is
      // selected.
      sidePanel.showUsagesPopup(sidePanel.getSelectedDrivers().first());
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      final DriversSideTab sidePanel = getDriversTab(e);
      // single() yields null unless exactly one driver is selected, so the action is hidden for
      // none or several.
      SidePanelItem.DriverItem driver = sidePanel == null ? null : sidePanel.getSelectedDrivers().single();
      e.getPresentation().setEnabledAndVisible(driver != null);
    }
  }

  private static class ResetToPredefinedAction extends DumbAwareAction {
    ResetToPredefinedAction() {
      super(DatabaseBundle.message("action.reset.to.predefined.text"), null, AllIcons.Actions.Undo);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.EDT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DriversSideTab sidePanel = getDriversTab(e);
      JBIterable<SidePanelItem.DriverItem> items = sidePanel == null ?
                                                   JBIterable.<SidePanelItem.DriverItem>empty() :
                                                   sidePanel.getSelectedDrivers()
                                                     .filter(isPredefinedChangedCondition(sidePanel));
      for (SidePanelItem.DriverItem item : items) {
        DatabaseDriverConfigurable configurable = item.createConfigurable();
        DatabaseDriverImpl temp = configurable.getTempDriver();
        DatabaseDriverManager.getInstance().resetToPredefined(temp);
        configurable.resetFromTemp();
      }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      DriversSideTab sidePanel = getDriversTab(e);
      JBIterable<SidePanelItem.DriverItem> items = sidePanel == null ?
                                                   JBIterable.<SidePanelItem.DriverItem>empty() :
                                                   sidePanel.getSelectedDrivers()
                                                     .filter(isPredefinedChangedCondition(sidePanel));
      // Uses the same filter as actionPerformed, so the action is shown only when at least one
      // selected driver has changed.
      e.getPresentation().setEnabledAndVisible(!items.isEmpty());
    }

    @NotNull
    private static Condition<SidePanelItem.DriverItem> isPredefinedChangedCondition(DriversSideTab sidePanel) {
      // The check uses the temp copy when one exists, so unsaved edits count as a change from the
      // predefined state.
      return item -> !DatabaseDriverManager.getInstance().isInPredefinedState(sidePanel.myEditor.getTempTargetOrTarget(item.getObject()));
    }
  }
}
