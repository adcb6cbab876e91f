// Stand-in for the host platform: marks a border that paints a component's error outline itself.
package com.intellij.openapi.ui;

public interface ErrorBorderCapable {
}
