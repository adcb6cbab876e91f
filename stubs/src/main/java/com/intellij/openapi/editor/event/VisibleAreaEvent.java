// Stand-in for the host platform: an editor's visible area moved.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Rectangle;
import java.util.EventObject;

public class VisibleAreaEvent extends EventObject {
  private final Rectangle myOldRectangle;
  private final Rectangle myNewRectangle;

  public VisibleAreaEvent(@NotNull Editor editor, @Nullable Rectangle oldViewRectangle, @NotNull Rectangle newViewRectangle) {
    super(editor);
    myOldRectangle = oldViewRectangle;
    myNewRectangle = newViewRectangle;
  }

  public @NotNull Editor getEditor() {
    return (Editor)getSource();
  }

  public @Nullable Rectangle getOldRectangle() {
    return myOldRectangle;
  }

  public @NotNull Rectangle getNewRectangle() {
    return myNewRectangle;
  }
}
