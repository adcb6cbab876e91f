// Stand-in for the host platform: shows or hides toolbars, remembering the choice in properties.
package com.intellij.ide.actions;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.DumbAware;

import javax.swing.JComponent;
import java.util.function.Supplier;

public class ToggleToolbarAction extends ToggleAction implements DumbAware {
  private final String myProperty;
  private final PropertiesComponent myPropertiesComponent;
  private final Supplier<? extends Iterable<? extends JComponent>> myProducer;

  private ToggleToolbarAction(String property, PropertiesComponent propertiesComponent,
                              Supplier<? extends Iterable<? extends JComponent>> producer) {
    super("Show Toolbar");
    myProperty = property;
    myPropertiesComponent = propertiesComponent;
    myProducer = producer;
  }

  public static ToggleToolbarAction createAction(String property, PropertiesComponent propertiesComponent,
                                                 Supplier<? extends Iterable<? extends JComponent>> producer) {
    return new ToggleToolbarAction(property, propertiesComponent, producer);
  }

  public static boolean isToolbarVisible(String property, PropertiesComponent propertiesComponent) {
    return !propertiesComponent.isValueSet(property) || propertiesComponent.getBoolean(property);
  }

  public static void setToolbarVisible(String property, PropertiesComponent propertiesComponent, Boolean visible) {
    propertiesComponent.setValue(property, String.valueOf(visible == null || visible));
  }

  /**
   * Shows or hides the toolbars: with a state given, remembers it; with none, applies the remembered one (shown when none
   * was remembered).
   */
  public static void setToolbarVisible(String property, PropertiesComponent propertiesComponent,
                                       Iterable<? extends JComponent> components, Boolean visible) {
    if (visible != null) setToolbarVisible(property, propertiesComponent, visible);
    boolean state = isToolbarVisible(property, propertiesComponent);
    for (JComponent c : components) c.setVisible(state);
  }

  @Override
  public boolean isSelected(AnActionEvent e) {
    return isToolbarVisible(myProperty, myPropertiesComponent);
  }

  @Override
  public void setSelected(AnActionEvent e, boolean state) {
    setToolbarVisible(myProperty, myPropertiesComponent, state);
    for (JComponent c : myProducer.get()) c.setVisible(state);
  }
}
