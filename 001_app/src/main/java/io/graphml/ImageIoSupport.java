package io.graphml;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Helpers for writing images with javax.imageio.
 */
public final class ImageIoSupport {
   private ImageIoSupport() {
   }

   /** The first image writer for the format name (png, jpg, gif, bmp...), or null if there is none. */
   public static ImageWriter getWriter(String formatName) {
      Iterator it = ImageIO.getImageWritersByFormatName(formatName);
      return it.hasNext() ? (ImageWriter) it.next() : null;
   }

   /** Writes the image with the writer to the stream; the parameters may be null. */
   public static void write(ImageWriter writer, BufferedImage image, OutputStream os, ImageWriteParam param)
         throws IOException {
      ImageOutputStream ios = ImageIO.createImageOutputStream(os);
      if (ios == null)
         throw new IOException("no image output stream for " + os);
      try {
         writer.setOutput(ios);
         writer.write(null, new IIOImage(image, null, null), param);
         ios.flush();
      } finally {
         writer.setOutput(null);
         ios.close();
      }
   }

   public static String unsupportedFormatMessage(String formatName) {
      return "No image writer for the format " + formatName + " is installed.";
   }
}
