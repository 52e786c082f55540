/*
 * Source element for a binary class: b reports that there is no source file, a gives Class
 * followed by a quoted name reached through h().b().b(), and toString joins the simple class name
 * with the binary class.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
/**
 * Source element backed by a binary class.
 */
public final class qf3 implements oo3 {
  public final of3 b;

  @Override
  public x43 b() {
    x43 file = x43.a;
    Intrinsics.checkNotNullExpressionValue(file, "SourceFile.NO_SOURCE_FILE");
    return file;
  }

  @Override
  public String toString() {
    return qf3.class.getSimpleName() + ": " + this.b;
  }

  public qf3(of3 binaryClass, rn3<sh3> versions, boolean preRelease, boolean hidden) {
    Intrinsics.checkNotNullParameter(binaryClass, "binaryClass");
    this.b = binaryClass;
  }

  @Override
  public String a() {
    return CommonUtils.newStringBuilder("Class '").append(this.b.h().b().b()).append('\'').toString();
  }
}
