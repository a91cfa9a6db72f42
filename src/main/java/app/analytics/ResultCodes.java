/*
 * Holds the string codes used in channel replies, and the instance-id failure code can be reached
 * both statically and through the Companion singleton.
 */
package app.analytics;

public final class ResultCodes {
    public static final String SUCCESS_CODE = "SUCCESS";
    public static final String INSTANCE_ID_FAILED_CODE = "GET_INSTANCE_ID_FAILED";
    public static final ResultCodes.Companion Companion = new ResultCodes.Companion();

    // Static accessor used by the companion.
    public static final String getInstanceIdFailedCode() {
        return INSTANCE_ID_FAILED_CODE;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Forwards to the static accessor, so both paths return the same constant.
         */
        public final String getInstanceIdFailedCode() {
            return ResultCodes.getInstanceIdFailedCode();
        }

    }
}
