// Stand-in for the host platform: the platform's icons by name.
package com.intellij.ui;

public enum PlatformIcons { Parameter, Variable, Field, Method, Class, Interface, Package, Folder, Property, Function, Annotation, Enum }
