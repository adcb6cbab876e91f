// Stand-in for the SQL language plugin: parses *.sql files (host.fileParser) into SQL files in the dialect mapped to them.
package com.intellij.sql.psi.impl;

import com.intellij.host.HostFileParser;
import com.intellij.host.HostPsiFile;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.sql.psi.SqlFile;
import com.intellij.sql.psi.SqlLanguage;
import com.intellij.sql.psi.SqlPsiFacade;

public class SqlFileParser implements HostFileParser {
  @Override
  public HostPsiFile parse(Project project, VirtualFile file, String text) {
    Language language = project == null || file == null ? null : SqlPsiFacade.getInstance(project).getDialectMapping(file);
    return new SqlFile(project, file == null ? "a.sql" : file.getName(), text, language != null ? language : SqlLanguage.INSTANCE, file);
  }
}
