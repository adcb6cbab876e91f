package com.intellij.database.console;

// SKELETON S: expand():1
// SKELETON I: 
public class JdbcConsoleRunContext {
}
