package com.intellij.database.schemaEditor.ui;

// SKELETON S: state:5 label:5
// SKELETON I: 
public class DbObjectGrantsEditor {
}
