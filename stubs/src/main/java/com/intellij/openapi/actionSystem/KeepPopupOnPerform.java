// Stand-in for the host platform: whether a popup stays open after one of its actions ran.
package com.intellij.openapi.actionSystem;

public enum KeepPopupOnPerform { Never, IfRequested, IfPreferred, Always }
