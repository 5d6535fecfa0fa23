// Stand-in for Firebase Dynamic Links' DynamicLink (com.google.firebase:firebase-dynamic-links),
// which no Maven registry serves. The builder makes the long link from its parameters:
// <domain prefix>/?link=<deep link>&apn=<Android package>&ibi=<iOS bundle id>&isi=<App Store id>,
// and, with no link service to shorten it, hands that long link back as the short link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Builder only collects values; buildShortDynamicLink gives a failed task when the link or prefix
 * is missing, else sets the prefix's path to "/" and appends each non-empty Android and iOS value
 * as a query parameter; its task is already complete when returned, since no service is called.
 */
public final class DynamicLink {

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private IosParameters iosParameters;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            this.iosParameters = iosParameters;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || TextUtils.isEmpty(domainUriPrefix)) {
                return Tasks.forException(new IllegalArgumentException("A link and a domain URI prefix are required"));
            }
            Uri.Builder builder = Uri.parse(domainUriPrefix).buildUpon().path("/")
                    .appendQueryParameter(FirebaseDynamicLinks.LINK_PARAMETER, link.toString());
            if (androidParameters != null) {
                appendIfSet(builder, "apn", androidParameters.packageName);
            }
            if (iosParameters != null) {
                appendIfSet(builder, "ibi", iosParameters.bundleId);
                appendIfSet(builder, "isi", iosParameters.appStoreId);
            }
            final Uri longLink = builder.build();
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return longLink;
                }
            });
        }

        private static void appendIfSet(Uri.Builder builder, String name, String value) {
            if (!TextUtils.isEmpty(value)) {
                builder.appendQueryParameter(name, value);
            }
        }
    }

    public static final class IosParameters {
        final String bundleId;
        final String appStoreId;

        private IosParameters(String bundleId, String appStoreId) {
            this.bundleId = bundleId;
            this.appStoreId = appStoreId;
        }

        public static final class Builder {
            private final String bundleId;
            private String appStoreId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setAppStoreId(String appStoreId) {
                this.appStoreId = appStoreId;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, appStoreId);
            }
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        private AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    private DynamicLink() {
    }
}
