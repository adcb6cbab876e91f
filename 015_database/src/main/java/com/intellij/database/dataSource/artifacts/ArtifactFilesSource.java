package com.intellij.database.dataSource.artifacts;

/** Where the files of a driver artifact come from. */
public enum ArtifactFilesSource {
  /** Present in the program's own driver folder (or its class path): nothing to fetch. */
  APP_DIRECTORY,
  /** In a local store of downloaded artifacts: copied into place. */
  LOCAL_STORAGE,
  /** Only in the remote repository: downloaded. */
  REMOTE_STORAGE
}
