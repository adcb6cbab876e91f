// Stand-in for the host platform: wraps the content component of a service.
package com.intellij.execution.services;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class ServiceViewComponentWrapper extends JPanel {
  private final JComponent myComponent;

  public ServiceViewComponentWrapper(JComponent component) {
    super(new BorderLayout());
    myComponent = component;
    add(component, BorderLayout.CENTER);
  }

  public JComponent getComponent() {
    return myComponent;
  }
}
