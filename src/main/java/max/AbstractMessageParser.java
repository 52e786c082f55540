/*
 * Parses protobuf-style messages from streams and requires every non-null result to be fully
 * initialized. parseFrom reads a varint length prefix and passes the stream, wrapped together with
 * that length, to parsePartialFrom. parsePartialFrom decodes through a CodedReader and parseCoded,
 * and parseFrom then hands the result to checkInitialized. Every failure, checked or not, leaves
 * through sneakyThrow unchanged, so callers get ProtoParseException and other errors without a
 * throws clause. A ProtoParseException raised after decoding carries the partly built message in
 * messageField.
 */
package max;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractMessageParser<MessageType extends ProtoMessage> implements MessageParser<MessageType> {
    static {
        ProtoExtensionRegistry registry = ProtoExtensionRegistry.EMPTY;
    }

    /**
     * Returns the argument unchanged when it is null or initialized. Otherwise it throws a
     * ProtoParseException whose text comes from an UninitializedException and whose messageField
     * holds the incomplete message.
     */
    public final MessageType checkInitialized(MessageType messageType) {
        try {
            if (messageType != null && !messageType.isInitialized()) {
                RuntimeException cause;
                if (messageType instanceof AbstractProtoMessage) {
                    AbstractProtoMessage message = (AbstractProtoMessage) messageType;
                    cause = new UninitializedException();
                } else {
                    cause = new UninitializedException();
                }
                ProtoParseException exception = new ProtoParseException(cause.getMessage());
                exception.messageField = messageType;
                throw exception;
            }
            return messageType;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Object parseFrom(InputStream inputStream, ProtoExtensionRegistry registry) {
        try {
            ProtoMessage message;
            parse: {
                int size;
                try {
                    size = inputStream.read();
                    // A stream that is already at its end yields null instead of an error, and
                    // because checkInitialized lets null through, parseFrom returns null.
                    if (size == -1) {
                        message = null;
                        break parse;
                    }
                    // The message is prefixed with its size as a varint
                    if ((size & 0x80) != 0) {
                        // The low seven bits come first: bytes 0xAC 0x02 give 0x2C = 44, then 2 <<
                        // 7 = 256 is or-ed in, so size becomes 300.
                        size &= 0x7f;
                        int shift = 7;
                        varint: while (true) {
                            // Only 32 bits fit in size. After the byte at shift 28, up to five
                            // more bytes are read and ignored, so the prefix is at most ten bytes
                            // long, and a tenth byte that still has its high bit set is malformed.
                            if (shift >= 32) {
                                // Skip the upper bytes of a 64-bit varint
                                for (; shift < 64; shift += 7) {
                                    int next = inputStream.read();
                                    if (next == -1) {
                                        throw ProtoParseException.truncated();
                                    }
                                    if ((next & 0x80) == 0) {
                                        break varint;
                                    }
                                }
                                throw new ProtoParseException("CodedInputStream encountered a malformed varint.");
                            }
                            int next = inputStream.read();
                            if (next == -1) {
                                throw ProtoParseException.truncated();
                            }
                            size |= (next & 0x7f) << shift;
                            if ((next & 0x80) == 0) {
                                break;
                            }
                            shift += 7;
                        }
                    }
                } catch (IOException iOException) {
                    // I/O failures while reading the prefix become a ProtoParseException with the
                    // same message.
                    throw new ProtoParseException(iOException.getMessage());
                }
                message = parsePartialFrom(new AbstractProtoMessage.Builder.BoundedInputStream(inputStream, size), registry);
            }
            checkInitialized((MessageType) message);
            return message;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public MessageType parsePartialFrom(InputStream inputStream, ProtoExtensionRegistry registry) {
        try {
            CodedReader reader = new CodedReader(inputStream);
            ProtoMessage message = (ProtoMessage) parseCoded(reader, registry);
            try {
                // Lets the checked exception be caught although no call here declares it
                if (false) {
                    throw (ProtoParseException) null;
                }
                // A ProtoParseException from this last-tag check gets the decoded message attached
                // before it propagates. No initialization check is made here; parseFrom does that
                // afterwards.
                reader.checkLastTag(0);
                return (MessageType) message;
            } catch (ProtoParseException exception) {
                exception.messageField = message;
                throw exception;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so no throws clause is needed. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...), since this
        // line never returns.
        throw (T) thrown;
    }
}
