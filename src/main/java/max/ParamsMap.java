/*
 * A HashMap of named parameters, keyed by String, used for logging and analytics. It can be built
 * from pairs or chained with withParam, and serializes to JSON with nested ParamsMaps as nested
 * objects. prepareFor copies the map for a UseCase, hashing or masking values under sensitive keys
 * at every nesting level. Lookups and removals that use a key that is not a String report absent
 * and never touch the map.
 */
package max;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParamsMap extends HashMap<String, Object> {
   public static final TaggedLogger LOG = new TaggedLogger(ParamsMap.class);

   public ParamsMap() {
   }

   public ParamsMap(int x) {
      super(x);
   }

   /**
    * Pairs are put in list order, so a later pair with a repeated key overwrites the earlier
    * value.
    */
   public ParamsMap(List<? extends Pair<String, ? extends Object>> paramPairs) {
      super(paramPairs.size());
      Intrinsics.checkNotNullParameter(paramPairs, "paramPairs");
      for (Pair pair : paramPairs) {
         this.put((String)pair.getFirst(), pair.getSecond());
      }
   }

   public Object removeParam(String param) {
      return super.remove(param);
   }

   /**
    * Mutates this map and returns it, so calls can be chained, for example new
    * ParamsMap().withParam("a", 1).withParam("b", "x").
    */
   public final ParamsMap withParam(String name, Object value) {
      Intrinsics.checkNotNullParameter(name, "name");
      this.put(name, value);
      return this;
   }

   /**
    * Builds a new map and leaves this one unchanged. Each entry goes through
    * useCase.transformParam. For example, with Log, a String under a personal key becomes
    * PrivacyHasher.hashWithSalt of it, while nested maps are rebuilt the same way.
    */
   public final ParamsMap prepareFor(ParamsMap.UseCase useCase) {
      Intrinsics.checkNotNullParameter(useCase, "useCase");
      String message = "Preparing params for " + useCase;
      Iterable entries = super.entrySet();
      Intrinsics.checkNotNullExpressionValue(entries, "entries");
      ArrayList destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entries, 10));
      for (Map.Entry entry : (Iterable<Map.Entry>)entries) {
         Object key = entry.getKey();
         Intrinsics.checkNotNullExpressionValue(key, "it.key");
         destination.add(useCase.transformParam((String)key, entry.getValue()));
      }

      return new ParamsMap(destination);
   }

   @Override
   public final boolean containsKey(Object key) {
      // Keys that are not Strings answer false without consulting the map. The overrides of get,
      // getOrDefault and remove below follow the same rule.
      if(key instanceof String) {
         return super.containsKey((String)key);
      }
      return false;
   }

   /**
    * Nested ParamsMap values become nested JSONObjects by recursion. Other values go to
    * JSONObject.put as they are. That call throws JSONException for non-finite numbers and drops
    * the key when the value is null.
    */
   public final JSONObject toJsonObject() throws JSONException {
      JSONObject obj = new JSONObject();
      Iterable entries = super.entrySet();
      Intrinsics.checkNotNullExpressionValue(entries, "entries");
      for (Map.Entry entry : (Iterable<Map.Entry>)entries) {
         String key = (String)entry.getKey();
         Object value = entry.getValue();
         if(value instanceof ParamsMap) {
            obj.put(key, ((ParamsMap)value).toJsonObject());
            continue;
         }

         obj.put(key, value);
      }

      return obj;
   }

   @Override
   public final Object get(Object key) {
      if(key instanceof String) {
         return super.get((String)key);
      }
      return null;
   }

   @Override
   public final Object getOrDefault(Object key, Object defaultValue) {
      if(key instanceof String) {
         return super.getOrDefault((String)key, defaultValue);
      }
      return defaultValue;
   }

   @Override
   public final Object remove(Object key) {
      if(key instanceof String) {
         return super.remove((String)key);
      }
      return null;
   }

   @Override
   public final boolean remove(Object key, Object value) {
      if(key instanceof String) {
         return super.remove((String)key, value);
      }
      return false;
   }

   @Override
   public String toString() {
      // If serialization throws JSONException, the result falls back to an empty string.
      String json = "";
      try {
         json = this.toJsonObject().toString();
      } catch (JSONException e) {
      }

      Intrinsics.checkNotNullExpressionValue(json, "try {\n        toJsonObje\u2026ption) {\n        \"\"\n    }");
      return json;
   }

   /**
    * Each use case holds the String transformer that transformParam applies to sensitive values.
    */
   public enum UseCase {
      Log(new LogHasherReference(PrivacyHasher.INSTANCE)),
      InHouseAnalytic(AnalyticTransform.IN_HOUSE_ANALYTIC),
      SasAnalytic(AnalyticTransform.SAS_ANALYTIC);

      public final Function1<String, String> transformer;

      UseCase(Function1<? super String, String> transformer) {
         this.transformer = (Function1<String, String>)transformer;
      }

      /**
       * Only String values under PERSONAL_KEYS or ACCOUNT_KEYS are transformed. ParamsMap values
       * are rebuilt recursively whatever their key. Every other value, including a non-String
       * under a sensitive key, passes unchanged.
       */
      public final Pair<String, Object> transformParam(String key, Object value) {
         Intrinsics.checkNotNullParameter(key, "key");
         SensitiveParams sensitiveParams = SensitiveParams.INSTANCE;
         Intrinsics.checkNotNullParameter(key, "param");
         if((SensitiveParams.PERSONAL_KEYS.contains(key) || SensitiveParams.ACCOUNT_KEYS.contains(key)) && value instanceof String) {
            value = ((Function1)this.transformer).invoke(value);
         } else if(value instanceof ParamsMap) {
            Iterable entries = ((ParamsMap)value).entrySet();
            Intrinsics.checkNotNullExpressionValue(entries, "value.entries");
            ArrayList destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entries, 10));
            for (Map.Entry entry : (Iterable<Map.Entry>)entries) {
               Object entryKey = entry.getKey();
               Intrinsics.checkNotNullExpressionValue(entryKey, "it.key");
               destination.add(this.transformParam((String)entryKey, entry.getValue()));
            }

            value = new ParamsMap(destination);
         }

         return new Pair<>(key, value);
      }

      /**
       * kind 0 (in-house) masks the value with StringUtils.mask(value, null, 0, 3). kind 1 (SAS)
       * returns the value unchanged. Any other kind throws NullPointerException.
       */
      public static final class AnalyticTransform extends Lambda implements Function1 {
         public static final AnalyticTransform IN_HOUSE_ANALYTIC = new AnalyticTransform(0);
         public static final AnalyticTransform SAS_ANALYTIC = new AnalyticTransform(1);
         public final int kind;

         @Override
         public final Object invoke(Object value) {
            int kind = this.kind;
            if(kind != 0) {
               if(kind != 1) {
                  throw null;
               }
               String param = (String)value;
               Intrinsics.checkNotNullParameter(param, "it");
               return param;
            }
            String param = (String)value;
            Intrinsics.checkNotNullParameter(param, "it");
            return StringUtils.mask(param, null, 0, 3);
         }

         public AnalyticTransform(int kind) {
            super(1);
            this.kind = kind;
         }
      }

      /**
       * Kotlin function reference to PrivacyHasher.hashWithSalt. The receiver passed to the
       * constructor is kept only as reference metadata, because invoke calls the static method
       * directly.
       */
      public static final class LogHasherReference extends FunctionReferenceImpl implements Function1 {
         @Override
         public Object invoke(Object value) {
            String param = (String)value;
            return PrivacyHasher.hashWithSalt(param);
         }

         public LogHasherReference(PrivacyHasher hasher) {
            super(1, hasher, PrivacyHasher.class, "hashWithSalt", "hashWithSalt(Ljava/lang/String;)Ljava/lang/String;", 0);
         }
      }
   }
}
