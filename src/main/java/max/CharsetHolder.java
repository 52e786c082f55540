package max;

import java.nio.charset.Charset;

/**
 * Holds a charset instance.
 */
public class CharsetHolder {

  public Charset charset;

  /**
   * Constructs an instance containing the supplied charset.
   */
  public CharsetHolder(Charset charset, int flags) {
    // The flags argument is not stored.
    this.charset = charset;
  }

}
