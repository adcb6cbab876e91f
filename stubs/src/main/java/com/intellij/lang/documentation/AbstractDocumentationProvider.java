// Stand-in for the host platform: a documentation provider that answers nothing it doesn't override.
package com.intellij.lang.documentation;

public abstract class AbstractDocumentationProvider implements DocumentationProvider {
}
