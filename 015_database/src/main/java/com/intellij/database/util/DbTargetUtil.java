package com.intellij.database.util;

// SKELETON S: getContainingFile():2 matchObject():1 adjustForNavigation():1 calcTargetOffset():1
// SKELETON I: 
public class DbTargetUtil {
}
