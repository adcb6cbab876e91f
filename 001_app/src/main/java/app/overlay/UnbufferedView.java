/*
 * A BaseView for a DiagramPanel, constructed with false as its second argument.
 */
package app.overlay;

public class UnbufferedView extends BaseView {
  public UnbufferedView( DiagramPanel c ) {
    super(c, false);
  }
}
