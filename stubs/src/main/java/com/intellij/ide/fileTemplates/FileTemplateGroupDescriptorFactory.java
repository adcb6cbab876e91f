// Stand-in for the host platform.
package com.intellij.ide.fileTemplates;

/** Hands a group of file templates to the host (registered as fileTemplateGroup implementation=...). */
public interface FileTemplateGroupDescriptorFactory {
  FileTemplateGroupDescriptor getFileTemplatesDescriptor();
}
