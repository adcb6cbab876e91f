package app.graph.route;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import org.junit.jupiter.api.Test;

class PropertyOverlayTest {

    @Test
    void aCopyKeepsItsSetValuesAndLetsTheUnsetOnesFollowTheBase() {
        LayoutNode base = new LayoutNode();
        base.setMode((byte) 1);
        PropertyOverlay overlay = new PropertyOverlay(base);
        overlay.setWeight(5);
        overlay.getShape().setMargin(9);

        LayoutNode copy = overlay.copy();
        base.setWeight(2);
        base.setMode((byte) 6);

        assertEquals(5, copy.getWeight());
        assertEquals(6, copy.getMode());
        assertEquals(9, copy.getShape().getMargin());
        assertNotSame(overlay.getShape(), copy.getShape());
    }
}
