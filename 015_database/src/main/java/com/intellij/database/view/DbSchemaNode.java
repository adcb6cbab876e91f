package com.intellij.database.view;

// SKELETON S: isChecked:1 getKind:1
// SKELETON I: 
public class DbSchemaNode<T> {
}
