/*
 * Immutable holder of a name, a string value and an index; the two-argument constructor sets the
 * index to -1.
 */
package graphml.edge;

public final class NamedValue {
  private String name;
  private String value;
  private int index;
  
  public NamedValue(String name,String value) {
    this(name,value,-1);
  }
  
  public NamedValue(String name,String value,int index) {
    this.name=name;
    this.value=value;
    this.index=index;
  }
  
  public String getName() {
    return name;
  }
  
  public String getValue() {
    return value;
  }
  
  public int getIndex() {
    return index;
  }
}
