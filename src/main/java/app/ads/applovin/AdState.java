/*
 * Defines the integer load states an ad handler stores: IDLE 0, LOADING 1, FAILED 2 and LOADED 3.
 * Static getters return them, and a companion forwards to those getters; the handlers read states
 * only through the companion.
 */
package app.ads.applovin;

public final class AdState {

    public static final AdStateCompanion Companion = new AdStateCompanion();
    public static final int FAILED = 2;
    public static final int IDLE = 0;
    public static final int LOADED = 3;
    public static final int LOADING = 1;

    /**
     * Each getter returns the same constant as the matching static method.
     */
    public static final class AdStateCompanion {

        public final int getIdle() {
            return AdState.getIdle();
        }

        public final int getLoading() {
            return AdState.getLoading();
        }

        public final int getFailed() {
            return AdState.getFailed();
        }

        public final int getLoaded() {
            return AdState.getLoaded();
        }
    }

    public static final int getIdle() {
        return IDLE;
    }

    public static final int getLoading() {
        return LOADING;
    }

    public static final int getFailed() {
        return FAILED;
    }

    public static final int getLoaded() {
        return LOADED;
    }
}
