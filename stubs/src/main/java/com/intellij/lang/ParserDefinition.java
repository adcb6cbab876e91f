// Stand-in for the host platform: how a language's files are lexed and parsed.
package com.intellij.lang;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;

public interface ParserDefinition {
  Lexer createLexer(Project project);
}
