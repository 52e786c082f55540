/*
 * Reads a query result from an XML pull parser up to the closing query tag. It returns a
 * DelayInformation whose from field holds the text of the "last" element.
 */
package max;

import java.text.ParseException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class QueryResultParser implements gc4 {

  @Override
  public tb4 b(XmlPullParser parser) throws Exception {
    boolean done = false;
    DelayInformation delay = new DelayInformation();

    // Only the "last" value is kept; the other elements are read and discarded.
    while (!done) {
      int eventType = parser.next();

      if (eventType == XmlPullParser.START_TAG) {
        String field = parser.getName();
        // Moves from the start tag to its content, so that getText reads the element's text.
        parser.next();
        if (field.equals("start")) {
          String data_str1 = parser.getText();
          // Turns each Z into a numeric offset the date format can read; for example, a value
          // ending in Z comes to end in +0000.
          data_str1 = data_str1.replaceAll("Z", "+0000");
          try {
            DelayInformation.ISO_DATE_FORMAT.parse(data_str1);
          } catch (ParseException e) {
            new Date();
          }
        } else if (field.equals("end")) {
          String data_str1 = parser.getText();
          data_str1 = data_str1.replaceAll("Z", "+0000");
          try {
            DelayInformation.ISO_DATE_FORMAT.parse(data_str1);
          } catch (ParseException e) {
            new Date();
          }
        } else if (field.equals("first")) {
          parser.getText();
        } else if (field.equals("last")) {
          String data_str1 = parser.getText();
          delay.from = data_str1;
        } else if (field.equals("count")) {
          String data_str1 = parser.getText();
          // Non-numeric text throws NumberFormatException, which leaves b, because only
          // ParseException is caught here.
          Integer.parseInt(data_str1);
        }
      } else if (eventType == XmlPullParser.END_TAG) {

        String field = parser.getName();

        // Only the closing query tag ends the loop, and the closing tags of inner elements are
        // passed over.
        if (field.equals("query")) {
          done = true;
        }
      }
    }
    return delay;
  }
}
