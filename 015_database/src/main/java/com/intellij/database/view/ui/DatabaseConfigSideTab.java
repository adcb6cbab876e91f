/*
 * Builds one tab of the database configuration editor: a bold title with a right toolbar, a
 * separator and a left toolbar above a list of places, where each place is backed by a
 * SidePanelItem registered in an identity map keyed by the object it edits. Subclasses supply the
 * actions, fill the list, and decide what may be removed or copied and how objects are removed.
 * Removal is deferred: remove only records the object, and onApply first applies modified or newly
 * created items, publishing each to DatabaseConfigEditor.TOPIC, then calls removeObject for every
 * recorded object. The nested cell configurator colours each entry by created or modified state
 * and underlines it by problem level. The nested actions find the tab through the SIDE_PANEL data
 * key, which the wrapped component publishes.
 */
package com.intellij.database.view.ui;

import com.intellij.concurrency.ConcurrentCollectionFactory;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.DdlMapping;
import com.intellij.database.dataSource.DdlMappingConfigurable;
import com.intellij.database.dataSource.validation.DataSourceProblem;
import com.intellij.database.util.DbUIUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.roots.ui.configuration.SidePanelCountLabel;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.AnActionButtonRunnable;
import com.intellij.ui.AnActionButtonUpdater;
import com.intellij.ui.JBColor;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.navigation.Place;
import com.intellij.ui.scale.JBUIScale;
import com.intellij.ui.speedSearch.SpeedSearchUtil;
import com.intellij.util.Function;
import com.intellij.util.IconUtil;
import com.intellij.util.PlatformIcons;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.EmptyIcon;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.NamedColorUtil;
import com.intellij.util.ui.StartupUiUtil;
import com.intellij.util.ui.UIUtil;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.openapi.actionSystem.UiDataProvider.wrapComponent;
import static com.intellij.openapi.util.text.StringUtil.isNotEmpty;
import static com.intellij.openapi.util.text.StringUtil.shortenTextWithEllipsis;
import static com.intellij.ui.scale.JBUIScale.scaleIcon;
import static com.intellij.util.ObjectUtils.tryCast;
import static com.intellij.util.containers.ContainerUtil.newArrayList;
import static com.intellij.util.containers.ContainerUtil.process;
import static com.intellij.util.ui.UIUtil.getTreeSelectionBackground;

public abstract class DatabaseConfigSideTab {
  /**
   * Light themes get green darkened twice and dark themes plain green; the renderer uses it for
   * the names of newly created items.
   */
  public static final JBColor DIM_GREEN = new JBColor(JBColor.GREEN.darker().darker(), JBColor.GREEN);

  /**
   * The wrapped component built in the constructor publishes this tab under this key, and
   * RemoveAction, ResetAction and CopyAction read the tab back from their data context.
   */
  public static final DataKey<DatabaseConfigSideTab> SIDE_PANEL = DataKey.create("SIDE_PANEL");

  /**
   * Keys are compared by identity, so two distinct but equal objects get separate items;
   * createItem registers entries and removeSidePanelItem drops them.
   */
  protected final Map<Object, SidePanelItem<?, ?>> mySidePanelItems = ConcurrentCollectionFactory.createConcurrentIdentityMap();
  public final DataSourceSidePanel mySidePanel;
  @NlsContexts.TabTitle private final String myName;
  public final DatabaseConfigEditorImpl myEditor;
  protected final JComponent myComponent;
  /**
   * Objects marked for deletion but not yet removed; entries stay here until onApply calls
   * removeObject on them or undelete takes them out, and any entry makes isAnyEditorModified
   * report true.
   */
  protected final List<Object> myRemovedObjects = new ArrayList<>();

  /**
   * Step order matters: myEditor must be set before createSidePanel, and the side panel must exist
   * before configureActionGroups and getToolbarTargetComponent, which by default return its list.
   * The abstract configureActionGroups runs inside this constructor, so a subclass override must
   * not rely on its own fields.
   */
  public DatabaseConfigSideTab(@NlsContexts.TabTitle @NotNull String name, @NotNull DatabaseConfigEditorImpl editor) {
    myName = name;
    myEditor = editor;
    mySidePanel = createSidePanel();

    DefaultActionGroup left = new DefaultActionGroup();
    DefaultActionGroup right = new DefaultActionGroup();
    DefaultActionGroup context = new DefaultActionGroup();
    configureActionGroups(left, right, context, getToolbarTargetComponent());

    // Wrapping attaches a data provider, so any action whose context lies inside this component
    // resolves SIDE_PANEL to this tab.
    myComponent = wrapComponent(configureSidePanel(myName, getIconAfterName(),
                                                   mySidePanel, left, right, context, getToolbarTargetComponent()),
                                sink -> sink.set(SIDE_PANEL, this));
  }

  public abstract Icon getIcon();

  @Nullable
  protected Icon getIconAfterName() {
    return null;
  }

  public boolean isEnable() {
    return true;
  }

  /**
   * Toolbars and the context menu take their data context from this component, so by default the
   * selected list entries drive action updates.
   */
  protected JComponent getToolbarTargetComponent() {
    return mySidePanel.getList();
  }

  public abstract void configureActionGroups(DefaultActionGroup left, DefaultActionGroup right, DefaultActionGroup context,
                                             JComponent toolbarTarget);

  public abstract void refillSidePanel(@NotNull DatabaseConfigEditorImpl.DataSourceSettings dataSourceSettings, boolean lightRefresh);

  public abstract boolean isMine(Object o);

  @NotNull
  private static JComponent configureSidePanel(@NlsContexts.TabTitle String name,
                                               @Nullable Icon iconAfterName,
                                               DataSourceSidePanel sidePanel,
                                               DefaultActionGroup left,
                                               DefaultActionGroup right,
                                               DefaultActionGroup contextMenu,
                                               JComponent toolbarTarget) {
    JBLabel label = new JBLabel(name);
    label.setFont(label.getFont().deriveFont(Font.BOLD));
    label.setAlignmentX(Component.CENTER_ALIGNMENT);
    if (iconAfterName != null) {
      label.setIcon(iconAfterName);
      label.setHorizontalTextPosition(SwingConstants.LEADING);
    }
    JPanel labelAndRightToolbarPanel = new JPanel(new BorderLayout());
    // With an empty right toolbar the title row gets 7 scaled pixels above and below, so it keeps
    // some height; otherwise the toolbar's own height sets the row height. At a 2x scale the
    // padding is 14 pixels.
    int topBottomPadding = right.getChildrenCount() == 0 ? 7 : 0;
    labelAndRightToolbarPanel.setBorder(BorderFactory.createEmptyBorder(
      JBUIScale.scale(topBottomPadding), JBUIScale.scale(12), JBUIScale.scale(topBottomPadding), JBUIScale.scale(12)));
    labelAndRightToolbarPanel.add(label, BorderLayout.CENTER);
    JComponent rightToolbar = createToolbarComponent(toolbarTarget, right);
    // A minimum width of zero lets the toolbar shrink before it pushes the label out, while its
    // height stays at the preferred height.
    rightToolbar.setMinimumSize(new Dimension(0, rightToolbar.getPreferredSize().height));
    labelAndRightToolbarPanel.add(rightToolbar, BorderLayout.EAST);

    JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
    JPanel leftToolbarPanel = new JPanel(new BorderLayout());
    JComponent leftToolbar = createToolbarComponent(toolbarTarget, left);
    leftToolbar.setMinimumSize(new Dimension(0, leftToolbar.getPreferredSize().height));
    leftToolbarPanel.add(leftToolbar, BorderLayout.CENTER);

    JPanel headerPanel = new JPanel(new BorderLayout());
    headerPanel.add(labelAndRightToolbarPanel, BorderLayout.NORTH);
    JPanel toolbarsPanel = new JPanel(new BorderLayout());
    toolbarsPanel.add(createToolbarComponent(toolbarTarget, left), BorderLayout.CENTER);
    toolbarsPanel.add(createToolbarComponent(toolbarTarget, right), BorderLayout.EAST);

    JPanel separatorAndLeftToolbarPanel = new JPanel(new BorderLayout());
    separatorAndLeftToolbarPanel.add(separator, BorderLayout.NORTH);
    separatorAndLeftToolbarPanel.add(leftToolbarPanel, BorderLayout.CENTER);

    headerPanel.add(separatorAndLeftToolbarPanel, BorderLayout.CENTER);

    // Reports a minimum width of 100 whatever the children need, so a surrounding splitter can
    // narrow the tab to that width.
    JPanel result = new JPanel(new BorderLayout()) {
      @Override
      public Dimension getMinimumSize() {
        Dimension size = super.getMinimumSize();
        size.width = 100;
        return size;
      }
    };
    result.setBorder(JBUI.Borders.customLineLeft(JBColor.border()));
    result.add(headerPanel, BorderLayout.NORTH);
    result.add(sidePanel.getComponent(), BorderLayout.CENTER);

    // The context menu is installed on the same target the toolbars use, so it sees the same
    // selection.
    PopupHandler.installPopupMenu(toolbarTarget, contextMenu, "DatabaseConfigSideTabPopup");
    return result;
  }

  @NotNull
  private static JComponent createToolbarComponent(@NotNull JComponent target, @NotNull ActionGroup actions) {
    ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("ProjectViewToolbar", actions, true);
    toolbar.setReservePlaceAutoPopupIcon(false);
    toolbar.setTargetComponent(target);
    JComponent component = toolbar.getComponent();
    component.setBackground(UIUtil.SIDE_PANEL_BACKGROUND);
    return component;
  }

  /**
   * Only records the object for removal at the next apply, then calls ensureNewObjectDropped on
   * it, the same hook onApply calls after applying a created item.
   */
  void remove(@NotNull SidePanelItem<?, ?> item) {
    myRemovedObjects.add(item.getObject());
    ensureNewObjectDropped(item.getObject());
  }

  /**
   * ArrayList removal deletes only the first equal entry, so an object recorded twice stays marked
   * as removed after one undelete.
   */
  void undelete(@NotNull Object object) {
    myRemovedObjects.remove(object);
  }

  boolean isRemoved(@NotNull Object object) {
    return myRemovedObjects.contains(object);
  }

  @NotNull
  DataSourceSidePanel createSidePanel() {
    DataSourceSidePanel panel = new DataSourceSidePanel(myEditor, new MyComponentConfigurator(), value -> {
      SidePanelItem<?, ?> item = SidePanelItem.getItem((Place)value);
      return item == null ? null : item.getName();
    });
    panel.getList().addListSelectionListener(e -> {
      if (e.getValueIsAdjusting()) return;
      Object o = ((JList)e.getSource()).getSelectedValue();
      Object object = SidePanelItem.getObject(SidePanelItem.getItem(tryCast(o, Place.class)));
      myEditor.navigateTo(object, false);
    });
    return panel;
  }

  public abstract boolean canRemove(@NotNull SidePanelItem<?, ?> item);

  /**
   * Walks a snapshot of the items, so apply or listeners can change the registered items without
   * disturbing the loop. created is computed before apply, and ensureNewObjectDropped runs only
   * after apply. Listeners receive whether the object was new.
   */
  public void onApply() throws ConfigurationException {
    DatabaseConfigEditor.Listener publisher =
      ApplicationManager.getApplication().getMessageBus().syncPublisher(DatabaseConfigEditor.TOPIC);

    for (SidePanelItem<?, ?> item : newArrayList(getSidePanelItems())) {
      boolean created = isObjectCreated(item);
      if (!item.isModified() && !created) continue;
      item.apply();
      if (created) ensureNewObjectDropped(item.getObject());
      publisher.applied(item.getObject(), created);
    }

    // Removals run only after every item has been applied. Each object leaves the list only after
    // its removeObject returns, so an exception keeps it and all later objects marked for the next
    // apply. An exception from item.apply stops the whole method before any removal.
    for (Iterator<Object> iterator = myRemovedObjects.iterator(); iterator.hasNext(); ) {
      Object object = iterator.next();
      removeObject(object);
      iterator.remove();
    }
  }

  protected abstract void ensureNewObjectDropped(Object o);

  protected abstract void removeObject(Object o);

  /**
   * ContainerUtil.process stops and returns false at the first item the lambda rejects, that is,
   * the first modified item. Negating it gives true as soon as one item is modified, or false
   * after all items pass.
   */
  public boolean isAnyEditorModified() {
    if (!myRemovedObjects.isEmpty()) return true;
    return !process(getSidePanelItems(), item -> !isObjectModified(item));
  }

  /**
   * A created item counts as modified even when its own isModified is false; a null item is never
   * modified.
   */
  public boolean isObjectModified(@Nullable final SidePanelItem<?, ?> item) {
    return isObjectCreated(item) || item != null && item.isModified();
  }

  /**
   * The visitor checks whether the item's object is in the settings collection of new objects for
   * its kind, such as newDataSources or newDrivers. Only these overrides set the result, so a null
   * item or any other kind yields false.
   */
  public boolean isObjectCreated(@Nullable final SidePanelItem<?, ?> item) {
    if (item == null) return false;
    final Ref<Boolean> result = Ref.create(false);
    item.accept(new SidePanelItem.ItemsVisitor() {
      @Override
      boolean visit(SidePanelItem.DataSourceItem dataSourceItem) {
        result.set(myEditor.getSettings().newDataSources.contains(dataSourceItem.getObject()));
        return true;
      }

      @Override
      boolean visit(SidePanelItem.DriverItem driverItem) {
        result.set(myEditor.getSettings().newDrivers.contains(driverItem.getObject()));
        return true;
      }

      @Override
      boolean visit(SidePanelItem.MappingItem mappingItem) {
        result.set(myEditor.getSettings().newMappings.contains(mappingItem.getObject()));
        return true;
      }

      @Override
      boolean visit(SidePanelItem.CloudItem cloudItem) {
        result.set(myEditor.getSettings().newConnectionData.contains(cloudItem.getObject()));
        return true;
      }

      @Override
      boolean visit(SidePanelItem.DataSourceTemplateItem dsItem) {
        result.set(myEditor.getSettings().newTemplates.contains(dsItem.getObject()));
        return true;
      }
    });
    return result.get();
  }

  @NotNull
  public SidePanelItem<?, ?> addToSidePanel(@NotNull SidePanelItem<?, ?> item) {
    Place place = item.createPlace();
    mySidePanel.addPlace(place);
    return item;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public JList<Place> getList() {
    return mySidePanel.getList();
  }

  public void resetSelection() {
    mySidePanel.resetSelection();
  }

  public void select(@Nullable Place place) {
    mySidePanel.select(place);
  }

  public void revalidate() {
    mySidePanel.getList().revalidate();
    mySidePanel.getList().repaint();
  }

  @NlsContexts.TabTitle
  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  public SidePanelItem<?, ?> getSidePanelItem(@Nullable final Object key) {
    return mySidePanelItems.get(key);
  }

  @Nullable
  public Place getPlace(@Nullable final Object object) {
    SidePanelItem<?, ?> item = getSidePanelItem(object);
    return item == null ? null : item.getPlace();
  }

  @Nullable
  public SidePanelItem<?, ?> getItem(@Nullable final Place place) {
    SidePanelItem<?, ?> item = SidePanelItem.getItem(place);
    if (item != null) item = getSidePanelItem(item.getObject());
    return item;
  }

  /**
   * Registering a second item for the same object instance replaces the first in the map. The
   * editor is then asked to make sure an error provider exists for the new item.
   */
  protected <I extends SidePanelItem<?, ?>> I createItem(@NotNull I item) {
    mySidePanelItems.put(item.getObject(), item);
    myEditor.ensureErrorProviderExistence(item);
    return item;
  }

  @NotNull
  public Iterable<SidePanelItem<?, ?>> getSidePanelItems() {
    return mySidePanelItems.values();
  }

  /**
   * The item is removed from the map, its configurable and its collected errors before the
   * assertion runs. When assertions are on, the check fails if a different item was registered for
   * the object, and that other item has already been removed by then.
   */
  public void removeSidePanelItem(@NotNull SidePanelItem<?, ?> item) {
    SidePanelItem<?, ?> old = mySidePanelItems.remove(item.getObject());
    item.removeConfigurable();
    myEditor.myErrorsCollector.remove(item);
    assert old == item;
  }

  /**
   * Iterates a copy of the values, because removeSidePanelItem deletes entries from the map during
   * the loop.
   */
  public void disposeUi() {
    for (SidePanelItem<?, ?> item : new ArrayList<>(mySidePanelItems.values())) {
      removeSidePanelItem(item);
    }
  }

  @NotNull
  public JBIterable<SidePanelItem<?, ?>> getSelectedItems() {
    return JBIterable.<Place>from(mySidePanel.getList().getSelectedValuesList()).filterMap(value -> SidePanelItem.getItem(value));
  }

  /**
   * Scans every row and selects it when getItem resolves the row to an item in sel, matching
   * through the currently registered items. Example: if rows 1 and 4 hold items from sel, indices
   * [1, 4] are selected; an empty set clears the selection.
   */
  public void restoreSelection(@NotNull Set<SidePanelItem<?, ?>> sel) {
    IntList newSelection = new IntArrayList(sel.size());
    int count = mySidePanel.getList().getModel().getSize();
    for (int i = 0; i < count; i++) {
      SidePanelItem<?, ?> item = getItem(mySidePanel.getList().getModel().getElementAt(i));
      if (sel.contains(item)) newSelection.add(i);
    }
    mySidePanel.getList().setSelectedIndices(newSelection.toIntArray());
  }

  /**
   * The smallest selected index is saved before the refill, which rebuilds the list. Items that
   * canRemove rejects are skipped. The saved index is then clamped to between 0 and size minus 2:
   * with 5 rows left and index 4 it becomes 3. With no selection (index -1) or an empty list, the
   * result is 0.
   */
  public void removeSelection(@NotNull List<SidePanelItem<?, ?>> items) {
    JList<?> list = getList();
    int index = list.getSelectionModel().getMinSelectionIndex();

    for (SidePanelItem<?, ?> item : items) {
      if (!canRemove(item)) continue;
      remove(item);
    }

    myEditor.refillSidePanel(myEditor.getSettings(), false);

    index = Math.max(0, Math.min(list.getModel().getSize() - 2, index));
    list.getSelectionModel().setSelectionInterval(index, index);
  }

  public abstract void copy(@NotNull SidePanelItem<?, ?> drivers);

  public abstract boolean canCopy(@NotNull SidePanelItem<?, ?> item);

  @NotNull
  protected <T, S extends SidePanelItem<? extends T, ?>>
  List<List<S>> sectionize(Collection<T> allItems,
                           Function<? super T, ? extends S> factory,
                           Function<? super S, Integer> sectionMapper) {
    List<List<S>> items = new ArrayList<>();
    for (T item : allItems) {
      S res = factory.fun(item);
      int sec = sectionMapper.fun(res);
      while (items.size() <= sec) {
        items.add(new ArrayList<>());
      }
      items.get(sec).add(res);
    }
    return items;
  }

  /**
   * Works both as a regular action and as an action button runnable and updater, and each path
   * resolves the tab from its data context.
   */
  public static final class RemoveAction extends DumbAwareAction implements AnActionButtonRunnable, AnActionButtonUpdater {
    public RemoveAction() {
      super(DatabaseBundle.message("action.remove.text"), null, IconUtil.getRemoveIcon());
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // Updates run on the Swing thread because they read the list selection.
      return ActionUpdateThread.EDT;
    }

    @Override
    public void run(AnActionButton button) {
      run(button.getDataContext());
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      run(e.getDataContext());
    }

    public void run(DataContext dataContext) {
      DatabaseConfigSideTab sidePanel = dataContext.getData(SIDE_PANEL);
      if (sidePanel == null) return;
      sidePanel.removeSelection(sidePanel.getSelectedItems().toList());
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      boolean enabled = isEnabled(e);
      e.getPresentation().setEnabled(enabled);
    }

    @Override
    public boolean isEnabled(@NotNull AnActionEvent e) {
      DatabaseConfigSideTab sidePanel = e.getData(SIDE_PANEL);
      if (sidePanel == null) return false;
      Set<SidePanelItem<?, ?>> selection = sidePanel.getSelectedItems().toSet();
      for (SidePanelItem<?, ?> item : selection) {
        if (!sidePanel.canRemove(item)) return false;
      }
      return !selection.isEmpty();
    }
  }

  protected static class ResetAction extends DumbAwareAction {
    ResetAction() {
      super(DatabaseBundle.message("action.DatabaseConfigEditor.reset.changes.text"),
            DatabaseBundle.message("action.DatabaseConfigEditor.reset.modifications.to.item.description"),
            AllIcons.Actions.Rollback);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.EDT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      DatabaseConfigSideTab sidePanel = e.getData(SIDE_PANEL);
      boolean modified = false;
      if (sidePanel != null) {
        for (SidePanelItem<?, ?> item : sidePanel.getSelectedItems()) {
          if (item.isModified()) {
            modified = true;
            break;
          }
        }
      }
      e.getPresentation().setEnabled(modified);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DatabaseConfigSideTab sidePanel = e.getData(SIDE_PANEL);
      if (sidePanel == null) return;
      for (SidePanelItem<?, ?> item : sidePanel.getSelectedItems()) {
        if (item.isModified()) item.reset();
      }
      sidePanel.myEditor.refillSidePanel(sidePanel.myEditor.getSettings(), true);
    }
  }

  public static class CopyAction extends DumbAwareAction implements AnActionButtonUpdater {
    public CopyAction() {
      super(DatabaseBundle.message("action.DatabaseConfigEditor.duplicate.text"), null, PlatformIcons.COPY_ICON);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.EDT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      boolean enabled = isEnabled(e);
      e.getPresentation().setEnabled(enabled);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DatabaseConfigSideTab sideTab = e.getData(SIDE_PANEL);
      if (sideTab == null) return;
      // single yields null unless exactly one item is selected, so multi-selection makes this a
      // no-op.
      SidePanelItem<?, ?> item = sideTab.getSelectedItems().single();
      if (item == null) return;

      sideTab.copy(item);
    }

    @Override
    public boolean isEnabled(@NotNull AnActionEvent e) {
      DatabaseConfigSideTab sideTab = e.getData(SIDE_PANEL);
      SidePanelItem<?, ?> item = sideTab == null ? null : sideTab.getSelectedItems().single();
      return item != null && sideTab.canCopy(item);
    }
  }

  /**
   * Renders each list cell: text colour and underline come from the item's state and problems, and
   * the icon comes from the item kind.
   */
  private class MyComponentConfigurator implements DataSourceSidePanel.ComponentConfigurator {
    /**
     * Caches one desaturated copy per original icon, so driver and mapping icons are not greyed
     * again on every repaint.
     */
    private final Map<Icon, Icon> myCache = new HashMap<>();

    @Nullable
    private Icon getGrayIcon(@Nullable Icon icon) {
      return icon == null ? null : myCache.computeIfAbsent(icon, IconUtil::desaturate);
    }

    @Override
    public void configure(@NotNull final SimpleColoredComponent component, @NotNull Place place, boolean selected) {
      SidePanelItem<?, ?> item = SidePanelItem.getItem(place);
      if (item == null) return;
      boolean created = isObjectCreated(item);
      boolean modified = created || isObjectModified(item);
      JBIterable<DataSourceProblem> problems = JBIterable.from(myEditor.myErrorsCollector.getProblems(item));
      boolean darcula = StartupUiUtil.isUnderDarcula();
      final Color fgColor = selected ? NamedColorUtil.getListSelectionForeground(true) : created
                                                                                         ? DIM_GREEN
                                                                                         : modified
                                                                                           ? JBColor.BLUE
                                                                                           : component.getForeground();
      boolean hasErrors = !problems.filter(p -> p.getLevel() == DataSourceProblem.Level.ERROR).isEmpty();
      boolean hasWarnings = !problems.filter(p -> p.getLevel() == DataSourceProblem.Level.WARNING).isEmpty();
      boolean hasHints = !problems.filter(p -> p.getLevel() == DataSourceProblem.Level.HINT).isEmpty();
      int style = hasErrors ? SimpleTextAttributes.STYLE_WAVED
                            : hasWarnings ? SimpleTextAttributes.STYLE_WAVED
                                          : hasHints ? SimpleTextAttributes.STYLE_BOLD_DOTTED_LINE : SimpleTextAttributes.STYLE_PLAIN;
      Color color = hasErrors ? JBColor.RED : hasWarnings ? DbUIUtil.WARNING : darcula ? JBColor.LIGHT_GRAY.brighter() : JBColor.LIGHT_GRAY;
      SimpleTextAttributes textAttributes = new SimpleTextAttributes(style, fgColor, color);

      // The name goes through the speed search matcher, so the part matching the current search is
      // highlighted.
      String name = item.getName();
      if (name != null) {
        SpeedSearchUtil.appendColoredFragmentForMatcher(name, component, textAttributes,
                                                        mySidePanel.getSpeedSearchMatcher(),
                                                        getTreeSelectionBackground(true), selected);
      }

      // A blank 16-pixel scaled icon is set first, so rows stay aligned when the visitor sets no
      // icon, as with a template whose icon is null.
      component.setIcon(scaleIcon(EmptyIcon.create(16)));
      item.accept(new SidePanelItem.ItemsVisitor() {
        @Override
        boolean visit(SidePanelItem.DataSourceItem dataSourceItem) {
          component.setIcon(dataSourceItem.getObject().getIcon(true));
          @NlsSafe String comment = dataSourceItem.getObject().getComment();
          if (isNotEmpty(comment)) {
            // Comments longer than 2000 characters are shortened with an ellipsis before becoming
            // the tooltip.
            component.setToolTipText(shortenTextWithEllipsis(comment, 2000, 0, true));
          }
          return true;
        }

        @Override
        boolean visit(SidePanelItem.DriverItem driverItem) {
          component.setIcon(getGrayIcon(driverItem.getObject().getIcon(0)));
          return true;
        }

        @Override
        boolean visit(SidePanelItem.MappingItem mappingItem) {
          DdlMapping mp = mappingItem.getObject();
          DdlMappingConfigurable c = mappingItem.getConfigurable();
          // Without a configurable the icon is computed from the mapping's two data source ids;
          // both paths end greyed out.
          Icon icon = c == null ? DdlMappingConfigurable.getIcon(mappingItem.myEditor, mp.getDataSourceId(), mp.getDdlDataSourceId())
                                : c.getIcon();
          component.setIcon(getGrayIcon(icon));
          return true;
        }

        @Override
        boolean visit(SidePanelItem.CloudItem cloudItem) {
          component.setIcon(cloudItem.getObject().getIcon());
          return true;
        }

        @Override
        boolean visit(SidePanelItem.DataSourceTemplateItem dataSourceTemplateItem) {
          Icon icon = dataSourceTemplateItem.getObject().getIcon();
          if (icon != null) {
            component.setIcon(icon);
          }
          return true;
        }
      });
    }

    @Override
    public void updateCount(@NotNull SidePanelCountLabel count, @NotNull Place place) {
      SidePanelItem.ErrorsItem item = tryCast(SidePanelItem.getItem(place), SidePanelItem.ErrorsItem.class);
      count.setVisible(item != null && item.getObject().getErrorsCount() > 0);
      if (item != null) count.setText(String.valueOf(item.getObject().getErrorsCount()));
    }
  }
}
