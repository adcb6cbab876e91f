// Stand-in for the host platform: building panels of labelled components (a grid of rows, a label left of each component).
package com.intellij.util.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.List;

public final class UI {
  private UI() {
  }

  public static final class PanelFactory {
    private PanelFactory() {
    }

    public static ComponentPanelBuilder panel(JComponent component) {
      return new ComponentPanelBuilder(component);
    }

    public static PanelGridBuilder grid() {
      return new PanelGridBuilder();
    }
  }

  /** One component with its label. */
  public static final class ComponentPanelBuilder {
    private final JComponent myComponent;
    private String myLabel;
    private boolean myResizeX = true;

    ComponentPanelBuilder(JComponent component) {
      myComponent = component;
    }

    public ComponentPanelBuilder withLabel(String label) {
      myLabel = label;
      return this;
    }

    /** Whether the component takes the row's width (else its own). */
    public ComponentPanelBuilder resizeX(boolean resize) {
      myResizeX = resize;
      return this;
    }

    public JPanel createPanel() {
      return new PanelGridBuilder().add(this).createPanel();
    }
  }

  /** Rows of labelled components. */
  public static final class PanelGridBuilder {
    private final List<ComponentPanelBuilder> myRows = new ArrayList<>();

    public PanelGridBuilder add(ComponentPanelBuilder row) {
      myRows.add(row);
      return this;
    }

    public PanelGridBuilder resize() {
      return this;
    }

    public JPanel createPanel() {
      FormBuilder form = FormBuilder.createFormBuilder();
      for (ComponentPanelBuilder row : myRows) {
        JComponent component = row.myComponent;
        if (!row.myResizeX) {
          JPanel left = new JPanel(new java.awt.BorderLayout());
          left.add(component, java.awt.BorderLayout.WEST);
          component = left;
        }
        if (row.myLabel == null) form.addComponent(component);
        else form.addLabeledComponent(row.myLabel, component);
      }
      return form.getPanel();
    }
  }
}
