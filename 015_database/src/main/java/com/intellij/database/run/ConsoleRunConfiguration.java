package com.intellij.database.run;

// SKELETON S: newConfiguration():2
// SKELETON I: VM_PARAMETERS:2
public class ConsoleRunConfiguration {
}
