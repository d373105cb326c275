/*
 * The view binding of res/layout/activity_main.xml, as the build's view binding would generate it.
 */
package com.norvizo.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.norvizo.common.R;

public final class ActivityMainBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final TextView splashLoading;
    public final View videoLoading;
    public final WebView webview;

    private ActivityMainBinding(FrameLayout rootView, TextView splashLoading, View videoLoading, WebView webview) {
        this.rootView = rootView;
        this.splashLoading = splashLoading;
        this.videoLoading = videoLoading;
        this.webview = webview;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_main, null, false);
        return new ActivityMainBinding((FrameLayout) root, root.findViewById(R.id.splash_loading),
                root.findViewById(R.id.video_loading), root.findViewById(R.id.webview));
    }
}
