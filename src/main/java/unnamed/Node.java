package unnamed;

/**
 * A singly linked entry holding a key, its value and the following node.
 */
public class Node {
    public String key;
    public Node next;
    public Object value;
}
