/*
 * Externalizable record of a title, a subtitle, a list of item strings, two optional strings and a
 * flag. writeExternal and readExternal share one order: title, subtitle, item count then items, a
 * presence boolean before each optional value, and the flag last, so a change to one must be
 * mirrored in the other.
 */
package max;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class TransferRecord
  implements Externalizable
{
  public List<String> items;
  public String primaryValue;
  public String secondaryValue;
  public String subtitle;
  public String title;
  public boolean flag;
  public boolean hasPrimary;
  public boolean hasSecondary;
  
  /**
   * Strings default to empty and the list to empty. hasPrimary and hasSecondary start false, so a
   * fresh record writes neither optional value.
   */
  public TransferRecord()
  {
    title = "";
    subtitle = "";
    items = new ArrayList();
    primaryValue = "";
    flag = false;
    secondaryValue = "";
  }
  
  public int getItemCount()
  {
    return items.size();
  }
  
  @Override
  public void readExternal(ObjectInput input)
    throws IOException
  {
    title = input.readUTF();
    subtitle = input.readUTF();
    // A count of zero or less reads no items.
    int count = input.readInt();
    int i = 0;
    while (i < count)
    {
      // Items are appended, so reading into a record that already holds items keeps the old ones
      // in front.
      items.add(input.readUTF());
      i += 1;
    }
    // Optional values are each preceded by a presence flag
    if (input.readBoolean())
    {
      primaryValue = input.readUTF();
      hasPrimary = true;
    }
    if (input.readBoolean())
    {
      secondaryValue = input.readUTF();
      hasSecondary = true;
    }
    flag = input.readBoolean();
  }
  
  @Override
  public void writeExternal(ObjectOutput output)
    throws IOException
  {
    // writeUTF throws UTFDataFormatException for any string longer than 65535 encoded bytes.
    output.writeUTF(title);
    output.writeUTF(subtitle);
    int count = getItemCount();
    output.writeInt(count);
    int i = 0;
    while (i < count)
    {
      output.writeUTF((String)items.get(i));
      i += 1;
    }
    // Example: with only the secondary value set, the stream holds false, true and then that value
    // before the flag.
    output.writeBoolean(hasPrimary);
    if (hasPrimary) {
      output.writeUTF(primaryValue);
    }
    output.writeBoolean(hasSecondary);
    if (hasSecondary) {
      output.writeUTF(secondaryValue);
    }
    output.writeBoolean(flag);
  }
}
