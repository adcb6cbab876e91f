// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.Disposer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Text in memory; each change goes to its own listeners, then to the editor factory's multicaster. */
public class HostDocument implements Document {
  private final StringBuilder text;
  private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();

  public HostDocument(CharSequence text) {
    this.text = new StringBuilder(text);
  }

  @Override
  public synchronized String getText() {
    return text.toString();
  }

  @Override
  public synchronized int getTextLength() {
    return text.length();
  }

  @Override
  public void insertString(int offset, CharSequence s) {
    replaceString(offset, offset, s);
  }

  @Override
  public void deleteString(int startOffset, int endOffset) {
    replaceString(startOffset, endOffset, "");
  }

  @Override
  public void setText(CharSequence s) {
    replaceString(0, getTextLength(), s);
  }

  @Override
  public void replaceString(int startOffset, int endOffset, CharSequence s) {
    DocumentEvent event;
    synchronized (this) {
      if (startOffset < 0 || endOffset > text.length() || startOffset > endOffset) {
        throw new IndexOutOfBoundsException("range " + startOffset + ".." + endOffset + " in a text of " + text.length());
      }
      event = new DocumentEvent(this, startOffset, text.substring(startOffset, endOffset), s.toString());
    }
    List<DocumentListener> all = new ArrayList<>(listeners);
    all.addAll(((HostEventMulticaster)EditorFactory.getInstance().getEventMulticaster()).documentListeners());
    for (DocumentListener l : all) l.beforeDocumentChange(event);
    synchronized (this) {
      text.replace(startOffset, endOffset, s.toString());
      modificationStamp++;
    }
    for (DocumentListener l : all) l.documentChanged(event);
  }

  private long modificationStamp;
  private volatile boolean readOnly;

  @Override
  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  @Override
  public boolean isWritable() {
    return !readOnly;
  }

  /** A document read from a file starts with the file's stamp; each change moves it on. */
  public synchronized void setModificationStamp(long modificationStamp) {
    this.modificationStamp = modificationStamp;
  }

  @Override
  public synchronized long getModificationStamp() {
    return modificationStamp;
  }

  @Override
  public void addDocumentListener(DocumentListener listener) {
    listeners.add(listener);
  }

  @Override
  public void addDocumentListener(DocumentListener listener, Disposable parentDisposable) {
    listeners.add(listener);
    Disposer.register(parentDisposable, () -> listeners.remove(listener));
  }

  @Override
  public void removeDocumentListener(DocumentListener listener) {
    listeners.remove(listener);
  }
}
