/*
 * Adapts the XML Graphics PNG writer to Batik's image-writer interface. It passes images and the
 * MIME type straight to the wrapped writer and drops any extra writer parameters.
 */
package com.intellij.openapi.graph.impl;

import com.intellij.openapi.diagnostic.Logger;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.batik.ext.awt.image.spi.ImageWriter;
import org.apache.batik.ext.awt.image.spi.ImageWriterParams;
import org.apache.xmlgraphics.image.writer.internal.PNGImageWriter;

public final class DelegatingPNGImageWriter implements ImageWriter {
  private static final Logger LOG = Logger.getInstance(DelegatingPNGImageWriter.class);

  /**
   * One delegate per instance handles every write.
   */
  private final PNGImageWriter delegate = new PNGImageWriter();

  @Override
  public void writeImage(RenderedImage renderedImage, OutputStream outputStream) throws IOException {
    delegate.writeImage(renderedImage, outputStream);
  }

  @Override
  public void writeImage(RenderedImage renderedImage, OutputStream outputStream, ImageWriterParams imageWriterParams) throws IOException {
    // Parameters are never forwarded; a non-null value is only reported as an error and the image
    // is still written without it, while null passes silently.
    if (imageWriterParams != null) LOG.error("ImageWriterParams parameter is ignored");
    writeImage(renderedImage, outputStream);
  }

  @Override
  public String getMIMEType() {
    return delegate.getMIMEType();
  }
}
