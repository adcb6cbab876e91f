// Stand-in for the host platform: the scratches folder (config/scratches/<root type id>) and the languages set for scratch files.
package com.intellij.ide.scratch;

import com.intellij.host.HostStateStore;
import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ScratchFileService {
  public enum Option { existing_only, create_if_missing, create_new_always }

  private static final ScratchFileService INSTANCE = new ScratchFileService();
  private final PerFileMappings<Language> myMappings = new PerFileMappings<>();

  public static ScratchFileService getInstance() {
    return INSTANCE;
  }

  public String getRootPath(RootType rootType) {
    return scratchesDir().resolve(rootType.getId()).toString().replace('\\', '/');
  }

  private static Path scratchesDir() {
    return HostStateStore.INSTANCE.configDir().resolve("scratches");
  }

  /** The root type whose folder holds the file, or null when it is no scratch file. */
  public static RootType findRootType(VirtualFile file) {
    if (file == null) return null;
    Path path = Path.of(file.getPath()).toAbsolutePath().normalize();
    Path root = scratchesDir().toAbsolutePath().normalize();
    if (!path.startsWith(root) || path.equals(root)) return null;
    String id = root.relativize(path).getName(0).toString();
    RootType type = RootType.findById(id);
    return type != null ? type : id.equals(ScratchRootType.getInstance().getId()) ? ScratchRootType.getInstance() : null;
  }

  public PerFileMappings<Language> getScratchesMapping() {
    return myMappings;
  }

  /** A value (here: a language) set per file. */
  public static final class PerFileMappings<T> {
    private final Map<String, T> myMap = new ConcurrentHashMap<>();

    public void setMapping(VirtualFile file, T value) {
      if (value == null) myMap.remove(file.getPath());
      else myMap.put(file.getPath(), value);
    }

    public T getMapping(VirtualFile file) {
      return file == null ? null : myMap.get(file.getPath());
    }
  }
}
