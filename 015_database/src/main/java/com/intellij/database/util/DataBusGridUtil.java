package com.intellij.database.util;

// SKELETON S: createEDTSafeWrapper():1
// SKELETON I: 
public class DataBusGridUtil {
}
