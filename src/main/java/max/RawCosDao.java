package max;
import androidx.room.util.DBUtil;

import kotlin.jvm.internal.Intrinsics;
import android.database.Cursor;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * DAO for the RawCos table. Writes replace rows by conflict instead of failing. Reads return at
 * most one CosOptions.
 */
public final class RawCosDao extends ChatSource {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<CosOptions> insertionAdapter;

    public RawCosDao(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<CosOptions>(database) {

            @Override
            public void bind(hk stmt, CosOptions cos) {
                stmt.l.bindLong(1, (long) cos.key);
                // Booleans are stored as 1 or 0. On read, any nonzero value becomes true, so
                // stored values other than 1 still read back as true.
                stmt.l.bindLong(2, (long) ((long) (cos.isVoicemailAllowed ? 1 : 0)));
                stmt.l.bindLong(3, (long) ((long) (cos.isVoicemailTranscriptionAllowed ? 1 : 0)));
                stmt.l.bindLong(4, (long) ((long) (cos.isMessageCachingAllowed ? 1 : 0)));
                stmt.l.bindLong(5, (long) ((long) (cos.isTrashAllowed ? 1 : 0)));
                stmt.l.bindLong(6, (long) ((long) (cos.isFaxesAllowed ? 1 : 0)));
                stmt.l.bindLong(7, (long) ((long) (cos.isBCMAllowed ? 1 : 0)));
                stmt.l.bindLong(8, (long) ((long) (cos.isECMAllowed ? 1 : 0)));
                stmt.l.bindLong(9, (long) ((long) (cos.isICMAllowed ? 1 : 0)));
                stmt.l.bindLong(10, (long) ((long) (cos.isPhoneRemoteAllowed ? 1 : 0)));
                stmt.l.bindLong(11, (long) ((long) (cos.isContactsTabAllowed ? 1 : 0)));
                stmt.l.bindLong(12, (long) ((long) (cos.isContactsIntegrationAllowed ? 1 : 0)));
                stmt.l.bindLong(13, (long) ((long) (cos.isVoipAllowed ? 1 : 0)));
                stmt.l.bindLong(14, (long) ((long) (cos.isNativeVoiceAllowed ? 1 : 0)));
                stmt.l.bindLong(15, (long) ((long) (cos.isVideoCallAllowed ? 1 : 0)));
                stmt.l.bindLong(16, (long) ((long) (cos.useNetworkCallHistory ? 1 : 0)));
                stmt.l.bindLong(17, (long) ((long) (cos.isIMAllowed ? 1 : 0)));
                stmt.l.bindLong(18, (long) ((long) (cos.isGroupIMAllowed ? 1 : 0)));
                stmt.l.bindLong(19, (long) ((long) (cos.isIntegratedSmsAllowed ? 1 : 0)));
                stmt.l.bindLong(20, (long) ((long) (cos.isCallJumpAllowed ? 1 : 0)));
                stmt.l.bindLong(21, (long) ((long) (cos.isPushToCellAllowed ? 1 : 0)));
                stmt.l.bindLong(22, (long) ((long) (cos.isAttendedCallTransferAllowed ? 1 : 0)));
                stmt.l.bindLong(23, (long) ((long) (cos.isCallHoldAllowed ? 1 : 0)));
                stmt.l.bindLong(24, (long) ((long) (cos.isThreeWayCallingAllowed ? 1 : 0)));
                stmt.l.bindLong(25, (long) ((long) (cos.isMeetingAllowed ? 1 : 0)));
                stmt.l.bindLong(26, (long) ((long) (cos.supportOver10kLines ? 1 : 0)));
                stmt.l.bindLong(27, (long) cos.maxNumContacts);
                stmt.l.bindLong(28, (long) cos.maxVoicemailLengthSeconds);
                // A null externalLineCode is stored as SQL NULL, and isNull on read turns it back
                // into null rather than 0.
                if (cos.externalLineCode == null) {
                    stmt.l.bindNull(29);
                } else {
                    stmt.l.bindLong(29, (long) cos.externalLineCode.intValue());
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE overwrites a row that conflicts on a unique or primary key, so saving
                // the same key twice keeps only the latest values.
                return "INSERT OR REPLACE INTO `RawCos` (`key`,`isVoicemailAllowed`,`isVoicemailTranscriptionAllowed`,`isMessageCachingAllowed`,`isTrashAllowed`,`isFaxesAllowed`,`isBCMAllowed`,`isECMAllowed`,`isICMAllowed`,`isPhoneRemoteAllowed`,`isContactsTabAllowed`,`isContactsIntegrationAllowed`,`isVoipAllowed`,`isNativeVoiceAllowed`,`isVideoCallAllowed`,`useNetworkCallHistory`,`isIMAllowed`,`isGroupIMAllowed`,`isIntegratedSmsAllowed`,`isCallJumpAllowed`,`isPushToCellAllowed`,`isAttendedCallTransferAllowed`,`isCallHoldAllowed`,`isThreeWayCallingAllowed`,`isMeetingAllowed`,`supportOver10kLines`,`maxNumContacts`,`maxVoicemailLengthSeconds`,`externalLineCode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
    }

    @Override
    public Object fetchItems(Continuation<? super CosOptions> cont) {
        // At most one row is read. Any further rows are ignored.
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM RawCos LIMIT 1", 0);
        RoomDatabase roomDatabase = this.database;
        var callable = new Callable<CosOptions>() {
            @Override
            public CosOptions call() {
                Integer externalLineCode;
                Cursor query = DBUtil.query(RawCosDao.this.database, roomSQLiteQuery, false, null);
                try {
                    int columnIndex = nh.i(query, "key");
                    int columnIndex2 = nh.i(query, "isVoicemailAllowed");
                    int columnIndex3 = nh.i(query, "isVoicemailTranscriptionAllowed");
                    int columnIndex4 = nh.i(query, "isMessageCachingAllowed");
                    int columnIndex5 = nh.i(query, "isTrashAllowed");
                    int columnIndex6 = nh.i(query, "isFaxesAllowed");
                    int columnIndex7 = nh.i(query, "isBCMAllowed");
                    int columnIndex8 = nh.i(query, "isECMAllowed");
                    int columnIndex9 = nh.i(query, "isICMAllowed");
                    int columnIndex10 = nh.i(query, "isPhoneRemoteAllowed");
                    int columnIndex11 = nh.i(query, "isContactsTabAllowed");
                    int columnIndex12 = nh.i(query, "isContactsIntegrationAllowed");
                    int columnIndex13 = nh.i(query, "isVoipAllowed");
                    int columnIndex14 = nh.i(query, "isNativeVoiceAllowed");
                    int columnIndex15 = nh.i(query, "isVideoCallAllowed");
                    // Starts true and is cleared only when the stored value is 0. That matches the
                    // nonzero-is-true rule used for the other flags.
                    boolean supportOver10kLines = true;
                    int columnIndex16 = nh.i(query, "useNetworkCallHistory");
                    int columnIndex17 = nh.i(query, "isIMAllowed");
                    int columnIndex18 = nh.i(query, "isGroupIMAllowed");
                    int columnIndex19 = nh.i(query, "isIntegratedSmsAllowed");
                    int columnIndex20 = nh.i(query, "isCallJumpAllowed");
                    int columnIndex21 = nh.i(query, "isPushToCellAllowed");
                    int columnIndex22 = nh.i(query, "isAttendedCallTransferAllowed");
                    int columnIndex23 = nh.i(query, "isCallHoldAllowed");
                    int columnIndex24 = nh.i(query, "isThreeWayCallingAllowed");
                    int columnIndex25 = nh.i(query, "isMeetingAllowed");
                    int columnIndex26 = nh.i(query, "supportOver10kLines");
                    int columnIndex27 = nh.i(query, "maxNumContacts");
                    int columnIndex28 = nh.i(query, "maxVoicemailLengthSeconds");
                    int columnIndex29 = nh.i(query, "externalLineCode");
                    // Stays null when moveToFirst finds no row.
                    CosOptions cosEntity = null;
                    if (query.moveToFirst()) {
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
                        if (query.isNull(columnIndex29)) {
                            externalLineCode = null;
                        } else {
                            externalLineCode = Integer.valueOf(query.getInt(columnIndex29));
                        }
                        CosOptions result = new CosOptions(isVoicemailAllowed, isVoicemailTranscriptionAllowed, isMessageCachingAllowed, isTrashAllowed, isFaxesAllowed, isBCMAllowed, isECMAllowed, isICMAllowed, isPhoneRemoteAllowed, isContactsTabAllowed, isContactsIntegrationAllowed, isVoipAllowed, isNativeVoiceAllowed, isVideoCallAllowed, useNetworkCallHistory, isIMAllowed, isGroupIMAllowed, isIntegratedSmsAllowed, isCallJumpAllowed, isPushToCellAllowed, isAttendedCallTransferAllowed, isCallHoldAllowed, isThreeWayCallingAllowed, isMeetingAllowed, supportOver10kLines, maxNumContacts, maxVoicemailLengthSeconds, externalLineCode);
                        // The key is not a constructor argument, so it is set after construction.
                        result.key = query.getInt(columnIndex);
                        cosEntity = result;
                    }
                    return cosEntity;
                } finally {
                    // The cursor is closed and the query released on every path, including when
                    // reading a column throws.
                    query.close();
                    roomSQLiteQuery.release();
                }
            }
        };
        // Inside an open transaction the read runs on the calling thread, so it uses that
        // transaction and sees its uncommitted writes.
        if (roomDatabase.isOpen() && roomDatabase.inTransaction()) {
            return callable.call();
        }
        Continuation2 context = ((ContinuationImpl) cont)._context;
        Intrinsics.checkNotNull(context);
        DispatcherKey transactionElement = context.get(DispatcherKey.KEY);
        Intrinsics.checkParameterIsNotNull(roomDatabase, "$this$queryDispatcher");
        Map<String, Object> map = roomDatabase.backingFieldMap;
        Intrinsics.checkExpressionValueIsNotNull(map, "backingFieldMap");
        // The dispatcher is built once from queryExecutor and cached in backingFieldMap under
        // "QueryDispatcher", so later calls reuse it.
        Object queryDispatcher = map.get("QueryDispatcher");
        if (queryDispatcher == null) {
            Executor executor = roomDatabase.queryExecutor;
            Intrinsics.checkExpressionValueIsNotNull(executor, "queryExecutor");
            ExecutorDispatcher executorDispatcher = (ExecutorDispatcher) (!(executor instanceof ExecutorDispatcher) ? null : executor);
            queryDispatcher = new ScheduledExecutorDispatcher(executor);
            map.put("QueryDispatcher", queryDispatcher);
        }
        // Suspends the caller until the callable finishes on the dispatcher. Its result, including
        // null, is returned through cont.
        return KoinApp.withContext((Dispatcher) queryDispatcher, new CallableBlock(callable, null), cont);
    }

    @Override
    public void setItem(CosOptions cosEntity) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(cosEntity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
