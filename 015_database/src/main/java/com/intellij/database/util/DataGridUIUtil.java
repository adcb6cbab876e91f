package com.intellij.database.util;

// SKELETON S: isInsideGrid():1 isInsideEditMaximizedView():1 updateAllToolbarsUnder():1
// SKELETON I: 
public class DataGridUIUtil {
}
