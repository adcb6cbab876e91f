package com.intellij.database.explorer;

// SKELETON S: RecentColorsPanel:2 inputFieldChanged:1 showDialogAndSelectColor():1
// SKELETON I: useTheRecentColor():1 colorBunch:1
public class ColorHueChooserDialog {
}
