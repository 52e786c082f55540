/*
 * Checks how a Moshi adapter for a list of SI objects carrying voicemail-forward bodies reads and
 * writes JSON. When reading, the data and update errors come only from the first object in the
 * data array, while later objects stay reachable through siObjects. When writing, a single object
 * is emitted with its body fields followed by its dataType.
 */
package com.cysadex.network.si.responses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import max.NullSafeAdapterFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A plain Application is configured, so these JSON checks run without the app's own application
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SIResponseJsonTest {

    /** Built as CommPortalService builds its Moshi and its SI adapters. */
    private final JsonAdapter<SIResponseAllSIObjects<SIBodyVoicemailToForward>> adapter =
            new Moshi.Builder().add(new NullSafeAdapterFactory()).build()
                    .adapter(Types.newParameterizedType(SIResponseAllSIObjects.class, SIBodyVoicemailToForward.class));

    /**
     * The first object carries an unknown extra field, which must not stop reading. The second has
     * no updateErrors key and reads back with null errors, not an empty list.
     */
    @Test
    public void readsDataAndUpdateErrorsOfTheFirstObject() throws IOException {
        SIResponseAllSIObjects<SIBodyVoicemailToForward> response = adapter.fromJson("{\"data\":[{"
                + "\"dataType\":\"Meta_Subscriber_MessageToSend\",\"extra\":{\"a\":1},"
                + "\"data\":{\"DestinationNumbers\":[\"2001\",\"2002\"],\"MessageId\":\"m1\",\"Urgent\":true,\"Private\":false},"
                + "\"updateErrors\":[{\"type\":\"invalid\",\"field\":\"DestinationNumbers\",\"resultDetail\":\"2002\",\"code\":7}]},"
                + "{\"dataType\":\"Other\",\"data\":{\"DestinationNumbers\":[],\"MessageId\":\"m2\",\"Urgent\":false,\"Private\":true}}]}");
        // MessageType and Action are missing from the input but expected as VOICEMAIL and FORWARD,
        // so reading must yield them without the JSON.
        assertEquals(new SIBodyVoicemailToForward(Arrays.asList("2001", "2002"), "m1", true, false,
                SIBodyVoicemailToForward.MessageType.VOICEMAIL, SIBodyVoicemailToForward.Action.FORWARD, null), response.data);
        // The error's code field is not part of the expected SIUpdateError; only the type, the
        // field and the result detail are compared.
        assertEquals(Collections.singletonList(new SIUpdateError("invalid", "DestinationNumbers", "2002")), response.errors);
        assertEquals("Other", response.siObjects.get(1).getSiName());
        assertNull(response.siObjects.get(1).getUpdateErrors());
        // An empty data array has no first object, so no data and no errors.
        SIResponseAllSIObjects<SIBodyVoicemailToForward> empty = adapter.fromJson("{\"data\":[]}");
        assertNull(empty.data);
        assertNull(empty.errors);
    }

    @Test
    public void writesTheForwardRequestBody() {
        SIBodyVoicemailToForward body = new SIBodyVoicemailToForward(Collections.singletonList("+4420"), "m1", true,
                false, SIBodyVoicemailToForward.MessageType.VOICEMAIL, SIBodyVoicemailToForward.Action.FORWARD, null);
        // The null update errors are left out of the written JSON entirely.
        String json = adapter.toJson(new SIResponseAllSIObjects<>(
                Collections.singletonList(new SIResponseSIObject<>(body, "Meta_Subscriber_MessageToSend", null))));
        // The whole string is compared, so key order and the absence of null fields are both part
        // of the expectation.
        assertEquals("{\"data\":[{\"data\":{\"DestinationNumbers\":[\"+4420\"],\"MessageId\":\"m1\",\"Urgent\":true,"
                + "\"Private\":false,\"MessageType\":\"VOICEMAIL\",\"Action\":\"FORWARD\"},"
                + "\"dataType\":\"Meta_Subscriber_MessageToSend\"}]}", json);
    }
}
