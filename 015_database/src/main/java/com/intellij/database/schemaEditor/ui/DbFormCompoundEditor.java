/*
 * Builds a Swing form that places the visual sub-editors of a compound editor on a grid measured
 * in width units. getCells gives each editor a (row, column) cell from its field size, and
 * consecutive vertical editors share one cell. createFormComponent walks those cells, adding a
 * lone editor with an optional label, or grouping editors that share a cell into one tab control.
 * The form is built in a field initializer, so it runs right after the superclass constructor and
 * before the constructor body of any subclass.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.dataSource.url.ui.DatabaseUIUtils;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.remote.jdba.util.Function;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.state.DbCompoundModelState;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.components.JBBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.tabs.TabInfo;
import com.intellij.ui.tabs.impl.JBEditorTabs;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbFormCompoundEditor<E extends BasicElement, S extends DbCompoundModelState> extends DbCompoundEditor<E, S> {
  /**
   * Static, so this single revert-action group is shared by every form, both for field label
   * popups and for tab popups.
   */
  public static final DefaultActionGroup FIELD_POPUP_GROUP = new DefaultActionGroup(new DbStructureEditorActions.RevertAction());
  /**
   * Grid units for a SMALL field; getWidth maps MEDIUM to 4 and LARGE to GRID_WIDTH.
   */
  public static final int SMALL_WIDTH = 2;
  public static final int GRID_WIDTH = 6;
  private final JComponent myComponent = createComponent();

  public DbFormCompoundEditor(@NotNull final DbEditorController controller,
                              @NotNull final DbModelRef<E, S> modelRef,
                              @NotNull Condition<DbModelRef<?, ?>> filter) {
    // Only sub-states accepted by the filter become child editors of this compound editor.
    super(controller, modelRef, JBIterable.from(modelRef.getState().getSubStates()).filter(filter).toList());
  }

  @Override
  protected void setEnabled(boolean state) {}

  protected @NotNull JComponent createComponent() {
    // The grid width comes from this editor's own field size, so a MEDIUM compound editor lays its
    // children out on a 4-unit grid.
    final FieldSize size = getFieldSize();
    return createForm(getWidth(size));
  }

  protected @NotNull JComponent createForm(int width) {
    return createFormComponent(getVisualEditors(), width, getController().getBuilder()::decorateEditor);
  }

  protected @NotNull List<DbVisualEditor<?, ?>> getVisualEditors() {
    // Editors that are not DbVisualEditorBase instances are dropped and get no place in the form.
    return ContainerUtil.mapNotNull(getEditors(), e -> e instanceof DbVisualEditorBase ? (DbVisualEditor<?, ?>)e : null);
  }

  @Override
  public @NotNull JComponent getPreferredFocusComponent() {
    // Focus goes to the first visual editor in editor order, or falls back to the superclass
    // choice when there is none.
    DbVisualEditor<?, ?> editor = ContainerUtil.findInstance(getEditors(), DbVisualEditor.class);
    return editor == null ? super.getPreferredFocusComponent() : editor.getPreferredFocusComponent();
  }

  public static @NotNull JComponent createFormComponent(@NotNull List<DbVisualEditor<?, ?>> editors, int width,
                                                        @Nullable Function<? super DbVisualEditor<?, ?>, ? extends JComponent> decorator) {
    // The cell list holds one extra sentinel entry past the last editor; its row equals the number
    // of rows. For example, on a width of 6, two SMALL editors give (0,0), (0,2) and the sentinel
    // (1,0), so the grid has 1 row.
    List<Pair<Integer, Integer>> cells = getCells(editors, width);
    Pair<Integer, Integer> last = ContainerUtil.getLastItem(cells);
    boolean toLimit = !isVertical(editors);

    GridLayoutManager layout = new GridLayoutManager(last.first, width);
    JPanel grid = new JPanel(layout);
    for (int i = 0; i < editors.size(); ) {
      // The sentinel's row is above every editor cell, so the span never goes past editors.size();
      // span == i + 1 means editor i has its cell to itself.
      int span = getMergeSpan(cells, i);
      if (span == i + 1) {
        addEditor(grid, cells.get(i).first, cells.get(i).second, width, editors.get(i), decorator);
        i++;
      } else {
        addMergedEditor(grid, cells.get(i).first, cells.get(i).second, width, editors.subList(i, span), decorator);
        i = span;
      }
    }

    // When the editors taken together are not vertical, the grid is wrapped so that it does not
    // grow taller than its preferred height.
    if (!toLimit) return grid;

    JComponent res = new NonStretchablePanel(new GridLayoutManager(1, width));
    res.add(grid, DatabaseUIUtils.createConstraints(0, 0, width, 1, 1, -2, true));
    return res;
  }

  /**
   * Returns the index of the first cell after start that differs from the cell at start.
   */
  private static int getMergeSpan(List<Pair<Integer, Integer>> cells, int start) {
    final Pair<Integer, Integer> c = cells.get(start);
    for (int i = start; i < cells.size(); i++) {
      if (!c.equals(cells.get(i))) return i;
    }
    return cells.size();
  }

  private static void addEditor(JPanel grid, int row, int col, int width, DbVisualEditor<?, ?> editor,
                                @Nullable Function<? super DbVisualEditor<?, ?>, ? extends JComponent> decorator) {
    FieldSize size = editor.getFieldSize();
    boolean vertical = editor.isVertical();
    boolean unaligned = editor.getController().getBuilder().isUnaligned(editor);
    final Component gridComponent = decorator == null ? editor.getComponent() : decorator.apply(editor);
    addComponent(grid, row, col, width, size, vertical, unaligned, gridComponent, createFieldLabel(editor));
  }

  /**
   * A label is made only when the editor has a title; creating one also calls updateState on the
   * editor.
   */
  private static @Nullable JBLabel createFieldLabel(DbVisualEditor<?, ?> editor) {
    String title = editor.getTitle();
    JBLabel label = null;
    if (title != null) {
      label = new JBLabel(title);
      label.setLabelFor(editor.getComponent());
      installFieldPopupHandler(label);
      editor.updateState();
    }
    return label;
  }

  private static void addComponent(JPanel grid, int row, int col, int width, FieldSize size,
                                   boolean vertical, boolean unaligned, Component component, JBLabel label) {
    if (label != null) {
      GridConstraints lc = DatabaseUIUtils.createLabelConstraints(row, col, label.getPreferredSize().getWidth());
      // A vertical editor's label spans the whole row, with the component placed in the row below
      // it.
      if (vertical) lc.setColSpan(width);
      grid.add(label, lc);
    }
    // For unaligned editors, the label and component are put together in one horizontal box with a
    // 10-pixel gap, and the label is cleared so the box takes the cell with no offset.
    if (unaligned && label != null) {
      JBBox box = new JBBox(BoxLayout.X_AXIS);
      box.add(label);
      box.add(Box.createHorizontalStrut(10));
      box.add(component);
      component = box;
      label = null;
    }
    // Worked example: a labelled horizontal MEDIUM field at (0,0) puts its component at (0,1) with
    // span 3. A labelled vertical LARGE field puts it at (1,0) with span 6.
    int vOffset = vertical && label != null ? 1 : 0;
    int hOffset = !vertical && label != null ? 1 : 0;
    GridConstraints constraints = createConstraint(row + vOffset, col + hOffset, getWidth(size) - hOffset, vertical);
    grid.add(component, constraints);
  }

  private static void addMergedEditor(JPanel grid, int row, int col, int width, List<DbVisualEditor<?, ?>> editors,
                                      @Nullable Function<? super DbVisualEditor<?, ?>, ? extends JComponent> decorator) {
    // All tabbed editors are assumed to share the first editor's controller and project.
    DbEditorController controller = editors.get(0).getController();
    final Project project = controller.getProject();
    JBEditorTabs tabs = new DbStructureEditor.ProperTabs(project, controller);
    tabs.setPopupGroup(FIELD_POPUP_GROUP, "EditorTabPopup", false);

    for (DbVisualEditor<?, ?> editor : editors) {
      JComponent gridComponent = decorator == null ? editor.getComponent() : (JComponent)decorator.apply(editor);
      TabInfo info = new TabInfo(gridComponent);
      setEditor(info, editor);
      info.setText(getTitle(editor));
      tabs.addTab(info);
      // Each editor component points to its tab label as its labelling component, because the
      // editors here have no field label.
      editor.getComponent().putClientProperty("labeledBy", tabs.getTabLabel(info));
    }
    // The tab group is added as an unlabelled LARGE vertical component, so it spans GRID_WIDTH and
    // fills in both directions.
    addComponent(grid, row, col, width, FieldSize.LARGE, true, false, tabs, null);
  }

  /**
   * Returns null when the tab carries no DbVisualEditor.
   */
  public static DbVisualEditor<?, ?> getEditor(@Nullable TabInfo info) {
    return info == null ? null : (DbVisualEditor<?, ?>)ObjectUtils.tryCast(info.getObject(), DbVisualEditor.class);
  }

  private static void setEditor(@Nullable TabInfo info, @NotNull DbVisualEditor<?, ?> editor) {
    if (info != null) info.setObject(editor);
  }

  /**
   * Uses the editor's own title first, then its model title, then a title the builder computes
   * from the DBMS, identity and internal key.
   */
  private static @NotNull @NlsContexts.Label String getTitle(@NotNull DbVisualEditor<?, ?> editor) {
    String title = editor.getTitle();
    if (title != null) return title;
    title = editor.getModelTitle();
    if (title != null) return title;
    return editor.getController().getBuilder().getTitle(editor.getController().getModelController().getDbms(editor.getIdentity()),
                                                        editor.getIdentity(),
                                                        editor.getModelInternalKey());
  }

  protected static @NotNull GridConstraints createConstraint(int row, int col, int colSpan, boolean vertical) {
    // Vertical components fill both ways and get a vertical size policy that lets them grow;
    // others fill only horizontally.
    GridConstraints constraints = DatabaseUIUtils.createConstraints(row, col, colSpan, GridConstraints.ANCHOR_CENTER, vertical ? GridConstraints.FILL_BOTH : GridConstraints.FILL_HORIZONTAL, -2, true);
    if (vertical) constraints.setVSizePolicy(DatabaseUIUtils.getPolicy(true));
    return constraints;
  }

  public static void installFieldPopupHandler(JComponent comp) {
    PopupHandler.installPopupMenu(comp, FIELD_POPUP_GROUP, "popup");
  }

  public static @NotNull List<Pair<Integer, Integer>> getCells(@NotNull List<DbVisualEditor<?, ?>> editors, int width) {
    List<Pair<Integer, Integer>> cells = new ArrayList<>();
    int row = 0;
    int col = 0;
    for (ListIterator<DbVisualEditor<?, ?>> it = editors.listIterator(); it.hasNext(); ) {
      DbVisualEditor<?, ?> editor = it.next();
      FieldSize s = editor.getFieldSize();
      int w = getWidth(s);
      // Wraps when the field would pass the grid width, or when the builder asks for a new line,
      // though not at column 0, which would leave an empty row. With a width of 6, SMALL, MEDIUM,
      // SMALL gives (0,0), (0,2), (1,0).
      if (col + w > width || col != 0 && editor.getController().getBuilder().startsNewLine(editor)) {
        col = 0;
        row++;
      }
      cells.add(Pair.create(row, col));
      col += w;
      // A lone vertical editor takes two rows, one for its label and one for its component, so row
      // is advanced here as well as by the wrap on the next field. A merged tab group has no label
      // and takes one row.
      if (editor.isVertical()) {
        assert s == FieldSize.LARGE;
        if (!mergeVerticalEditors(cells, it)) row++;
      }
    }
    // Sentinel cell, one row past the last editor row.
    cells.add(Pair.create(row + 1, 0));
    return cells;
  }

  /**
   * Uses up the run of vertical editors that follow, giving each a copy of the last cell. On the
   * first non-vertical editor it steps back so that the outer loop handles that editor.
   */
  private static boolean mergeVerticalEditors(List<Pair<Integer, Integer>> cells, ListIterator<DbVisualEditor<?, ?>> it) {
    // merge vertical editors
    boolean merged = false;
    while (it.hasNext()) {
      DbVisualEditor<?, ?> ne = it.next();
      if (!ne.isVertical()) {
        it.previous();
        break;
      }
      cells.add(cells.get(cells.size() - 1));
      merged = true;
    }
    return merged;
  }

  public static int getWidth(FieldSize s) {
    return s == FieldSize.LARGE ? GRID_WIDTH : s == FieldSize.MEDIUM ? 4 : SMALL_WIDTH;
  }

  private static class NonStretchablePanel extends JPanel {
    private NonStretchablePanel(GridLayoutManager layout) {super(layout);}

    @Override
    public Dimension getMaximumSize() {
      Dimension m = super.getMaximumSize();
      Dimension p = getPreferredSize();
      return new Dimension(m.width, p.height);
    }
  }

  @Override
  public @NotNull JComponent getComponent() {
    // Returns the single component built during construction, not a new one on each call.
    return myComponent;
  }
}
