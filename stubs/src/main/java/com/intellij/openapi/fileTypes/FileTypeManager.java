// Stand-in for the host platform.
package com.intellij.openapi.fileTypes;

import com.intellij.host.PluginRegistry;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * File types by extension: the fileType extensions of plugin.xml (name, extensions="a;b"); an extension none of them
 * lists gets a type named after it, a name without extension the type PLAIN_TEXT.
 */
public class FileTypeManager {
  private static final FileTypeManager INSTANCE = new FileTypeManager();
  private final Map<String, FileType> byName = new ConcurrentHashMap<>();
  /** Extensions associated while running, by lower-case extension. */
  private final Map<String, FileType> associated = new ConcurrentHashMap<>();

  public static FileTypeManager getInstance() {
    return INSTANCE;
  }

  public FileType getFileTypeByFileName(String fileName) {
    int dot = fileName.lastIndexOf('.');
    String extension = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    if (associated.containsKey(extension)) return associated.get(extension);
    String name = extension.isEmpty() ? "PLAIN_TEXT" : extension.toUpperCase(Locale.ROOT);
    String implementation = null;
    for (PluginRegistry.Registration r : PluginRegistry.getInstance().extensions("com.intellij.fileType")) {
      String list = r.get("extensions");
      if (list != null && !extension.isEmpty() && java.util.List.of(list.toLowerCase(Locale.ROOT).split(";")).contains(extension)) {
        name = r.get("name");
        implementation = r.get("implementationClass");
        if (implementation != null) implementation += "#" + (r.get("fieldName") == null ? "INSTANCE" : r.get("fieldName"));
      }
    }
    // A registration's implementationClass gives the type: its static field of the fieldName.
    if (implementation != null) {
      String[] field = implementation.split("#");
      return byName.computeIfAbsent(name, n -> {
        try {
          return (FileType)com.intellij.host.HostComponentManager.loadClass(field[0]).getField(field[1]).get(null);
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      });
    }
    return byName.computeIfAbsent(name, n -> new FileType() {
      @Override
      public String getName() {
        return n;
      }

      @Override
      public String toString() {
        return n;
      }
    });
  }

  public FileType getFileTypeByExtension(String extension) {
    return getFileTypeByFileName("file." + extension);
  }

  /** The file type of the language (its associated file type). */
  public LanguageFileType findFileTypeByLanguage(com.intellij.lang.Language language) {
    return language == null ? null : language.getAssociatedFileType();
  }

  /** The patterns of the type: the extensions its fileType registrations list and those associated while running. */
  public java.util.List<FileNameMatcher> getAssociations(FileType type) {
    java.util.List<FileNameMatcher> result = new java.util.ArrayList<>();
    for (PluginRegistry.Registration r : PluginRegistry.getInstance().extensions("com.intellij.fileType")) {
      String list = r.get("extensions");
      if (list != null && type.getName().equals(r.get("name"))) {
        for (String e : list.split(";")) if (!e.isEmpty()) result.add(new FileNameMatcher(e));
      }
    }
    associated.forEach((e, t) -> { if (t.getName().equals(type.getName())) result.add(new FileNameMatcher(e)); });
    return result;
  }

  /** Whether the file's name gives it the type (by the type's name). */
  public boolean isFileOfType(com.intellij.openapi.vfs.VirtualFile file, FileType type) {
    return type.getName().equals(getFileTypeByFileName(file.getName()).getName());
  }

  /** Associates the extension with the type. */
  public void associateExtension(FileType type, String extension) {
    associated.put(extension.toLowerCase(Locale.ROOT), type);
  }
}
