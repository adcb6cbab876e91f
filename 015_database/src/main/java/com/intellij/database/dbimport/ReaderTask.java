package com.intellij.database.dbimport;

// SKELETON S: Source:11 SourceFactory:4 Source():1 Result:1 ResultImpl():1
// SKELETON I: format:4
public class ReaderTask {
}
