// Stand-in for the host platform: the file watcher that tells VirtualFileManager.VFS_CHANGES of what changed on disk.
package com.intellij.host;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Watches a project's folder and its sub-folders (hidden ones left out) on a daemon thread until the project is
 * disposed; each batch of changes is published as VFileEvents, the folders made meanwhile watched too.
 */
final class HostFileWatcher implements Disposable {
  private final WatchService service;

  private HostFileWatcher(WatchService service) {
    this.service = service;
  }

  static void watch(HostProject project, Path folder) {
    try {
      HostFileWatcher watcher = new HostFileWatcher(FileSystems.getDefault().newWatchService());
      watcher.register(folder);
      Disposer.register(project, watcher);
      Thread thread = new Thread(watcher::run, "File watcher " + project.getName());
      thread.setDaemon(true);
      thread.start();
    }
    catch (IOException e) {
      System.err.println("file watcher: " + e);
    }
  }

  private void register(Path folder) {
    try (Stream<Path> folders = Files.walk(folder)) {
      for (Path each : (Iterable<Path>)folders.filter(Files::isDirectory)::iterator) {
        boolean hidden = false;
        for (Path part : folder.relativize(each)) hidden |= part.toString().startsWith(".");
        if (hidden) continue;
        each.register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE);
      }
    }
    catch (IOException | RuntimeException e) {
      // a folder gone meanwhile: its changes are not watched
    }
  }

  private void run() {
    try {
      while (true) {
        WatchKey key = service.take();
        List<VFileEvent> events = new ArrayList<>();
        do {
          Path dir = (Path)key.watchable();
          for (WatchEvent<?> event : key.pollEvents()) {
            if (!(event.context() instanceof Path name)) continue;
            Path path = dir.resolve(name);
            String systemPath = path.toString().replace('\\', '/');
            if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) events.add(new VFileDeleteEvent(systemPath));
            else if (Files.isDirectory(path)) {
              if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE && !name.toString().startsWith(".")) register(path);
            }
            else events.add(new VFileContentChangeEvent(systemPath));
          }
          key.reset();
          // changes that come together are told together
          key = service.poll(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        while (key != null);
        if (!events.isEmpty()) {
          ApplicationManager.getApplication().getMessageBus().syncPublisher(VirtualFileManager.VFS_CHANGES).after(events);
        }
      }
    }
    catch (InterruptedException | ClosedWatchServiceException e) {
      // the project was closed
    }
  }

  @Override
  public void dispose() {
    try {
      service.close();
    }
    catch (IOException ignored) {
    }
  }
}
