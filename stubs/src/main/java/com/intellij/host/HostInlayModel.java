// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.InlayModel;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The inlays of an editor; each keeps its offset through the edits before it and goes when its text is deleted. */
public final class HostInlayModel implements InlayModel {
  private final Editor editor;
  private final List<HostInlay<?>> inlays = new CopyOnWriteArrayList<>();
  private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();

  public HostInlayModel(Editor editor) {
    this.editor = editor;
    editor.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(DocumentEvent event) {
        int offset = event.getOffset();
        for (HostInlay<?> inlay : inlays) {
          if (inlay.offset > offset && inlay.offset < offset + event.getOldLength()) inlay.dispose();
          else if (inlay.offset > offset || inlay.offset == offset && !inlay.relatesToPrecedingText) {
            inlay.offset = Math.max(offset, inlay.offset + event.getNewLength() - event.getOldLength());
          }
        }
        changed();
      }
    });
  }

  public void addChangeListener(Runnable listener) {
    changeListeners.add(listener);
  }

  private void changed() {
    for (Runnable r : changeListeners) r.run();
  }

  /** Every inlay of the editor, in the order they were added. */
  public List<Inlay<?>> getAllInlays() {
    return new ArrayList<>(inlays);
  }

  @Override
  public <T extends EditorCustomElementRenderer> Inlay<T> addInlineElement(int offset, boolean relatesToPrecedingText, T renderer) {
    return add(offset, relatesToPrecedingText, renderer, Inlay.Placement.INLINE);
  }

  @Override
  public <T extends EditorCustomElementRenderer> Inlay<T> addAfterLineEndElement(int offset, boolean relatesToPrecedingText, T renderer) {
    return add(offset, relatesToPrecedingText, renderer, Inlay.Placement.AFTER_LINE_END);
  }

  private <T extends EditorCustomElementRenderer> Inlay<T> add(int offset, boolean relates, T renderer, Inlay.Placement placement) {
    if (offset < 0 || offset > editor.getDocument().getTextLength()) return null;
    HostInlay<T> inlay = new HostInlay<>(offset, relates, renderer, placement);
    inlays.add(inlay);
    changed();
    return inlay;
  }

  @Override
  public List<Inlay<?>> getInlineElementsInRange(int startOffset, int endOffset) {
    return inRange(startOffset, endOffset, Inlay.Placement.INLINE);
  }

  @Override
  public List<Inlay<?>> getAfterLineEndElementsInRange(int startOffset, int endOffset) {
    return inRange(startOffset, endOffset, Inlay.Placement.AFTER_LINE_END);
  }

  private List<Inlay<?>> inRange(int startOffset, int endOffset, Inlay.Placement placement) {
    List<Inlay<?>> result = new ArrayList<>();
    for (HostInlay<?> inlay : inlays) {
      if (inlay.placement == placement && inlay.offset >= startOffset && inlay.offset <= endOffset) result.add(inlay);
    }
    return result;
  }

  private final class HostInlay<T extends EditorCustomElementRenderer> extends UserDataHolderBase implements Inlay<T> {
    private final boolean relatesToPrecedingText;
    private final T renderer;
    private final Placement placement;
    private volatile int offset;

    HostInlay(int offset, boolean relatesToPrecedingText, T renderer, Placement placement) {
      this.offset = offset;
      this.relatesToPrecedingText = relatesToPrecedingText;
      this.renderer = renderer;
      this.placement = placement;
    }

    @Override
    public Editor getEditor() {
      return editor;
    }

    @Override
    public T getRenderer() {
      return renderer;
    }

    @Override
    public int getOffset() {
      return offset;
    }

    @Override
    public Placement getPlacement() {
      return placement;
    }

    @Override
    public boolean isValid() {
      return inlays.contains(this);
    }

    @Override
    public void update() {
      changed();
    }

    @Override
    public void dispose() {
      if (inlays.remove(this)) changed();
    }

    @Override
    public String toString() {
      return "Inlay(" + placement + " at " + offset + ": " + renderer + ")";
    }
  }
}
