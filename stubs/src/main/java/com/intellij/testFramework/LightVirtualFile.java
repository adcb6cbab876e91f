// Stand-in for the host platform: a file that lives in memory only.
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public class LightVirtualFile extends VirtualFile {
  private final String name;
  private final FileType fileType;
  private CharSequence content;

  public LightVirtualFile(String name) {
    this(name, (FileType)null, "");
  }

  public LightVirtualFile(String name, FileType fileType, CharSequence content) {
    this.name = name;
    this.fileType = fileType;
    this.content = content;
  }

  /** A file of that text, of the type its name gives. */
  public LightVirtualFile(String name, CharSequence content) {
    this(name, com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getFileTypeByFileName(name), content);
  }

  /** A file of the language's file type. */
  public LightVirtualFile(String name, com.intellij.lang.Language language, CharSequence content) {
    this(name, com.intellij.openapi.fileTypes.FileTypeManager.getInstance().findFileTypeByLanguage(language), content);
    this.language = language;
  }

  /** The text the file was made with, or written last. */
  public CharSequence getContent() {
    return content;
  }

  /** A light file is written in memory: its text becomes the bytes' text. */
  @Override
  public void setBinaryContent(byte[] bytes) {
    content = new String(bytes, getCharset());
  }

  @Override
  public byte[] contentsToByteArray() {
    return content.toString().getBytes(getCharset());
  }

  @Override
  public FileType getFileType() {
    return fileType;
  }

  private boolean myValid = true;
  private Boolean myWritable;

  /** As a file's, until set. */
  @Override
  public boolean isWritable() {
    return myWritable != null ? myWritable : super.isWritable();
  }

  public void setWritable(boolean writable) {
    myWritable = writable;
  }

  @Override
  public boolean isValid() {
    return myValid;
  }

  public void setValid(boolean valid) {
    myValid = valid;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getPath() {
    return "/" + name;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public String toString() {
    return "light://" + name;
  }

  private com.intellij.lang.Language language;
  private com.intellij.openapi.vfs.VirtualFile originalFile;

  public com.intellij.lang.Language getLanguage() {
    return language;
  }

  public void setLanguage(com.intellij.lang.Language language) {
    this.language = language;
  }

  public com.intellij.openapi.vfs.VirtualFile getOriginalFile() {
    return originalFile;
  }

  public void setOriginalFile(com.intellij.openapi.vfs.VirtualFile originalFile) {
    this.originalFile = originalFile;
  }
}
