package io.graphml;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.overlay.Coordinate;
import app.overlay.EditableValue;

/**
 * Base of the image formats: the graph is painted as its current view shows it into an image,
 * which the subclass writes. Without a view the whole graph is painted at scale 1, with a margin.
 * Images cannot be read.
 */
public abstract class ImageFormatBase extends GraphFormat {
   private boolean antialiasing = true;
   private boolean selectionPainting;
   private boolean transparent;

   public boolean isAntialiasing() {
      return antialiasing;
   }

   public void setAntialiasing(boolean b) {
      antialiasing = b;
   }

   /** Whether selected items are painted as selected; off by default. */
   public boolean isSelectionPainting() {
      return selectionPainting;
   }

   public void setSelectionPainting(boolean b) {
      selectionPainting = b;
   }

   /** Whether the background is left transparent, for formats that support it. */
   public boolean isTransparent() {
      return transparent;
   }

   public void setTransparent(boolean b) {
      transparent = b;
   }

   /** The image of the given size the view is painted into. */
   protected abstract BufferedImage createBufferedImage(int width, int height);

   protected abstract void writeImage(BufferedImage image, OutputStream os) throws IOException;

   /**
    * A view of the graph for export: fitted to the whole graph with the default view settings. It
    * is not registered with the graph.
    */
   public Coordinate createFormattedGraph(EditableValue graph) {
      Coordinate view = new Coordinate();
      view.setGraph(graph);
      graph.removeView(view);
      ViewSettings settings = new ViewSettings();
      settings.setGraph(graph);
      settings.applyTo(view);
      return view;
   }

   /** The export view of the graph, as the output modules set it up. */
   public Coordinate createCoordinate(EditableValue graph) {
      return createFormattedGraph(graph);
   }

   public void write(EditableValue graph, OutputStream os) throws IOException {
      Coordinate view = graph.getCurrentView();
      if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0)
         view = createFormattedGraph(graph);
      writeImage(paint(view), os);
   }

   /** Paints what the view shows into a new image of the view's size. */
   public BufferedImage paint(Coordinate view) {
      int w = Math.max(1, view.getWidth());
      int h = Math.max(1, view.getHeight());
      BufferedImage image = createBufferedImage(w, h);
      Graphics2D g = image.createGraphics();
      boolean oldSelection = view.getPaintSelection();
      Color oldBackground = view.getBackground();
      try {
         g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
               antialiasing ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
         g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
               antialiasing ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
         view.setPaintSelection(selectionPainting);
         if (transparent) {
            view.setBackground(new Color(255, 255, 255, 0));
            g.setComposite(java.awt.AlphaComposite.Src);
         }
         Point2D o = view.getOffset();
         double zoom = view.getZoom();
         view.paintArea(g, new Rectangle2D.Double(o.getX(), o.getY(), w / zoom, h / zoom), zoom);
      } finally {
         view.setPaintSelection(oldSelection);
         view.setBackground(oldBackground);
         g.dispose();
      }
      return image;
   }

   public void read(EditableValue graph, InputStream is) throws IOException {
      throw new IOException(getName() + " cannot be read");
   }
}
