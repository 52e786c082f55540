package max;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Many threads can concurrently invoke apply and only one decision wins.
 */
public abstract class Consensus<T> extends NamedTransform {

  private volatile Object _consensus = Decisions.noDecision;

  /**
   * propose may run on several threads at once, and losing results are discarded. onDecided runs
   * for every caller, each time with the winning decision.
   */
  @Override
  public final Object apply(Object proposed) {
    Object current = _consensus; // read current decision
    if (current == Decisions.noDecision) { // not decided?
      // make decision and try to CAS it
      Object update = propose((T) proposed); // make decision
      // Re-read here because another thread may have decided while propose ran.
      current = _consensus;
      if (current == Decisions.noDecision) {
        // will CAS current decision to decided
        if (!CONSENSUS_UPDATER.compareAndSet(this, Decisions.noDecision, update))
          current = _consensus;
        else
          current = update;
      }
    }
    // current decision is either previous or our decision that succeeded to CAS
    onDecided((T) proposed, current);
    return current;
  }

  public abstract void onDecided(T input, Object decision);

  public abstract Object propose(T input);

  public static final AtomicReferenceFieldUpdater CONSENSUS_UPDATER =
      AtomicReferenceFieldUpdater.newUpdater(Consensus.class, Object.class, "_consensus");
}
