package com.intellij.database.diff;

// SKELETON S: diff():2
// SKELETON I: 
public class DiffAlgo {
}
