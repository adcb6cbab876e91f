package com.intellij.database.settings;

// SKELETON S: getInstance():6 getDefaultQueriesPath():5 getValidPathOrNull():2 getNameForQueryFile():2 getValidFileNameOrNull():1
// SKELETON I: 
public class QueryFileSettings {
}
