package com.intellij.database.loaders;

// SKELETON S: 
// SKELETON I: getId():1 loadFromFile():1
public class DataLoader<T> {
}
