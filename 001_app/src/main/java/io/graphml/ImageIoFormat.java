package io.graphml;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageWriter;

/**
 * An image format written by a javax.imageio writer (PNG, BMP, JPEG, GIF...). Formats that can
 * store transparency get an image with alpha.
 */
public class ImageIoFormat extends ImageFormatBase {
   private final ImageWriter writer;

   public ImageIoFormat(ImageWriter writer) {
      if (writer == null)
         throw new IllegalArgumentException("no image writer");
      this.writer = writer;
   }

   /** The format of the first writer for the format name, such as png or bmp. */
   public ImageIoFormat(String formatName) {
      this(requireWriter(formatName));
   }

   private static ImageWriter requireWriter(String formatName) {
      ImageWriter w = ImageIoSupport.getWriter(formatName);
      if (w == null)
         throw new IllegalArgumentException(ImageIoSupport.unsupportedFormatMessage(formatName));
      return w;
   }

   public ImageWriter getWriter() {
      return writer;
   }

   public String getName() {
      String[] names = writer.getOriginatingProvider().getFormatNames();
      return (names.length > 0 ? names[0].toUpperCase() : "Image") + " Format";
   }

   public String getExtension() {
      String[] suffixes = writer.getOriginatingProvider().getFileSuffixes();
      return suffixes.length > 0 ? suffixes[0] : "img";
   }

   protected boolean supportsAlpha() {
      String ext = getExtension().toLowerCase();
      return ext.equals("png") || ext.equals("gif") || ext.equals("tif") || ext.equals("tiff");
   }

   protected BufferedImage createBufferedImage(int width, int height) {
      return new BufferedImage(width, height,
            supportsAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
   }

   protected void writeImage(BufferedImage image, OutputStream os) throws IOException {
      ImageIoSupport.write(writer, image, os, null);
   }
}
