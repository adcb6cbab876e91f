/*
 * Shows a list-valued model state as a master-detail pane. The left side is a list with an add
 * button, and the right side holds an item editor that the subclass builds for the selected entry.
 * User activity in the detail panel writes the editor's value back into the selected list slot.
 * Any change to the list model reports modified(). applyImpl copies the list into the state, and
 * resetImpl reloads it while keeping the selected index. Subclasses supply render and
 * createEditor.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.dataSource.url.ui.DatabaseUIUtils;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbCollectionModelState;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.CollectionListModel;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.UserActivityWatcher;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBList;
import com.intellij.ui.render.RenderingUtil;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jetbrains.annotations.NotNull;

public abstract class DbCollectionEditor<E extends BasicElement, T> extends DbVisualEditorBase<E, DbCollectionModelState<T>> {

  /**
   * set loads a value into the inputs, get builds a value from their current contents, and
   * getComponent returns the UI showing them.
   */
  public interface ItemEditor<T> {
    void set(T value);

    T get();

    JComponent getComponent();
  }

  public static abstract class BaseItemEditor<T> implements ItemEditor<T> {

    private JComponent myComponent;

    @Override
    public final JComponent getComponent() {
      // The component is created lazily, at most once per instance; since each selection makes a
      // new item editor, it is rebuilt per selection.
      if (myComponent == null) {
        myComponent = createComponent();
      }
      return myComponent;
    }

    protected abstract JComponent createComponent();

    /**
     * Grid with numRows rows and 4 columns; addRow places the label in column 0 and the component
     * starting at column 1 of the same row.
     */
    protected JComponent createComponent(int numRows) {
      return new JPanel(new GridLayoutManager(numRows, 4));
    }

    protected void addRow(JComponent panel, int row, @NlsContexts.Label String label, JComponent component) {
      JBLabel comp = new JBLabel(label);
      panel.add(comp, DatabaseUIUtils.createLabelConstraints(row, 0, comp.getPreferredSize().getWidth()));
      panel.add(component, DatabaseUIUtils.createSimpleConstraints(row, 1, 3));
    }
  }

  private final CollectionListModel<T> myItems = new CollectionListModel<>() {
    @Override
    public void replaceAll(@NotNull List<? extends T> elements) {
      // Different sizes fall back to the normal replace. Equal sizes swap the contents and fire
      // one contents-changed event, so the list keeps its selected index; resetImpl relies on that
      // index.
      if (getSize() != elements.size()) {
        super.replaceAll(elements);
      }
      else {
        //same size: replace in place without add/remove events
        getInternalList().clear();
        getInternalList().addAll(elements);
        allContentsChanged();
      }
    }
  };
  private final JBList<T> myItemsList = new JBList<>(myItems);
  private final Splitter mySplitter;
  private final JPanel myEditorHolder;
  private ItemEditor<T> myCurrentEditor;

  protected DbCollectionEditor(@NotNull DbEditorController controller,
                               @NotNull DbModelRef<E, DbCollectionModelState<T>> model) {
    super(controller, model);

    myItemsList.setEmptyText(DatabaseBundle.message("status.text.no", getTitle()));
    myItemsList.setCellRenderer(createRenderer());
    // Every model change, including reset reloads and write-backs from applyCurrentEditor, marks
    // the editor modified.
    myItems.addListDataListener(new ListDataListener() {
      @Override
      public void intervalAdded(ListDataEvent e) {
        modified();
      }

      @Override
      public void intervalRemoved(ListDataEvent e) {
        modified();
      }

      @Override
      public void contentsChanged(ListDataEvent e) {
        modified();
      }
    });
    myItemsList.addListSelectionListener(e -> {
      // Intermediate selection events are ignored; only the settled index rebuilds the detail
      // editor.
      if (e.getValueIsAdjusting()) return;
      setCurrentEditor(myItemsList.getSelectedIndex());
    });

    // Horizontal split: the list gets the first 20% of the width.
    mySplitter = new Splitter(false, 0.2f);

    JPanel listPanel = ToolbarDecorator.createDecorator(myItemsList)
      .setAddAction(button -> {
        // The new item comes from the state's factory with a null argument. Appending it fires
        // intervalAdded, which calls modified(). Selecting it then builds its detail editor
        // through the selection listener.
        T item = getState().getItemFactory().createItem(null);
        myItems.add(item);
        myItemsList.setSelectedValue(item, true);
      })
      .setPreferredSize(JBUI.size(150, 150))
      .createPanel();
    mySplitter.setFirstComponent(listPanel);
    mySplitter.setHonorComponentsPreferredSize(true);
    // When space is short, the list panel's minimum size wins.
    mySplitter.setLackOfSpaceStrategy(Splitter.LackOfSpaceStrategy.HONOR_THE_FIRST_MIN_SIZE);

    myEditorHolder = new JPanel(new BorderLayout());
    JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(myEditorHolder, true);
    mySplitter.setSecondComponent(scrollPane);

    // Any user activity inside the detail panel pushes the editor's value into the list at once,
    // not only on apply.
    UserActivityWatcher watcher = new UserActivityWatcher();
    watcher.addUserActivityListener(this::applyCurrentEditor);
    watcher.register(myEditorHolder);
  }

  @NotNull
  private ListCellRenderer<T> createRenderer() {
    // One component is reused for every cell; clear() drops the previous cell's text fragments
    // before render appends new ones.
    class R extends SimpleColoredComponent implements ListCellRenderer<T> {
      @Override
      public Component getListCellRendererComponent(JList<? extends T> list,
                                                    T value,
                                                    int index,
                                                    boolean isSelected,
                                                    boolean cellHasFocus) {
        clear();
        setForeground(RenderingUtil.getForeground(list, isSelected));
        setBackground(RenderingUtil.getBackground(list, isSelected));
        render(this, value);
        return this;
      }
    }
    return new R();
  }

  protected abstract void render(SimpleColoredComponent c, T value);

  protected void renderName(SimpleColoredComponent c, @NlsSafe String name) {
    // A null or empty name shows the gray bundle text label.none instead.
    if (StringUtil.isEmpty(name)) {
      c.append(DatabaseBundle.message("label.none"), SimpleTextAttributes.GRAY_ATTRIBUTES);
    }
    else {
      c.append(name);
    }
  }

  public abstract ItemEditor<T> createEditor();

  private void applyCurrentEditor() {
    // Nothing happens without an editor or a selection. Otherwise the selected slot is replaced,
    // which fires contentsChanged and then modified().
    if (myCurrentEditor == null) return;
    int index = myItemsList.getSelectedIndex();
    if (index == -1) return;
    T val = myCurrentEditor.get();
    myItems.setElementAt(val, index);
  }

  private void setCurrentEditor(int index) {
    // The old editor is dropped and the holder emptied first, so an index of -1 leaves an empty
    // detail panel. Each selection gets a fresh editor, so no input state carries over between
    // items.
    if (myCurrentEditor != null) {
      myCurrentEditor = null;
      myEditorHolder.removeAll();
    }

    if (index == -1) return;
    myCurrentEditor = createEditor();
    myCurrentEditor.set(myItems.getElementAt(index));
    // NORTH keeps the editor at the top at its preferred height.
    myEditorHolder.add(myCurrentEditor.getComponent(), BorderLayout.NORTH);
    myEditorHolder.revalidate();
  }

  @Override
  protected void setEnabled(boolean state) {
    setEnabled(myItemsList, state);

    // Enables the editor component and its direct children only, one level deep; other ItemEditor
    // implementations may return a null component.
    if (myCurrentEditor != null && myCurrentEditor.getComponent() != null) {
      setEnabled(myCurrentEditor.getComponent(), state);
      for (Component c : myCurrentEditor.getComponent().getComponents()) {
        if (c instanceof JComponent jComponent) {
          setEnabled(jComponent, state);
        } else {
          c.setEnabled(state);
        }
      }
    }
  }

  @Override
  protected void applyImpl() {
    // The list already holds edits pushed by applyCurrentEditor, so this copies them into the
    // state.
    getState().setItems(myItems.getItems());
  }

  @Override
  protected void resetImpl() {
    // Example: item 2 of 3 is selected and the state again has 3 items. The in-place replace keeps
    // index 2, and the open editor is reloaded with the new third item. With no selection and a
    // non-empty list, item 0 is selected, which builds its editor.
    int index = myItemsList.getSelectedIndex();
    myItems.replaceAll(getState().getItems());
    if (myCurrentEditor != null && index != -1) {
      myCurrentEditor.set(myItems.getElementAt(index));
    }
    if (index == -1 && !myItems.isEmpty()) {
      myItemsList.setSelectedIndex(0);
    }
  }

  @Override
  public @NotNull JComponent getComponent() {
    return mySplitter;
  }

  @Override
  public @NotNull FieldSize getFieldSize() {
    return FieldSize.LARGE;
  }

  @Override
  public boolean isEmpty() {
    return myItems.isEmpty();
  }

  @Override
  public boolean isVertical() {
    return true;
  }
}
