/*
 * Keeps every colour held by a colour chooser's selection model opaque, both the initial colour
 * and each later selection.
 */
package app.table.editor;

import java.awt.Color;

import javax.swing.colorchooser.DefaultColorSelectionModel;

/** ColorSelectionModel that strips the alpha component of selected colors. */
class OpaqueColorSelectionModel extends DefaultColorSelectionModel
{
  OpaqueColorSelectionModel(Color color)
  {
    super(stripAlpha(color));
  }

  public void setSelectedColor(Color color)
  {
    super.setSelectedColor(stripAlpha(color));
  }

  private static Color stripAlpha(Color color)
  {
    // A translucent colour, such as alpha 128, is replaced by the same red, green and blue at
    // alpha 255; null and opaque colours pass through unchanged.
    return color != null && color.getAlpha() < 255
      ? new Color(color.getRed(), color.getGreen(), color.getBlue())
      : color;
  }
}
