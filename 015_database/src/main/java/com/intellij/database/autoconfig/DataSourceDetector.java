package com.intellij.database.autoconfig;

// SKELETON S: Builder:23 DriverBuilder:9 Callback:7 EP_NAME:3 class:1
// SKELETON I: 
public interface DataSourceDetector {
}
