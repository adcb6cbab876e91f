/*
 * Shows a three-way merge for a database source file of SRC type and writes the outcome back to
 * source storage. The three sides are the file's own content, its user-base satellite and its
 * server original satellite. When the merge ends with any result but cancel, the callback finds
 * the storage for the file's data source. On RIGHT it first copies the server original over the
 * user content, then it removes the stored base content. Storage errors and invalid merge requests
 * are logged, not thrown.
 */
package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.dataSource.srcStorage.backend.DbSrcStorage;
import com.intellij.database.dataSource.srcStorage.backend.DbSrcStorageManager;
import com.intellij.database.util.ObjectPath;
import com.intellij.diff.DiffManager;
import com.intellij.diff.DiffRequestFactory;
import com.intellij.diff.InvalidDiffRequestException;
import com.intellij.diff.merge.MergeRequest;
import com.intellij.diff.merge.MergeResult;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.changes.actions.diff.ChangeDiffRequestProducer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbSrcChangeUtils {
  private final static Logger LOG = Logger.getInstance(DbSrcChangeUtils.class);

  public static void merge(@NotNull Project project, @NotNull VirtualFile file) throws IOException {
    // Files outside the database source file system are silently ignored.
    if (!DbSrcUtilsCore.isDbSrcFile(file)) return;

    if (DbSrcFileSystemCore.ItemType.SRC.is(file.getName())) {
      Document document = FileDocumentManager.getInstance().getCachedDocument(file);
      if (document != null) {
        // Saves pending editor changes so the bytes read below match what the user sees.
        FileDocumentManager.getInstance().saveDocument(document);
      }

      DbSrcFileSystem fs = DbSrcFileSystem.getInstance();
      VirtualFile baseFile = fs.getSatelliteFile(file, DbSrcFileSystemCore.ItemType.USER_BASE, true);
      // No user-base satellite means there is no base to merge against, so nothing is shown.
      if (baseFile == null) return;
      VirtualFile serverFile = fs.getSatelliteFile(file, DbSrcFileSystemCore.ItemType.ORIG, true);
      // contents and titles are parallel lists: index 0 is yours, 1 is base, 2 is server, and each
      // title must share its content's index.
      List<byte[]> contents = new ArrayList<>(3);
      List<String> titles = new ArrayList<>(3);

      contents.add(file.contentsToByteArray());
      titles.add(ChangeDiffRequestProducer.getYourVersion());

      contents.add(baseFile.contentsToByteArray());
      titles.add(ChangeDiffRequestProducer.getBaseVersion());

      // A missing server file becomes empty content, so the merge still opens with an empty server
      // side.
      contents.add(serverFile == null ? ArrayUtil.EMPTY_BYTE_ARRAY : serverFile.contentsToByteArray());
      titles.add(ChangeDiffRequestProducer.getServerVersion());

      ObjectPath path = DbSrcUtilsCore.getFullPath(file.getPath());
      try {
        MergeRequest request = DiffRequestFactory.getInstance().createMergeRequest(project, file, contents,
                                                                                   path == null ? file.getPresentableUrl() : path.getDisplayName(),
                                                                                   titles, result -> {
            // Cancelling leaves storage untouched, so the stored base content remains.
            if (result == MergeResult.CANCEL) return;
            DbSrcFileSystem.processPath(file, new DbSrcFileSystemCore.ItemProcessor<>() {
              @Override
              public @Nullable Void processFile(@Nullable Project project,
                                                @NotNull String dataSourceId,
                                                @NotNull ObjectPath path,
                                                @NotNull DbSrcFileSystemCore.ItemType type) {
                DbSrcStorage storage = DbSrcStorageManager.getInstance(project).getStorage(dataSourceId, true);
                try {
                  // RIGHT means the server side was accepted, so the stored original becomes the
                  // user content; other results leave the user content as it is here.
                  if (result == MergeResult.RIGHT) {
                    storage.putUserContent(path, storage.getContent(path, DbSrcFileSystemCore.ItemType.ORIG));
                  }
                  storage.removeBaseContent(path);
                }
                catch (IOException e) {
                  // The error is only logged; the callback still returns normally.
                  LOG.warn(e);
                }
                return null;
              }
            });
          });
        DiffManager.getInstance().showMerge(project, request);
      }
      catch (InvalidDiffRequestException e) {
        LOG.warn(e);
      }
    }
  }
}
