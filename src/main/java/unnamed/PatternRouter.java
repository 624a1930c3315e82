/*
 * Maps request paths to handlers, either by exact key or by wildcard pattern. A pattern is "*"
 * alone, a prefix ending in "*", or a suffix starting with "*". find tries an exact lookup first
 * and otherwise scans every pattern for the best match. register and find lock the router, so they
 * never interleave.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @param <T> 路由的处理器
 */
public class PatternRouter<T> {
    public final Map<String, T> handlers;

    public PatternRouter() {
        this.handlers = new LinkedHashMap<String, T>();
    }

    public synchronized void register(final String key, final T handler) {
        Args.notNull(key, "URI request pattern");
        // A repeated key replaces the earlier handler but keeps its first place in insertion
        // order.
        handlers.put(key, handler);
    }

    public boolean matchesPattern(final String pattern, final String requestPath) {
        //匹配所有
        if (pattern.equals("*")) {
            return true;
        } else {
            //结尾或开头相等
            return (pattern.endsWith("*")
                    && requestPath.startsWith(pattern.substring(0, pattern.length() - 1))) ||

                    (pattern.startsWith("*")
                            && requestPath.endsWith(pattern.substring(1, pattern.length())));
        }
    }

    public synchronized T find(String curUrl) {
        Args.notNull(curUrl, "Request path");
        T handler = handlers.get(curUrl);
        // A key mapped to a null handler also falls through to the pattern scan. Null is returned
        // when nothing matches.
        if (handler == null) {
            //最优路径
            String optimumPattern = null;
            for (String pattern : this.handlers.keySet()) {
                if (!matchesPattern(pattern, curUrl)) {
                    continue;
                }
                // Select the longest pattern
                if (optimumPattern == null
                        || optimumPattern.length() < pattern.length()
                        || (optimumPattern.length() == pattern.length()
                        && pattern.endsWith("*"))) {
                    handler = this.handlers.get(pattern);
                    optimumPattern = pattern;
                }
            }
        }
        return handler;
    }

    @Override
    public String toString() {
        return this.handlers.toString();
    }
}
