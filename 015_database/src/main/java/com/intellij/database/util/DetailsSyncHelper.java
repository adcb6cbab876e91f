package com.intellij.database.util;

// SKELETON S: of():5 analyzeWhatToIntrospect():1 askUserForSyncOrAbort():1
// SKELETON I: prepareRecommendedTasksIfIntrospectionIsNeeded():1 check():1
public class DetailsSyncHelper {
}
