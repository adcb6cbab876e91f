/*
 * A JLabel whose setText and paintComponent swallow a ClassCastException when
 * SafeToolTip.isSafeText accepts the label's current text, and rethrow it otherwise. Its tooltips
 * are SafeToolTip instances bound to the label.
 */
package app.overlay;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JToolTip;

class SafeLabel extends JLabel
{
 public void setText(String value)
 {
  try
  {
   super.setText(value);
  }  catch (ClassCastException cce)
  {
   // tolerated when the current text is considered safe
   try { if (isValidText(getText()))
    return; } catch (ClassCastException cce2) { throw cce2; }
   // Reached when the current text is not accepted, so the original exception propagates.
   throw cce;
  }
 }

 protected void paintComponent(Graphics g)
 {
  try
  {
   super.paintComponent(g);
  }  catch (ClassCastException cce)
  {
   try { if (isValidText(getText())) return; }
   catch (ClassCastException cce2) { throw cce2; }
   throw cce;
  }
 }

 public JToolTip createToolTip()
 {
  JToolTip toolTip = new SafeToolTip();
  toolTip.setComponent(this);
  return (toolTip);
 }

 private static boolean isValidText(String value) { return (SafeToolTip.isSafeText(value)); }
}
