// Stand-in for the data grid platform: a value that holds an image (the bytes of a picture in a binary column).
package com.intellij.database.extractors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ImageInfo {
  private final byte[] myBytes;

  public ImageInfo(byte @NotNull [] bytes) {
    myBytes = bytes;
  }

  /** The same image without its bytes (what is formatted as the cell's text beside the picture). */
  public @NotNull ImageInfo stripBytes() {
    return new ImageInfo(new byte[0]);
  }

  public byte @Nullable [] getBytes() {
    return myBytes;
  }

  /** The picture, or null when the bytes are no image Java reads. */
  public @Nullable BufferedImage createImage() {
    try {
      return javax.imageio.ImageIO.read(new ByteArrayInputStream(myBytes));
    }
    catch (IOException e) {
      return null;
    }
  }
}
