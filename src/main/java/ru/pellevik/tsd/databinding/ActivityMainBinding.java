/*
 * Holds typed references to the nine views of the main layout: a WebView, a ProgressBar, the
 * floating btnCameraScan and the gate views (gateOverlay, gateTitle, gateHint, gatePin, gateOk,
 * gateError). inflate builds the view tree from activity_main and hands it to bind, which fails
 * fast unless all nine are found. Code holding an instance may therefore use any field without a
 * null check. Fields are final and set only in the private constructor that bind calls.
 */
package ru.pellevik.tsd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.pellevik.tsd.R;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FloatingActionButton btnCameraScan;

    @NonNull
    public final TextView gateError;

    @NonNull
    public final TextView gateHint;

    @NonNull
    public final Button gateOk;

    @NonNull
    public final LinearLayout gateOverlay;

    @NonNull
    public final EditText gatePin;

    @NonNull
    public final TextView gateTitle;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final WebView webView;

    /**
     * Private, so bind is the only way to build an instance, and every field it receives has
     * already passed a null check.
     */
    private ActivityMainBinding(@NonNull ConstraintLayout rootView,
            @NonNull FloatingActionButton btnCameraScan, @NonNull TextView gateError,
            @NonNull TextView gateHint, @NonNull Button gateOk,
            @NonNull LinearLayout gateOverlay, @NonNull EditText gatePin,
            @NonNull TextView gateTitle, @NonNull ProgressBar progress, @NonNull WebView webView) {
        this.rootView = rootView;
        this.btnCameraScan = btnCameraScan;
        this.gateError = gateError;
        this.gateHint = gateHint;
        this.gateOk = gateOk;
        this.gateOverlay = gateOverlay;
        this.gatePin = gatePin;
        this.gateTitle = gateTitle;
        this.progress = progress;
        this.webView = webView;
    }

    /**
     * Returns the ConstraintLayout at the top of activity_main, the same view that inflate
     * produced or that bind received.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attach, so the root's layout attributes are not turned
        // into layout parameters until the view is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout parameters here because the inflater is told never to
        // attach; the explicit addView below attaches only when asked, and that needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Lookups run in a fixed order and stop at the first null. id keeps the id of that lookup,
        // so the message names exactly the missing view. For example, with only gatePin absent it
        // reads "Missing required view with ID: ru.pellevik.tsd:id/gatePin".
        int id;
        id = R.id.btnCameraScan;
        FloatingActionButton btnCameraScan = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
        if (btnCameraScan != null) {
            id = R.id.gateError;
            TextView gateError = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (gateError != null) {
                id = R.id.gateHint;
                TextView gateHint = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (gateHint != null) {
                    id = R.id.gateOk;
                    Button gateOk = (Button) ViewBindings.findChildViewById(rootView, id);
                    if (gateOk != null) {
                        id = R.id.gateOverlay;
                        LinearLayout gateOverlay = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                        if (gateOverlay != null) {
                            id = R.id.gatePin;
                            EditText gatePin = (EditText) ViewBindings.findChildViewById(rootView, id);
                            if (gatePin != null) {
                                id = R.id.gateTitle;
                                TextView gateTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                if (gateTitle != null) {
                                    id = R.id.progress;
                                    ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                                    if (progress != null) {
                                        id = R.id.webView;
                                        WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
                                        if (webView != null) {
                                            // rootView must itself be a ConstraintLayout; the
                                            // lookups above search only the views beneath it, so
                                            // this cast is the one check on the root's type.
                                            return new ActivityMainBinding((ConstraintLayout) rootView, btnCameraScan, gateError,
                                                    gateHint, gateOk, gateOverlay, gatePin, gateTitle, progress, webView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Lookups follow the ids in alphabetical order, so when several views are missing only the
        // first one, such as gateError ahead of webView, is reported.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
