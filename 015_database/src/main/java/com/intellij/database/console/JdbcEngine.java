package com.intellij.database.console;

// SKELETON S: REFERENCE_INFO_KEY:1
// SKELETON I: 
public class JdbcEngine {
}
