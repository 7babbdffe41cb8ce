// Stand-in for the unofficial Android Market API's protobuf model (the old app-store service is gone; no registry serves it).
package com.gc.android.market.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The request and response types that MarketSession's callers use.
 */
public final class Market {

    private Market() {
    }

    public static final class RequestContext {

        public static final class Builder {
            private String androidId = "";

            public Builder setAndroidId(String androidId) {
                this.androidId = androidId;
                return this;
            }
        }
    }

    public static final class ResponseContext {
        @Override
        public String toString() {
            return "ResponseContext";
        }
    }

    public static final class AppsRequest {
        private final String query;

        private AppsRequest(String query) {
            this.query = query;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String query = "";

            public Builder setQuery(String query) {
                this.query = query;
                return this;
            }

            /**
             * This stub drops the start index, entries count and extended-info flag, and build
             * keeps only the query, whereas a generated protobuf builder stores each of these in
             * the built request.
             */
            public Builder setStartIndex(int startIndex) {
                return this;
            }

            public Builder setEntriesCount(int entriesCount) {
                return this;
            }

            public Builder setWithExtendedInfo(boolean withExtendedInfo) {
                return this;
            }

            public AppsRequest build() {
                return new AppsRequest(query);
            }
        }
    }

    public static final class App {
        private final String creator;

        public App(String creator) {
            this.creator = creator;
        }

        public String getCreator() {
            return creator;
        }
    }

    public static final class AppsResponse {
        private final List<App> apps = new ArrayList<>();

        /** Throws IndexOutOfBoundsException when there is no such app. */
        public App getApp(int index) {
            return apps.get(index);
        }

        @Override
        public String toString() {
            return "AppsResponse{apps=" + apps.size() + "}";
        }
    }
}
