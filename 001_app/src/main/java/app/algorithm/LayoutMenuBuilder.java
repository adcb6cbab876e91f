package app.algorithm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import app.config.Logger;
import app.graph.PathIterator;

/**
 * Generates a menu structure from the directory structure below the
 * given GraphViews object and lets each menu item execute the corresponding
 * algorithm.
 */
public class LayoutMenuBuilder implements ActionListener {
  private GraphViews layout;
  private ItemVisitor commandHandler;
  private final static int LOG_LEVEL = 5;
  private JMenu menu;

  /**
   * Constructor.
   */
  public LayoutMenuBuilder(GraphViews directory, ItemVisitor cmdHandler) {
    layout = directory;
    commandHandler = cmdHandler;
  }

  /**
   * Fill the given menu with items for each algorithm in the current
   * directory.
   */
  public void populateMenu(JMenu menu) {
    boolean testMode = AbstractAlgorithm.testMode;

    Logger.log(LOG_LEVEL, "Create Menu for Package: " + layout.getName());

    // Add directories as submenus.
    PathIterator t = layout.getSubViews();
    boolean stopped = false;
    // Subdirectories are added first, so submenus always come before the algorithm items.
    while (t.hasCurrent()) {
      // The same command handler is passed down to every submenu.
      menu.add(((GraphViews) t.getCurrent()).buildSubMenu(commandHandler));
      t.next();

      if (testMode) {
        stopped = true;
        break;
      }
    }

    // Add algorithms as menu items.
    if (!stopped)
      t = layout.getItemNames();
    while (t.hasCurrent()) {
      String s = (String) t.getCurrent();
      Logger.log(LOG_LEVEL, "Add item: " + s);
      // The item text is the algorithm name, and Swing uses it as the action command that
      // actionPerformed looks up again.
      JMenuItem item = new JMenuItem(s);
      item.addActionListener(this);
      menu.add(item);

      t.next();

      if (testMode)
        break;
    }
  }

  /**
   * Generate a fully populated menu for the current directory.
   *
   * @return a menu with submenus for (sub)directories of the current
   * directory.
   */
  public JMenu buildMenu() {
    // Each call builds a fresh menu, which is kept in the field as well as returned.
    menu = new JMenu(layout.getName());
    populateMenu(menu);
    return menu;
  }

  /**
   * Execute the handler for the given menu item.
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    String actionCommand = event.getActionCommand();
    // The lookup is by display name; a name without an algorithm ends in the error message below.
    AbstractAlgorithm algorithm = layout.getAlgorithm(actionCommand);

    // Only a found algorithm is handed to the handler.
    if (algorithm != null) {
      commandHandler.visit(algorithm);

      if (!AbstractAlgorithm.testMode)
        return;
    }

    System.err.println("Cannot execute module: " + actionCommand);
  }
}
