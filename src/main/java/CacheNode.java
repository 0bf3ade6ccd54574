/**
 * Plain field holder with no logic, linked to another node through next.
 */
public class CacheNode {

    public volatile int refCount = 0;
    Object payload;
    public int size;
    int lastUsed;
    int key;
    public volatile Object value;
    CacheNode next;

    public CacheNode() {
    }

}
