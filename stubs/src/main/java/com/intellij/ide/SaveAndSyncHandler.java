// Stand-in for the host platform.
package com.intellij.ide;

import com.intellij.host.HostStateStore;
import com.intellij.openapi.project.Project;

/** Saving of settings: a project save is done at once, writing every loaded component's state to its file. */
public final class SaveAndSyncHandler {
  private static final SaveAndSyncHandler INSTANCE = new SaveAndSyncHandler();

  public static SaveAndSyncHandler getInstance() {
    return INSTANCE;
  }

  public void scheduleProjectSave(Project project, boolean forceSavingAllSettings) {
    HostStateStore.saveAll();
  }
}
