package com.intellij.database.console;

// SKELETON S: getValidConsole():3 getConsole():1
// SKELETON I: 
public class JdbcConsoleProviderCore {
}
