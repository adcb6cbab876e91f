// Stand-in for the host platform: a colour settings page (a colorSettingsPage registration) shown as a settings page: the
// attributes it lets the user set and the demo text without its tags.
package com.intellij.host;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public final class HostColorSettingsConfigurable implements Configurable {
  private final ColorSettingsPage myPage;

  public HostColorSettingsConfigurable(ColorSettingsPage page) {
    myPage = page;
  }

  @Override
  public String getDisplayName() {
    return myPage.getDisplayName();
  }

  @Override
  public JComponent createComponent() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    for (AttributesDescriptor descriptor : myPage.getAttributeDescriptors()) {
      panel.add(new JLabel(descriptor.getDisplayName()));
    }
    JTextArea demo = new JTextArea(myPage.getDemoText().replaceAll("</?[a-zA-Z_]+>", ""));
    demo.setEditable(false);
    panel.add(demo);
    return panel;
  }
}
