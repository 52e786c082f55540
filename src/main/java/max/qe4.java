/*
 * An IQ packet with a string field a and a shared date format b; getChildElementXML returns null.
 */
package max;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.jivesoftware.smack.packet.IQ;

public class qe4 extends IQ {
  public static final DateFormat b = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
  public String a;

  @Override
  public String getChildElementXML() {
    return null;
  }
}
