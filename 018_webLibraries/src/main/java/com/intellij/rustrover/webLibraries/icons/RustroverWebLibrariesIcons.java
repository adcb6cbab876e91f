/*
 * Holds two library icons, each loaded once into a static field when the class initializes.
 */
package com.intellij.rustrover.webLibraries.icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class RustroverWebLibrariesIcons {
    public static final @NotNull Icon ActixRS = load("icons/actixRS.svg", 1021712293, 2);
    public static final @NotNull Icon Axum = load("icons/axum.svg", 405446626, 2);

    /**
     * Resolves each path through this class's own class loader, so the SVG files must be found
     * among this module's resources.
     */
    private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
        return IconManager.getInstance().loadRasterizedIcon(path, RustroverWebLibrariesIcons.class.getClassLoader(), cacheKey, flags);
    }
}
