package app.table.editor;

import java.awt.Component;
import java.awt.Graphics;

/**
 * Paints over a list cell after its renderer has drawn it.
 */
interface ListRendererHost {
   void paintCell(Component cell, Graphics g);
}
