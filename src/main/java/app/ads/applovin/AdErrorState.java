/*
 * Defines integer error codes for ad display outcomes. NONE is 0, and the negative values mark the
 * unknown, failed-to-show and cancelled cases. Static getters return them, and a companion object
 * forwards to those getters.
 */
package app.ads.applovin;

public final class AdErrorState {

    public final static AdErrorState.AdErrorStateCompanion Companion = new AdErrorStateCompanion();
    public final static int CANCELLED = -3;
    public final static int FAILED_TO_SHOW = -2;
    public final static int NONE = 0;
    public final static int UNKNOWN = -1;

    /**
     * Each getter forwards to the matching static method, so Companion.getNone() and
     * AdErrorState.getNone() return the same value.
     */
    public static final class AdErrorStateCompanion {

        public final int getNone() {
            return AdErrorState.getNone();
        }

        public final int getFailedToShow() {
            return AdErrorState.getFailedToShow();
        }

        public final int getCancelled() {
            return AdErrorState.getCancelled();
        }
    }

    public static final int getNone() {
        return NONE;
    }

    public static final int getFailedToShow() {
        return FAILED_TO_SHOW;
    }

    public static final int getCancelled() {
        return CANCELLED;
    }
}
