// Stand-in for the host platform: a colored component used as a cell renderer.
package com.intellij.ui;

public class SimpleColoredRenderer extends SimpleColoredComponent {
}
