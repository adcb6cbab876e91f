package com.intellij.database.debugger;

// SKELETON S: 
// SKELETON I: 
public class SqlDebugAuxiliaryRequest {
}
