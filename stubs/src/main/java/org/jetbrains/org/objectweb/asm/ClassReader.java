// Stand-in for the host platform: its repackaged bytecode library, here the library itself (org.ow2.asm).
package org.jetbrains.org.objectweb.asm;

import java.io.IOException;
import java.io.InputStream;

public class ClassReader extends org.objectweb.asm.ClassReader {
  public ClassReader(InputStream in) throws IOException {
    super(in);
  }
}
