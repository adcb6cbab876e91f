// Stand-in for the data grid platform: the hook-ups of a project (one per file that shows data), made on demand and disposed with
// their last user.
package com.intellij.database.datagrid;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class GridDataHookUpManager implements Disposable {
  /** A hook-up and the number of its users. */
  public static final class HookUpHandle {
    private final GridDataHookUp<GridRow, GridColumn> myHookUp;
    private final VirtualFile myFile;
    private int myUsers;

    HookUpHandle(@NotNull GridDataHookUp<GridRow, GridColumn> hookUp, @Nullable VirtualFile file) {
      myHookUp = hookUp;
      myFile = file;
    }

    public @NotNull GridDataHookUp<GridRow, GridColumn> getHookup() {
      return myHookUp;
    }

    public @Nullable VirtualFile getFile() {
      return myFile;
    }
  }

  private final Project myProject;
  private final Map<VirtualFile, HookUpHandle> myByFile = new HashMap<>();
  private final List<HookUpHandle> myHandles = new java.util.concurrent.CopyOnWriteArrayList<>();

  public GridDataHookUpManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull GridDataHookUpManager getInstance(@NotNull Project project) {
    return project.getService(GridDataHookUpManager.class);
  }

  public static @Nullable Document getDocument(@NotNull VirtualFile file) {
    return FileDocumentManager.getInstance().getDocument(file);
  }

  @SuppressWarnings("unchecked")
  public synchronized <T extends GridDataHookUp<GridRow, GridColumn>> @NotNull T getOrCreateHookUp(@NotNull VirtualFile file,
                                                                                                  @NotNull Function<? super VirtualFile, ? extends T> factory,
                                                                                                  @NotNull Disposable parent) {
    HookUpHandle handle = myByFile.get(file);
    if (handle == null) {
      T hookUp = factory.apply(file);
      handle = new HookUpHandle(hookUp, file);
      myByFile.put(file, handle);
      myHandles.add(handle);
    }
    acquire(handle, parent);
    return (T)handle.myHookUp;
  }

  public synchronized <T extends GridDataHookUp<GridRow, GridColumn>> @NotNull T registerHookUp(@NotNull T hookUp, @NotNull Disposable parent) {
    HookUpHandle handle = new HookUpHandle(hookUp, null);
    myHandles.add(handle);
    acquire(handle, parent);
    return hookUp;
  }

  /** One more user of the handle's hook-up, until the parent goes (the last user's going disposes it). */
  public synchronized @NotNull GridDataHookUp<GridRow, GridColumn> acquire(@NotNull HookUpHandle handle, @NotNull Disposable parent) {
    handle.myUsers++;
    Disposer.register(parent, () -> release(handle));
    return handle.myHookUp;
  }

  /** The handle of a hook-up; one made elsewhere gets a handle that counts its maker as a user, so it is not disposed here. */
  public synchronized @NotNull HookUpHandle getHandle(@NotNull GridDataHookUp<GridRow, GridColumn> hookUp) {
    for (HookUpHandle h : myHandles) {
      if (h.myHookUp == hookUp) return h;
    }
    HookUpHandle handle = new HookUpHandle(hookUp, null);
    handle.myUsers = 1;
    myHandles.add(handle);
    return handle;
  }

  private synchronized void release(@NotNull HookUpHandle handle) {
    if (--handle.myUsers > 0) return;
    myHandles.remove(handle);
    if (handle.myFile != null) myByFile.remove(handle.myFile);
    if (handle.myHookUp instanceof Disposable d) Disposer.dispose(d);
  }

  public @NotNull List<GridDataHookUp<GridRow, GridColumn>> getHookUps() {
    List<GridDataHookUp<GridRow, GridColumn>> result = new ArrayList<>();
    for (HookUpHandle h : myHandles) result.add(h.myHookUp);
    return result;
  }

  public @NotNull List<HookUpHandle> getHandles() {
    return new ArrayList<>(myHandles);
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public void dispose() {
  }
}
