package com.intellij.database.dbimport;

// SKELETON S: 
// SKELETON I: insertingTime:1 readingTime:1 lines:1 failedLines:1 size():1
public class ImportIndicatorUpdater {
}
