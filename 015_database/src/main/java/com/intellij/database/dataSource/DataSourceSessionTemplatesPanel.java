/*
 * Lets the user edit a data source's session templates in a split pane, with a list of templates
 * on the left and the editor of the selected one on the right. reset wraps each template of a data
 * source into a list row, and selecting a row builds that row's editor panel on first use and
 * shows it. save writes the rows back onto a data source in list order, reusing existing template
 * objects by id. The connection tester supplies each row's status icon; hovering the icon
 * highlights it and clicking it opens a details callout.
 */
package com.intellij.database.dataSource;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.dataSource.ui.DataSourceTestConnectionManager;
import com.intellij.database.util.DbUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.ClientProperty;
import com.intellij.ui.CollectionListModel;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.ExpandedItemListCellRendererWrapper;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBPanelWithEmptyText;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataSourceSessionTemplatesPanel {
  private final Project myProject;
  private final DatabaseCredentials myCredentials;
  private final Splitter myComponent;
  private final JComponent myWrapperPanel;
  private final CollectionListModel<TemplateWrapper> myTemplatesModel;
  private final JBList<TemplateWrapper> myTemplates;
  /**
   * Row whose editor is shown now, or null when none is; setActiveTemplate compares against it by
   * identity.
   */
  private TemplateWrapper myActive;
  /**
   * Owner given to templates created by the add action.
   */
  private final LocalDataSource myDataSource;
  /**
   * Queried lazily each time a panel asks for the latest copy of its template by id.
   */
  private final Supplier<LocalDataSource> myCurrentDataSource;
  private final DataSourceTestConnectionManager myTester;

  public DataSourceSessionTemplatesPanel(@NotNull Project project,
                                         @NotNull DatabaseCredentials credentials,
                                         @NotNull final LocalDataSource dataSource,
                                         @NotNull Supplier<LocalDataSource> currentDataSource,
                                         @NotNull DataSourceTestConnectionManager tester) {
    myProject = project;
    myCredentials = credentials;
    myDataSource = dataSource;
    myCurrentDataSource = currentDataSource;
    myTester = tester;

    myComponent = new Splitter(false, 0.3f);
    myComponent.setDividerPositionStrategy(Splitter.DividerPositionStrategy.KEEP_FIRST_SIZE);
    // New rows are named from "Template", made unique against the names of the rows present at
    // that moment, so repeated adds never produce a duplicate name.
    myTemplatesModel = new CollectionListModel<>() {
      @Override
      public void addRow() {
        DataSourceSessionTemplate template = new DataSourceSessionTemplate(myDataSource);
        Set<String> allNames = ContainerUtil.map2Set(myTemplatesModel.getItems(), w -> w.template.getTemplateName());
        template.setTemplateName(DbUtil.generateUniqueName("Template", allNames));
        add(wrapTemplate(template));
      }
    };
    myTemplates = new JBList<>(myTemplatesModel);
    // Lets animated status icons from the tester (for example, while a test runs) animate inside
    // list cells.
    ClientProperty.put(myTemplates, AnimatedIcon.ANIMATION_IN_RENDERER_ALLOWED, true);
    myTemplates.setEmptyText(DatabaseBundle.message("status.text.no.templates.defined"));
    myTemplates.setCellRenderer(new MyListCellRenderer());
    myTemplates.addMouseMotionListener(new MouseAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) {
        // Recomputes which row's icon is under the pointer and repaints, so the hover background
        // follows the mouse.
        getMyRenderer(myTemplates.getCellRenderer()).computeIconHover(e);
        myTemplates.repaint();
      }
    });
    myTemplates.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        handleListClicked(e);
      }
    });
    myComponent.setFirstComponent(ToolbarDecorator.createDecorator(myTemplates)
                                   .setAddAction(button -> {
                                     myTemplatesModel.addRow();
                                     // Selecting the new last row triggers the selection listener,
                                     // which opens its editor.
                                     myTemplates.setSelectedIndex(myTemplatesModel.getSize() - 1);
                                   })
                                   .addExtraActions(new TestConnectionButton())
                                   .createPanel());
    myWrapperPanel = new JBPanelWithEmptyText(new BorderLayout())
      .withEmptyText(DatabaseBundle.message("select.template.to.edit"));
    myComponent.setSecondComponent(myWrapperPanel);

    myTemplates.addListSelectionListener(e -> {
      // Intermediate selection events are skipped so the editor is swapped only once per selection
      // change.
      if (e.getValueIsAdjusting()) return;
      setActiveTemplate(myTemplates.getSelectedValue());
    });
  }

  /**
   * Reacts only when computeIconHover finds a status icon under the click. computeIconHover has
   * just set the renderer's bounds to that row's cell, so the callout sits at the end of the
   * rendered content, a quarter of the way down the row: a cell at y=40 with height 20 and
   * preferred width 150 gives the point (150, 45).
   */
  private void handleListClicked(MouseEvent e) {
    MyListCellRenderer renderer = getMyRenderer(myTemplates.getCellRenderer());
    int idx = renderer.computeIconHover(e);
    if (idx == -1) return;

    DataSourceTestConnectionManager.TestInfo info = myTester.getInfo(myTemplatesModel.getElementAt(idx).template.getTemplateId());
    Rectangle bounds = renderer.getBounds();
    Dimension ps = renderer.getPreferredSize();
    Point calloutPoint = new Point(bounds.x + ps.width, bounds.y + bounds.height / 4);
    myTester.showDetails(new RelativePoint(myTemplates, calloutPoint), info);
  }

  @NotNull
  private TemplateWrapper wrapTemplate(DataSourceSessionTemplate template) {
    // Each wrapper receives a resolver for its template's current copy and a title callback that
    // refreshes the row.
    return new TemplateWrapper(template, () -> findCurrentTemplate(template), this::onTitleChanged);
  }

  @NotNull
  private DataSourceSessionTemplate findCurrentTemplate(DataSourceSessionTemplate template) {
    LocalDataSource ds = myCurrentDataSource.get();
    DataSourceSessionTemplate cur = ContainerUtil.find(ds.getSessionTemplates(), t -> t.getTemplateId().equals(template.getTemplateId()));
    return ObjectUtils.notNull(cur, template);
  }

  private void setActiveTemplate(@Nullable TemplateWrapper item) {
    // A null item clears the editor area, leaving the panel's empty text visible.
    if (item == myActive) return;

    myWrapperPanel.removeAll();
    myActive = item;
    if (item != null) {
      myWrapperPanel.add(item.getPanel().getComponent(), BorderLayout.CENTER);
    }
    // Revalidate and repaint are needed after swapping children, or the old editor stays on
    // screen.
    myWrapperPanel.revalidate();
    myWrapperPanel.repaint();
  }

  public JComponent getComponent() {
    return myComponent;
  }

  private void onTitleChanged(@NotNull TemplateWrapper w) {
    // Marks only this row as changed, which repaints its title and notifies listeners registered
    // through onModelChanged.
    myTemplatesModel.contentsChanged(w);
  }

  public void reset(@NotNull LocalDataSource dataSource) {
    // Every row gets a fresh wrapper with no panel, so editors are rebuilt from the new templates
    // when they are next selected.
    myTemplatesModel.replaceAll(ContainerUtil.map(dataSource.getSessionTemplates(), this::wrapTemplate));
  }

  /**
   * Templates already on the data source are indexed by id so edited ones keep their identity, and
   * ids without a match get a new template owned by this data source. The result follows list
   * order and drops any template no longer listed. getPanel creates an editor for rows never
   * opened, so every row's values are written through its panel.
   */
  public void save(@NotNull LocalDataSource dataSource) {
    Map<String, DataSourceSessionTemplate> prev = new HashMap<>();
    for (DataSourceSessionTemplate template : dataSource.getSessionTemplates()) prev.put(template.getTemplateId(), template);
    dataSource.setSessionTemplates(ContainerUtil.map(myTemplatesModel.getItems(), w -> {
      DataSourceSessionTemplate template = ObjectUtils.notNull(prev.get(w.template.getTemplateId()),
                                                               () -> new DataSourceSessionTemplate(dataSource, w.template.getTemplateId()));
      w.getPanel().save(template);
      return template;
    }));
  }

  @Nullable
  public String getSessionName(@NotNull String id) {
    TemplateWrapper wrapper = ContainerUtil.find(myTemplatesModel.getItems(), t -> t.template.getTemplateId().equals(id));
    // Returns null for an unknown id; otherwise the live title from the editor when one exists.
    return wrapper == null ? null : wrapper.getTitle();
  }

  @NotNull
  public List<String> getSessionIds() {
    return ContainerUtil.map(myTemplatesModel.getItems(), t -> t.template.getTemplateId());
  }

  /**
   * The runnable fires on every add, remove or content change, including title edits routed
   * through onTitleChanged.
   */
  public void onModelChanged(Runnable r) {
    myTemplatesModel.addListDataListener(new ListDataListener() {
      @Override
      public void intervalAdded(ListDataEvent e) {
        r.run();
      }
      @Override
      public void intervalRemoved(ListDataEvent e) {
        r.run();
      }
      @Override
      public void contentsChanged(ListDataEvent e) {
        r.run();
      }
    });
  }

  /**
   * Only rows whose editor has been created hold a password field to hide.
   */
  public void hidePassword() {
    for (TemplateWrapper item : myTemplatesModel.getItems()) {
      if (item.myPanel != null) item.myPanel.hidePassword();
    }
  }

  public void reloadCredentials() {
    for (TemplateWrapper item : myTemplatesModel.getItems()) {
      if (item.myPanel != null) item.myPanel.reloadCredentials();
    }
  }

  public void update(@NotNull DataSourceTestConnectionManager.TestInfo info) {
    // The info argument is not used; the repaint makes every row re-read its status from the
    // tester.
    myTemplates.repaint();
  }

  /**
   * Unwraps the expanded-item wrapper when the list has put one around the renderer; the cast
   * expects the list's renderer to be a MyListCellRenderer.
   */
  public static MyListCellRenderer getMyRenderer(ListCellRenderer<? super TemplateWrapper> rr) {
    ListCellRenderer<? super TemplateWrapper> renderer = rr instanceof ExpandedItemListCellRendererWrapper ? ((ExpandedItemListCellRendererWrapper<? super TemplateWrapper>)rr).getWrappee(): rr;
    return (MyListCellRenderer)renderer;
  }

  private class MyListCellRenderer extends ColoredListCellRenderer<TemplateWrapper> {
    /**
     * Row whose icon is under the pointer, or -1 for none; customizeCellRenderer reads it to draw
     * the hover background.
     */
    private int hoveredIconIdx = -1;

    /**
     * Resets the hover to -1 first, so any early return also clears the highlight. The screen
     * point is converted to list coordinates, and the cell-bounds check rejects points below the
     * last row, where locationToIndex can still return a nearest row.
     */
    private int computeIconHover(MouseEvent e) {
      hoveredIconIdx = -1;
      Point point = e.getLocationOnScreen();
      SwingUtilities.convertPointFromScreen(point, myTemplates);
      int idx = myTemplates.locationToIndex(point);
      if (idx == -1) return -1;
      Rectangle bounds = myTemplates.getCellBounds(idx, idx);
      if (!bounds.contains(point)) return -1;

      TemplateWrapper item = myTemplatesModel.getElementAt(idx);
      DataSourceTestConnectionManager.TestInfo info = myTester.getInfo(item.template.getTemplateId());
      // Rows with neither a status nor a running job have nothing to click.
      if (info.getStatus() == null && info.getJob() == null) return -1;
      // Renders this row into the renderer and sizes it to the cell, so findFragmentAt measures
      // that row's text and icon layout with cell-relative x.
      Component component = getListCellRendererComponent(myTemplates, item, idx, true, true);
      component.setBounds(bounds);
      int frag = findFragmentAt(point.x - bounds.x);
      // -2 is the fragment index reported for the icon
      if (frag != -2) return -1;
      hoveredIconIdx = idx;
      return hoveredIconIdx;
    }
    @Override
    protected void customizeCellRenderer(@NotNull JList list, TemplateWrapper value, int index, boolean selected, boolean hasFocus) {
      // A null or empty title shows a gray placeholder instead of a blank row.
      String title = value == null ? "" : value.getTitle();
      if (StringUtil.isEmpty(title)) {
        append(DatabaseBundle.message("label.unnamed.object"), SimpleTextAttributes.GRAY_ATTRIBUTES);
      }
      else {
        append(title);
      }

      if (value != null) {
        DataSourceTestConnectionManager.TestInfo info = myTester.getInfo(value.template.getTemplateId());
        setIconOnTheRight(true);
        setIcon(info.getIcon());
        // The transparent-background flag marks the hovered icon for doPaintIcon.
        setTransparentIconBackground(index == hoveredIconIdx && index != -1);
      }
    }

    @Override
    protected void doPaintIcon(@NotNull Graphics2D g, @NotNull Icon icon, int offset) {
      // The highlight is as tall as the icon and centered vertically: with a row height of 24 and
      // an icon height of 16, d is 8, so the fill starts at y=4 with height 16.
      if (isTransparentIconBackground()) {
        g.setColor(JBUI.CurrentTheme.ActionButton.hoverBackground());
        int d = getHeight() - icon.getIconHeight();
        g.fillRect(offset + getIpad().left, d / 2, icon.getIconWidth(), getHeight() - d);
      }
      super.doPaintIcon(g, icon, offset);
    }
  }

  /**
   * Pairs a template as loaded with its editor panel, which is created only on first request.
   */
  private class TemplateWrapper {
    @NotNull
    public final DataSourceSessionTemplate template;

    private DataSourceSessionTemplatePanel myPanel;
    private final Supplier<DataSourceSessionTemplate> myCurrentTemplate;
    private final Consumer<TemplateWrapper> myTitleChanged;

    private TemplateWrapper(@NotNull DataSourceSessionTemplate template,
                            @NotNull Supplier<DataSourceSessionTemplate> currentTemplate,
                            @NotNull Consumer<TemplateWrapper> onTitleChanged) {
      this.template = template;
      myCurrentTemplate = currentTemplate;
      myTitleChanged = onTitleChanged;
    }

    public @Nls String getTitle() {
      // Before any editor exists, the title is derived from the stored template.
      return myPanel == null ? DataSourceSessionTemplatePanel.getTitle(template) : myPanel.getTitle();
    }

    @NotNull
    public DataSourceSessionTemplatePanel getPanel() {
      if (myPanel == null) {
        // The panel gets the resolver for the template's current copy and calls back to refresh
        // this row's title; reset then loads the template's values into it.
        myPanel = new DataSourceSessionTemplatePanel(myProject, myCredentials, template, myCurrentTemplate, () -> myTitleChanged.accept(this));
        myPanel.reset(template);
      }
      return myPanel;
    }
  }

  private class TestConnectionButton extends DumbAwareAction {
    TestConnectionButton() {
      super(DatabaseBundle.message("DataSourceTestConnectionPanel.test.connection"), null, AllIcons.Nodes.PluginRestart);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // Runs update on the UI thread because it reads the list's selection.
      return ActionUpdateThread.EDT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      List<TemplateWrapper> value = getTemplates();
      // Enabled only while at least one row is selected.
      e.getPresentation().setEnabled(!value.isEmpty());
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // Tests the selected templates by id; results come back through the tester, which the list
      // reads when it repaints.
      myTester.testConnectionAsync(ContainerUtil.map(getTemplates(), t -> t.template.getTemplateId()), true);
    }

    private List<TemplateWrapper> getTemplates() {
      return myTemplates.getSelectedValuesList();
    }
  }
}
