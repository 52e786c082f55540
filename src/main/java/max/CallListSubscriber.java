/*
 * Imports call history from a server JSON payload into the local call_list table and then
 * broadcasts a change intent. processData takes the timezone and last-clear time from the mailbox
 * settings, removes rows not marked as coming from the server, and finds the latest end time among
 * the stored rows. It then walks four category keys and turns each call into ContentValues only
 * when the call ends after that latest end time and starts after the last clear. isDuplicateCall
 * checks each candidate against the batch built so far, using CallRecord for its end-time and
 * overlap tests. Rows older than a year are then deleted and the batch is inserted.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import kotlin.io.CloseableKt;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CallListSubscriber extends BaseSubscriber {
    public static final TaggedLogger logger = new TaggedLogger((Class<?>) CallListSubscriber.class);
    public final DatabaseAdapter settings = this.context.getDatabaseAdapter();
    public final CallListStore callLogDao = this.context.getCallListStore();
    /**
     * Resolves the PhoneNumberFormatter through DnConverterProvider on the first getValue;
     * SYNCHRONIZED mode runs that lookup at most once across threads, and later calls reuse the
     * same instance.
     */
    public final Lazy dnConverter = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new DnConverterProvider(this, null, null));

    @Override // max.BaseSubscriber
    public void processData(JSONObject data, JSONObject object, boolean flag) {
        logger.info("Extracting call history from JSON");
        if (logger.isDebugLoggable()) {
            data.toString();
        }
        // checkNotNull below throws NullPointerException when the settings are null, which aborts
        // the import before anything is deleted.
        ContentValues settingsValues = this.settings.getMailboxValues();
        // Locale.US makes month abbreviations parse in English on any device locale; kk reads
        // hours 1 to 24, and the zone set next fixes which instant the text means.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy kk:mm:ss", Locale.US);
        Intrinsics.checkNotNull(settingsValues);
        dateFormat.setTimeZone(TimeZone.getTimeZone(settingsValues.getAsString("timezone")));
        // A missing last_call_list_clear aborts through checkNotNull; the value is compared with
        // the epoch milliseconds of each parsed DateTime.
        Long asLong = settingsValues.getAsLong("last_call_list_clear");
        Intrinsics.checkNotNull(asLong);
        long lastClearTime = asLong.longValue();
        // Local-only rows (is_server 0) are dropped on every run; rows written here carry
        // is_server 1, so they survive the next run's delete.
        int deletedRows = this.callLogDao.getDatabase().delete("call_list", "is_server = ?", new String[]{String.valueOf(0)});
        if (deletedRows > 0) {
            CallListStore.log.info("Remove " + deletedRows + " rows containing local call list entries");
        }
        // HashMap iteration order is unspecified, so the categories are processed in no fixed
        // order; for an answered/dialed pair, isDuplicateCall keeps the dialed copy whichever
        // arrives first.
        HashMap callTypes = new HashMap();
        callTypes.put("AnsweredCalls", 1);
        callTypes.put("DialedCalls", 2);
        callTypes.put("MissedCalls", 3);
        callTypes.put("RejectedCalls", 4);
        Iterator keys = callTypes.keySet().iterator();
        // ContentValues compares by content, so an entry identical in every field to one already
        // collected also collapses here.
        HashSet<ContentValues> newEntries = new HashSet<>();
        Cursor cursor = this.callLogDao.queryLatest(Integer.MAX_VALUE);
        // End time of the latest call already stored
        long latestEndTime;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int datetimeIndex = cursor.getColumnIndex("datetime");
                    int durationIndex = cursor.getColumnIndex("duration");
                    // Example: stored rows (start 1,000,000, duration 30,000) and (start
                    // 1,010,000, duration 5,000) end at 1,030,000 and 1,015,000, so latestEndTime
                    // becomes 1,030,000.
                    latestEndTime = 0;
                    do {
                        long start = cursor.getLong(datetimeIndex);
                        long duration = cursor.getLong(durationIndex);
                        if (latestEndTime < duration + start) {
                            latestEndTime = duration + start;
                        }
                    } while (cursor.moveToNext());
                } else {
                    // With no stored rows, here or with a null cursor below, the threshold is
                    // zero, so in practice only lastClearTime limits which entries pass.
                    latestEndTime = 0;
                }
            } catch (Throwable th) {
                // Closes the cursor before the exception is rethrown; the normal path closes it
                // just after the try.
                CloseableKt.closeFinally(cursor, th);
                throw th;
            }
            CloseableKt.closeFinally(cursor, null);
        } else {
            latestEndTime = 0;
        }
        // Counts every element visited, including entries that are filtered out, deduplicated or
        // fail to parse; it is only logged.
        int entryCount = 0;
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                if (!data.has(key)) {
                    continue;
                }
                // A JSONException here or inside the loop below, such as a missing DateTime or a
                // non-object element, abandons the rest of this category, while a ParseException
                // skips only the one entry.
                JSONArray calls = data.getJSONObject(key).getJSONArray("Call");
                int length = calls.length();
                for (int index = 0; index < length; index++) {
                    entryCount++;
                    try {
                        JSONObject entry = calls.getJSONObject(index);
                        String durationText = entry.optString("Duration", "00:00:00");
                        int duration = TimeFormatter.parseDuration(durationText);
                        Date date = dateFormat.parse(entry.getString("DateTime"));
                        Intrinsics.checkNotNull(date);
                        long time = date.getTime();
                        // Only keep calls that are newer than the stored ones and the last clear
                        if (time + duration > latestEndTime && time > lastClearTime) {
                            // optString gives an empty string when DirectoryNumber is absent; the
                            // number is made dialable, then formatted to E.164 for dn_dial, the
                            // field isDuplicateCall matches on.
                            String dn = entry.optString("DirectoryNumber");
                            Object converter = this.dnConverter.getValue();
                            String dialableNumber = ((PhoneNumberFormatter) converter).toDialableNumber(dn);
                            ContentValues values = new ContentValues(8);
                            values.put("mailbox_id", Long.valueOf(0L));
                            values.put("dn_dial", ((PhoneNumberFormatter) this.dnConverter.getValue()).formatE164(dialableNumber));
                            values.put("cp_name", entry.optString("Name"));
                            values.put("cp_message_id", entry.optString("MessageUID"));
                            values.put("datetime", Long.valueOf(time));
                            values.put("duration", Integer.valueOf(duration));
                            values.put("type", (Integer) callTypes.get(key));
                            values.put("is_server", (Integer) 1);
                            // Deduplication only looks at this batch; stored rows are kept apart
                            // by the latestEndTime filter instead.
                            if (!isDuplicateCall(newEntries, values)) {
                                newEntries.add(values);
                            }
                        }
                    } catch (ParseException e) {
                        logger.errorWithStack("Exception parsing call list entry", e);
                    }
                }
            } catch (JSONException e) {
                logger.error("Error parsing JSON for " + key + ": " + e);
            }
        }
        Calendar calendar = Calendar.getInstance();
        // Field 1 is Calendar.YEAR, so the cutoff is one year before now; it is applied before the
        // new batch is inserted.
        calendar.add(1, -1);
        this.callLogDao.deleteOlderThan(calendar.getTimeInMillis());
        this.callLogDao.insertEntries(newEntries);
        logger.info("Call list has changed - broadcast, new entries: " + newEntries.size());
        // Sent on every run, even when the batch is empty.
        Intent intent = new Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CALL_LIST_CHANGED");
        broadcaster().sendBroadcast(intent);
        logger.info("Extracted call history from JSON, entries: " + entryCount);
    }

    /**
     * Returns true when values should be dropped as a duplicate of an entry already in
     * existingCallLogs, and it may remove a matching entry from that set. Entries that reach the
     * comparison must hold an Integer type, a Long datetime, an Integer duration and a String
     * dn_dial, or checkNotNull throws NullPointerException.
     */
    public final boolean isDuplicateCall(HashSet<ContentValues> existingCallLogs, ContentValues values) {
        Object typeObject = values.get("type");
        if (!(typeObject instanceof Integer)) {
            typeObject = null;
        }
        Integer typeValue = (Integer) typeObject;
        Intrinsics.checkNotNull(typeValue);
        int type = typeValue.intValue();
        Object dnObject = values.get("dn_dial");
        if (!(dnObject instanceof String)) {
            dnObject = null;
        }
        String dn = (String) dnObject;
        boolean duplicate = false;
        // Only types 1 and 2 (answered and dialed in processData's map) that have a non-empty
        // number are checked; missed, rejected and number-less calls are never duplicates.
        if ((type != 1 && type != 2) || dn == null || dn.length() == 0) {
            return duplicate;
        }
        Object datetimeObject = values.get("datetime");
        if (!(datetimeObject instanceof Long)) {
            datetimeObject = null;
        }
        Long datetime = (Long) datetimeObject;
        Intrinsics.checkNotNull(datetime);
        long startTime = datetime.longValue();
        Object durationObject = values.get("duration");
        if (!(durationObject instanceof Integer)) {
            durationObject = null;
        }
        Integer duration = (Integer) durationObject;
        Intrinsics.checkNotNull(duration);
        CallRecord newCall = new CallRecord(type, startTime, duration.intValue());
        StringBuilder sb = new StringBuilder();
        sb.append("New call ");
        sb.append(newCall);
        // The explicit iterator lets it.remove() below delete an entry in the middle of the
        // iteration without a ConcurrentModificationException.
        Iterator<ContentValues> it = existingCallLogs.iterator();
        while (it.hasNext()) {
            ContentValues existing = it.next();
            Object existingDnObject = existing.get("dn_dial");
            if (!(existingDnObject instanceof String)) {
                existingDnObject = null;
            }
            String existingDn = (String) existingDnObject;
            Intrinsics.checkNotNull(existingDn);
            if (Intrinsics.areEqual(dn, existingDn)) {
                Object existingTypeObject = existing.get("type");
                if (!(existingTypeObject instanceof Integer)) {
                    existingTypeObject = null;
                }
                Integer existingType = (Integer) existingTypeObject;
                Intrinsics.checkNotNull(existingType);
                int oldType = existingType.intValue();
                Object existingDatetimeObject = existing.get("datetime");
                if (!(existingDatetimeObject instanceof Long)) {
                    existingDatetimeObject = null;
                }
                Long existingDatetime = (Long) existingDatetimeObject;
                Intrinsics.checkNotNull(existingDatetime);
                long oldStartTime = existingDatetime.longValue();
                Object existingDurationObject = existing.get("duration");
                if (!(existingDurationObject instanceof Integer)) {
                    existingDurationObject = null;
                }
                Integer existingDuration = (Integer) existingDurationObject;
                Intrinsics.checkNotNull(existingDuration);
                CallRecord oldCall = new CallRecord(oldType, oldStartTime, existingDuration.intValue());
                StringBuilder sb2 = new StringBuilder();
                sb2.append("Old call ");
                sb2.append(oldCall);
                // Same DN and ending within 2 seconds, or one starting during the other, counts as the same call
                if (Math.abs(newCall.endTimeMillis - oldCall.endTimeMillis) <= 2000 || oldCall.isStartWithinCall(newCall) || newCall.isStartWithinCall(oldCall)) {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("Call log ");
                    sb3.append(existing.get("cp_message_id"));
                    sb3.append(" matches call log ");
                    sb3.append(values.get("cp_message_id"));
                    sb3.append(" for DN and end time");
                    if (newCall.type == 1 && oldCall.type == 2) {
                        logger.info("Don't log incoming call - it's a CTD duplicate");
                        duplicate = true;
                        continue;
                    }
                    // The reverse pair removes the answered entry already collected and still
                    // returns false, so the dialed call replaces it; matches of the same type keep
                    // both.
                    if (newCall.type == 2 && oldCall.type == 1) {
                        logger.info("Delete incoming call log - it's a CTD duplicate");
                        it.remove();
                    }
                }
            }
        }
        return duplicate;
    }

    public CallListSubscriber(CommandContext commandContext, boolean metaSubscriber) {
        // The flag picks the subscription name given to BaseSubscriber.
        super(metaSubscriber ? "Meta_Subscriber_CallLists" : "CallList", commandContext);
    }

    /**
     * Immutable snapshot of one call for matching; equals and hashCode use type, start and
     * duration and leave out endTimeMillis, which is derived from them.
     */
    public static final class CallRecord {
        public final int durationMillis;
        public final long endTimeMillis;
        public final long startTimeMillis;
        public final int type;

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof CallRecord) {
                    CallRecord otherCall = (CallRecord) other;
                    if (this.type != otherCall.type || this.startTimeMillis != otherCall.startTimeMillis || this.durationMillis != otherCall.durationMillis) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            int typeHash = this.type * 31;
            long start = this.startTimeMillis;
            return ((typeHash + ((int) (start ^ (start >>> 32)))) * 31) + this.durationMillis;
        }

        @Override
        public String toString() {
            StringBuilder sbNewStringBuilder = CommonUtils.newStringBuilder("Call(type=");
            sbNewStringBuilder.append(this.type);
            sbNewStringBuilder.append(", startTimeInMillis=");
            sbNewStringBuilder.append(this.startTimeMillis);
            sbNewStringBuilder.append(", durationInMillis=");
            return CommonUtils.appendIntString(sbNewStringBuilder, this.durationMillis, ")");
        }

        public CallRecord(int type, long startTimeMillis, int durationMillis) {
            this.type = type;
            this.startTimeMillis = startTimeMillis;
            this.durationMillis = durationMillis;
            // For example, start 1,000,000 with duration 30,000 gives end 1,030,000.
            this.endTimeMillis = startTimeMillis + durationMillis;
        }

        /**
         * True only for a zero-length call that starts strictly inside otherCall: with otherCall
         * from 1,000,000 to 1,030,000, a zero-length call at 1,010,000 qualifies, while one at
         * 1,000,000 or 1,030,000 does not.
         */
        public final boolean isStartWithinCall(CallRecord otherCall) {
            return this.durationMillis == 0 && this.startTimeMillis > otherCall.startTimeMillis && this.startTimeMillis < otherCall.endTimeMillis;
        }
    }
}
