package max;

import kotlin.jvm.internal.Intrinsics;
import android.os.Build;

public final class EmulatorDetector {
   public static final EmulatorDetector INSTANCE = new EmulatorDetector();
   public static final TaggedLogger LOG = new TaggedLogger(EmulatorDetector.class);
   public static final boolean IS_EMULATOR;

   static {
      // Computed once at class load and never changed afterwards. An emulator is flagged when
      // product or model matches sdk or google_sdk through xv3.G. The first positive check stops
      // the rest.
      String product = Build.PRODUCT;
      Intrinsics.checkNotNullExpressionValue(product, "Build.PRODUCT");
      boolean emulator = false;
      if(!xv3.G(product, "sdk", false, 2)) {
         Intrinsics.checkNotNullExpressionValue(product, "Build.PRODUCT");
         if(!xv3.G(product, "google_sdk", false, 2)) {
            String model = Build.MODEL;
            Intrinsics.checkNotNullExpressionValue(model, "Build.MODEL");
            if(!xv3.G(model, "sdk", false, 2)) {
               Intrinsics.checkNotNullExpressionValue(model, "Build.MODEL");
               if(xv3.G(model, "google_sdk", false, 2)) {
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
