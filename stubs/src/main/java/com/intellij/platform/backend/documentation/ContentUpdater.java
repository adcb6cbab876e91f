// Stand-in for the host platform: the contents a documentation shown takes, one after another, after a link of it was followed.
package com.intellij.platform.backend.documentation;

import kotlinx.coroutines.flow.Flow;

public interface ContentUpdater {
  Flow<String> prepareContentUpdates(String currentContent);
}
