// Stand-in for the host platform: makes the contents a diff shows: a document (of a file), or nothing.
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.contents.DiffContentBase;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiffContentFactory {
  private static final DiffContentFactory INSTANCE = new DiffContentFactory();

  public static @NotNull DiffContentFactory getInstance() {
    return INSTANCE;
  }

  public @NotNull DocumentContent create(@Nullable Project project, @NotNull Document document) {
    return create(project, document, null);
  }

  public @NotNull DocumentContent create(@Nullable Project project, @NotNull Document document, @Nullable VirtualFile file) {
    return new DocumentContentImpl(document, file);
  }

  public @NotNull DiffContent createEmpty() {
    return new DocumentContentImpl(null, null);
  }

  private static final class DocumentContentImpl extends DiffContentBase implements DocumentContent {
    private final Document myDocument;
    private final VirtualFile myFile;

    DocumentContentImpl(@Nullable Document document, @Nullable VirtualFile file) {
      myDocument = document;
      myFile = file;
    }

    @Override
    public Document getDocument() {
      return myDocument;
    }

    @Override
    public @Nullable FileType getContentType() {
      return myFile == null ? null : myFile.getFileType();
    }
  }
}
