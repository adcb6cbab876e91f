// Stand-in for the host platform: an SVG document rendered to images (the stand-in renders a blank image of its size).
package com.intellij.ui.svg;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JSvgDocument {
  private static final Pattern SIZE = Pattern.compile("<svg[^>]*?width=\"(\\d+)[^\"]*\"[^>]*?height=\"(\\d+)");
  private final float myWidth;
  private final float myHeight;

  private JSvgDocument(float width, float height) {
    myWidth = width;
    myHeight = height;
  }

  public static JSvgDocument create(byte[] data) {
    Matcher m = SIZE.matcher(new String(data, StandardCharsets.UTF_8));
    return m.find() ? new JSvgDocument(Float.parseFloat(m.group(1)), Float.parseFloat(m.group(2))) : new JSvgDocument(16, 16);
  }

  public float getWidth() {
    return myWidth;
  }

  public float getHeight() {
    return myHeight;
  }

  public BufferedImage createImage(Integer width, Integer height) {
    int w = width == null ? Math.round(myWidth) : width, h = height == null ? Math.round(myHeight) : height;
    return new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
  }

  public BufferedImage createImage(float scale) {
    return createImage(Math.round(myWidth * scale), Math.round(myHeight * scale));
  }
}
