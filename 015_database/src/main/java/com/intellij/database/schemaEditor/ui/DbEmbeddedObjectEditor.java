package com.intellij.database.schemaEditor.ui;

// SKELETON S: 
// SKELETON I: 
public class DbEmbeddedObjectEditor {
}
