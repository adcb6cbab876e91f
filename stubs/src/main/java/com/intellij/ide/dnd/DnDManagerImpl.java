// Stand-in for the host platform: drag and drop between components through Swing's transfer handlers: a drag
// from a registered source carries its attached object; a drop on a registered target hands it a DnDEvent.
package com.intellij.ide.dnd;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

public class DnDManagerImpl extends DnDManager {
  static final DnDManagerImpl INSTANCE = new DnDManagerImpl();
  private DnDEvent myCurrentEvent;

  public DnDEvent getCurrentEvent() {
    return myCurrentEvent;
  }

  /** Asks the targets again about the drag in progress (nothing to do: each move asks them). */
  public void updateCurrentEvent() {}

  @Override
  public void registerSource(DnDSource source, JComponent component) {
    component.setTransferHandler(new Handler(source, handler(component, DnDTarget.class)));
  }

  @Override
  public void registerSource(DnDSource source, JComponent component, Disposable parentDisposable) {
    registerSource(source, component);
    Disposer.register(parentDisposable, () -> unregisterSource(source, component));
  }

  @Override
  public void registerTarget(DnDTarget target, JComponent component) {
    component.setTransferHandler(new Handler(handler(component, DnDSource.class), target));
  }

  @Override
  public void registerTarget(DnDTarget target, JComponent component, Disposable parentDisposable) {
    registerTarget(target, component);
    Disposer.register(parentDisposable, () -> unregisterTarget(target, component));
  }

  @Override
  public void unregisterSource(DnDSource source, JComponent component) {
    component.setTransferHandler(new Handler(null, handler(component, DnDTarget.class)));
  }

  @Override
  public void unregisterTarget(DnDTarget target, JComponent component) {
    component.setTransferHandler(new Handler(handler(component, DnDSource.class), null));
  }

  private static <T> T handler(JComponent component, Class<T> type) {
    if (!(component.getTransferHandler() instanceof Handler h)) return null;
    return type == DnDSource.class ? type.cast(h.mySource) : type.cast(h.myTarget);
  }

  private final class Handler extends TransferHandler {
    private final DnDSource mySource;
    private final DnDTarget myTarget;

    Handler(DnDSource source, DnDTarget target) {
      mySource = source;
      myTarget = target;
    }

    @Override
    public int getSourceActions(JComponent c) {
      return mySource == null ? NONE : COPY_OR_MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
      Point origin = c.getMousePosition();
      if (origin == null) origin = new Point();
      if (mySource == null || !mySource.canStartDragging(DnDAction.MOVE, origin)) return null;
      DnDDragStartBean bean = mySource.startDragging(DnDAction.MOVE, origin);
      Object attached = bean == null ? null : bean.getAttachedObject();
      if (attached == null) return null;
      if (attached instanceof Transferable t) return t;
      return new Transferable() {
        @Override
        public DataFlavor[] getTransferDataFlavors() {
          return new DataFlavor[]{DnDEventImpl.ourDataFlavor};
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
          return DnDEventImpl.ourDataFlavor.equals(flavor);
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
          if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
          return attached;
        }
      };
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
      if (mySource != null) mySource.dragDropEnd();
    }

    private DnDEvent event(TransferSupport support) {
      Transferable t = support.getTransferable();
      Object attached = t;
      try {
        if (t.isDataFlavorSupported(DnDEventImpl.ourDataFlavor)) attached = t.getTransferData(DnDEventImpl.ourDataFlavor);
      }
      catch (Exception ignored) {
      }
      Point p = support.isDrop() ? support.getDropLocation().getDropPoint() : new Point();
      return new DnDEventImpl(support.getDropAction() == MOVE ? DnDAction.MOVE : DnDAction.COPY, attached, p, support.getComponent());
    }

    @Override
    public boolean canImport(TransferSupport support) {
      if (myTarget == null) return false;
      DnDEvent e = event(support);
      myCurrentEvent = e;
      myTarget.update(e);
      return e.isDropPossible();
    }

    @Override
    public boolean importData(TransferSupport support) {
      if (myTarget == null) return false;
      DnDEvent e = event(support);
      myCurrentEvent = e;
      if (myTarget.update(e) && !e.isDropPossible()) return false;
      myTarget.drop(e);
      myCurrentEvent = null;
      return true;
    }
  }
}
