// Stand-in for the host platform.
package com.intellij.openapi.fileEditor;

import com.intellij.host.HostDocument;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** One document per file, read from the disk on first use. */
public class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();
  private final Map<VirtualFile, Document> documents = new ConcurrentHashMap<>();
  private final Map<Document, VirtualFile> files = new ConcurrentHashMap<>();

  public static FileDocumentManager getInstance() {
    return INSTANCE;
  }

  /** The file's document if it was loaded, else null. */
  public Document getCachedDocument(VirtualFile file) {
    return documents.get(file);
  }

  /** The file's document, or null for a folder. */
  public Document getDocument(VirtualFile file) {
    if (file.isDirectory()) return null;
    return documents.computeIfAbsent(file, f -> {
      if (f instanceof com.intellij.testFramework.LightVirtualFile light) {
        Document document = new HostDocument(light.getContent().toString());
        files.put(document, f);
        return document;
      }
      try {
        if (!f.isInLocalFileSystem()) {
          // A file of another file system (a database object's, say): the document holds what the file gives.
          Document document = new HostDocument(new String(f.contentsToByteArray(), StandardCharsets.UTF_8));
          files.put(document, f);
          return document;
        }
        HostDocument document = new HostDocument(Files.readString(Path.of(f.getPath()), StandardCharsets.UTF_8));
        document.setModificationStamp(f.getModificationStamp());
        files.put(document, f);
        return document;
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    });
  }

  /** Writes the document to its file when their texts differ. */
  public void saveDocument(Document document) {
    for (Map.Entry<VirtualFile, Document> entry : documents.entrySet()) {
      if (entry.getValue() != document || entry.getKey() instanceof com.intellij.testFramework.LightVirtualFile) continue;
      Path path = Path.of(entry.getKey().getPath());
      try {
        if (Files.isRegularFile(path) && !Files.readString(path, StandardCharsets.UTF_8).equals(document.getText())) {
          Files.writeString(path, document.getText(), StandardCharsets.UTF_8);
        }
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  /** Writes every document whose text differs from its file's; a document whose file is gone is left. */
  public void saveAllDocuments() {
    for (Map.Entry<VirtualFile, Document> entry : documents.entrySet()) {
      if (entry.getKey() instanceof com.intellij.testFramework.LightVirtualFile) continue;
      Path path = Path.of(entry.getKey().getPath());
      try {
        String text = entry.getValue().getText();
        if (Files.isRegularFile(path) && !Files.readString(path, StandardCharsets.UTF_8).equals(text)) {
          Files.writeString(path, text, StandardCharsets.UTF_8);
        }
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  /** Reads the document's text again from its file (a document of no file stays as it is). */
  public void reloadFromDisk(Document document, com.intellij.openapi.project.Project project) {
    VirtualFile file = getFile(document);
    if (file == null) return;
    try {
      String text = file instanceof com.intellij.testFramework.LightVirtualFile light
                    ? light.getContent().toString()
                    : new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
      document.setText(text);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The file a document was read from, or null for a document of no file. */
  public VirtualFile getFile(Document document) {
    return files.get(document);
  }
}
