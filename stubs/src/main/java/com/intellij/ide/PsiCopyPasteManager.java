// Stand-in for the host platform: the PSI elements last copied or cut, handed on through the clipboard.
package com.intellij.ide;

import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.psi.PsiElement;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public final class PsiCopyPasteManager {
  public static final DataFlavor FLAVOR = new DataFlavor(PsiElement[].class, "PSI elements");
  private static final PsiCopyPasteManager INSTANCE = new PsiCopyPasteManager();
  private boolean myCut;

  public static PsiCopyPasteManager getInstance() {
    return INSTANCE;
  }

  public void setElements(PsiElement[] elements, boolean copied) {
    myCut = !copied;
    StringBuilder text = new StringBuilder();
    for (PsiElement e : elements) text.append(text.length() == 0 ? "" : "\n").append(e.getText());
    CopyPasteManager.getInstance().setContents(new Transfer(elements, text.toString()));
  }

  public boolean isCutElement(Object element) {
    return myCut;
  }

  public static PsiElement[] getElements(Transferable content) {
    if (content == null || !content.isDataFlavorSupported(FLAVOR)) return null;
    try {
      return (PsiElement[])content.getTransferData(FLAVOR);
    }
    catch (UnsupportedFlavorException | java.io.IOException e) {
      return null;
    }
  }

  private record Transfer(PsiElement[] elements, String text) implements Transferable {
    @Override
    public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[]{FLAVOR, DataFlavor.stringFlavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
      return FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
      if (FLAVOR.equals(flavor)) return elements;
      if (DataFlavor.stringFlavor.equals(flavor)) return text;
      throw new UnsupportedFlavorException(flavor);
    }
  }
}
