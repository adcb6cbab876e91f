package com.intellij.database.view.ui;

// SKELETON S: 
// SKELETON I: message:1 showAndGet():1
public class AssignColorDialog {
}
