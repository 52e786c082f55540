/*
 * Declares a writer of strings and booleans whose methods return a StreamWriter, allowing chained
 * calls.
 */
package max;

import java.io.IOException;

public interface StreamWriter
{

    StreamWriter writeString(String stringToWrite) throws IOException;


    StreamWriter writeBoolean(boolean booleanToWrite) throws IOException;

}
