package com.intellij.database.util;

// SKELETON S: promiseFacadeUpdate():1
// SKELETON I: 
public class DataSourceUtilCore {
}
