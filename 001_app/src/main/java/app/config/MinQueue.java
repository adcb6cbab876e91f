package app.config;

/**
 * A first-in first-out queue of objects in a ring buffer that grows when full.
 */
public class MinQueue {
    private Object[] elements;
    private int head;
    private int size;

    public MinQueue(int capacity) {
        elements = new Object[Math.max(capacity, 1)];
    }

    /**
     * Adds the object at the end of the queue.
     */
    public void push(Object o) {
        if (size == elements.length) {
            Object[] grown = new Object[2 * size];
            for (int i = 0; i < size; i++)
                grown[i] = elements[(head + i) % elements.length];
            elements = grown;
            head = 0;
        }
        elements[(head + size++) % elements.length] = o;
    }

    public void add(Object o) {
        push(o);
    }

    /**
     * Removes and returns the object at the front of the queue.
     */
    public Object pop() {
        if (size == 0)
            throw new IllegalStateException("Queue is empty");
        Object o = elements[head];
        elements[head] = null;
        head = (head + 1) % elements.length;
        size--;
        return o;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int size() {
        return size;
    }

    public void clear() {
        while (size > 0)
            pop();
    }
}
