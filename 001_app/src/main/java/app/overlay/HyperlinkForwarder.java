/*
 * Hyperlink listener that rebuilds each event as a LabelHyperlinkEvent and passes it to the
 * callback. The new event takes the interaction's source as its source, carries the label, and
 * copies the event type, URL, description and source element.
 */
package app.overlay;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkForwarder implements HyperlinkListener {
    private final HyperlinkListener callback;
    private final Mouse2DEvent interaction;
    private final ModelElement label;
    private final HtmlLabelConfiguration owner;

    HyperlinkForwarder(HtmlLabelConfiguration owner, HyperlinkListener callback, Mouse2DEvent interaction, ModelElement label) {
        this.owner=owner;
        this.callback=callback;
        this.interaction=interaction;
        this.label=label;
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        HyperlinkEvent event=new LabelHyperlinkEvent(this.interaction.getSource(), e.getEventType(), e.getURL(), e.getDescription(), e.getSourceElement(), this.label);
        this.callback.hyperlinkUpdate(event);
    }
}
