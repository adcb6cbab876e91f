package com.intellij.database.console.session;

// SKELETON S: 
// SKELETON I: isValid():1 isEmpty():1 registerHookUp():1 getUi():1 target:1 setTarget():1
public class DatabaseClientLogViewBase<T> {
}
