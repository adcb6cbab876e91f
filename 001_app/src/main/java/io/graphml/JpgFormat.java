package io.graphml;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

/**
 * JPEG image output with a quality between 0 and 1 (0.75 by default).
 */
public class JpgFormat extends ImageFormatBase {
   private float quality = 0.75f;

   public String getName() {
      return "JPG Format";
   }

   public String getExtension() {
      return "jpg";
   }

   public float getQuality() {
      return quality;
   }

   public void setQuality(float quality) {
      if (quality < 0 || quality > 1)
         throw new IllegalArgumentException("quality must lie in [0, 1]: " + quality);
      this.quality = quality;
   }

   protected BufferedImage createBufferedImage(int width, int height) {
      return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
   }

   protected void writeImage(BufferedImage image, OutputStream os) throws IOException {
      ImageWriter writer = ImageIoSupport.getWriter("jpeg");
      if (writer == null)
         throw new IOException(ImageIoSupport.unsupportedFormatMessage("jpeg"));
      ImageWriteParam param = writer.getDefaultWriteParam();
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      param.setCompressionQuality(quality);
      try {
         ImageIoSupport.write(writer, image, os, param);
      } finally {
         writer.dispose();
      }
   }
}
