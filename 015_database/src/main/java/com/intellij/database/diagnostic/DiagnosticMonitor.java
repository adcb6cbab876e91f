package com.intellij.database.diagnostic;

// SKELETON S: record():4 isRecordingDataSource():3 startRecordingDataSource():1 stopRecordingDataSource():1
// SKELETON I: 
public class DiagnosticMonitor {
}
