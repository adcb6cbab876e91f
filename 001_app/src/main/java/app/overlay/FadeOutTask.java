package app.overlay;

import java.awt.Color;

abstract class FadeOutTask implements Session {

    final Color baseColor;
    private final ConnectorBase connector;
    private final EdgeEditController controller;

    FadeOutTask(EdgeEditController controller, ConnectorBase connector) {
        this.controller = controller;
        this.connector = connector;
        this.baseColor = this.connector.getColor();
    }

    /**
     * Reuses the RGB captured at construction, even if the connector's color changed since. Alpha
     * 0 makes the connector fully transparent.
     */
    public void begin() {
        this.connector.setColor(new Color(this.baseColor.getRed(), this.baseColor.getGreen(), this.baseColor.getBlue(), 0));
        this.connector.setDirty(true);
    }
}
