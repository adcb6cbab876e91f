/*
 * Maps the SplineEdge element in its GraphML namespace to a realizer class; all other behaviour
 * comes from EdgeRealizerSerializer.
 */
package app.graphml.realizer;

public class SplineEdgeSerializer extends EdgeRealizerSerializer {
    static Class realizerClass;

    public String getName() {
        return "SplineEdge";
    }

    public String getNamespaceUri() {
        return "http://www.yworks.com/xml/graphml";
    }

    public Class getRealizerClass() {
        // The class is resolved by name on the first call, then reused from the static field.
        return realizerClass == null ? (realizerClass = loadClass("z.F.rp")) : realizerClass;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
