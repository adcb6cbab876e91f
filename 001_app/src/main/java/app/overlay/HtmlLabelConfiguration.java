/*
 * Renders label text as HTML through a Swing component and turns mouse events over the label into
 * hyperlink events. In label mode the scratch JLabel from ScratchPool.current() is configured per
 * element, and links are hit-tested by walking the label's HTML document. In editor-pane mode a
 * JEditorPane, either the given one or a scratch one, is configured, and mouse events are
 * translated into its coordinates and dispatched to it; a forwarding hyperlink listener is
 * attached only for that dispatch. Sizing can grow the component to fill its host node, and each
 * createComponent call reconfigures the returned component for the given element.
 */
package app.overlay;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import app.geom.Rect;

/**
 * Specifies the label configuration that work with HTML content.
 *
 */
public class HtmlLabelConfiguration extends DefaultPositioner implements NodeLinkProvider, LabelPlacement, LabelProvider {
  /**
   * Client property key under which label mode keeps the LinkContext of the link last under the
   * pointer.
   */
  private static final String LINK_CONTEXT_KEY = "y.view.HtmlLabelConfiguration.LINK_CONTEXT";
  /**
   * Selects between the two behaviours; fixed at construction and checked in createComponent and
   * dispatchHyperlink.
   */
  private static final byte MODE_LABEL = 0x0;
  private static final byte MODE_EDITOR_PANE = 0x1;

  /**
   * Size set before the first preferred-size query, so that query does not depend on the size left
   * over from the previously configured element.
   */
  private static final Dimension INITIAL_SIZE = new Dimension(1,1);

  private final JEditorPane pane;
  private final byte mode;

  /**
   * Creates a new <code>HtmlLabelConfiguration</code>.
   */
  public HtmlLabelConfiguration() {
    this(MODE_LABEL, null);
  }

  /**
   * Creates a new <code>HtmlLabelConfiguration</code> based on a
   * configured <code>JEditorPane</code>.
   * @param pane the editor pane to use
   */
  public HtmlLabelConfiguration(final JEditorPane pane) {
    this(MODE_EDITOR_PANE, pane);
  }

  private HtmlLabelConfiguration(final byte mode, final JEditorPane pane) {
    this.mode = mode;
    this.pane = pane;
  }

  /**
   * Overwritten method that returns either a <code>JEditorPane</code> or <code>JLabel</code> depending
   * of the current mode
   */
  protected JComponent createComponent(final ModelElement me) {
    // Editor-pane mode uses the configured pane, or the scratch pane when none was given; label
    // mode always uses the scratch label. Either way the returned component is reconfigured on
    // every call.
    final ScratchPool scratch = ScratchPool.current();
    if (mode == MODE_EDITOR_PANE) {
      final JEditorPane p = this.pane == null ? scratch.editorPane : this.pane;
      applyToPane(p, me);
      return p;
    } else {
      final JLabel l = scratch.label;
      applyToLabel(l, me);
      return l;
    }
  }

  /**
   * Configures the <code>JLabel</code> to match the given node's properties.
   * @param lbl the label to configure
   * @param me label model element
   */
  void applyToLabel(final JLabel lbl, final ModelElement me) {
    // Clearing the text before the font is set means the element's text is applied as a change
    // after the new font is in place, even when it equals the previous text.
    lbl.setText("");
    lbl.setFont(me.font);
    lbl.setText(me.text);
    lbl.setBackground(me.background);
    lbl.setForeground(me.foreground);

    // Node elements may grow this preferred size to fill their host; other elements keep it as
    // measured.
    final Dimension size = lbl.getPreferredSize();
    if (me instanceof NodeElement) {
      computeSize( (NodeElement)me, size );
    }
    lbl.setSize(size.width, size.height);
  }

  /**
   * Configures the <code>JEditorPane</code> to match the given node's properties.
   * @param pane the editor pane to configure
   * @param me label element
   */
  void applyToPane(final JEditorPane pane, final ModelElement me) {
    // Only node elements have a host to fill, so only they are resized.
    boolean autoResize = me instanceof NodeElement;

    pane.setEditable(false);
    pane.setText("");
    pane.setText(me.text);
    pane.setFont(me.font);
    pane.setBackground(me.background);
    pane.setForeground(me.foreground);
    pane.setBorder(null);
    pane.setOpaque(false);

    // Two passes: the preferred size measured at 1x1 is applied, then measured again, because HTML
    // text laid out at the new width can need a different height. Only the second measurement sets
    // the final bounds.
    setPaneSize(pane, INITIAL_SIZE);
    final Dimension size = pane.getPreferredSize();
    if (autoResize) {
      computeSize((NodeElement)me, size);
    }
    setPaneSize(pane, size);
    final Dimension boundsSize = pane.getPreferredSize();
    if (autoResize) {
      computeSize((NodeElement)me, boundsSize);
    }
    setPaneBounds(pane, boundsSize);
  }

  private static void setPaneBounds(final JEditorPane pane, final Dimension size) {
    pane.setBounds(0, 0, size.width, size.height);
    // Sizing the root view as well lays the HTML view out at the component size right away, so
    // later preferred-size and modelToView queries see that layout.
    pane.getUI().getRootView(pane).setSize(size.width, size.height);
  }

  private static void setPaneSize(final JEditorPane pane, final Dimension size) {
    pane.setSize(size.width, size.height);
    pane.getUI().getRootView(pane).setSize(size.width, size.height);
  }

  /**
   * Grows size so the component fills the host minus insets and icon space; it never shrinks size.
   * It returns unchanged when the element has no host or its mode is not 1, 2 or 3.
   */
  private static void computeSize( final NodeElement me, final Dimension size ) {
    final Dimension iconDim = new Dimension(0,0);
    addInsets(me, iconDim);
    addIconSize(me, iconDim);

    final ConnectionEnd node;
    // 3: fit width and height to the host, 2: height only, 1: width only
    switch ( me.mode ) {
      case 3:
        if ( (node = me.getHost()) == null ) {
          return;
        }

        // Example: preferred width 40, host width 100 and insets plus icon width 30 give max(40,
        // 70) = 70.
        size.width = maxFloor(size.width, node.getWidth() - iconDim.width);
        size.height = maxFloor(size.height, node.getHeight() - iconDim.height);
        break;

      case 2:
        if ( (node = me.getHost()) == null ) {
          return;
        }

        size.height = maxFloor(size.height, node.getHeight() - iconDim.height);
        break;

      case 1:
        if ( (node = me.getHost()) == null ) {
          return;
        }

        size.width = maxFloor(size.width, node.getWidth() - iconDim.width);
        break;

      default:
        // nothing to adjust
    }
  }

  /**
   * Adds left plus right insets to the width and top plus bottom to the height, using
   * ModelElement.DEFAULT_INSETS when the element has none.
   */
  private static void addInsets( NodeElement ne, Dimension size ) {
    Insets i = ne.getInsets();
    // fall back to the default insets
    if ( i == null ) {
      Insets ii = ModelElement.DEFAULT_INSETS;
      size.width += ii.left + ii.right;
      size.height += ii.top + ii.bottom;
    } else {
      size.width += i.left + i.right;
      size.height += i.top + i.bottom;
    }
  }

  private static void addIconSize( NodeElement me, Dimension iconDim ) {
    final Icon icon = me.getIcon();
    if ( icon != null ) {
      byte gap = me.getIconGap();
      // Positions 8 and 16 reserve icon width plus gap horizontally, position 2 reserves icon
      // height plus gap vertically, and any other position reserves nothing.
      switch ( me.getIconPosition() ) {
        case 8:
        case 16:
          iconDim.width += icon.getIconWidth() + gap;
          break;

        case 2:
          iconDim.height += icon.getIconHeight() + gap;
          break;

        default:
          // other positions add nothing
      }
    }
  }

  /**
   * Floors b before comparing, so maxFloor(40, 69.7) is 69 and maxFloor(40, 12.0) stays 40.
   */
  private static int maxFloor(int a, double b) {
    return Math.max(a, (int) Math.floor(b));
  }

  /**
   * Editor-pane mode lets the pane find links by forwarding the mouse event to it; label mode
   * hit-tests the label's HTML itself.
   */
  public void dispatchHyperlink( final ModelElement node, final Mouse2DEvent mouse, final HyperlinkListener hlListener ) {
    if (mode == MODE_EDITOR_PANE) {
      handleMouse( node, mouse, hlListener );
    } else {
      updateHoverLink( node, mouse, hlListener );
    }
  }

  private void updateHoverLink(final ModelElement node, final Mouse2DEvent mouse, final HyperlinkListener hlListener) {
    // retrieve component (must be a label)
    final JComponent c = createComponent(node);
    if (!(c instanceof JLabel)) {
      return;
    }

    // check if there is an HTML view for the node
    final Object html = c.getClientProperty("html");
    if (!(html instanceof View)) {
      return;
    }

    // get and update the link context of the node
    LinkContext currentLinkContext = (LinkContext) c.getClientProperty(LINK_CONTEXT_KEY);
    if (currentLinkContext == null) {
      currentLinkContext = new LinkContext();
      c.putClientProperty(LINK_CONTEXT_KEY, currentLinkContext);
    }
    final View view = (View) html;

    // check if the document model may have links (i.e. is of type HTMLDocument)
    final Document doc = view.getDocument();
    if (!(doc instanceof HTMLDocument)) {
      return;
    }

    // find link at position
    final HTMLDocument htmlDoc = (HTMLDocument) doc;
    // lc has a null href and element when no link is under the pointer. Event types other than
    // clicked and moved are ignored.
    final LinkContext lc = findLinkAt(view, htmlDoc, node, mouse.getX(), mouse.getY());
    switch (mouse.getId()) {
      // A click replaces the remembered link and fires ACTIVATED only if it hit a link element.
      case MouseEvent.MOUSE_CLICKED:
        currentLinkContext.href = lc.href;
        currentLinkContext.element = lc.element;
        // dispatch hyperlink clicked
        if (currentLinkContext.element != null && hlListener != null) {
          hlListener.hyperlinkUpdate(new LabelHyperlinkEvent(
              mouse.getSource(),
              HyperlinkEvent.EventType.ACTIVATED,
              resolveUrl(htmlDoc.getBase(), currentLinkContext.href),
              currentLinkContext.href,
              currentLinkContext.element,
              node
          ));
        }
        break;

      // Fires EXITED for the old link and then ENTERED for the new one, but only when both the
      // element and the href differ. Moving onto another element with the same href changes
      // nothing.
      case MouseEvent.MOUSE_MOVED:
        // dispatch hyperlink entered/exited
        if (lc.element != currentLinkContext.element && (lc.href == null ? (null != currentLinkContext.href) : !lc.href.equals(currentLinkContext.href))) {
          // entered/exited
          if (currentLinkContext.href != null && hlListener != null) {
            hlListener.hyperlinkUpdate(new LabelHyperlinkEvent(
                mouse.getSource(),
                HyperlinkEvent.EventType.EXITED,
                resolveUrl(htmlDoc.getBase(), currentLinkContext.href),
                currentLinkContext.href,
                currentLinkContext.element,
                node
            ));
          }
          // The remembered link is updated even when the pointer has left all links, so the next
          // move onto a link fires ENTERED.
          currentLinkContext.href = lc.href;
          currentLinkContext.element = lc.element;
          if (currentLinkContext.href != null && hlListener != null) {
            hlListener.hyperlinkUpdate(new LabelHyperlinkEvent(
                mouse.getSource(),
                HyperlinkEvent.EventType.ENTERED,
                resolveUrl(htmlDoc.getBase(), currentLinkContext.href),
                currentLinkContext.href,
                currentLinkContext.element,
                node
            ));
          }
        }
        break;
    }
  }

  /**
   * Resolves ref against base; a MalformedURLException gives null, so listeners can receive events
   * whose URL is null.
   */
  private URL resolveUrl(URL base, String ref) {
    URL result;
    try {
      result = new URL(base, ref);
      // For a file URL with a fragment-only ref, a resolved path that does not start with the base
      // path is resolved again with the ref appended to the base path.
      if (ref != null && "file".equals(result.getProtocol())) {
        // Ensure that the base paths are equal before resolving a relative ref against it
        if (ref.startsWith("#")) {
          final String basePath = base.getFile();
          final String absPath = result.getFile();
          if (basePath != null && absPath != null && !absPath.startsWith(basePath)) {
            result = new URL(base, basePath + ref);
          }
        }
      }
    } catch (MalformedURLException e) {
      result = null;
    }
    return result;
  }

  /**
   * Returns the first link in document order whose view shape contains (x, y), or an empty context
   * when none does.
   */
  private LinkContext findLinkAt(
      View pane, HTMLDocument doc, ModelElement node, double x, double y) {
    final LinkContext result = new LinkContext();

    final Rectangle2D textBounds = getTextBounds(node);
    // Character elements are visited in order, each starting at the previous one's end offset,
    // until the end position is reached.
    final int maxOffset = doc.getEndPosition().getOffset();
    Element e = doc.getCharacterElement(0);
    while (e != null) {
      final AttributeSet as = e.getAttributes();
      final Object link = as.getAttribute(HTML.Tag.A);
      if (link instanceof AttributeSet) {
        try {
          // Maps the element's whole text range to its shape as laid out within the label's text
          // bounds, in the same coordinates as the mouse position.
          final Shape s = pane.modelToView(e.getStartOffset(), Position.Bias.Forward, e.getEndOffset(), Position.Bias.Backward, textBounds);
          if (s.contains(x, y)) {
            final AttributeSet las = (AttributeSet) link;
            result.href = (String) las.getAttribute(HTML.Attribute.HREF);
            result.element = e;
            return result;
          }
        } catch (BadLocationException ignored) {
          // skip elements that cannot be mapped
        }
      }
      // The next element starts at this one's end; the walk stops once that is the document end.
      final int offset = e.getEndOffset();
      if (offset >= maxOffset) {
        e = null;
      } else {
        e = doc.getCharacterElement(offset);
      }
    }
    return result;
  }

  /**
   * Places the text area at the node's rect origin plus the measured offset. measureSize fills the
   * pool's coords array, whose entries 0 and 1 serve as that offset.
   */
  private Rectangle2D getTextBounds( ModelElement node ) {
    final ScratchPool p = ScratchPool.current();

    double[] sizeAndOffset = measureSize(node, p.coords);
    Rect r = node.getRect();
    double x = r.getX();
    double y = r.getY();

    x += sizeAndOffset[0];
    y += sizeAndOffset[1];

    storeTextSize(node, sizeAndOffset);

    // The offset places the text; its size is that of the component showing it.
    final JComponent c = createComponent(node);
    // Width and height come from the component, which createComponent has just sized for this
    // node.
    return new Rectangle2D.Double(x, y, c.getWidth(), c.getHeight());
  }

  /**
   * Translates the mouse position into the pane's own coordinates and dispatches a matching Swing
   * MouseEvent to it. Components other than a JEditorPane are left alone.
   */
  private void handleMouse(final ModelElement me, final Mouse2DEvent mouse, final HyperlinkListener listener) {
    final ScratchPool p = ScratchPool.current();
    JComponent c = createComponent( me );

    if (c instanceof JEditorPane) {
      final double[] sizeAndOffset = measureSize(me, p.coords);
      final Rect r = me.getRect();
      final double x = r.getX();
      final double y = r.getY();

      // Example: mouse x 120, node x 100 and offset 5 give a pane x of 15; rint rounds to the
      // nearest pixel.
      final int xq = (int) Math.rint(mouse.getX() - x - sizeAndOffset[0]);
      final int yq = (int) Math.rint(mouse.getY() - y - sizeAndOffset[1]);

      // A synthetic move is sent before a press, so the pane sees the pointer at the press
      // location first.
      if ( MouseEvent.MOUSE_PRESSED == mouse.getId() ) {
        dispatch( createMouseEventWithType( c, xq, yq, mouse, MouseEvent.MOUSE_MOVED ), c );
      }
      // Hyperlink events raised by the pane reach the caller's listener through a
      // HyperlinkForwarder that also holds the mouse event and element; with no listener nothing
      // is added.
      final HyperlinkListener linkListener = listener == null ? null : new HyperlinkForwarder( this, listener, mouse, me );
      try {
        addListener(linkListener, (JEditorPane) c);
        switch ( mouse.getId() ) {
          case MouseEvent.MOUSE_MOVED:
          case MouseEvent.MOUSE_DRAGGED:
            dispatch( createMouseEvent( c, xq, yq, mouse ), c);
            break;

          default:
            dispatch( createMouseEvent( c, xq, yq, mouse ), c);
            break;
        }
      } finally {
        // Removing the forwarder in finally keeps it from staying registered on the pane, possibly
        // the shared scratch pane, after this call or when dispatch throws.
        removeListener(linkListener, (JEditorPane)c);
      }
    }
  }

  private void addListener( final HyperlinkListener listener, final JEditorPane pane ) {
    if ( listener != null ) {
      pane.addHyperlinkListener(listener);
    }
  }

  private void removeListener( final HyperlinkListener listener, final JEditorPane pane ) {
    if ( listener != null ) {
      pane.removeHyperlinkListener(listener);
    }
  }

  private MouseEvent createMouseEvent( final JComponent c, final int x, final int y, final Mouse2DEvent mouse ) {
    return createMouseEventWithType(c, x, y, mouse, mouse.getId() );
  }

  /**
   * Copies time, modifiers, click count, popup flag and button from the diagram event; only
   * source, type and position differ.
   */
  private MouseEvent createMouseEventWithType( final JComponent c, final int x, final int y, final Mouse2DEvent mouse, int type ) {
    return new MouseEvent(c, type, mouse.getWhen(), mouse.getModifiers(), x, y, mouse.getClickCount(), mouse.isPopupTrigger(), mouse.getButton() );
  }

  private static void dispatch( final MouseEvent evt, JComponent pane ) {
    pane.dispatchEvent( evt );
  }

}
