package com.intellij.database.dbimport;

// SKELETON S: asDescriptor():3 convertTypeName():3 createDescriptor():3 getConsumerDomain():1 getPreferredTypeBasedOnContent():1
// SKELETON I: 
public class ImportUtilCore {
}
