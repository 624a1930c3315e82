/*
 * Identifies one subscription as a pair of registering object and subscriber method. A volatile
 * flag can switch it off without removing it.
 */
package unnamed;

public final class ListenerKey {

    /**
     * 哪个对象注册的
     */
    public final Object key;
    /**
     * 对应的方法 也表把对应的方法定义一个容器
     */
    public final SubscriberMethod listener;

    /**
     * 注意多线程
     */
    public volatile boolean active;

    public ListenerKey(Object key, SubscriberMethod listener) {
        this.key = key;
        this.listener = listener;
        // A new key starts active.
        active = true;
    }


    @Override
    public boolean equals(Object other) {
        if (other instanceof ListenerKey) {
            ListenerKey o = (ListenerKey) other;
            // The owner is compared by identity, not by equals.
            return key == o.key && listener.equals(o.listener);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the owner with its own hashCode, while equals compares the owner by identity.
        return key.hashCode() + listener.signature.hashCode();
    }
}
