package com.intellij.database.vfs.fragment;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

/** A file that shows rows as a table (a part of another file, or a diff's side), of its own file type. */
public abstract class TableDataFragmentFile extends LightVirtualFile {
  private VirtualFile myOriginalFile;
  private TextRange myRange;

  protected TableDataFragmentFile(@NotNull String name) {
    super(name, MyFileType.INSTANCE, "");
  }

  /** A part of another file: the file and the range of its text, which it holds as its own. */
  protected TableDataFragmentFile(@NotNull VirtualFile originalFile, @NotNull TextRange range, @NotNull CharSequence text) {
    super(originalFile.getName() + " " + range, MyFileType.INSTANCE, text);
    myOriginalFile = originalFile;
    myRange = range;
  }

  @Override
  public VirtualFile getOriginalFile() {
    return myOriginalFile;
  }

  public TextRange getRange() {
    return myRange;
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
