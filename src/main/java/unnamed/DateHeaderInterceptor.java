/*
 * Stamps a response whose status is 200 or higher and that has no Date header with the current
 * date from one shared generator. A Date header that is already present is kept as it is.
 */
package unnamed;

/**
 * Adds a Date header to responses that do not carry one.
 */
public class DateHeaderInterceptor implements ResponseInterceptor {

    public static final HttpDateGenerator
            DATE_GENERATOR = new HttpDateGenerator();

    @Override
    public void process(final Message2 response, final Attributes context) {
        Args.notNull(response, "HTTP response");
        final int responseCode = response.getStatusLine().getStatusCode();
        // Only status codes below 200 are skipped: for example 100 gets no Date header, while 204
        // or 404 gets one if it is missing.
        if (responseCode >= 200
                && !response.containsHeader("Date")) {
            final String dateValue = DATE_GENERATOR.getCurrentDate();
            response.setHeader("Date", dateValue);
        }
    }
}
