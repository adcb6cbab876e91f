// Stand-in for the host platform: makes document references.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;

public class DocumentReferenceManager {
  private static final DocumentReferenceManager INSTANCE = new DocumentReferenceManager();

  public static DocumentReferenceManager getInstance() {
    return INSTANCE;
  }

  public DocumentReference create(Document document) {
    return new DocumentReference() {
      @Override
      public Document getDocument() {
        return document;
      }

      @Override
      public VirtualFile getFile() {
        return FileDocumentManager.getInstance().getFile(document);
      }
    };
  }

  public DocumentReference create(VirtualFile file) {
    return new DocumentReference() {
      @Override
      public Document getDocument() {
        return FileDocumentManager.getInstance().getDocument(file);
      }

      @Override
      public VirtualFile getFile() {
        return file;
      }
    };
  }
}
