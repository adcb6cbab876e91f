// Stand-in for the host platform: its repackaged bytecode library, here the library itself (org.ow2.asm).
package org.jetbrains.org.objectweb.asm;

public abstract class ClassVisitor extends org.objectweb.asm.ClassVisitor {
  protected ClassVisitor(int api) {
    super(api);
  }
}
