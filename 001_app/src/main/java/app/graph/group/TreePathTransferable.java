/*
 * Carries an array of tree paths for drag and drop within the same JVM. It offers one local
 * object-reference flavor whose class is the TreePath array type. The flavor is built once in the
 * static block. getTransferData returns the wrapped array itself and throws
 * UnsupportedFlavorException for any other flavor.
 */
package app.graph.group;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.TreePath;

class TreePathTransferable implements Transferable {

  private TreePath[] nodes;
  static DataFlavor flavor;

  static {
    try {
      final String rawClassName = new TreePath[0].getClass().getName();
      flavor = new DataFlavor("application/x-java-jvm-local-objectref; class=\"" + rawClassName + "\"");
    } catch (final ClassNotFoundException exc) {
      exc.printStackTrace();
    }
  }

  TreePathTransferable(final TreePath[] nodes) {
    this.nodes = nodes;
  }

  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[]{flavor};
  }

  public boolean isDataFlavorSupported(final DataFlavor candidate) {
    return flavor.equals(candidate);
  }

  public Object getTransferData(final DataFlavor candidate) throws UnsupportedFlavorException, IOException {
    if (!flavor.equals(candidate)) {
      throw new UnsupportedFlavorException(candidate);
    }
    return this.nodes;
  }

}
