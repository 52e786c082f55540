/*
 * Creates a new typed transport for each request, after checking that the requested encoding is in
 * the supported set given at construction.
 */
package max;

import java.util.Set;

public final class EncodingTransportFactory implements StoreFactory {

  public EncodingTransportFactory( Set<EncodingType> encodings, TransportTarget serializer, TransportSink transformer) {
    this.encodings = encodings;
    this.serializer = serializer;
    this.transformer = transformer;
  }
  
  
  @Override
  public <T> TypedTransport<T> create(String backendName, Class<T> clazz, EncodingType encoding, Converter<T, byte[]> converter) {
    // Example: built with a set holding only encoding A, a request for encoding B throws
    // IllegalArgumentException naming B and the supported set.
    if (!encodings.contains(encoding)) {
      throw new IllegalArgumentException(String.format("%s is not supported byt this factory. Supported encodings are: %s.", encoding, encodings));
    }
    return new EncodingTransport<>(serializer, backendName, encoding, converter, transformer);
  }
  public final TransportTarget serializer;
  public final TransportSink transformer;
  public final Set<EncodingType> encodings;


}
