/*
 * Object encoder that writes a batched log request as one field named logRequest holding its log
 * requests; the shared ENCODER instance holds no state.
 */
package max;

import java.io.IOException;

public final class LogRequestEncoder implements ObjectEncoder {

    public static final LogRequestEncoder ENCODER = new LogRequestEncoder();

    public static final FieldDescriptor LOG_REQUEST_DESCRIPTOR =
            FieldDescriptor.of("logRequest");
    @Override
    public void encode(Object obj, Object objectEncoderContext)
            throws IOException {
        BatchedLogRequest logRequest = (BatchedLogRequest) obj;
        ((ObjectEncoderContext) objectEncoderContext).add(LOG_REQUEST_DESCRIPTOR, logRequest.getLogRequests());
    }
}
