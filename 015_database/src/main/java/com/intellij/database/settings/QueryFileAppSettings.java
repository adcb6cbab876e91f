package com.intellij.database.settings;

// SKELETON S: getInstance():8 class:4 getQueryFileDisplayName():3 getValidFileNameOrNull():2
// SKELETON I: 
public class QueryFileAppSettings {
}
