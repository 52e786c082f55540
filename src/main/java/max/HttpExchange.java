/*
 * Declares the steps of one HTTP exchange: writing request headers and body, flushing and
 * finishing the request, reading response headers, length and body, and cancelling.
 */
package max;

public interface HttpExchange {
    void cancel();

    void finishRequest();

    void flushRequest();

    p54 getConnection();

    b94 openRequestBody(h44 request, long contentLength);

    d94 openResponseBody(m44 response);

    m44.a readResponseHeaders(boolean expectContinue);

    long reportContentLength(m44 response);

    void writeRequestHeaders(h44 request);
}
