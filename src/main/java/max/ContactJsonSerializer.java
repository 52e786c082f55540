/*
 * Builds the JSON request body that posts one contact, writing each field into a shared
 * StringBuilder as a quoted key and an escaped string value. getBody creates that builder and then
 * calls appendField for the flat fields and appendAddress for the two nested address objects.
 * Phone numbers go through a PhoneNumberFormatter resolved from the Koin root scope, and the
 * contact is logged before the text is returned. appendField and appendAddress write into the
 * builder that getBody creates, so they only work after getBody has set it. getContacts reports
 * the same single contact as a one-element list.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import java.util.ArrayList;
import max.SyncContacts.Address;
import max.SyncContacts.Contact;

public final class ContactJsonSerializer extends ContactRequest implements KoinComponent {
   public static final TaggedLogger LOG = new TaggedLogger(ContactJsonSerializer.class);
   /**
    * Body under construction; it is null until getBody runs and is replaced by a new builder on
    * each getBody call.
    */
   public StringBuilder builder;
   public final Contact contact;

   public ContactJsonSerializer(Contact contact) {
      Intrinsics.checkNotNullParameter(contact, "contact");
      this.contact = contact;
   }

   /**
    * Writes "key":{ followed by five string fields, each taken from address or written as empty
    * when the address or that field is null, so a null address still produces all five keys with
    * empty values. The object is closed with a brace and a trailing comma.
    */
   public final void appendAddress(String key, Address address) {
      StringBuilder sb = this.builder;
      Intrinsics.checkNotNull(sb);
      sb.append("\"");
      sb.append(key);
      sb.append("\":{");
      String value;
      if (address != null) {
         value = address.street;
      } else {
         value = null;
      }

      CharSequence text = value;
      if (value == null) {
         text = "";
      }

      this.appendField("Street", (String)text);
      if (address != null) {
         value = address.postalCode;
      } else {
         value = null;
      }

      text = value;
      if (value == null) {
         text = "";
      }

      this.appendField("PostalCode", (String)text);
      if (address != null) {
         value = address.region;
      } else {
         value = null;
      }

      text = value;
      if (value == null) {
         text = "";
      }

      this.appendField("Region", (String)text);
      if (address != null) {
         value = address.locality;
      } else {
         value = null;
      }

      text = value;
      if (value == null) {
         text = "";
      }

      this.appendField("Locality", (String)text);
      if (address != null) {
         value = address.country;
      } else {
         value = null;
      }

      text = value;
      if (value == null) {
         text = "";
      }

      this.appendField("Country", (String)text);
      StringBuilder end = this.builder;
      Intrinsics.checkNotNull(end);
      end.append("},");
   }

   /**
    * Appends "key":"value", with the value escaped and a null value written as empty; for key UID
    * and value ab the output is "UID":"ab",. The key itself is written without escaping.
    */
   public final void appendField(String key, String value) {
      StringBuilder sb = this.builder;
      Intrinsics.checkNotNull(sb);
      sb.append("\"");
      sb.append(key);
      sb.append("\":\"");
      if (value == null) {
         value = "";
      }

      sb.append(escapeJson(value));
      sb.append("\",");
   }

   // Escapes quotes, backslashes and control characters for a JSON string value.
   private static String escapeJson(String value) {
      StringBuilder escaped = new StringBuilder(value.length());
      for (int i = 0; i < value.length(); i++) {
         char ch = value.charAt(i);
         if (ch == '"' || ch == '\\') {
            escaped.append('\\').append(ch);
         } else if (ch < 0x20) {
            escaped.append(String.format("\\u%04x", (int) ch));
         } else {
            escaped.append(ch);
         }
      }
      return escaped.toString();
   }

   @Override
   public ArrayList<Contact> getContacts() {
      ArrayList<Contact> list = new ArrayList<>();
      list.add(this.contact);
      return list;
   }

   @Override
   public org.koin.core.Koin getKoin() {
      return KoinJavaComponent.getKoin();
   }

   /**
    * Starting a new builder on every call makes each body fresh instead of appending to text from
    * an earlier call.
    */
   @Override
   public String getBody() {
      this.builder = new StringBuilder();
      StringBuilder sb = this.builder;
      Intrinsics.checkNotNull(sb);
      // Opens the outer object, whose Contact key holds an array with exactly one contact object.
      sb.append("{\"");
      sb.append("Contact");
      sb.append("\":[{");
      this.appendField("UID", this.contact.uid);
      this.appendField("GivenName", this.contact.givenName);
      this.appendField("FamilyName", this.contact.familyName);
      this.appendField("Nickname", this.contact.nickname);
      // The formatter is looked up from the Koin root scope on every call. The five phone fields
      // pass through it, while PreferredPhone is taken from the contact as it stands.
      PhoneNumberFormatter formatter = (PhoneNumberFormatter)KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PhoneNumberFormatter.class), null, null);
      this.appendField("OtherPhone", formatter.formatForContact(this.contact.otherPhone));
      this.appendField("HomePhone", formatter.formatForContact(this.contact.homePhone));
      this.appendField("CellPhone", formatter.formatForContact(this.contact.cellPhone));
      this.appendField("WorkPhone", formatter.formatForContact(this.contact.workPhone));
      this.appendField("Fax", formatter.formatForContact(this.contact.fax));
      this.appendField("PreferredPhone", this.contact.getPreferredPhone());
      this.appendField("Email1", this.contact.email1);
      this.appendField("Email2", this.contact.email2);
      this.appendField("PreferredEmail", this.contact.getPreferredEmail());
      this.appendField("Organization", this.contact.organization);
      this.appendField("JobTitle", this.contact.jobTitle);
      this.appendAddress("HomeAddress", this.contact.homeAddress);
      this.appendAddress("WorkAddress", this.contact.workAddress);
      this.appendField("SMS", this.contact.sms);
      StringBuilder end = this.builder;
      Intrinsics.checkNotNull(end);
      // Closes the contact object, the array and the outer object.
      end.append("}]}");
      TaggedLogger log = LOG;
      StringBuilder message = new StringBuilder();
      message.append("POSTing contact: ");
      message.append(this.contact.describe());
      // The contact's description is logged through logServer before the body text is returned.
      log.logServer(message.toString());
      end = this.builder;
      Intrinsics.checkNotNull(end);
      return end.toString();
   }
}
