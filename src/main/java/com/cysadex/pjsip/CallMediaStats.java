package com.cysadex.pjsip;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Audio media statistics of one call, filled in by the native layer (PJSUA.getCallStats) and
 * attached to call-state intents as the "CALL_STATS" extra.
 */
public final class CallMediaStats implements Parcelable {
    /** Cumulative RTP/RTCP counters for one direction. */
    public static final class RTCP {
        public int pkt;
        public int loss;
        public int discard;
        public int fec_corrected;

        void writeTo(Parcel out) {
            out.writeInt(pkt);
            out.writeInt(loss);
            out.writeInt(discard);
            out.writeInt(fec_corrected);
        }

        void readFrom(Parcel in) {
            pkt = in.readInt();
            loss = in.readInt();
            discard = in.readInt();
            fec_corrected = in.readInt();
        }
    }

    /** SIP Call-ID of the call the stats belong to. */
    public String mCallId;
    public final RTCP rx = new RTCP();
    public final RTCP tx = new RTCP();
    /** Frames discarded by the jitter buffer. */
    public int jb_discard;
    /** Round-trip time, in ms, worked out from the receiver reports' last sequence number. */
    public int rtt_calculated_via_RR_lastseqno;

    public CallMediaStats() {
    }

    private CallMediaStats(Parcel in) {
        mCallId = in.readString();
        rx.readFrom(in);
        tx.readFrom(in);
        jb_discard = in.readInt();
        rtt_calculated_via_RR_lastseqno = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mCallId);
        rx.writeTo(out);
        tx.writeTo(out);
        out.writeInt(jb_discard);
        out.writeInt(rtt_calculated_via_RR_lastseqno);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CallMediaStats> CREATOR = new Parcelable.Creator<CallMediaStats>() {
        @Override
        public CallMediaStats createFromParcel(Parcel in) {
            return new CallMediaStats(in);
        }

        @Override
        public CallMediaStats[] newArray(int size) {
            return new CallMediaStats[size];
        }
    };
}
