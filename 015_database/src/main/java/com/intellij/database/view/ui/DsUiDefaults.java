package com.intellij.database.view.ui;

// SKELETON S: DEFAULT_PANEL_BORDER:2
// SKELETON I: 
public class DsUiDefaults {
}
