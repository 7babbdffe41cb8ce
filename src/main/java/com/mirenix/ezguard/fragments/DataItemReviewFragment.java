/*
 * Shows a data item's content by loading the backend "read" page for the content token into a
 * WebView, in the app's current language and with the backend's default headers. A progress bar
 * tracks loading, and the page container is revealed once progress reaches 100.
 */
package com.mirenix.ezguard.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirenix.ezguard.BackendAPI;
import com.mirenix.ezguard.Helpers;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.utils.LocaleUtils;

public class DataItemReviewFragment extends Fragment {

    private String contentToken;

    public static DataItemReviewFragment newInstance(String contentToken) {

        Bundle args = new Bundle();
        args.putString("contentToken", contentToken);
        DataItemReviewFragment fragment = new DataItemReviewFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentToken = requireArguments().getString("contentToken");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_item_review, container, false);
        // In right-to-left layouts the whole view is mirrored horizontally.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            view.setRotationY(180);
        }
        WebView webView = view.findViewById(R.id.webView);
        // The URL has the form "<root>/read/<token>?lang=<language>". The headers are built by
        // BackendAPI from the app's base preferences.
        webView.loadUrl(
                String.format("%s/read/%s?lang=%s", Helpers.getBackendAPIRootUrl(), contentToken, LocaleUtils.getLanguage(getActivity())),
                BackendAPI.getDefaultHeaders(true, requireActivity().getSharedPreferences("com.mirenix.ezguard.APP_BASE_PREFS", Context.MODE_PRIVATE), getActivity(), null)
        );
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView pageView, int progress) {

                ProgressBar progressBar = view.findViewById(R.id.progress);
                progressBar.setProgress(progress);
                // The container is revealed only at exactly 100, so it stays hidden if loading
                // never completes.
                if (progress == 100) {
                    view.findViewById(R.id.webViewContainer).setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }
}
