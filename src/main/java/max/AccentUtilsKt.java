package max;

import java.text.Normalizer;
import java.util.regex.Pattern;

public final class AccentUtilsKt {
  /**
   * Always null. The class is used only through its static members.
   */
  public static final AccentUtilsKt instance = null;
  public static final TaggedLogger logger = new TaggedLogger(AccentUtilsKt.class);

  /**
   * For example "café" decomposes to "cafe" plus a combining acute, which is then removed, giving
   * "cafe". Non-Latin letters are dropped entirely.
   */
  public static final String stripAccents(String accentedString) {
    String normalized = Normalizer.normalize(accentedString, Normalizer.Form.NFD);
    // Remove every non-ASCII character, in particular the combining diacritics split off by the decomposition
    final Pattern compile = Pattern.compile("[^\\p{ASCII}]");
    String normalized2 = normalized;
    String replacement = "";
    return compile.matcher(normalized2).replaceAll(replacement);
  }
}
