package com.intellij.database.script;

// SKELETON S: getOrCreateCompactDefinition():1
// SKELETON I: 
public class DbSrcMigrationUtils {
}
