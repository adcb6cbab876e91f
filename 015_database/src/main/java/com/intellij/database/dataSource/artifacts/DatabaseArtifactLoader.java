package com.intellij.database.dataSource.artifacts;

import com.intellij.database.dataSource.artifacts.DatabaseArtifactList.ArtifactVersion;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import org.jetbrains.annotations.NotNull;

/** Tells where the files of an artifact version are to be had. */
@Service
public final class DatabaseArtifactLoader {
  public static @NotNull DatabaseArtifactLoader getInstance() {
    return ApplicationManager.getApplication().getService(DatabaseArtifactLoader.class);
  }

  public @NotNull ArtifactFilesSource getFilesSource(@NotNull ArtifactVersion version, @NotNull DatabaseArtifactContext context) {
    return DatabaseArtifactManager.getInstance().getFile(version) != null ? ArtifactFilesSource.APP_DIRECTORY
                                                                          : ArtifactFilesSource.REMOTE_STORAGE;
  }
}
