package com.intellij.database.dataSource;

import org.jetbrains.annotations.NotNull;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/** The clipboard contents of copied data sources: the capsule for pasting in the program, the settings' text elsewhere. */
public final class DataSourceSerializedSettingsTransferable implements Transferable {
  public static final DataFlavor FLAVOR = createFlavor();

  private final DataSourceSettingsCapsule myCapsule;

  public DataSourceSerializedSettingsTransferable(String @NotNull [] ids, @NotNull String content) {
    myCapsule = new DataSourceSettingsCapsule(ids, content);
  }

  private static DataFlavor createFlavor() {
    try {
      return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + DataSourceSettingsCapsule.class.getName(),
                            "Data source settings", DataSourceSettingsCapsule.class.getClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[]{FLAVOR, DataFlavor.stringFlavor};
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
  }

  @Override
  public @NotNull Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if (FLAVOR.equals(flavor)) return myCapsule;
    if (DataFlavor.stringFlavor.equals(flavor)) return myCapsule.content;
    throw new UnsupportedFlavorException(flavor);
  }
}
