package com.intellij.database.editor;

// SKELETON S: CONSOLE_PARAMETER:3 CONSOLE_SELECTED_PARAMETER:3 CONSOLE_RANGE_TO_EXECUTE:2
// SKELETON I: 
public class DatabaseColors {
}
