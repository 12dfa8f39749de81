// Stand-in for com.google.firebase.dynamiclinks.DynamicLink: builds the long link
// https://<domain>/?link=<encoded link>&apn=...&ibi=...&isi=... locally; shortening returns the
// long link unchanged.
package com.google.firebase.dynamiclinks;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private Uri link;
        private Uri longLink;
        private String domain;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            this.androidParameters = parameters;
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            this.iosParameters = parameters;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (longLink != null) return new DynamicLink(longLink);
            StringBuilder uri = new StringBuilder("https://").append(domain).append("/?link=")
                    .append(Uri.encode(String.valueOf(link)));
            if (androidParameters != null && androidParameters.packageName != null) {
                uri.append("&apn=").append(Uri.encode(androidParameters.packageName));
            }
            if (iosParameters != null) {
                uri.append("&ibi=").append(Uri.encode(iosParameters.bundleId));
                if (iosParameters.appStoreId != null) {
                    uri.append("&isi=").append(Uri.encode(iosParameters.appStoreId));
                }
            }
            return new DynamicLink(Uri.parse(uri.toString()));
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            // The task is already complete and never fails, unlike the real call, which asks the
            // link service over the network and can fail.
            return Tasks.forResult(new ShortDynamicLink(buildDynamicLink().getUri()));
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        /** Without a package name the running app's own is used. */
        public static final class Builder {
            public AndroidParameters build() {
                return new AndroidParameters(currentPackageName());
            }
        }
    }

    public static final class IosParameters {
        final String bundleId;
        final String appStoreId;

        IosParameters(String bundleId, String appStoreId) {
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

    private static String currentPackageName() {
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return application != null ? application.getPackageName() : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
