// Stand-in for the host platform: its repackaged bytecode library, here the library itself (org.ow2.asm).
package org.jetbrains.org.objectweb.asm;

public abstract class AnnotationVisitor extends org.objectweb.asm.AnnotationVisitor {
  protected AnnotationVisitor(int api) {
    super(api);
  }
}
