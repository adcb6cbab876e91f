package com.jetbrains.cidr.lang;

import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells the C-family source and header files by their extensions, and the language a source file is in.
 */
public final class OCFileTypeHelpers {
  private static final Set<String> HEADER_EXTENSIONS = Set.of("h", "hh", "hpp", "hxx", "h++", "inl", "tcc", "ipp");

  private OCFileTypeHelpers() {}

  /** Whether the file is a C-family source or header by its name. */
  public static boolean isKnownFileType(@NotNull String fileName) {
    return isSourceFile(fileName) || isHeaderFile(fileName);
  }

  public static boolean isSourceFile(@NotNull String fileName) {
    return getLanguageKind(fileName) != null;
  }

  public static boolean isHeaderFile(@NotNull String fileName) {
    return HEADER_EXTENSIONS.contains(extension(fileName));
  }

  /** The language of a source file; null for headers and other files. */
  public static @Nullable OCLanguageKind getLanguageKind(@NotNull String fileName) {
    String extension = rawExtension(fileName);
    if (extension.equals("C")) return CLanguageKind.CPP;
    return switch (extension.toLowerCase(Locale.ROOT)) {
      case "c" -> CLanguageKind.C;
      case "cc", "cpp", "cxx", "c++", "cp" -> CLanguageKind.CPP;
      case "m" -> CLanguageKind.OBJ_C;
      case "mm" -> CLanguageKind.OBJ_CPP;
      default -> null;
    };
  }

  private static String extension(String fileName) {
    return rawExtension(fileName).toLowerCase(Locale.ROOT);
  }

  private static String rawExtension(String fileName) {
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? "" : fileName.substring(dot + 1);
  }
}
