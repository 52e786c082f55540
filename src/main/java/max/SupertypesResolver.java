/*
 * Defines one hook that receives a type key, its collected supertypes, a function giving each
 * key's neighbouring supertypes and a loop-report callback, and returns the supertypes to use. The
 * nested IdentitySupertypesResolver singleton never calls neighbors or reportLoop.
 */
package max;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import java.util.Collection;

public interface SupertypesResolver {
   Collection<Supertype> resolveSupertypes(
           TypeKey currentTypeConstructor,
           Collection<? extends Supertype> superTypes,
           Function1<? super TypeKey, ? extends Iterable<? extends Supertype>> neighbors,
           Function1<? super Supertype, Unit> reportLoop);

   /**
    * Returns the supertypes unchanged.
    */
   public static final class IdentitySupertypesResolver implements SupertypesResolver {
      public static final IdentitySupertypesResolver INSTANCE = new IdentitySupertypesResolver();

      @Override
      public Collection<Supertype> resolveSupertypes(TypeKey currentTypeConstructor, Collection<? extends Supertype> superTypes,
              Function1<? super TypeKey, ? extends Iterable<? extends Supertype>> neighbors,
              Function1<? super Supertype, Unit> reportLoop) {
         // Only a cast, so the caller gets back the same collection object it passed in, not a
         // copy.
         return (Collection<Supertype>) superTypes;
      }
   }
}
