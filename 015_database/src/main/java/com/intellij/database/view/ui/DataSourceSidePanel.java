package com.intellij.database.view.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.roots.ui.configuration.SidePanelCountLabel;
import com.intellij.psi.codeStyle.MinusculeMatcher;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SpeedSearchBase;
import com.intellij.ui.TitledSeparator;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBLoadingPanel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.navigation.Place;
import com.intellij.openapi.util.text.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The list of places on the left of the data sources dialog: one row a place, drawn by the tab's configurator, under the
 * section titles added between them; typing searches the rows by their names.
 */
public final class DataSourceSidePanel {
  /** Draws a place's row. */
  public interface ComponentConfigurator {
    void configure(@NotNull SimpleColoredComponent component, @NotNull Place place, boolean selected);

    /** Sets the count shown at the right of a place's row, or hides it. */
    void updateCount(@NotNull SidePanelCountLabel count, @NotNull Place place);
  }

  private final ComponentConfigurator myConfigurator;
  private final Function<Object, String> myNames;
  private final DefaultListModel<Place> myModel = new DefaultListModel<>();
  private final JBList<Place> myList = new JBList<>(myModel);
  /** Section title shown above the row of that index ("---": a line without title). */
  private final Map<Integer, String> mySeparators = new HashMap<>();
  private final JBLoadingPanel myLoadingPanel;
  private final JComponent myListView;
  private final ListSpeedSearch mySpeedSearch;
  private @Nullable String myPendingSeparator;
  private int myMinimumWidth;

  public DataSourceSidePanel(@NotNull Disposable parent, @NotNull ComponentConfigurator configurator, @NotNull Function<Object, String> names) {
    myConfigurator = configurator;
    myNames = names;
    myList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    myList.setCellRenderer(new Renderer());
    mySpeedSearch = new ListSpeedSearch();
    mySpeedSearch.setupListeners();
    myListView = new JBScrollPane(myList);
    myLoadingPanel = new JBLoadingPanel(new BorderLayout(), parent) {
      @Override
      public Dimension getMinimumSize() {
        Dimension size = super.getMinimumSize();
        return new Dimension(Math.max(size.width, myMinimumWidth), size.height);
      }
    };
    myLoadingPanel.add(myListView, BorderLayout.CENTER);
  }

  public @NotNull JBList<Place> getList() {
    return myList;
  }

  public @NotNull JComponent getComponent() {
    return myLoadingPanel;
  }

  public void clear() {
    myModel.clear();
    mySeparators.clear();
    myPendingSeparator = null;
  }

  /** The next place added is shown under this title. */
  public void addSeparator(@NotNull String title) {
    myPendingSeparator = title;
  }

  public void addPlace(@NotNull Place place) {
    if (myPendingSeparator != null) {
      mySeparators.put(myModel.size(), myPendingSeparator);
      myPendingSeparator = null;
    }
    myModel.addElement(place);
  }

  public void resetSelection() {
    myList.clearSelection();
  }

  public void select(@NotNull Place place) {
    int index = myModel.indexOf(place);
    if (index < 0) return;
    myList.setSelectedIndex(index);
    myList.ensureIndexIsVisible(index);
  }

  /** The width the row of that place needs. */
  public int getItemWidth(@NotNull Place place) {
    int index = myModel.indexOf(place);
    Component row = myList.getCellRenderer().getListCellRendererComponent(myList, place, Math.max(index, 0), false, false);
    return row.getPreferredSize().width;
  }

  public void setMinimumWidth(int width) {
    myMinimumWidth = width;
    myLoadingPanel.revalidate();
  }

  /** Matches the names against what was typed in the list's speed search, or null while nothing is typed. */
  public @Nullable MinusculeMatcher getSpeedSearchMatcher() {
    String prefix = mySpeedSearch.getEnteredPrefix();
    return StringUtil.isEmpty(prefix) ? null : NameUtil.buildMatcher("*" + prefix).build();
  }

  public void startLoading() {
    myLoadingPanel.startLoading();
  }

  public void stopLoading() {
    myLoadingPanel.stopLoading();
  }

  /** Shows a component in place of the list, until restoreListView. */
  public void replaceWithCustom(@NotNull JComponent component) {
    showInLoadingPanel(component);
  }

  public void restoreListView() {
    showInLoadingPanel(myListView);
  }

  private void showInLoadingPanel(@NotNull JComponent component) {
    myLoadingPanel.getContentPanel().removeAll();
    myLoadingPanel.add(component, BorderLayout.CENTER);
    myLoadingPanel.revalidate();
    myLoadingPanel.repaint();
  }

  private final class Renderer implements ListCellRenderer<Place> {
    @Override
    public Component getListCellRendererComponent(JList<? extends Place> list, Place value, int index, boolean selected, boolean focused) {
      SimpleColoredComponent row = new SimpleColoredComponent();
      row.setOpaque(true);
      row.setBackground(selected ? list.getSelectionBackground() : list.getBackground());
      JPanel panel = new JPanel(new BorderLayout());
      panel.setOpaque(false);
      panel.add(row, BorderLayout.CENTER);
      if (value != null) {
        myConfigurator.configure(row, value, selected);
        SidePanelCountLabel count = new SidePanelCountLabel();
        count.setSelected(selected);
        myConfigurator.updateCount(count, value);
        panel.add(count, BorderLayout.EAST);
      }
      String separator = mySeparators.get(index);
      if (separator != null) panel.add("---".equals(separator) ? new JSeparator() : new TitledSeparator(separator), BorderLayout.NORTH);
      return panel;
    }
  }

  private final class ListSpeedSearch extends SpeedSearchBase<JBList<Place>> {
    ListSpeedSearch() {
      super(myList);
    }

    @Override
    protected int getSelectedIndex() {
      return myList.getSelectedIndex();
    }

    @Override
    protected Object[] getAllElements() {
      return myModel.toArray();
    }

    @Override
    protected String getElementText(Object element) {
      return myNames.apply(element);
    }

    @Override
    protected void selectElement(Object element, String selectedText) {
      if (element instanceof Place place) select(place);
    }

    @Override
    public void refreshSelection() {
      myList.repaint();
    }

    @Override
    public void findAndSelectElement(String searchQuery) {
      selectElement(findElement(searchQuery), searchQuery);
    }
  }
}
