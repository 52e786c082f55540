package max;

import kotlin.jvm.internal.Intrinsics;
import android.os.Build;
import kotlin.text.StringsKt;

public final class EmulatorDetector {
   public static final EmulatorDetector INSTANCE = new EmulatorDetector();
   public static final TaggedLogger LOG = new TaggedLogger(EmulatorDetector.class);
   public static final boolean IS_EMULATOR;

   static {
      // Computed once at class load and never changed afterwards. An emulator is flagged when
      // product or model contains sdk or google_sdk. The first positive check stops
      // the rest.
      String product = Build.PRODUCT;
      Intrinsics.checkNotNullExpressionValue(product, "Build.PRODUCT");
      boolean emulator = false;
      if(!StringsKt.contains(product, "sdk", false)) {
         Intrinsics.checkNotNullExpressionValue(product, "Build.PRODUCT");
         if(!StringsKt.contains(product, "google_sdk", false)) {
            String model = Build.MODEL;
            Intrinsics.checkNotNullExpressionValue(model, "Build.MODEL");
            if(!StringsKt.contains(model, "sdk", false)) {
               Intrinsics.checkNotNullExpressionValue(model, "Build.MODEL");
               if(StringsKt.contains(model, "google_sdk", false)) {
                  emulator = true;
               }
            } else {
               emulator = true;
            }
         } else {
            emulator = true;
         }
      } else {
         emulator = true;
      }

      IS_EMULATOR = emulator;
   }
}
