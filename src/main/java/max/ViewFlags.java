package max;

/**
 * Static constants initialise in declaration order, so EXTENDED must stay after DEFAULT or it gets
 * a null parent.
 */
public final class ViewFlags {
    public final boolean enabledA;

    /** Defaults to {@code true}. */
    public final boolean enabledB;

    public final boolean enabledC;

    /** Defaults to {@code false}. */
    public final boolean enabledD;

    /** Defaults to {@code false}. */
    public final boolean enabledE;

    /** Defaults to {@code null}. */
    public final ViewFlags parent;

    /** Defaults to {@code true}. */
    public final boolean flagG;

    /** Defaults to [parent]. */
    public final ViewFlags fallback;

    public final ViewFlags secondary;

    /** Defaults to {@code false}. */
    public final boolean flagJ;

    /**
     * @param enabledA Defaults to {@code true}.
     * @param enabledB Defaults to {@code true}.
     * @param enabledC Defaults to {@code false}.
     * @param enabledD Defaults to {@code false}.
     * @param enabledE Defaults to {@code false}.
     * @param flagG Defaults to {@code true}.
     * @param flagJ Defaults to {@code false}.
     */
    public ViewFlags(boolean enabledA, boolean enabledB, boolean enabledC, boolean enabledD,
                     boolean enabledE, ViewFlags parent, boolean flagG, ViewFlags fallback, ViewFlags secondary,
                     boolean flagJ, int i) {
        // Bit n of i set replaces argument n with its default, bit 0 enabledA through bit 9 flagJ.
        // COMPACT's 0x1ff defaults all but flagJ; EXTENDED's 0x3dc keeps enabledA, enabledB and
        // parent as passed.
        if ((i & 1) != 0) {
            enabledA = true;
        }
        if ((i & 2) != 0) {
            enabledB = true;
        }
        if ((i & 4) != 0) {
            enabledC = false;
        }
        if ((i & 8) != 0) {
            enabledD = false;
        }
        if ((i & 16) != 0) {
            enabledE = false;
        }
        if ((i & 32) != 0) {
            parent = null;
        }
        if ((i & 64) != 0) {
            flagG = true;
        }
        // Uses parent after its own default is applied, so with bit 32 set fallback becomes null.
        if ((i & 128) != 0) {
            fallback = parent;
        }
        if ((i & 256) != 0) {
            secondary = parent;
        }
        if ((i & 512) != 0) {
            flagJ = false;
        }
        this.enabledA = enabledA;
        this.enabledB = enabledB;
        this.enabledC = enabledC;
        this.enabledD = enabledD;
        this.enabledE = enabledE;
        this.parent = parent;
        this.flagG = flagG;
        this.fallback = fallback;
        this.secondary = secondary;
        this.flagJ = flagJ;
    }

    /** Constant flags object. */
    public static final ViewFlags DEFAULT = new ViewFlags(false, false, false, false, false, null,
            false, null, null, false, 0x3ff);

    /** Constant flags object. */
    public static final ViewFlags COMPACT = new ViewFlags(false, false, false, false, false, null,
            false, null, null, true, 0x1ff);

    /** Constant flags object. */
    public static final ViewFlags EXTENDED = new ViewFlags(false, false, false, false, false,
            DEFAULT, false, null, null, false, 0x3dc);
}
