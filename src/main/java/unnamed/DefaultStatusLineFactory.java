/*
 * Builds response objects whose status line pairs the given version and code with a reason phrase
 * from a catalog. The phrase is looked up for the locale that getLocale returns.
 */
package unnamed;

import java.util.Locale;

public class DefaultStatusLineFactory implements StatusLineFactory {
    public static final DefaultStatusLineFactory DEFAULT_INSTANCE = new DefaultStatusLineFactory();
    public final ReasonPhraseCatalog reasonPhraseCatalog;

    public DefaultStatusLineFactory(ReasonPhraseCatalog reasonPhraseCatalog) {
        Args.notNull(reasonPhraseCatalog, "Reason phrase catalog");
        this.reasonPhraseCatalog = reasonPhraseCatalog;
    }

    public DefaultStatusLineFactory() {
        this(DefaultReasonPhraseCatalog.INSTANCE);
    }

    @Override
    public Message2 newStatusLine(ProtocolVersion ver,
                                  int statusCode,
                                  Attributes context) {
        Args.notNull(ver, "HTTP version");
        // getLocale ignores the context and returns the JVM default locale, so the phrase follows
        // the device setting unless a subclass overrides it.
        Locale loc = getLocale(context);
        String reason = this.reasonPhraseCatalog.getReason(statusCode, loc);
        BasicStatusLine statusline = new BasicStatusLine(ver, statusCode, reason);
        // The catalog and locale are also passed to the response, so it can look up phrases again
        // later.
        return new BasicHttpResponse(statusline, this.reasonPhraseCatalog, loc);
    }

    public Locale getLocale(Attributes context) {
        return Locale.getDefault();
    }

}
