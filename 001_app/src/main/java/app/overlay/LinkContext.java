package app.overlay;

import javax.swing.text.Element;

/**
 * The link of an HTML label under the mouse: its reference and the document element that holds it,
 * both null when the mouse is over no link.
 */
final class LinkContext {
  String href;
  Element element;
}
