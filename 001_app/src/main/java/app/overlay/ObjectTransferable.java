package app.overlay;

import java.awt.datatransfer.DataFlavor;

/**
 * Encapsulates a MathUtil object within a transferable.
 *
 */
final class ObjectTransferable implements java.awt.datatransfer.Transferable {

  /**
   * The object encapsulated by this transferable.
   */
  private MathUtil object;

  /**
   * Creates a new ObjectTransferable instance.
   * @param graph the object to be encapsulated within this Transferable.
   */
  ObjectTransferable(final MathUtil graph) {
    this.object = graph;
  }

  
  public DataFlavor [] getTransferDataFlavors() {
    // Exactly one flavor is offered, the one from DragController.
    return new DataFlavor [] {DragController.dataFlavor()};
  }

  
  public boolean isDataFlavorSupported(final DataFlavor df) {
    return DragController.dataFlavor().equals(df);
  }

  
  public Object getTransferData(final DataFlavor df) throws java.awt.datatransfer.UnsupportedFlavorException,
      java.io.IOException {
    // Compared by identity with DragController.dataFlavor(), not with equals as in
    // isDataFlavorSupported. Any other flavor throws UnsupportedFlavorException.
    if (df == DragController.dataFlavor()) {
      return object;
    } else {
      throw new java.awt.datatransfer.UnsupportedFlavorException(df);
    }
  }
}
