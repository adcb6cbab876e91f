// Stand-in for the host platform: the keys of what diff contents and requests carry for the diff viewer.
package com.intellij.diff.util;

import com.intellij.lang.Language;
import com.intellij.openapi.util.Key;

public interface DiffUserDataKeys {
  Key<Language> LANGUAGE = Key.create("Language");
}
