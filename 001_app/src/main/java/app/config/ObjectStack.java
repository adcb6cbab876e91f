/*
 * Fixed-size array stack of objects where top indexes the newest element, so -1 means empty and
 * size is top + 1.
 */
package app.config;

/**
 * A very simple stack that stores instances of Object.
 */
public class ObjectStack {

  private Object[] elements;
  private int top;

  public ObjectStack( final int capacity ) {
    elements = new Object[capacity];
    top = -1;
  }

  public Object peek() {
    // On an empty stack, top is -1, so peek and pop throw ArrayIndexOutOfBoundsException.
    return elements[top];
  }
  
  public Object pop() {
      return elements[top--];
    }

  public void push( final Object o ) {
    // Pushing past capacity throws ArrayIndexOutOfBoundsException, because the array never grows.
    elements[++top] = o;
  }

  public void clear() {
    top = -1;
  }

  public int size() {
    return top + 1;
  }

  public int capacity() {
    return elements.length;
  }

  public boolean isEmpty() {
    return top < 0;
  }

}
