// Stand-in for the host platform: a component with the actions of its toolbar.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.ActionGroup;

import javax.swing.JComponent;

public interface ComponentWithActions {
  ActionGroup getToolbarActions();

  JComponent getSearchComponent();

  String getToolbarPlace();

  JComponent getToolbarContextComponent();

  JComponent getComponent();

  boolean isContentBuiltIn();

  /** A component without actions of its own. */
  class Impl implements ComponentWithActions {
    private final JComponent myComponent;

    public Impl(JComponent component) {
      myComponent = component;
    }

    @Override
    public ActionGroup getToolbarActions() {
      return null;
    }

    @Override
    public JComponent getSearchComponent() {
      return null;
    }

    @Override
    public String getToolbarPlace() {
      return null;
    }

    @Override
    public JComponent getToolbarContextComponent() {
      return null;
    }

    @Override
    public JComponent getComponent() {
      return myComponent;
    }

    @Override
    public boolean isContentBuiltIn() {
      return false;
    }
  }
}
