// Stand-in for the host platform: language helpers.
package com.intellij.lang;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class LanguageUtil {
  public static final Comparator<Language> LANGUAGE_COMPARATOR = Comparator.comparing(Language::getDisplayName, String.CASE_INSENSITIVE_ORDER);

  private LanguageUtil() {}

  /** The language of the file's PSI, or of its file type. */
  public static Language getLanguageForPsi(Project project, VirtualFile file) {
    if (file == null) return null;
    PsiFile psi = project == null ? null : PsiManager.getInstance(project).findFile(file);
    if (psi != null) return psi.getLanguage();
    return file.getFileType() instanceof LanguageFileType t ? t.getLanguage() : null;
  }

  /** Whether files can be of the language (it has a file type). */
  public static boolean isFileLanguage(Language language) {
    return language.getAssociatedFileType() != null;
  }

  public static List<Language> getFileLanguages() {
    List<Language> result = new ArrayList<>();
    for (Language l : Language.getRegisteredLanguages()) if (isFileLanguage(l)) result.add(l);
    result.sort(LANGUAGE_COMPARATOR);
    return result;
  }
}
