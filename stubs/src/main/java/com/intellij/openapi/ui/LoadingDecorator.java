// Stand-in for the host platform: covers a panel with a "loading" text while something loads.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import java.awt.BorderLayout;

public class LoadingDecorator {
  private final JLayeredPane myPane = new JLayeredPane() {
    @Override
    public void doLayout() {
      for (java.awt.Component c : getComponents()) c.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public java.awt.Dimension getPreferredSize() {
      return myContent.getPreferredSize();
    }
  };
  private final JComponent myContent;
  private final JLabel myLoadingText = new JLabel("Loading...", SwingConstants.CENTER);
  private boolean myLoading;

  public LoadingDecorator(JComponent content, Disposable parent, int startDelayMs) {
    this(content, parent, startDelayMs, false);
  }

  public LoadingDecorator(JComponent content, Disposable parent, int startDelayMs, boolean useMinimumSize) {
    myContent = content;
    myPane.add(content, JLayeredPane.DEFAULT_LAYER);
    myPane.add(myLoadingText, JLayeredPane.POPUP_LAYER);
    myLoadingText.setVisible(false);
  }

  public JComponent getComponent() {
    return myPane;
  }

  public void startLoading(boolean takeSnapshot) {
    myLoading = true;
    myLoadingText.setVisible(true);
  }

  public void stopLoading() {
    myLoading = false;
    myLoadingText.setVisible(false);
  }

  public boolean isLoading() {
    return myLoading;
  }

  public void setLoadingText(String text) {
    myLoadingText.setText(text);
  }

  public String getLoadingText() {
    return myLoadingText.getText();
  }
}
