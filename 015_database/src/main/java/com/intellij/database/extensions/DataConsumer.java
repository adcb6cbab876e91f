package com.intellij.database.extensions;

// SKELETON S: 
// SKELETON I: 
public class DataConsumer {
}
