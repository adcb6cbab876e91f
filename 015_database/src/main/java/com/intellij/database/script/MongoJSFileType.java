package com.intellij.database.script;

import com.intellij.openapi.fileTypes.FileType;

/** Files of the MongoDB shell's scripts. */
public final class MongoJSFileType implements FileType {
  public static final MongoJSFileType INSTANCE = new MongoJSFileType();

  private MongoJSFileType() {
  }

  @Override
  public String getName() {
    return "MongoJS";
  }
}
