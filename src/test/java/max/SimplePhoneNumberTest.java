/*
 * Checks that SimplePhoneNumber equality and hashing compare both name and number, treat null
 * fields as equal, and reject objects of other types.
 */
package max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimplePhoneNumberTest {

    @Test
    public void equalityFollowsNameAndNumberIncludingNulls() {
        assertEquals(new SimplePhoneNumber(null, "01234"), new SimplePhoneNumber(null, "01234"));
        assertFalse(new SimplePhoneNumber("Ann", "01234").equals(new SimplePhoneNumber("Bob", "01234")));
        // A bare String holding the same number must give false rather than throw.
        assertFalse(new SimplePhoneNumber("Ann", "01234").equals("01234"));
        Set<SimplePhoneNumber> numbers = new HashSet<>();
        // The HashSet lookup only succeeds if hashCode accepts null fields and agrees with equals.
        numbers.add(new SimplePhoneNumber(null, null));
        assertTrue(numbers.contains(new SimplePhoneNumber(null, null)));
    }
}
