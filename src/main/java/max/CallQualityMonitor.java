/*
 * Judges one call's audio by reading its media counters from PJSUA on a Handler and passing the
 * send (TX) and receive (RX) counters to two DirectionStats. Each DirectionStats keeps the
 * previous poll's raw counters as a baseline, so every judgment works on the deltas of one period.
 * While the call is held, or until more than 19000 ms have passed since call.m_HoldDuration, a
 * poll only refreshes the baselines. The RX side alone drives the silence callbacks. Both sides
 * raise and clear poor quality, and the first high-loss period of each direction also sends one
 * analytics event.
 */
package max;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.qualifier.Qualifier;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import android.os.Handler;

import com.cysadex.pjsip.CallMediaStats;
import com.cysadex.pjsip.PJSUA;

import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

/**
 * Polls media stats for one call every 5000 ms and judges each direction separately. It reports
 * silence and poor quality to NetworkQualityNotifier, and it reschedules itself on every run.
 */
public final class CallQualityMonitor
  implements Runnable, KoinComponent
{
  public final AppContext context;
  public final Handler handler;
  public final int callId;
  public final CallMediaStats callAudioStats;
  public final DirectionStats rxStats;
  public final DirectionStats txStats;
  public final TaggedLogger log;
  /**
   * Resolves AnalyticsHelper from Koin's root scope on first use only, under synchronization. Read
   * it through getService.
   */
  public final Lazy lazyService$delegate;
  public final CallSession call;
  
  public CallQualityMonitor(AppContext context, Handler handler, CallSession call)
  {
    this.context = context;
    this.handler = handler;
    this.call = call;
    lazyService$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new AnalyticsHelperLookup(this, null, null));
    callId = call.callId;
    // The same CallMediaStats object is passed to every getCallStats call and read afterwards, and
    // getQualityStats returns this same instance.
    callAudioStats = new CallMediaStats();
    rxStats = new DirectionStats("RX");
    txStats = new DirectionStats("TX");
    // Construction fails with NullPointerException if the root scope yields null for
    // BrandingUtils. The value itself is not kept.
    Objects.requireNonNull((BrandingUtils)KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(BrandingUtils.class), null, null));
    log = new TaggedLogger(CallQualityMonitor.class, String.valueOf(callId));
    // Queues the first run 5000 ms out. From then on, each run queues the next one itself.
    handler.postDelayed(this, 5000L);
    PJSUA pjsua = context.getPjsua();
    Intrinsics.checkNotNull(pjsua);
    // Initial read, which getQualityStats exposes before the first run.
    pjsua.getCallStats(callId, callAudioStats);
  }
  
  /** The call's media stats as read when the monitor was made, for the connect analytics. */
  public final CallMediaStats getQualityStats()
  {
    return callAudioStats;
  }

  /**
   * DirectionStats reaches the helper through this accessor. The first call triggers the Koin
   * lookup, and later calls return the cached helper.
   */
  public static final AnalyticsHelper getService(CallQualityMonitor monitor)
  {
    return (AnalyticsHelper)monitor.lazyService$delegate.getValue();
  }
  
  @Override
  public Koin getKoin()
  {
    return KoinJavaComponent.getKoin();
  }
  
  @Override
  public void run()
  {
    // The CallStatsService lookup is only null-checked here. The service is not otherwise used in
    // run.
    Objects.requireNonNull((CallStatsService)KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CallStatsService.class), null, null));
    // Milliseconds between now and call.m_HoldDuration. Judging is delayed until this exceeds
    // 19000.
    long sinceUnheld = System.currentTimeMillis() - call.m_HoldDuration;
    PJSUA pjsua = context.getPjsua();
    Intrinsics.checkNotNull(pjsua);
    pjsua.getCallStats(callId, callAudioStats);
    // updateHeldState is called again in the else branch to choose the log message. For example,
    // if the call is not held and sinceUnheld is 25000, both directions are evaluated. At 10000,
    // only the baselines are reset.
    if (!call.updateHeldState() && sinceUnheld > 19000)
    {
      // TX gets the RTT but no jitter-buffer discards, and RX gets the reverse. So only TX can set
      // highJitter, and only RX counts jitter-buffer discards.
      txStats.evaluate(callAudioStats.tx, 0, callAudioStats.rtt_calculated_via_RR_lastseqno);
      rxStats.evaluate(callAudioStats.rx, callAudioStats.jb_discard, 0);
    }
    else
    {
      if (call.updateHeldState()) {
        log.info(CommonUtils.newStringBuilder("Call is held: ").append(call).toString());
      } else {
        CommonUtils.logWithLong("Time since last unheld ", sinceUnheld, log);
      }
      // While held or just unheld, only track the counters without judging quality
      txStats.onPeriodStart(callAudioStats.tx, 0, callAudioStats.rtt_calculated_via_RR_lastseqno);
      rxStats.onPeriodStart(callAudioStats.rx, callAudioStats.jb_discard, 0);
    }
    handler.postDelayed(this, 5000L);
  }
  
  public static final class AnalyticsHelperLookup
    extends Lambda
    implements Function0
  {
    public final KoinComponent component;
    
    public AnalyticsHelperLookup(KoinComponent component, Qualifier qualifier, Function0 parameters)
    {
      super(0);
      this.component = component;
    }
    
    @Override
    public final Object invoke()
    {
      return component.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsHelper.class), null, null);
    }
  }
  
  /**
   * Per-direction state carried between polls: the last raw counters, the time packets were last
   * seen, and the loss and report flags.
   */
  public final class DirectionStats
  {
    public boolean clearedFlag;
    /**
     * Set once and never cleared, so the analytics event goes out at most once per direction for
     * this monitor.
     */
    public boolean hasReported;
    public boolean highJitter;
    public int lastDiscard;
    public int lastFec;
    public int lastJbDiscard;
    public int lastLoss;
    public int lastPackets;
    /**
     * Time of the last poll that saw new packets. Silence is measured from it.
     */
    public Date lastPkt;
    /**
     * Effective loss of the last valid evaluated period, in percent. It keeps its value through
     * invalid and held polls.
     */
    public double lossPercent;
    /**
     * Set when onPoorQuality fires. It is cleared by onQualityRestored or by a held poll, so each
     * callback fires once per poor episode.
     */
    public boolean pendingReport;
    /**
     * True when the stored lossPercent exceeded 20 at the last baseline update. updateBaseline
     * recomputes it after every poll.
     */
    public boolean poorQuality;
    public final String direction;
    public boolean firstSample;
    public final boolean isReceive;
    
    public DirectionStats(String direction)
    {
      this.direction = direction;
      // Only the "RX" direction calls onNoPacketsReceived and onQualityChanged.
      isReceive = Intrinsics.areEqual("RX", direction);
      firstSample = true;
    }
    
    // Compares the stats with the previous sample, then reports silence or poor quality
    public final void evaluate(CallMediaStats.RTCP stats, int jbDiscard, int rtt)
    {
      // Deltas against the counters stored by the previous poll.
      int packets = stats.pkt - lastPackets;
      int lost = stats.loss - lastLoss;
      int fec = stats.fec_corrected - lastFec;
      int discarded = stats.discard - lastDiscard;
      int jbDiscarded = jbDiscard - lastJbDiscard;
      // Packets recovered by FEC offset the losses and discards.
      int effectiveLoss = lost + discarded + jbDiscarded - fec;
      // A negative delta means a counter went backwards. The period is then logged as invalid and
      // not judged, but the baseline is still reset at the end.
      if ((packets >= 0) && (lost >= 0) && (fec >= 0) && (discarded >= 0) && (jbDiscarded >= 0))
      {
        int expected = packets + lost;
        // Example: 180 packets, 20 lost, 3 discarded, 2 jitter-buffer discards and 5 FEC-corrected
        // give 20 / 200 = 10.0 %. A period with no packets and no losses gives 0.0.
        lossPercent = expected == 0 ? 0.0D : effectiveLoss * 100.0D / expected;
        TaggedLogger logger = log;
        StringBuilder builder = CommonUtils.newStringBuilder("Packet stats for last 5000 ms (").append(direction).append("): ").append(lost).append(" lost ").append(packets).append(" send/received ").append(fec).append(" feced ").append(discarded).append(" discarded ").append(jbDiscarded).append(" discarded in jitter buffer ").append('(');
        String formatted = String.format("%.1f", Arrays.copyOf(new Object[] { Double.valueOf(lossPercent) }, 1));
        logger.info(builder.append(formatted).append(" % effective loss)").toString());
        Objects.requireNonNull((CallStatsService)KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CallStatsService.class), null, null));
        long now = System.currentTimeMillis();
        if (packets > 0)
        {
          TaggedLogger packetLogger = log;
          lastPkt = new Date();
        }
        else if (lastPkt == null)
        {
          // First silent period with no packet seen yet. Backdating by 5001 ms makes silenceMs
          // 5001, so RX at once calls onQualityChanged with false.
          lastPkt = new Date(now - 5001L);
        }
        else
        {
          TaggedLogger silenceLogger = log;
          StringBuilder silenceBuilder = CommonUtils.newStringBuilder("No audio packets ");
          CommonUtils.appendStringCharString(silenceBuilder, isReceive ? "received" : "sent", ' ', "since ");
          silenceLogger.warn(silenceBuilder.append(lastPkt).toString());
        }
        NetworkQualityNotifier notifier = context.getNetworkQualityNotifier();
        Date lastPacketDate = lastPkt;
        Intrinsics.checkNotNull(lastPacketDate);
        // Only silence strictly between 19000 and 24000 ms calls onNoPacketsReceived, a window one
        // poll interval wide. Example: 21000 ms of silence takes this branch. 30000 ms, or 8000
        // ms, takes the next one and calls onQualityChanged with false.
        long silenceMs = now - lastPacketDate.getTime();
        if ((24000L > silenceMs) && (silenceMs > 19000))
        {
          log.info("No audio packets for " + silenceMs + " ms exceeds AUDIO_STREAM_TIMEOUT_IN_MS 19000");
          if (isReceive) {
            notifier.onNoPacketsReceived(callId);
          }
        }
        else if (silenceMs > 5000L)
        {
          log.info("No audio packets for " + silenceMs + " ms exceeds QUALITY_CHECK_PERIOD 5000");
          if (isReceive) {
            notifier.onQualityChanged(callId, false);
          }
        }
        else
        {
          // Packets arrived within the last 5000 ms, so RX reports good quality before the loss
          // check.
          if (isReceive) {
            notifier.onQualityChanged(callId, true);
          }
          // Poor quality is only judged once the previous period was already poor
          if (!firstSample && poorQuality)
          {
            // 20 % is the threshold for both raising and clearing. Clearing notifies only while a
            // poor report is outstanding.
            if (lossPercent <= 20)
            {
              TaggedLogger qualityLogger = log;
              StringBuilder qualityBuilder = CommonUtils.newStringBuilder("Loss % is ");
              String percentText = String.format("%.1f", Arrays.copyOf(new Object[] { Double.valueOf(lossPercent) }, 1));
              qualityLogger.info(qualityBuilder.append(percentText).append(". Clear poor ").append("quality audio report.").toString());
              if (pendingReport)
              {
                context.getNetworkQualityNotifier().onQualityRestored(callId, isReceive);
                poorQuality = false;
                pendingReport = false;
              }
            }
            else
            {
              TaggedLogger qualityLogger = log;
              StringBuilder qualityBuilder = CommonUtils.newStringBuilder("Loss % is ");
              String percentText = String.format("%.1f", Arrays.copyOf(new Object[] { Double.valueOf(lossPercent) }, 1));
              qualityLogger.info(qualityBuilder.append(percentText).append(". Reporting poor ").append("quality audio.").toString());
              double percent = lossPercent;
              if (!hasReported)
              {
                AnalyticsHelper helper = getService(CallQualityMonitor.this);
                ParamsMap params = getService(CallQualityMonitor.this).newParams(context);
                helper.addCallStats(params, callAudioStats);
                params.withParam("cid", getService(CallQualityMonitor.this).getCallId());
                params.withParam("Loss percent", percent);
                // dir is 0 for RX and 1 for TX.
                params.withParam("dir", !isReceive ? 1 : 0);
                AnalyticsTracker.sendEventWithDefaults$default((AnalyticsTracker)KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(AnalyticsTracker.class), null, null), "Event - Call high packet loss", params, false, 4);
                hasReported = true;
              }
              if (!pendingReport)
              {
                context.getNetworkQualityNotifier().onPoorQuality(callId, isReceive);
                pendingReport = true;
              }
            }
          }
        }
        // Only a valid sample ends the first-sample state, so poor quality is judged no earlier
        // than the second valid poll.
        firstSample = false;
      }
      else
      {
        log.warn(CommonUtils.concatToBuilder("Ignoring invalid stats: ", "Packets: (").append(stats.pkt).append(',').append(lastPackets).append(") ").append("Loss: (").append(stats.loss).append(',').append(lastLoss).append(')').append("FEC: (").append(stats.fec_corrected).append(',').append(lastFec).append(") ").append("Discard: (").append(stats.discard).append(',').append(lastDiscard).append(')').append("JB Discard: (").append(jbDiscard).append(',').append(lastJbDiscard).append(')').toString());
      }
      updateBaseline(stats, jbDiscard, rtt);
    }
    
    /**
     * Used while held or just unheld. It keeps the silence clock current when packets flow, and it
     * drops any pending report without notifying. So once judging resumes, a poor period calls
     * onPoorQuality again.
     */
    public final void onPeriodStart(CallMediaStats.RTCP stats, int jbDiscard, int rtt)
    {
      if (stats.pkt - lastPackets > 0)
      {
        TaggedLogger logger = log;
        lastPkt = new Date();
      }
      clearedFlag = false;
      pendingReport = false;
      updateBaseline(stats, jbDiscard, rtt);
    }
    
    /**
     * Stores the raw counters as the next baseline and derives two flags. highJitter is set when
     * rtt exceeds 1000, and poorQuality when the stored lossPercent exceeds 20.
     */
    public final void updateBaseline(CallMediaStats.RTCP stats, int jbDiscard, int rtt)
    {
      lastPackets = stats.pkt;
      lastLoss = stats.loss;
      lastDiscard = stats.discard;
      lastFec = stats.fec_corrected;
      lastJbDiscard = jbDiscard;
      highJitter = rtt > 1000;
      poorQuality = lossPercent > 20;
    }
  }
}
