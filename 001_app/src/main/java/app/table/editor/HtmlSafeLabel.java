/*
 * A label that drops a ClassCastException thrown while setting or painting its text when that text
 * counts as HTML. It also gives its tooltips the HtmlToolTip type.
 */
package app.table.editor;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JToolTip;

class HtmlSafeLabel extends JLabel
{

    public void setText(String text)
    {
        try {
            super.setText(text);
        }
        catch(ClassCastException ex) {
            try {
                // The label's current text is checked after the failure. HTML text ends the call
                // quietly, other text rethrows the original exception, and a ClassCastException
                // from the check itself is passed on.
                boolean html = isHtmlText(getText());
                if(html) {
                    return;
                }
            }
            catch(ClassCastException x) {
                throw x;
            }
            throw ex;
        }
    }

    protected void paintComponent(Graphics graphics)
    {
        try {
            // This uses the same rule as setText: a failed paint of HTML text is skipped, and any
            // other failure is rethrown.
            super.paintComponent(graphics);
        }
        catch(ClassCastException ex) {
            try {
                boolean html = isHtmlText(getText());
                if(html) {
                    return;
                }
            }
            catch(ClassCastException x) {
                throw x;
            }
            throw ex;
        }
    }

    public JToolTip createToolTip()
    {
        JToolTip tip = new HtmlToolTip();
        tip.setComponent(this);
        return tip;
    }

    private static boolean isHtmlText(String text)
    {
        return HtmlToolTip.isHtml(text);
    }
}
