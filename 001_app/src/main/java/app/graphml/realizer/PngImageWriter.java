/*
 * Listens for binding events and, when the bound value is an AWT Image, writes it into the XML as
 * base64 text of its PNG encoding and marks the event consumed. Values of other types are left for
 * other listeners. One shared instance is reached through getInstance.
 */
package app.graphml.realizer;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import app.config.Logger;
import app.graphml.writer.BindingEvent;
import app.graphml.writer.BindingListener;
import app.graphml.writer.WriteScope;
import app.graphml.writer.XmlWriteFailure;
import app.graphml.writer.XmlWriter;
import graphml.io.Base64Util;

/**
 * Binding listener that automatically writes png image data to the output.
 */
final class PngImageWriter implements BindingListener {
  private static final PngImageWriter INSTANCE = new PngImageWriter();

  private PngImageWriter() {
    // default
  }

  public static PngImageWriter getInstance() {
    return INSTANCE;
  }

  /**
   * Writes the image encoded as png to the specified output.
   */
  protected void writePng(Image image, XmlWriter writer, WriteScope ctx) throws XmlWriteFailure {
    ImageWriter pngWriter = ImageIO.getImageWritersBySuffix("png").next();
    String base64Png = null;
    if (pngWriter != null) {
      BufferedImage buffered;
      // Redraws the image into an ARGB buffer because ImageWriter.write takes a RenderedImage,
      // which a plain Image need not be.
      buffered = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
      Graphics g = buffered.createGraphics();
      g.drawImage(image, 0, 0, null);
      g.dispose();

      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      ImageOutputStream ios = null;

      try {
        ios = ImageIO.createImageOutputStream(bout);
        pngWriter.setOutput(ios);
        pngWriter.write(buffered);
        base64Png = Base64Util.encodeBase64(bout.toByteArray());
      } catch (IOException ioe) {
        // If the context enables the ignore-unknown-realizers property, an encoding failure is
        // only logged and no text is written; otherwise it is rethrown as XmlWriteFailure.
        if(ElementUtil.isEnabled(ctx, "y.io.graphml.output.SerializationProperties.IGNORE_UNKNOWN_REALIZERS")) {
          Logger.warning("Unable to encode image resource: " + ioe.getMessage());
        } else {
          throw new XmlWriteFailure("Error serializing image content", ioe);
        }
      } finally {
        // Errors while closing are swallowed so they never replace the encoded result or the
        // original failure.
        try {
          if(ios != null)
            ios.close();
        } catch (IOException ioe) {
          // ignored
        }
      }
    }
    if(base64Png != null) {
      writer.addText(base64Png);
    }
  }

  public void onEvent(BindingEvent evt) throws XmlWriteFailure {
    Object value = evt.getValue();
    if(value instanceof Image) {
      writePng((Image) value, evt.getTarget(), evt.getContext());
      evt.setConsumed(true);
    }
  }
}
