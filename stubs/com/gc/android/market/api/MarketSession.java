// Stand-in for the unofficial Android Market API client session (the old app-store service is gone; no registry serves it).
package com.gc.android.market.api;

import com.gc.android.market.api.model.Market;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects requests and, on flush, answers each with an empty response: no app is found.
 */
public class MarketSession {

    public interface Callback<T> {
        void onResult(Market.ResponseContext context, T response);
    }

    private final Market.RequestContext.Builder context = new Market.RequestContext.Builder();
    private final List<Callback<Market.AppsResponse>> pending = new ArrayList<>();

    public void login(String email, String password) {
    }

    public Market.RequestContext.Builder getContext() {
        return context;
    }

    public void append(Market.AppsRequest request, Callback<Market.AppsResponse> callback) {
        pending.add(callback);
    }

    public void flush() {
        List<Callback<Market.AppsResponse>> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (Callback<Market.AppsResponse> callback : callbacks) {
            callback.onResult(new Market.ResponseContext(), new Market.AppsResponse());
        }
    }
}
