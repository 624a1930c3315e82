/*
 * Connection contract for sending requests, responses and headers, receiving a response as a
 * FileSource, and flushing output.
 */
package unnamed;

import java.io.IOException;

public interface HttpConnection extends HttpMessage {

    FileSource receiveResponse() throws IOException, ProcessingException, MessageException;

    void sendRequest(HttpRequestEntity message) throws IOException, ProcessingException;

    void flush() throws IOException;

    void sendResponse(Message2 response) throws IOException, ProcessingException;

    void sendHeaders(Message2 message) throws IOException;
}
