// Stand-in for the host platform (images plugin): the view of a picture.
package org.intellij.images.editor.impl;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import java.awt.image.BufferedImage;

public final class ImageEditorManagerImpl {
  private ImageEditorManagerImpl() {}

  /** The picture at its size, scrolled when larger than its place. */
  public static JComponent createImageEditorUI(BufferedImage image) {
    return new JScrollPane(new JLabel(new ImageIcon(image)));
  }
}
