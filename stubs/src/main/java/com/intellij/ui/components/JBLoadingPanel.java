// Stand-in for the host platform.
package com.intellij.ui.components;

import com.intellij.openapi.Disposable;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;

/** A panel whose content is covered by a "loading" label between startLoading and stopLoading. */
public class JBLoadingPanel extends JPanel {
  private final JPanel myContent;
  private final JLabel myLoadingLabel = new JLabel("Loading...", SwingConstants.CENTER);
  private boolean myLoading;

  public JBLoadingPanel(LayoutManager manager, Disposable parent) {
    super(new BorderLayout());
    myContent = new JPanel(manager);
    JLayeredPane layers = new JLayeredPane();
    layers.setLayout(new OverlayLayout(layers));
    layers.add(myLoadingLabel, JLayeredPane.PALETTE_LAYER);
    layers.add(myContent, JLayeredPane.DEFAULT_LAYER);
    myLoadingLabel.setVisible(false);
    super.addImpl(layers, BorderLayout.CENTER, -1);
  }

  /** The host lets the factory make the decorator of the content; the stand-in's own label covers it, so the factory isn't asked. */
  public JBLoadingPanel(LayoutManager manager, java.util.function.Function<? super JPanel, ?> decoratorFactory) {
    this(manager, (Disposable)null);
  }

  /** The label shows at once here; the delay is the host's wait before it shows. */
  public JBLoadingPanel(LayoutManager manager, Disposable parent, int startDelayMs) {
    this(manager, parent);
  }

  public JPanel getContentPanel() {
    return myContent;
  }

  @Override
  protected void addImpl(Component comp, Object constraints, int index) {
    myContent.add(comp, constraints, index);
  }

  @Override
  public void setLayout(LayoutManager mgr) {
    if (myContent == null) super.setLayout(mgr);
    else myContent.setLayout(mgr);
  }

  public void setLoadingText(String text) {
    myLoadingLabel.setText(text);
  }

  public void startLoading() {
    myLoading = true;
    myLoadingLabel.setVisible(true);
    repaint();
  }

  public void stopLoading() {
    myLoading = false;
    myLoadingLabel.setVisible(false);
    repaint();
  }

  public boolean isLoading() {
    return myLoading;
  }
}
