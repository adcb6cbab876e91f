/*
 * Holds the element local name, namespace, value and serializer of one label model parameter. All
 * four are set once in the constructor and are exposed only through getters, with no setters.
 */
package app.graphml.realizer;

import app.graphml.writer.BindingListener;

class LabelModelData implements LabelModelParameters {

  private Object value;
  private String localName;
  private String namespace;
  private BindingListener serializer;
  
  public String getNamespace() {
    return namespace;
  }
  
  public LabelModelData(String localName, String namespace, BindingListener serializer, Object value) {
    super();
    this.value = value;
    this.localName = localName;
    this.serializer = serializer;
    this.namespace = namespace;
    
  }
  
  public String getLocalName() {
    return localName;
  }
  
  public BindingListener getSerializer() {
    return serializer;
  }
  
  public Object getValue() {
    return value;
  }
}
