package com.intellij.database.vfs.fragment;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

/** A file that shows rows as a table (a part of another file, or a diff's side), of its own file type. */
public abstract class TableDataFragmentFile extends LightVirtualFile {
  protected TableDataFragmentFile(@NotNull String name) {
    super(name, MyFileType.INSTANCE, "");
  }

  public static final class MyFileType implements FileType {
    public static final MyFileType INSTANCE = new MyFileType();

    private MyFileType() {
    }

    @Override
    public String getName() {
      return "TableDataFragment";
    }
  }
}
