package app.overlay;

import app.graph.GraphModel;

/**
 * Visitor that attaches its owner to each visited element.
 */
class ElementAcceptor implements GraphVisitor {

  private final InteractionHandler owner;

  ElementAcceptor(InteractionHandler owner) {
    this.owner = owner;
  }

  @Override
  public void visit(GraphModel element) {
    element.attach(owner);
    // For editable elements the owner must also implement EdgePlacement, or this cast throws
    // ClassCastException.
    if (element instanceof EditableValue) {
      ((EditableValue)element).attachPlacement((EdgePlacement)owner);
    }
  }
}
