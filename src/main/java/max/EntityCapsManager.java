/*
 * Holds entity-capabilities state: a static concurrent cache shared by every instance,
 * per-instance concurrent entries and a copy-on-write listener set. Each construction passes the
 * caps namespace to the given object's b method.
 */
package max;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class EntityCapsManager {
   public static Map<String, yh4> cache = new ConcurrentHashMap();
   public Map<String, String> entries = new ConcurrentHashMap();
   public Set<jg4> listeners = new CopyOnWriteArraySet();
   public String version = null;

   public EntityCapsManager(ee4 discovery) {
      super();
      discovery.b("http://jabber.org/protocol/caps");
   }

   static {
      jc4.d().a("c", "http://jabber.org/protocol/caps", new xi4());
   }
}
