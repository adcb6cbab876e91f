// Stand-in for the host platform: a master-details settings page in plain Swing.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.util.Condition;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.treeStructure.Tree;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of named items (a tree under an invisible root) on the left with the add/remove/copy actions the page
 * gives as buttons above it, and the selected item's configurable on the right.
 */
public abstract class MasterDetailsComponent implements Configurable {
  protected final MyNode myRoot = new MyNode(null);
  protected final Tree myTree = new Tree(new DefaultTreeModel(myRoot));
  protected JPanel myWholePanel;
  protected NamedConfigurable<?> myCurrentConfigurable;
  /** Repaints the items after an item's name changed. */
  protected final Runnable TREE_UPDATER = () -> {
    myTree.repaint();
    fireItemsChanged(null);
  };

  private final JBSplitter mySplitter = new JBSplitter(false, .2f);
  private final JPanel myMaster = new JPanel(new BorderLayout());
  private final JPanel myDetails = new JPanel(new BorderLayout());
  private final Set<NamedConfigurable<?>> myInitialized = new HashSet<>();
  private final List<ItemsChangeListener> myListeners = new ArrayList<>();

  /** Told when an item was added, removed or renamed (the removed item, else null). */
  public interface ItemsChangeListener {
    void itemChanged(Object deletedItem);
  }

  protected MasterDetailsComponent() {
  }

  protected JBSplitter getSplitter() {
    return mySplitter;
  }

  protected JComponent getMaster() {
    return myMaster;
  }

  public void addItemsChangeListener(ItemsChangeListener listener) {
    myListeners.add(listener);
  }

  private void fireItemsChanged(Object deletedItem) {
    for (ItemsChangeListener listener : myListeners) listener.itemChanged(deletedItem);
  }

  protected void initTree() {
    myTree.setRootVisible(false);
    myTree.setCellRenderer(new MyColoredTreeCellRenderer());
    myTree.addTreeSelectionListener(e -> updateSelection(getSelectedConfigurable()));
  }

  /** Text shown on the right while no item is selected. */
  protected String getEmptySelectionString() {
    return null;
  }

  protected List<AnAction> createActions(boolean fromPopup) {
    return null;
  }

  protected Comparator<MyNode> getNodeComparator() {
    return Comparator.comparing(MyNode::getDisplayName, Comparator.nullsFirst(String::compareTo));
  }

  protected void reInitWholePanelIfNeeded() {
    if (myWholePanel != null) return;
    myWholePanel = new JPanel(new BorderLayout());
    myMaster.removeAll();
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    List<AnAction> actions = createActions(false);
    if (actions != null) {
      for (AnAction action : actions) buttons.add(actionButton(action));
    }
    myMaster.add(buttons, BorderLayout.NORTH);
    myMaster.add(new JScrollPane(myTree), BorderLayout.CENTER);
    mySplitter.setFirstComponent(myMaster);
    mySplitter.setSecondComponent(myDetails);
    myWholePanel.add(mySplitter, BorderLayout.CENTER);
  }

  private JButton actionButton(AnAction action) {
    String text = action.getTemplatePresentation().getText();
    JButton button = new JButton(text == null ? "" : text);
    button.addActionListener(e -> {
      AnActionEvent event = AnActionEvent.createFromAnAction(action, null, "MasterDetails",
                                                             com.intellij.ide.DataManager.getInstance().getDataContext(myTree));
      action.update(event);
      if (event.getPresentation().isEnabled()) action.actionPerformed(event);
    });
    return button;
  }

  @Override
  public JComponent createComponent() {
    reInitWholePanelIfNeeded();
    updateSelection(myCurrentConfigurable);
    return myWholePanel;
  }

  /** Shows the configurable's page on the right (or the empty-selection text), reset from its object when first shown. */
  protected void updateSelection(NamedConfigurable<?> configurable) {
    myCurrentConfigurable = configurable;
    myDetails.removeAll();
    if (configurable != null) {
      myDetails.add(configurable.createComponent(), BorderLayout.CENTER);
      if (!isInitialized(configurable)) {
        configurable.reset();
        initializeConfigurable(configurable);
      }
    }
    else {
      String empty = getEmptySelectionString();
      if (empty != null) myDetails.add(new JLabel(empty, SwingConstants.CENTER), BorderLayout.CENTER);
    }
    myDetails.revalidate();
    myDetails.repaint();
  }

  protected NamedConfigurable<?> getSelectedConfigurable() {
    TreePath path = myTree.getSelectionPath();
    return path != null && path.getLastPathComponent() instanceof MyNode node ? node.getConfigurable() : null;
  }

  protected boolean isInitialized(NamedConfigurable<?> configurable) {
    return myInitialized.contains(configurable);
  }

  protected void initializeConfigurable(NamedConfigurable<?> configurable) {
    myInitialized.add(configurable);
  }

  private List<MyNode> nodes() {
    List<MyNode> result = new ArrayList<>();
    Enumeration<TreeNode> e = myRoot.depthFirstEnumeration();
    while (e.hasMoreElements()) {
      if (e.nextElement() instanceof MyNode node && node != myRoot && node.getConfigurable() != null) result.add(node);
    }
    return result;
  }

  @Override
  public boolean isModified() {
    for (MyNode node : nodes()) {
      if (isInitialized(node.getConfigurable()) && node.getConfigurable().isModified()) return true;
    }
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
    for (MyNode node : nodes()) {
      if (isInitialized(node.getConfigurable())) node.getConfigurable().apply();
    }
  }

  @Override
  public void reset() {
    ((DefaultTreeModel)myTree.getModel()).reload();
    if (myTree.getSelectionPath() == null && myRoot.getChildCount() > 0) {
      selectNodeInTree((DefaultMutableTreeNode)myRoot.getChildAt(0));
    }
  }

  @Override
  public void disposeUIResources() {
    for (MyNode node : nodes()) node.getConfigurable().disposeUIResources();
    myWholePanel = null;
  }

  protected void clearChildren() {
    for (MyNode node : nodes()) node.getConfigurable().disposeUIResources();
    myRoot.removeAllChildren();
    myInitialized.clear();
    ((DefaultTreeModel)myTree.getModel()).reload();
  }

  /** Inserts the node before the first child the node comparator puts after it. */
  protected void addNode(MyNode node, MyNode parent) {
    Comparator<MyNode> comparator = getNodeComparator();
    int index = 0;
    while (index < parent.getChildCount() && comparator.compare((MyNode)parent.getChildAt(index), node) <= 0) index++;
    ((DefaultTreeModel)myTree.getModel()).insertNodeInto(node, parent, index);
    fireItemsChanged(null);
  }

  protected void selectNodeInTree(DefaultMutableTreeNode node) {
    selectNodeInTree(node, true);
  }

  protected void selectNodeInTree(DefaultMutableTreeNode node, boolean requestFocus) {
    TreePath path = new TreePath(node.getPath());
    myTree.setSelectionPath(path);
    myTree.scrollPathToVisible(path);
    if (requestFocus) myTree.requestFocusInWindow();
  }

  public static MyNode findNodeByCondition(TreeNode root, Condition<? super NamedConfigurable<?>> condition) {
    Enumeration<TreeNode> e = ((DefaultMutableTreeNode)root).depthFirstEnumeration();
    while (e.hasMoreElements()) {
      if (e.nextElement() instanceof MyNode node && node.getConfigurable() != null && condition.value(node.getConfigurable())) return node;
    }
    return null;
  }

  /** Refuses an empty or repeated name among the items of that configurable class; the item is selected first. */
  protected void checkForEmptyAndDuplicatedNames(String prefix, String title, Class<? extends NamedConfigurable> configurableClass)
    throws ConfigurationException {
    Set<String> names = new HashSet<>();
    for (MyNode node : nodes()) {
      NamedConfigurable<?> configurable = node.getConfigurable();
      if (!configurableClass.isInstance(configurable)) continue;
      String name = configurable.getDisplayName();
      if (name == null || name.isBlank()) {
        selectNodeInTree(node);
        throw new ConfigurationException("Name should contain non-space characters", title);
      }
      if (!names.add(name)) {
        selectNodeInTree(node);
        throw new ConfigurationException(prefix + " " + name, title);
      }
    }
  }

  /** Removes the selected items, when the condition accepts them. */
  protected class MyDeleteAction extends AnAction {
    private final Condition<Object[]> myCondition;

    public MyDeleteAction(Condition<Object[]> availableCondition) {
      super("Remove");
      myCondition = availableCondition;
    }

    private Object[] selectedNodes() {
      TreePath[] paths = myTree.getSelectionPaths();
      if (paths == null) return new Object[0];
      Object[] nodes = new Object[paths.length];
      for (int i = 0; i < paths.length; i++) nodes[i] = paths[i].getLastPathComponent();
      return nodes;
    }

    @Override
    public void update(AnActionEvent e) {
      Object[] nodes = selectedNodes();
      e.getPresentation().setEnabled(nodes.length > 0 && myCondition.value(nodes));
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
      for (Object selected : selectedNodes()) {
        MyNode node = (MyNode)selected;
        myInitialized.remove(node.getConfigurable());
        ((DefaultTreeModel)myTree.getModel()).removeNodeFromParent(node);
        fireItemsChanged(node.getConfigurable() == null ? null : node.getConfigurable().getEditableObject());
      }
      if (myRoot.getChildCount() > 0) selectNodeInTree((DefaultMutableTreeNode)myRoot.getChildAt(0));
      else updateSelection(null);
    }
  }

  /** An item: its configurable is the node's user object. */
  public static class MyNode extends DefaultMutableTreeNode {
    public MyNode(NamedConfigurable<?> configurable) {
      super(configurable);
    }

    public NamedConfigurable<?> getConfigurable() {
      return (NamedConfigurable<?>)getUserObject();
    }

    public String getDisplayName() {
      return getConfigurable() == null ? null : getConfigurable().getDisplayName();
    }
  }

  /** Draws an item as its icon and display name. */
  protected static class MyColoredTreeCellRenderer extends ColoredTreeCellRenderer {
    @Override
    public void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      if (value instanceof MyNode node) {
        renderIcon(node, expanded);
        renderName(node);
      }
    }

    protected void renderIcon(MyNode node, boolean expanded) {
      NamedConfigurable<?> configurable = node.getConfigurable();
      Icon icon = configurable == null ? null : configurable.getIcon(expanded);
      if (icon != null) setIcon(icon);
    }

    protected void renderName(MyNode node) {
      String name = node.getDisplayName();
      append(name == null ? "" : name, getAdditionalAttributes(node));
    }

    protected SimpleTextAttributes getAdditionalAttributes(MyNode node) {
      return SimpleTextAttributes.REGULAR_ATTRIBUTES;
    }
  }
}
