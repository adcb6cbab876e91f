package com.intellij.database.console;

// SKELETON S: addLeftToolbarConsoleActions():2
// SKELETON I: 
public class JdbcConsoleUtil {
}
