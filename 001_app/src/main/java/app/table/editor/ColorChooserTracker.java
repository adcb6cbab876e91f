package app.table.editor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.JColorChooser;

/**
 * Keeps track of the color last selected in a {@code JColorChooser}.
 */
class ColorChooserTracker implements ActionListener, Serializable
{
  JColorChooser colorChooser;
  Color color;

  ColorChooserTracker(JColorChooser chooser)
  {
    this.colorChooser = chooser;
  }

  public void actionPerformed(ActionEvent event)
  {
    // keep track of the new selection
    this.color = this.colorChooser.getColor();
  }

  public Color getColor()
  {
    return this.color;
  }
}
