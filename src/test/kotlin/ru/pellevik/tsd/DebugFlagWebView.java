package ru.pellevik.tsd;

import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** WebView shadow that keeps what the app asked of remote debugging. */
@Implements(WebView.class)
public class DebugFlagWebView extends ShadowWebView {
    static Boolean debugging;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean on) {
        debugging = on;
    }
}
