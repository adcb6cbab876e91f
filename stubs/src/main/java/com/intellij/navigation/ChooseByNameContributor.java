// Stand-in for the host platform: a source of named items for a choose-by-name popup.
package com.intellij.navigation;

public interface ChooseByNameContributor {
}
