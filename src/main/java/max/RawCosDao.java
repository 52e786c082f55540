/*
 * Room data access for one row of service-class flags and limits in the RawCos table. setItem
 * writes a CosOptions inside a transaction through an INSERT OR REPLACE adapter. fetchItems reads
 * the first row back into a CosOptions, or null when the table is empty. It reads inline when the
 * caller is inside an open transaction, otherwise on a coroutine dispatcher built from Room's
 * query executor. Writes and reads must agree on all 29 columns: 25 flags stored as 1 or 0, two
 * int limits, and externalLineCode, which may be NULL.
 */
package max;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;
import android.database.Cursor;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class RawCosDao extends ChatSource {
    /**
     * Shared by the insertion adapter, the read callable and the transaction calls in setItem.
     */
    public final RoomDatabase database;
    public final EntityInsertionAdapter<CosOptions> insertionAdapter;

    public RawCosDao(RoomDatabase database) {
        this.database = database;
        // Built once per DAO, so every setItem call goes through this same adapter.
        this.insertionAdapter = new EntityInsertionAdapter<CosOptions>(database) {

            // Binds parameters 1 to 29 in the exact order of the column list in createQuery;
            // moving a column in one place and not the other shifts every later value.
            @Override
            public void bind(SupportSQLiteStatement stmt, CosOptions cos) {
                stmt.bindLong(1, (long) cos.key);
                // Each boolean is stored as 1 for true and 0 for false; fetchItems turns any
                // non-zero value back into true.
                stmt.bindLong(2, (long) ((long) (cos.isVoicemailAllowed ? 1 : 0)));
                stmt.bindLong(3, (long) ((long) (cos.isVoicemailTranscriptionAllowed ? 1 : 0)));
                stmt.bindLong(4, (long) ((long) (cos.isMessageCachingAllowed ? 1 : 0)));
                stmt.bindLong(5, (long) ((long) (cos.isTrashAllowed ? 1 : 0)));
                stmt.bindLong(6, (long) ((long) (cos.isFaxesAllowed ? 1 : 0)));
                stmt.bindLong(7, (long) ((long) (cos.isBCMAllowed ? 1 : 0)));
                stmt.bindLong(8, (long) ((long) (cos.isECMAllowed ? 1 : 0)));
                stmt.bindLong(9, (long) ((long) (cos.isICMAllowed ? 1 : 0)));
                stmt.bindLong(10, (long) ((long) (cos.isPhoneRemoteAllowed ? 1 : 0)));
                stmt.bindLong(11, (long) ((long) (cos.isContactsTabAllowed ? 1 : 0)));
                stmt.bindLong(12, (long) ((long) (cos.isContactsIntegrationAllowed ? 1 : 0)));
                stmt.bindLong(13, (long) ((long) (cos.isVoipAllowed ? 1 : 0)));
                stmt.bindLong(14, (long) ((long) (cos.isNativeVoiceAllowed ? 1 : 0)));
                stmt.bindLong(15, (long) ((long) (cos.isVideoCallAllowed ? 1 : 0)));
                stmt.bindLong(16, (long) ((long) (cos.useNetworkCallHistory ? 1 : 0)));
                stmt.bindLong(17, (long) ((long) (cos.isIMAllowed ? 1 : 0)));
                stmt.bindLong(18, (long) ((long) (cos.isGroupIMAllowed ? 1 : 0)));
                stmt.bindLong(19, (long) ((long) (cos.isIntegratedSmsAllowed ? 1 : 0)));
                stmt.bindLong(20, (long) ((long) (cos.isCallJumpAllowed ? 1 : 0)));
                stmt.bindLong(21, (long) ((long) (cos.isPushToCellAllowed ? 1 : 0)));
                stmt.bindLong(22, (long) ((long) (cos.isAttendedCallTransferAllowed ? 1 : 0)));
                stmt.bindLong(23, (long) ((long) (cos.isCallHoldAllowed ? 1 : 0)));
                stmt.bindLong(24, (long) ((long) (cos.isThreeWayCallingAllowed ? 1 : 0)));
                stmt.bindLong(25, (long) ((long) (cos.isMeetingAllowed ? 1 : 0)));
                stmt.bindLong(26, (long) ((long) (cos.supportOver10kLines ? 1 : 0)));
                // Plain ints are widened to long for binding; no range check is made.
                stmt.bindLong(27, (long) cos.maxNumContacts);
                stmt.bindLong(28, (long) cos.maxVoicemailLengthSeconds);
                // A null externalLineCode is written as SQL NULL rather than 0, so fetchItems can
                // tell the two apart.
                if (cos.externalLineCode == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindLong(29, (long) cos.externalLineCode.intValue());
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE means an insert that clashes with an existing row on a constraint
                // replaces that row instead of failing.
                return "INSERT OR REPLACE INTO `RawCos` (`key`,`isVoicemailAllowed`,`isVoicemailTranscriptionAllowed`,`isMessageCachingAllowed`,`isTrashAllowed`,`isFaxesAllowed`,`isBCMAllowed`,`isECMAllowed`,`isICMAllowed`,`isPhoneRemoteAllowed`,`isContactsTabAllowed`,`isContactsIntegrationAllowed`,`isVoipAllowed`,`isNativeVoiceAllowed`,`isVideoCallAllowed`,`useNetworkCallHistory`,`isIMAllowed`,`isGroupIMAllowed`,`isIntegratedSmsAllowed`,`isCallJumpAllowed`,`isPushToCellAllowed`,`isAttendedCallTransferAllowed`,`isCallHoldAllowed`,`isThreeWayCallingAllowed`,`isMeetingAllowed`,`supportOver10kLines`,`maxNumContacts`,`maxVoicemailLengthSeconds`,`externalLineCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
    }

    /**
     * Returns the CosOptions itself when it runs inline, or whatever withContext returns, which
     * may be the coroutine suspension marker; hence the Object return type.
     */
    @Override
    public Object fetchItems(Continuation<? super CosOptions> cont) {
        // LIMIT 1 means at most one row is read even if the table holds several, and with no ORDER
        // BY which one is not fixed.
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM RawCos LIMIT 1", 0);
        RoomDatabase roomDatabase = this.database;
        // Runs the query, maps the row, then closes the cursor and releases the acquired query in
        // its finally block, so it must run only once per fetchItems call.
        var callable = new Callable<CosOptions>() {
            @Override
            public CosOptions call() {
                Integer externalLineCode;
                Cursor query = DBUtil.query(RawCosDao.this.database, roomSQLiteQuery, false, null);
                try {
                    // Column positions are looked up by name, so the SELECT * order need not match
                    // the insert order; a missing column throws.
                    int columnIndex = CursorUtil.getColumnIndexOrThrow(query, "key");
                    int columnIndex2 = CursorUtil.getColumnIndexOrThrow(query, "isVoicemailAllowed");
                    int columnIndex3 = CursorUtil.getColumnIndexOrThrow(query, "isVoicemailTranscriptionAllowed");
                    int columnIndex4 = CursorUtil.getColumnIndexOrThrow(query, "isMessageCachingAllowed");
                    int columnIndex5 = CursorUtil.getColumnIndexOrThrow(query, "isTrashAllowed");
                    int columnIndex6 = CursorUtil.getColumnIndexOrThrow(query, "isFaxesAllowed");
                    int columnIndex7 = CursorUtil.getColumnIndexOrThrow(query, "isBCMAllowed");
                    int columnIndex8 = CursorUtil.getColumnIndexOrThrow(query, "isECMAllowed");
                    int columnIndex9 = CursorUtil.getColumnIndexOrThrow(query, "isICMAllowed");
                    int columnIndex10 = CursorUtil.getColumnIndexOrThrow(query, "isPhoneRemoteAllowed");
                    int columnIndex11 = CursorUtil.getColumnIndexOrThrow(query, "isContactsTabAllowed");
                    int columnIndex12 = CursorUtil.getColumnIndexOrThrow(query, "isContactsIntegrationAllowed");
                    int columnIndex13 = CursorUtil.getColumnIndexOrThrow(query, "isVoipAllowed");
                    int columnIndex14 = CursorUtil.getColumnIndexOrThrow(query, "isNativeVoiceAllowed");
                    int columnIndex15 = CursorUtil.getColumnIndexOrThrow(query, "isVideoCallAllowed");
                    // Starts true and is cleared only when the stored value is 0, which is the
                    // same non-zero rule the other flags follow.
                    boolean supportOver10kLines = true;
                    int columnIndex16 = CursorUtil.getColumnIndexOrThrow(query, "useNetworkCallHistory");
                    int columnIndex17 = CursorUtil.getColumnIndexOrThrow(query, "isIMAllowed");
                    int columnIndex18 = CursorUtil.getColumnIndexOrThrow(query, "isGroupIMAllowed");
                    int columnIndex19 = CursorUtil.getColumnIndexOrThrow(query, "isIntegratedSmsAllowed");
                    int columnIndex20 = CursorUtil.getColumnIndexOrThrow(query, "isCallJumpAllowed");
                    int columnIndex21 = CursorUtil.getColumnIndexOrThrow(query, "isPushToCellAllowed");
                    int columnIndex22 = CursorUtil.getColumnIndexOrThrow(query, "isAttendedCallTransferAllowed");
                    int columnIndex23 = CursorUtil.getColumnIndexOrThrow(query, "isCallHoldAllowed");
                    int columnIndex24 = CursorUtil.getColumnIndexOrThrow(query, "isThreeWayCallingAllowed");
                    int columnIndex25 = CursorUtil.getColumnIndexOrThrow(query, "isMeetingAllowed");
                    int columnIndex26 = CursorUtil.getColumnIndexOrThrow(query, "supportOver10kLines");
                    int columnIndex27 = CursorUtil.getColumnIndexOrThrow(query, "maxNumContacts");
                    int columnIndex28 = CursorUtil.getColumnIndexOrThrow(query, "maxVoicemailLengthSeconds");
                    int columnIndex29 = CursorUtil.getColumnIndexOrThrow(query, "externalLineCode");
                    // Stays null when the table has no row, and that null is what fetchItems then
                    // returns.
                    CosOptions cosEntity = null;
                    if (query.moveToFirst()) {
                        // Example: a stored 1 or 2 reads as true, and 0 reads as false.
                        boolean isVoicemailAllowed = query.getInt(columnIndex2) != 0;
                        boolean isVoicemailTranscriptionAllowed = query.getInt(columnIndex3) != 0;
                        boolean isMessageCachingAllowed = query.getInt(columnIndex4) != 0;
                        boolean isTrashAllowed = query.getInt(columnIndex5) != 0;
                        boolean isFaxesAllowed = query.getInt(columnIndex6) != 0;
                        boolean isBCMAllowed = query.getInt(columnIndex7) != 0;
                        boolean isECMAllowed = query.getInt(columnIndex8) != 0;
                        boolean isICMAllowed = query.getInt(columnIndex9) != 0;
                        boolean isPhoneRemoteAllowed = query.getInt(columnIndex10) != 0;
                        boolean isContactsTabAllowed = query.getInt(columnIndex11) != 0;
                        boolean isContactsIntegrationAllowed = query.getInt(columnIndex12) != 0;
                        boolean isVoipAllowed = query.getInt(columnIndex13) != 0;
                        boolean isNativeVoiceAllowed = query.getInt(columnIndex14) != 0;
                        boolean isVideoCallAllowed = query.getInt(columnIndex15) != 0;
                        boolean useNetworkCallHistory = query.getInt(columnIndex16) != 0;
                        boolean isIMAllowed = query.getInt(columnIndex17) != 0;
                        boolean isGroupIMAllowed = query.getInt(columnIndex18) != 0;
                        boolean isIntegratedSmsAllowed = query.getInt(columnIndex19) != 0;
                        boolean isCallJumpAllowed = query.getInt(columnIndex20) != 0;
                        boolean isPushToCellAllowed = query.getInt(columnIndex21) != 0;
                        boolean isAttendedCallTransferAllowed = query.getInt(columnIndex22) != 0;
                        boolean isCallHoldAllowed = query.getInt(columnIndex23) != 0;
                        boolean isThreeWayCallingAllowed = query.getInt(columnIndex24) != 0;
                        boolean isMeetingAllowed = query.getInt(columnIndex25) != 0;
                        if (query.getInt(columnIndex26) == 0) {
                            supportOver10kLines = false;
                        }
                        int maxNumContacts = query.getInt(columnIndex27);
                        int maxVoicemailLengthSeconds = query.getInt(columnIndex28);
                        // Checked with isNull first, so a stored NULL comes back as null rather
                        // than going through getInt.
                        if (query.isNull(columnIndex29)) {
                            externalLineCode = null;
                        } else {
                            externalLineCode = Integer.valueOf(query.getInt(columnIndex29));
                        }
                        // The constructor takes the 28 non-key values in column order; key is not
                        // one of its arguments and is set afterwards.
                        CosOptions result = new CosOptions(isVoicemailAllowed, isVoicemailTranscriptionAllowed, isMessageCachingAllowed, isTrashAllowed, isFaxesAllowed, isBCMAllowed, isECMAllowed, isICMAllowed, isPhoneRemoteAllowed, isContactsTabAllowed, isContactsIntegrationAllowed, isVoipAllowed, isNativeVoiceAllowed, isVideoCallAllowed, useNetworkCallHistory, isIMAllowed, isGroupIMAllowed, isIntegratedSmsAllowed, isCallJumpAllowed, isPushToCellAllowed, isAttendedCallTransferAllowed, isCallHoldAllowed, isThreeWayCallingAllowed, isMeetingAllowed, supportOver10kLines, maxNumContacts, maxVoicemailLengthSeconds, externalLineCode);
                        result.key = query.getInt(columnIndex);
                        cosEntity = result;
                    }
                    return cosEntity;
                } finally {
                    query.close();
                    roomSQLiteQuery.release();
                }
            }
        };
        // Inside an open transaction the read runs on the calling thread and the row is returned
        // directly, without suspending.
        if (roomDatabase.isOpen() && roomDatabase.inTransaction()) {
            return callable.call();
        }
        Intrinsics.checkParameterIsNotNull(roomDatabase, "$this$queryDispatcher");
        // The dispatcher is cached in the database's backing field map under QueryDispatcher, so
        // later fetches reuse it instead of wrapping the executor again.
        Map<String, Object> map = roomDatabase.getBackingFieldMap();
        Intrinsics.checkExpressionValueIsNotNull(map, "backingFieldMap");
        Object queryDispatcher = map.get("QueryDispatcher");
        if (queryDispatcher == null) {
            Executor executor = roomDatabase.getQueryExecutor();
            Intrinsics.checkExpressionValueIsNotNull(executor, "queryExecutor");
            // Wraps Room's query executor as a coroutine dispatcher so the blocking read leaves
            // the caller's thread.
            queryDispatcher = ExecutorsKt.from(executor);
            map.put("QueryDispatcher", queryDispatcher);
        }
        // Suspends the caller until the callable finishes on the query dispatcher, then resumes it
        // with the row or null.
        return BuildersKt.withContext((CoroutineDispatcher) queryDispatcher, (scope, c) -> callable.call(), cont);
    }

    @Override
    public void setItem(CosOptions cosEntity) {
        // Throws when called from a coroutine context that holds a suspending transaction, before
        // any transaction is begun.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(cosEntity);
            // Success is marked only after the insert returns; if insert throws, endTransaction
            // runs without it and the write is rolled back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
