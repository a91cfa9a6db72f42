// Small working replacement for the consent library that the plug-in imports, which no registry
// serves: a request for the user's consent to personalised ads, see GdprHelper.
package guru.core.consent.gdpr;

import android.app.Activity;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ConsentRequest {
    final Activity activity;
    final Integer debugGeography;
    final Set<String> deviceIds;
    final Listener listener;

    private ConsentRequest(Builder builder) {
        activity = builder.activity;
        debugGeography = builder.debugGeography;
        deviceIds = builder.deviceIds;
        listener = builder.listener;
    }

    public interface Listener {
        void onConsentResult(int status);

        void onConsentLoadFailure();

        void onConsentImpression();
    }

    public static final class Builder {
        private final Activity activity;
        private final Set<String> deviceIds = new LinkedHashSet<>();
        private Integer debugGeography;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** 1: in the EEA, where consent is required; 2: outside it. */
        public Builder debugGeography(Integer debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        public Builder addDeviceIds(Collection<String> deviceIds) {
            this.deviceIds.addAll(deviceIds);
            return this;
        }

        public Builder withListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public ConsentRequest build() {
            return new ConsentRequest(this);
        }
    }
}
