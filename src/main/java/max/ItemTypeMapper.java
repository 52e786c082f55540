/*
 * Singleton one-argument function. It casts each item to g53, reads its type and returns i13.e of
 * that type; a null item or null type throws.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
public final class ItemTypeMapper extends Lambda implements Function1 {
  @Override
  public Object invoke(Object item) {
    f53 descriptor = (g53) item;
    Intrinsics.checkNotNullExpressionValue(descriptor, "it");
    nq3 type = descriptor.getType();
    Intrinsics.checkNotNullExpressionValue(type, "it.type");
    return i13.e(type);
  }

  public ItemTypeMapper() {
    super(1);
  }

  public static final ItemTypeMapper INSTANCE = new ItemTypeMapper();
}
