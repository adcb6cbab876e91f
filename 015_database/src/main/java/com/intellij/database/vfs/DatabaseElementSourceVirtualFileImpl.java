package com.intellij.database.vfs;

import com.intellij.database.util.ObjectPath;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import org.jetbrains.annotations.NotNull;

import java.nio.charset.StandardCharsets;

/**
 * The source file of a database object: its text as generated from the model (with the hash of the object it was made
 * from), writable once the editor allows it, busy while the text is being loaded.
 */
public class DatabaseElementSourceVirtualFileImpl extends DatabaseElementVirtualFileImpl {
  private volatile String myContent = "";
  private volatile int myObjectHash;
  private volatile boolean myBusy;
  private volatile boolean myWritable;

  DatabaseElementSourceVirtualFileImpl(@NotNull String path, @NotNull String dataSourceId, @NotNull ObjectPath objectPath) {
    super(path, dataSourceId, objectPath, null, true);
  }

  public @NotNull String getContent() {
    return myContent;
  }

  /** Sets the text made from the object whose hash is given. */
  public void setContent(@NotNull String content, int objectHash) {
    myContent = content;
    myObjectHash = objectHash;
  }

  public int getObjectHash() {
    return myObjectHash;
  }

  public boolean isBusy() {
    return myBusy;
  }

  public void setBusy(boolean busy) {
    myBusy = busy;
  }

  public void setWritableInner(boolean writable) {
    myWritable = writable;
  }

  @Override
  public boolean isWritable() {
    return myWritable;
  }

  /** Whether the text in the editor differs from the text made from the object. */
  public boolean isModifiedByUser() {
    Document document = FileDocumentManager.getInstance().getDocument(this);
    return document != null && !document.getText().equals(myContent);
  }

  @Override
  public long getLength() {
    return contentsToByteArray().length;
  }

  @Override
  public byte[] contentsToByteArray() {
    return myContent.getBytes(StandardCharsets.UTF_8);
  }
}
