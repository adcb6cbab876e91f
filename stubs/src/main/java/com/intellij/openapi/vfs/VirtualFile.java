// Stand-in for the host platform.
package com.intellij.openapi.vfs;

/** A file or folder as the host sees it. */
public abstract class VirtualFile extends com.intellij.openapi.util.UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

  /** The file type registered (fileType in plugin.xml) for the name's extension. */
  public com.intellij.openapi.fileTypes.FileType getFileType() {
    return com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getFileTypeByFileName(getName());
  }

  /** Whether the file still exists. */
  public boolean isValid() {
    return java.nio.file.Files.exists(java.nio.file.Path.of(getPath()));
  }

  public abstract String getName();

  /** The path with '/' separators. */
  public abstract String getPath();

  public abstract boolean isDirectory();

  /** The child of that name in this folder, or null. */
  public VirtualFile findChild(String name) {
    java.nio.file.Path child = java.nio.file.Path.of(getPath()).resolve(name);
    return isDirectory() && java.nio.file.Files.exists(child) ? com.intellij.host.HostVirtualFile.of(child) : null;
  }

  /** The part of the name after the last dot, or null. */
  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  @Override
  public String toString() {
    return "file://" + getPath();
  }

  private java.nio.file.Path nioPath() {
    return java.nio.file.Path.of(getPath());
  }

  public java.nio.file.Path toNioPath() {
    return nioPath();
  }

  public boolean exists() {
    return isValid();
  }

  public VirtualFile getParent() {
    java.nio.file.Path parent = nioPath().toAbsolutePath().getParent();
    return parent == null ? null : com.intellij.host.HostVirtualFile.of(parent);
  }

  /** The folder's files, sorted by name (none for a file). */
  public VirtualFile[] getChildren() {
    if (!isDirectory()) return EMPTY_ARRAY;
    try (java.util.stream.Stream<java.nio.file.Path> s = java.nio.file.Files.list(nioPath())) {
      return s.sorted().map(com.intellij.host.HostVirtualFile::of).toArray(VirtualFile[]::new);
    }
    catch (java.io.IOException e) {
      return EMPTY_ARRAY;
    }
  }

  public VirtualFile findFileByRelativePath(String relativePath) {
    java.nio.file.Path p = nioPath().resolve(relativePath).normalize();
    return java.nio.file.Files.exists(p) ? com.intellij.host.HostVirtualFile.of(p) : null;
  }

  public String getUrl() {
    return "file://" + getPath();
  }

  /** The name as the user sees it. */
  public String getPresentableName() {
    return getName();
  }

  public String getPresentableUrl() {
    return getPath();
  }

  public String getCanonicalPath() {
    return getPath();
  }

  /** The file with symbolic links resolved; this file when it has none (or is no file on disk). */
  public VirtualFile getCanonicalFile() {
    return this;
  }

  public String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot <= 0 ? name : name.substring(0, dot);
  }

  public boolean isWritable() {
    return java.nio.file.Files.isWritable(nioPath());
  }

  public boolean isInLocalFileSystem() {
    return true;
  }

  public long getLength() {
    try {
      return java.nio.file.Files.size(nioPath());
    }
    catch (java.io.IOException e) {
      return 0;
    }
  }

  public long getTimeStamp() {
    try {
      return java.nio.file.Files.getLastModifiedTime(nioPath()).toMillis();
    }
    catch (java.io.IOException e) {
      return 0;
    }
  }

  public long getModificationStamp() {
    return getTimeStamp();
  }

  /** Changes whenever the file's content changes (here: its time stamp and length). */
  public long getModificationCount() {
    return getTimeStamp() * 31 + getLength();
  }

  private java.nio.charset.Charset myCharset;

  /** The charset the file's text is read in: the one set, else UTF-8. */
  public java.nio.charset.Charset getCharset() {
    return myCharset != null ? myCharset : java.nio.charset.StandardCharsets.UTF_8;
  }

  public void setCharset(java.nio.charset.Charset charset) {
    myCharset = charset;
  }

  public byte[] contentsToByteArray() throws java.io.IOException {
    return java.nio.file.Files.readAllBytes(nioPath());
  }

  public java.io.InputStream getInputStream() throws java.io.IOException {
    return java.nio.file.Files.newInputStream(nioPath());
  }

  public java.io.OutputStream getOutputStream(Object requestor) throws java.io.IOException {
    return java.nio.file.Files.newOutputStream(nioPath());
  }

  public void setBinaryContent(byte[] content) throws java.io.IOException {
    java.nio.file.Files.write(nioPath(), content);
  }

  public VirtualFile createChildData(Object requestor, String name) throws java.io.IOException {
    java.nio.file.Path p = nioPath().resolve(name);
    if (!java.nio.file.Files.exists(p)) java.nio.file.Files.createFile(p);
    return com.intellij.host.HostVirtualFile.of(p);
  }

  /** The child file of the name, created (empty) when there is none. */
  public VirtualFile findOrCreateChildData(Object requestor, String name) throws java.io.IOException {
    VirtualFile existing = findChild(name);
    return existing != null ? existing : createChildData(requestor, name);
  }

  public VirtualFile createChildDirectory(Object requestor, String name) throws java.io.IOException {
    return com.intellij.host.HostVirtualFile.of(java.nio.file.Files.createDirectories(nioPath().resolve(name)));
  }

  public void delete(Object requestor) throws java.io.IOException {
    if (isDirectory()) {
      try (java.util.stream.Stream<java.nio.file.Path> s = java.nio.file.Files.walk(nioPath())) {
        for (java.nio.file.Path p : s.sorted(java.util.Comparator.reverseOrder()).toList()) java.nio.file.Files.delete(p);
      }
    }
    else java.nio.file.Files.deleteIfExists(nioPath());
  }

  public void rename(Object requestor, String newName) throws java.io.IOException {
    java.nio.file.Files.move(nioPath(), nioPath().resolveSibling(newName));
  }

  public void refresh(boolean asynchronous, boolean recursive) {}

  public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
    if (postRunnable != null) postRunnable.run();
  }

  public VirtualFileSystem getFileSystem() {
    return LocalFileSystem.getInstance();
  }

  /** Copies the file into the folder under the name; returns the copy. */
  public VirtualFile copy(Object requestor, VirtualFile newParent, String copyName) throws java.io.IOException {
    return com.intellij.host.HostVirtualFile.of(java.nio.file.Files.copy(nioPath(), newParent.toNioPath().resolve(copyName)));
  }
}
