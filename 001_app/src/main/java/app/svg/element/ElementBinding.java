/*
 * Ties a DOM element to a source edge label and to its owning host, and builds from the source's
 * text and position a separate ElementLabel renderer that refers back to this binding. Package
 * code reads all four parts through static accessors that take the binding as their argument.
 */
package app.svg.element;

import org.w3c.dom.Element;

import app.overlay.EdgeLabel;

class ElementBinding {
    private final Element element;

    private final EdgeLabel source;

    private final EdgeLabel renderer;

    private final ElementHost owner;

    ElementBinding (ElementHost owner, Element elt, EdgeLabel src) {
        this.owner = owner;
        this.element = elt;
        this.source = src;
        this.renderer = new ElementLabel (this,
                                         src.getLabelText (),
                                         src.getLabelPosition (),
                                         null);
    }

    static EdgeLabel getRenderer (ElementBinding binding) {
        return binding.renderer;
    }

    static EdgeLabel getSource (ElementBinding binding) {
        return binding.source;
    }

    static ElementHost getOwner (ElementBinding binding) {
        return binding.owner;
    }

    static Element getElement (ElementBinding binding) {
        return binding.element;
    }
}
