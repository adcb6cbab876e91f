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

/**
 * Edits a list of items of type T: a list on the left of a splitter, and the editor for the
 * selected item on the right.
 */
public abstract class DbCollectionEditor<E extends BasicElement, T> extends DbVisualEditorBase<E, DbCollectionModelState<T>> {
  private final CollectionListModel<T> myItems = new CollectionListModel<>() {
    @Override
    public void replaceAll(@NotNull List<? extends T> elements) {
      // With a different size, the superclass replacement is used, which may reset the selection.
      if (getSize() != elements.size()) {
        super.replaceAll(elements);
      }
      else {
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
    // Every add, removal or change in the item model marks the editor as modified, including
    // writes made by applyCurrentEditor on each user edit.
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
      // Adjusting events are skipped so the item editor is rebuilt only once the selection
      // settles.
      if (e.getValueIsAdjusting()) return;
      setCurrentEditor(myItemsList.getSelectedIndex());
    });
    mySplitter = new Splitter(false, .2f);
    JPanel listPanel = ToolbarDecorator.createDecorator(myItemsList)
      .setAddAction(button -> {
        // The factory is called with null, and its result is cast to T without a check.
        T item = (T)getState().getItemFactory().createItem(null);
        myItems.add(item);
        // Selecting the new item opens its editor right away and scrolls it into view.
        myItemsList.setSelectedValue(item, true);
      })
      .setPreferredSize(JBUI.size(150, 150))
      .createPanel();
    mySplitter.setFirstComponent(listPanel);
    mySplitter.setHonorComponentsPreferredSize(true);
    // When space is short, the list keeps its minimum size and the item editor gives way.
    mySplitter.setLackOfSpaceStrategy(Splitter.LackOfSpaceStrategy.HONOR_THE_FIRST_MIN_SIZE);
    myEditorHolder = new JPanel(new BorderLayout());
    JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(myEditorHolder, true);
    mySplitter.setSecondComponent(scrollPane);
    // Any user activity inside the editor holder writes the edited value back to the selected row
    // at once.
    UserActivityWatcher watcher = new UserActivityWatcher();
    watcher.addUserActivityListener(() -> applyCurrentEditor());
    watcher.register(myEditorHolder);
  }

  @NotNull
  private ListCellRenderer<T> createRenderer() {
    class R extends SimpleColoredComponent implements ListCellRenderer<T> {

      @Override
      public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
        clear();
        setForeground(RenderingUtil.getForeground(list, isSelected));
        setBackground(RenderingUtil.getBackground(list, isSelected));
        render(this, value);
        return this;
      }
    }

    return new R();
  }

  protected abstract void render(SimpleColoredComponent component, T value);

  protected void renderName(SimpleColoredComponent c, @NlsSafe String name) {
    if (StringUtil.isEmpty(name)) {
      c.append(DatabaseBundle.message("label.none"), SimpleTextAttributes.GRAY_ATTRIBUTES);
    }
    else {
      c.append(name);
    }

  }

  /**
   * Replaces the selected row with the current editor's value. This does nothing when no editor
   * exists or nothing is selected.
   */
  private void applyCurrentEditor() {
    if (myCurrentEditor == null) return;
    int index = myItemsList.getSelectedIndex();
    if (index == -1) return;
    T val = myCurrentEditor.get();
    myItems.setElementAt(val, index);
  }


  /**
   * Drops the old editor before building a fresh one for the row at index. An index of -1 leaves
   * the holder empty.
   */
  private void setCurrentEditor(int index) {
    if (myCurrentEditor != null) {
      myCurrentEditor = null;
      myEditorHolder.removeAll();
    }
    if (index == -1) return;
    myCurrentEditor = createEditor();
    myCurrentEditor.set(myItems.getElementAt(index));
    myEditorHolder.add(myCurrentEditor.getComponent(), BorderLayout.NORTH);
    myEditorHolder.revalidate();
  }

  @Override
  protected void setEnabled(boolean state) {
    setEnabled(myItemsList, state);
    if (myCurrentEditor != null && myCurrentEditor.getComponent() != null) {
      setEnabled(myCurrentEditor.getComponent(), state);
      // Direct children are toggled one by one as well as the editor component itself; deeper
      // descendants are not visited here.
      for (Component c : myCurrentEditor.getComponent().getComponents()) {
        if (c instanceof JComponent) {
          setEnabled((JComponent)c, state);
        }
        else {
          c.setEnabled(state);
        }
      }
    }
  }

  @Override
  protected void applyImpl() {
    // The list's items are handed to the model state only on apply, so edits stay local until
    // then.
    getState().setItems(myItems.getItems());
  }

  @Override
  protected void resetImpl() {
    // The selection is read before the items are replaced, because a size-changing replace may
    // reset it.
    int index = myItemsList.getSelectedIndex();
    myItems.replaceAll(getState().getItems());
    // Reloads the open editor from the refreshed row at the same index.
    if (myCurrentEditor != null && index != -1) {
      myCurrentEditor.set(myItems.getElementAt(index));
    }
    // When nothing was selected, the first item is selected so an editor is shown.
    if (index == -1 && !myItems.isEmpty()) {
      myItemsList.setSelectedIndex(0);
    }
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return mySplitter;
  }

  @Override
  @NotNull
  public FieldSize getFieldSize() {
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

  public interface ItemEditor<T> {
    void set(T item);

    T get();

    JComponent getComponent();
  }

  /**
   * Creates its component lazily on the first getComponent call and returns that same instance on
   * every later call.
   */
  public abstract static class BaseItemEditor<T> implements ItemEditor<T> {

    private JComponent myComponent;

    @Override
    public final JComponent getComponent() {
      if (myComponent == null) myComponent = createComponent();
      return myComponent;
    }

    protected abstract JComponent createComponent();

    /**
     * Builds a four-column grid: column 0 holds a label, and a field spans columns 1 to 3.
     */
    protected JComponent createComponent(int rows) {
      return new JPanel(new GridLayoutManager(rows, 4));
    }

    protected void addRow(JComponent component, int row, @NlsContexts.Label String label, JComponent field) {
      final JBLabel lbl = new JBLabel(label);
      component.add(lbl, DatabaseUIUtils.createLabelConstraints(row, 0, lbl.getPreferredSize().getWidth()));
      component.add(field, DatabaseUIUtils.createSimpleConstraints(row, 1, 3));
    }

  }

  public abstract ItemEditor<T> createEditor();
}
