package io.graphml;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import app.overlay.Coordinate;
import app.overlay.EditableValue;

/**
 * Writes the picture of an image format cut into columns and rows of tiles, one file each
 * (name_row_column.ext), and optionally an HTML page (name.html) that puts them together in a
 * table.
 */
public class TilingFormat extends GraphFormat {
   private final ImageFormatBase format;
   private int columnCount = 2;
   private int rowCount = 2;
   private boolean htmlTable;

   public TilingFormat(GraphFormat format) {
      if (!(format instanceof ImageFormatBase))
         throw new IllegalArgumentException("tiles need an image format: " + format.getName());
      this.format = (ImageFormatBase) format;
   }

   public String getName() {
      return format.getName() + " (tiles)";
   }

   public String getExtension() {
      return format.getExtension();
   }

   public void setColumnCount(int n) {
      columnCount = Math.max(1, n);
   }

   public void setRowCount(int n) {
      rowCount = Math.max(1, n);
   }

   public void setHtmlTable(boolean b) {
      htmlTable = b;
   }

   public void write(EditableValue graph, OutputStream os) throws IOException {
      throw new IOException("tiles are written to files: give a file name");
   }

   public void write(EditableValue graph, String filename) throws IOException {
      Coordinate view = graph.getCurrentView();
      if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0)
         view = format.createFormattedGraph(graph);
      BufferedImage image = format.paint(view);
      String base = filename;
      String ext = "." + format.getExtension();
      if (base.toLowerCase().endsWith(ext))
         base = base.substring(0, base.length() - ext.length());
      int tw = (image.getWidth() + columnCount - 1) / columnCount;
      int th = (image.getHeight() + rowCount - 1) / rowCount;
      PrintWriter html = htmlTable ? new PrintWriter(new FileOutputStream(base + ".html")) : null;
      try {
         if (html != null)
            html.println("<html><body><table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
         for (int r = 0; r < rowCount; r++) {
            if (html != null)
               html.println("<tr>");
            for (int c = 0; c < columnCount; c++) {
               int x = c * tw, y = r * th;
               int w = Math.min(tw, image.getWidth() - x), h = Math.min(th, image.getHeight() - y);
               String name = base + "_" + r + "_" + c + ext;
               if (w > 0 && h > 0) {
                  BufferedImage tile = format.createBufferedImage(w, h);
                  tile.createGraphics().drawImage(image.getSubimage(x, y, w, h), 0, 0, null);
                  OutputStream out = new FileOutputStream(name);
                  try {
                     format.writeImage(tile, out);
                  } finally {
                     out.close();
                  }
               }
               if (html != null)
                  html.println("<td><img src=\"" + new File(name).getName() + "\"></td>");
            }
            if (html != null)
               html.println("</tr>");
         }
         if (html != null)
            html.println("</table></body></html>");
      } finally {
         if (html != null)
            html.close();
      }
   }

   public void read(EditableValue graph, InputStream is) throws IOException {
      throw new IOException(getName() + " cannot be read");
   }
}
