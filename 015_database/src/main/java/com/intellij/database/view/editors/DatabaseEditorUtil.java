package com.intellij.database.view.editors;

// SKELETON S: isTableFile():4 createHideableSplitter():2 isFamilyFile():1
// SKELETON I: 
public class DatabaseEditorUtil {
}
