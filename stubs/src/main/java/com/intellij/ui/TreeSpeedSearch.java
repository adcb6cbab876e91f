// Stand-in for the host platform: speed search over the visible rows of a tree.
package com.intellij.ui;

import com.intellij.util.ui.tree.TreeUtil;

import javax.swing.JTree;
import javax.swing.tree.TreePath;
import java.util.function.Function;

public class TreeSpeedSearch extends SpeedSearchBase<JTree> {
  /** A path's text: its last node's. */
  public static final Function<TreePath, String> NODE_PRESENTATION_FUNCTION = p -> String.valueOf(p.getLastPathComponent());

  private final Function<? super TreePath, String> myPresentableStringFunction;
  private final boolean myCanExpand;

  public TreeSpeedSearch(JTree tree, boolean canExpand, Function<? super TreePath, String> presentableStringFunction) {
    super(tree);
    myCanExpand = canExpand;
    myPresentableStringFunction = presentableStringFunction != null ? presentableStringFunction : p -> String.valueOf(p.getLastPathComponent());
  }

  public TreeSpeedSearch(JTree tree, boolean canExpand, Object unused, Function<? super TreePath, String> presentableStringFunction) {
    this(tree, canExpand, presentableStringFunction);
  }

  public static TreeSpeedSearch installOn(JTree tree) {
    return installOn(tree, false, p -> String.valueOf(TreeUtil.getLastUserObject(p)));
  }

  public static TreeSpeedSearch installOn(JTree tree, boolean canExpand, Function<? super TreePath, String> presentableStringFunction) {
    TreeSpeedSearch search = new TreeSpeedSearch(tree, canExpand, presentableStringFunction);
    search.setupListeners();
    return search;
  }

  @Override
  protected int getSelectedIndex() {
    int[] rows = myComponent.getSelectionRows();
    return rows == null || rows.length == 0 ? -1 : rows[0];
  }

  @Override
  protected Object[] getAllElements() {
    Object[] paths = new Object[myComponent.getRowCount()];
    for (int i = 0; i < paths.length; i++) paths[i] = myComponent.getPathForRow(i);
    return paths;
  }

  @Override
  protected String getElementText(Object element) {
    return element instanceof TreePath p ? myPresentableStringFunction.apply(p) : String.valueOf(element);
  }

  @Override
  protected void selectElement(Object element, String selectedText) {
    if (element instanceof TreePath p) TreeUtil.selectPath(myComponent, p);
  }
}
