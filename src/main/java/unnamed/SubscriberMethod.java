/*
 * Describes one event subscriber method: the reflected Method, its event type, thread mode,
 * priority and sticky flag. Equality compares a text signature. The signature is built lazily from
 * the declaring class name, '#', the method name, '(' and the event type name. Hashing uses the
 * Method's own hash.
 */
package unnamed;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.ThreadMode;

public class SubscriberMethod {
    public final Method method;
    public final ThreadMode threadMode;
    public final Class<?> eventType;
    public final int priority;
    public final boolean sticky;

    /**
     * Lazily built signature used by equals.
     */
    public String signature;

    public SubscriberMethod(Method method,
                            Class<?> eventType,
                            ThreadMode threadMode,
                            int priority,
                            boolean sticky) {
        this.method = method;
        this.threadMode = threadMode;
        this.eventType = eventType;
        this.priority = priority;
        this.sticky = sticky;
    }

    /**
     * Synchronized so that concurrent first calls build the signature only once; later calls
     * return without work.
     */
    public final synchronized void buildSignature() {
        if (signature == null) {
            StringBuilder builder = new StringBuilder(64);
            builder.append(method.getDeclaringClass().getName());
            builder.append('#').append(method.getName());
            builder.append('(').append(eventType.getName());
            signature = builder.toString();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other instanceof SubscriberMethod) {
            // Both sides must build their signatures first, since the field stays null until
            // built.
            buildSignature();
            SubscriberMethod otherSubscriberMethod = (SubscriberMethod) other;
            otherSubscriberMethod.buildSignature();
            // Two instances wrapping the same declaring class, method name and event type are
            // equal, whatever their priority, thread mode or sticky flag.
            return signature.equals(otherSubscriberMethod.signature);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Method's hash depends on its declaring class and name, so instances that are equal here
        // also share a hash.
        return method.hashCode();
    }
}
