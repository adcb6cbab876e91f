/*
 * Turns base64 text in GraphML into an image object. handleDeserialize passes a text node to
 * readImage, which decodes the bytes and reads them with ImageIO. When a display is available,
 * readImage copies the result through createOptimizedImage into an image compatible with the
 * default screen. The single shared instance caches the graphics environment and configuration
 * between calls. Read errors either end deserialization or, if the context enables ignoring
 * resource errors, give null.
 */
package app.graphml.realizer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import app.config.Logger;
import graphml.io.Base64Util;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import io.graphml.input.DeserializationRequest;
import io.graphml.input.DeserializeListener;
import org.w3c.dom.Node;

final class EmbeddedImageReader implements DeserializeListener {
  private static final EmbeddedImageReader INSTANCE = new EmbeddedImageReader();
  /**
   * Environment the cached configuration was taken from; it is compared by identity to detect a
   * change.
   */
  private GraphicsEnvironment graphicsEnvironment;
  private GraphicsConfiguration graphicsConfiguration;

  private EmbeddedImageReader() {
  }

  public static EmbeddedImageReader getInstance() {
    return INSTANCE;
  }

  protected Object readImage(Node textNode, DeserializationContext ctx) throws DeserializationException
  {
    if (textNode == null) return null;

    byte[] imageData = Base64Util.decodeBase64(textNode.getNodeValue());

    ByteArrayInputStream in = null;
    try {
      in = new ByteArrayInputStream(imageData);
      BufferedImage rawImage = ImageIO.read(in);
      // Headless mode has no screen device, so the decoded image is returned as is.
      if (GraphicsEnvironment.isHeadless()) {
        return rawImage;
      }
      else {
        Image optimizedImage;
        try {
          optimizedImage = createOptimizedImage(rawImage.getWidth(null), rawImage.getHeight(null), rawImage);
        } catch (Exception ex) {
          Logger.log("Creating optimized image failed, returning raw image IO image: " + ex.getMessage());
          return rawImage;
        }
        return optimizedImage;
      }
    } catch (IOException ex) {
      String msg = "Cannot load image from embedded location: " + ex.getMessage();
      // With this flag enabled, an unreadable image becomes null instead of an error.
      if (ElementUtil.isEnabled(ctx, "y.io.graphml.input.DeserializationProperties.IGNORE_RESOURCE_ERRORS")) {
        Logger.log(msg + ", ignoring");
        return null;
      }
      throw new DeserializationException(msg, ex);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
          // ignore
        }
      }
    }
  }

  protected Image createOptimizedImage(int width, int height, BufferedImage src) {
    GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
    // The configuration is fetched again only on the first call or when the local environment
    // object has changed.
    if (this.graphicsEnvironment != graphicsEnvironment || graphicsConfiguration == null) {
      this.graphicsEnvironment = graphicsEnvironment;
      graphicsConfiguration = this.graphicsEnvironment.getDefaultScreenDevice().getDefaultConfiguration();
    }

    // The copy keeps the source's transparency mode, so a source with alpha gets a destination
    // that can hold alpha.
    BufferedImage dst = graphicsConfiguration.createCompatibleImage(width, height, src.getColorModel().getTransparency());
    Graphics2D g2d = (Graphics2D)dst.getGraphics();
    try {
      // A fully transparent background keeps the areas the source leaves uncovered see-through.
      g2d.setBackground(new Color(255, 255, 255, 0));
      g2d.clearRect(0, 0, width, height);
      g2d.drawImage(src, 0, 0, null);
    } finally {
      g2d.dispose();
    }
    return dst;
  }

  public void handleDeserialize(DeserializationRequest evt) throws DeserializationException {
    Node node = evt.getNode();
    // Only text nodes carry image data; other node types leave the request without a result.
    if (node.getNodeType() == Node.TEXT_NODE) {
      DeserializationContext ctx = evt.getContext();
      Object image = readImage(node, ctx);
      evt.setResult(image);
    }
  }
}
