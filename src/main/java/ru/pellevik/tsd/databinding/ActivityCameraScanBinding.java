/*
 * Binds the three child views of the camera scan layout to typed fields under a FrameLayout root,
 * so callers reach them without their own lookups. Both inflate overloads end in bind, which finds
 * each view once and builds the instance through the private constructor. The fields never change
 * after that, and getRoot hands back the inflated top view.
 */
package ru.pellevik.tsd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.pellevik.tsd.R;

public final class ActivityCameraScanBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final MaterialButton btnCameraClose;

    @NonNull
    public final TextView cameraStatus;

    @NonNull
    public final PreviewView previewView;

    private ActivityCameraScanBinding(@NonNull FrameLayout rootView,
            @NonNull MaterialButton btnCameraClose,
            @NonNull TextView cameraStatus,
            @NonNull PreviewView previewView) {
        this.rootView = rootView;
        this.btnCameraClose = btnCameraClose;
        this.cameraStatus = cameraStatus;
        this.previewView = previewView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCameraScanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCameraScanBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated with attach set to false, and parent only supplies its
        // layout parameters; the add happens below instead, so passing attachToParent true with a
        // null parent fails at addView with a NullPointerException.
        View root = inflater.inflate(R.layout.activity_camera_scan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCameraScanBinding bind(@NonNull View rootView) {
        int id;
        id = R.id.btnCameraClose;
        MaterialButton btnCameraClose = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
        if (btnCameraClose != null) {
            id = R.id.cameraStatus;
            TextView cameraStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (cameraStatus != null) {
                id = R.id.previewView;
                PreviewView previewView = (PreviewView) ViewBindings.findChildViewById(rootView, id);
                if (previewView != null) {
                    // The root is cast to FrameLayout only after all three lookups succeed, so a
                    // layout whose top view is another type fails here with ClassCastException
                    // rather than with the missing-view error.
                    return new ActivityCameraScanBinding((FrameLayout) rootView, btnCameraClose, cameraStatus,
                            previewView);
                }
            }
        }
        // id holds the lookup that just failed, so with only cameraStatus absent the message ends
        // in ru.pellevik.tsd:id/cameraStatus.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
