package com.intellij.database.dbimport;

import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.ObjectPath;
import com.intellij.notification.NotificationListener;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Makes the listener of the links of an import's notification: the errors file (at the path, if any) and the target table. */
public interface ImportNotificationListenerFactory {
  @NotNull NotificationListener createNotificationListener(@NotNull Project project, @Nullable DbDataSource system, @Nullable String path,
                                                           @NotNull ObjectPath tablePath);
}
