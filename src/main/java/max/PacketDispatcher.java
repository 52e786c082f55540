/*
 * Receives packets and answers IQ requests on a cached thread pool. Each request is first checked
 * against the highest supported version. If its id was pending it is dropped. Otherwise it goes to
 * the handler registered for its sender, or to every fallback handler, or it is answered with a
 * NO_HANDLER error. The shared PacketContext supplies the connection, the version limit, the
 * pending ids and the handler tables.
 */
package max;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PacketDispatcher implements PacketSink {
    public final PacketContext context;
    public final MessageFilter packetCodec;
    public final ExecutorService executor;

    public PacketDispatcher(final PacketContext context) {
        this.packetCodec = new ClassMessageFilter(new MessageTypeKey(IqRequest.class), new TypeMatchFilter(IqPacket.Type.REQUEST));
        this.context = context;
        this.executor = Executors.newCachedThreadPool();
    }

    @Override
    public void handlePacket(BasePacket packet) {
        // Work runs off the caller's thread, so handlers may run concurrently and the context's
        // collections are read from pool threads.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PacketDispatcher dispatcher = PacketDispatcher.this;
                BasePacket message = packet;
                Objects.requireNonNull(dispatcher);
                // Packets reaching this sink are assumed to be IqRequest instances.
                IqRequest request = (IqRequest) message;
                // For example, with maxVersion 2 a version 3 request gets an UNSUPPORTED_VERSION
                // error and reaches no handler.
                if (request.version > dispatcher.context.maxVersion) {
                    IqPacket errorResponse = IqPacket.createErrorResponse(request, new ErrorCondition(ErrorCondition.Kind.UNSUPPORTED_VERSION));
                    dispatcher.context.connection.sendPacket(errorResponse);
                } else if (!dispatcher.context.pendingIds.remove(request.id)) {
                    RequestContext requestContext = new RequestContext(dispatcher.context, request);
                    String from = request.getFrom();
                    final ResultHandler handler = dispatcher.context.handlersByFrom.get(from);
                    if (handler != null) {
                        handler.onResult(requestContext);
                    } else if (!dispatcher.context.fallbackHandlers.isEmpty()) {
                        for (ResultHandler fallback : dispatcher.context.fallbackHandlers) {
                            fallback.onResult(requestContext);
                        }
                    } else {
                        PacketContext context = dispatcher.context;
                        Objects.requireNonNull(context);
                        IqPacket errorResponse = IqPacket.createErrorResponse(request, new ErrorCondition(ErrorCondition.Kind.NO_HANDLER));
                        context.connection.sendPacket(errorResponse);
                    }
                }
            }
        });
    }
}
