package app.algorithm;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;

import app.graph.EdgeList;
import app.graph.PathIterator;

/**
 * A directory of layout modules: it holds modules and subdirectories under a name, as the layout
 * menu shows them (subdirectories as submenus, modules as items named after them).
 */
public class GraphViews {
  private final String name;
  private final List subViews = new ArrayList();
  private final List algorithms = new ArrayList();

  public GraphViews(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void addModule(AbstractAlgorithm algorithm) {
    algorithms.add(algorithm);
  }

  public void addSubView(GraphViews directory) {
    subViews.add(directory);
  }

  /** The subdirectories, in the order they were added. */
  public PathIterator getSubViews() {
    return new EdgeList(subViews.toArray()).newCursor();
  }

  /** The names of the modules, in the order they were added. */
  public PathIterator getItemNames() {
    EdgeList names = new EdgeList();
    for (int i = 0; i < algorithms.size(); i++)
      names.append(((AbstractAlgorithm) algorithms.get(i)).getName());
    return names.newCursor();
  }

  /** The module of that name here, or null. */
  public AbstractAlgorithm getAlgorithm(String name) {
    for (int i = 0; i < algorithms.size(); i++)
      if (((AbstractAlgorithm) algorithms.get(i)).getName().equals(name))
        return (AbstractAlgorithm) algorithms.get(i);
    return null;
  }

  /** The menu of this directory, whose items hand their module to the handler. */
  public JMenu buildSubMenu(ItemVisitor handler) {
    return new LayoutMenuBuilder(this, handler).buildMenu();
  }
}
