// Stand-in for the host platform: a double click on a tree row navigates to what the row's data context points at.
package com.intellij.util;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.pom.Navigatable;

import javax.swing.JTree;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class EditSourceOnDoubleClickHandler {
  private EditSourceOnDoubleClickHandler() {}

  public static void install(JTree tree) {
    install(tree, null);
  }

  public static void install(JTree tree, Runnable whenPerformed) {
    tree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2 || tree.getPathForLocation(e.getX(), e.getY()) == null) return;
        Navigatable[] targets = CommonDataKeys.NAVIGATABLE_ARRAY.getData(DataManager.getInstance().getDataContext(tree));
        if (targets == null) {
          Navigatable one = CommonDataKeys.NAVIGATABLE.getData(DataManager.getInstance().getDataContext(tree));
          targets = one == null ? new Navigatable[0] : new Navigatable[]{one};
        }
        for (Navigatable n : targets) if (n.canNavigate()) n.navigate(true);
        if (whenPerformed != null) whenPerformed.run();
      }
    });
  }
}
