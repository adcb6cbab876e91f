/*
 * Adapts a delegate to ImageIoOutputHandler: transparency, the javax.imageio ImageWriter and its
 * ImageWriteParam are set and read back through the delegate, and naming comes from it too.
 */
package com.intellij.openapi.graph.impl.io;

import com.intellij.openapi.graph.io.ImageIoOutputHandler;

import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

import z.w.y;

public class ImageIoOutputHandlerImpl extends ImageOutputHandlerImpl implements ImageIoOutputHandler {
  private final y _delegee;

  public ImageIoOutputHandlerImpl(final y _delegate) {
    super(_delegate);
    this._delegee = _delegate;
  }


  /**
   * This wrapper keeps no flag of its own; both getter and setter go to the delegate.
   */
  public boolean isTransparencyEnabled() {
    return _delegee.W();
  }

  public void setTransparencyEnabled(boolean _transparency) {
    _delegee.l(_transparency);
  }

  /**
   * The ImageWriter and ImageWriteParam pass to and from the delegate as plain javax.imageio
   * objects, with no GraphBase wrapping.
   */
  public void setImageWriter(ImageWriter _imageWriter) {
    _delegee.z(_imageWriter);
  }

  public ImageWriter getImageWriter() {
    return _delegee.z();
  }

  @Override
  public String getFileNameExtension() {
    return _delegee.z();
  }

  @Override
  public String getFileFormatString() {
    return _delegee.g();
  }

  public ImageWriteParam getImageWriteParam() {
    return _delegee.z();
  }

  public void setImageWriteParam(ImageWriteParam _imageWriteParam) {
    _delegee.z(_imageWriteParam);
  }
}
