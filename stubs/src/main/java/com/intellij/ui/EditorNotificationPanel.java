// Stand-in for the host platform.
package com.intellij.ui;

import com.intellij.openapi.fileEditor.FileEditor;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

/** A banner above an editor: a status colour, a text, links and an optional close button. */
public class EditorNotificationPanel extends JPanel {
  public enum Status { Info, Success, Warning, Error, Promo }

  private final FileEditor fileEditor;
  private final Status status;
  private final JLabel label = new JLabel();
  private final JPanel links = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
  private InplaceButton closeButton;

  public EditorNotificationPanel(FileEditor fileEditor, Status status) {
    super(new BorderLayout(8, 0));
    this.fileEditor = fileEditor;
    this.status = status;
    setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
    setBackground(status == Status.Warning || status == Status.Error ? new Color(0xFFF6DE) : new Color(0xEAF2FF));
    links.setOpaque(false);
    links.add(label);
    add(links, BorderLayout.CENTER);
  }

  public EditorNotificationPanel(Status status) {
    this(null, status);
  }

  public FileEditor getFileEditor() {
    return fileEditor;
  }

  public Status getStatus() {
    return status;
  }

  public void setText(String text) {
    label.setText(text);
  }

  public String getText() {
    return label.getText();
  }

  /** Adds a link after the text; showInDumbMode tells whether it stays usable while indexing. */
  public HyperlinkLabel createActionLabel(String text, Runnable action, boolean showInDumbMode) {
    HyperlinkLabel link = new HyperlinkLabel(text, action);
    links.add(link);
    links.revalidate();
    return link;
  }

  /** Adds (or replaces) the close button at the end of the banner. */
  public InplaceButton setCloseAction(Runnable action) {
    if (closeButton != null) remove(closeButton);
    closeButton = new InplaceButton("\u00d7", "Close", action);
    add(closeButton, BorderLayout.EAST);
    return closeButton;
  }

  public InplaceButton getCloseButton() {
    return closeButton;
  }

  /** The links shown, in order. */
  public java.util.List<HyperlinkLabel> getLinks() {
    java.util.List<HyperlinkLabel> result = new java.util.ArrayList<>();
    for (java.awt.Component c : links.getComponents()) {
      if (c instanceof HyperlinkLabel l) result.add(l);
    }
    return result;
  }

  /** Sets the text; returns this banner. */
  public EditorNotificationPanel text(String text) {
    setText(text);
    return this;
  }

  /** The text's label and the row of links, for banners that add their own links. */
  protected final JLabel myTextLabel = label;
  protected final JPanel myLinksPanel = links;
}
