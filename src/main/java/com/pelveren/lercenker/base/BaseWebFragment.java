package com.pelveren.lercenker.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelveren.lercenker.R;

/**
 * A full-screen page showing one HTML page from the app's assets, with a title bar and a back
 * arrow. The title is the page's own title unless a subclass sets its own.
 */
public abstract class BaseWebFragment extends Fragment {

    protected TextView mTitleTV;
    protected WebView mWebView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        mTitleTV = view.findViewById(R.id.web_title);
        mWebView = view.findViewById(R.id.web_view);
        view.findViewById(R.id.web_back).setOnClickListener(v -> requireActivity().onBackPressed());
        // Links stay inside this page instead of opening a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                setTitle(title);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("");
        loadUrl();
    }

    public void setTitle(String title) {
        mTitleTV.setText(title);
    }

    /**
     * Loads the page into mWebView.
     */
    public abstract void loadUrl();

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
