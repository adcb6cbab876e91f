// Stand-in for the host platform.
package com.intellij.ui;

import com.intellij.host.HostUi;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.util.Disposer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * A tooltip that introduces something and is shown at most showCount times (counted per id while the program runs):
 * a header, a text, a "Got it" button and an optional secondary button.
 */
public class GotItTooltip implements Disposable {
  /** Below the middle of the component. */
  public static final Function<Component, Point> BOTTOM_MIDDLE = c -> new Point(c.getWidth() / 2, c.getHeight());

  private static final Map<String, Integer> shownCounts = new ConcurrentHashMap<>();
  private JWindow myWindow;
  private final String id;
  private final String text;
  private final Disposable parentDisposable;
  private int showCount = Integer.MAX_VALUE;
  private String header;
  private Balloon.Position position = Balloon.Position.below;
  private String secondaryText;
  private Runnable secondaryAction;

  public GotItTooltip(String id, String text, Disposable parentDisposable) {
    this.id = id;
    this.text = text;
    this.parentDisposable = parentDisposable;
  }

  /** A tooltip with the text, header and button action the builder holds. */
  public GotItTooltip(String id, GotItComponentBuilder builder, Disposable parentDisposable) {
    this(id, builder.getText(), parentDisposable);
    header = builder.getHeader();
    buttonAction = builder.getButtonAction();
  }

  /** A tooltip whose text the supplier gives. */
  public GotItTooltip(String id, java.util.function.Supplier<String> text, Disposable parentDisposable) {
    this(id, text.get(), parentDisposable);
  }

  private Runnable buttonAction = () -> {};
  private String linkText;
  private Runnable linkAction;

  /** A link under the text that runs the action. */
  public GotItTooltip withLink(String text, Runnable action) {
    linkText = text;
    linkAction = action;
    return this;
  }

  public GotItTooltip withShowCount(int count) {
    showCount = count;
    return this;
  }

  public GotItTooltip withHeader(String header) {
    this.header = header;
    return this;
  }

  public GotItTooltip withPosition(Balloon.Position position) {
    this.position = position;
    return this;
  }

  public GotItTooltip withSecondaryButton(String text, Runnable action) {
    secondaryText = text;
    secondaryAction = action;
    return this;
  }

  public String getHeader() {
    return header;
  }

  public String getText() {
    return text;
  }

  public String getSecondaryButtonText() {
    return secondaryText;
  }

  public boolean canShow() {
    return shownCounts.getOrDefault(id, 0) < showCount;
  }

  /** As {@link #show(JComponent, Function)}, the point provider also given the balloon (the stand-in shows none). */
  public void show(JComponent component, java.util.function.BiFunction<Component, com.intellij.openapi.ui.popup.Balloon, Point> pointProvider) {
    show(component, c -> pointProvider.apply(c, null));
  }

  /** Counts the showing and shows the tooltip at the point the provider gives on the component. */
  public void show(JComponent component, Function<Component, Point> pointProvider) {
    shownCounts.merge(id, 1, Integer::sum);
    HostUi.gotItShown(this);
    if (GraphicsEnvironment.isHeadless() || !component.isShowing()) return;
    JWindow window = new JWindow(SwingUtilities.getWindowAncestor(component));
    myWindow = window;
    JPanel panel = new JPanel(new BorderLayout(4, 4));
    panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    if (header != null) panel.add(new JLabel("<html><b>" + header + "</b></html>"), BorderLayout.NORTH);
    panel.add(new JLabel(text), BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JButton gotIt = new JButton("Got it");
    gotIt.addActionListener(e -> {
      window.dispose();
      buttonAction.run();
    });
    buttons.add(gotIt);
    if (linkText != null) {
      com.intellij.ui.components.ActionLink link = new com.intellij.ui.components.ActionLink(linkText, e -> linkAction.run());
      buttons.add(link);
    }
    if (secondaryText != null) {
      JButton secondary = new JButton(secondaryText);
      secondary.addActionListener(e -> {
        window.dispose();
        secondaryAction.run();
      });
      buttons.add(secondary);
    }
    panel.add(buttons, BorderLayout.SOUTH);
    window.add(panel);
    window.pack();
    Point p = pointProvider.apply(component);
    SwingUtilities.convertPointToScreen(p, component);
    window.setLocation(p);
    window.setVisible(true);
    Disposer.register(parentDisposable, window::dispose);
  }

  public static final java.util.function.Function<Component, Point> RIGHT_MIDDLE = c -> new Point(c.getWidth(), c.getHeight() / 2);
  public static final java.util.function.Function<Component, Point> TOP_MIDDLE = c -> new Point(c.getWidth() / 2, 0);
  public static final java.util.function.Function<Component, Point> LEFT_MIDDLE = c -> new Point(0, c.getHeight() / 2);

  private javax.swing.Icon myIcon;

  public GotItTooltip withIcon(javax.swing.Icon icon) {
    myIcon = icon;
    return this;
  }

  public javax.swing.Icon getIcon() {
    return myIcon;
  }

  /** Shows the tooltip by the presentation's component (when it is shown; here: when asked to). */
  public void assignTo(com.intellij.openapi.actionSystem.Presentation presentation, java.util.function.Function<Component, Point> pointProvider) {
  }

  /** Closes the tooltip if it is shown. */
  @Override
  public void dispose() {
    if (myWindow != null) myWindow.dispose();
  }
}
