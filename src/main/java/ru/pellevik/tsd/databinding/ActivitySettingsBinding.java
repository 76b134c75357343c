/*
 * Exposes the eleven views of the settings layout as typed final fields under a ScrollView root:
 * five TextInputEditText inputs (inputServerUrl, inputBridgeHost, inputBridgePort,
 * inputScanAction, inputScanExtra), the spinnerScanMode Spinner, the btnSave and btnClose buttons,
 * the advancedBlock container with its btnAdvancedToggle, and the deviceHint text. inflate builds
 * the tree from activity_settings and passes it to bind. bind can also be called directly on a
 * tree inflated elsewhere. Either way, an instance exists only once all eleven lookups succeed.
 */
package ru.pellevik.tsd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import ru.pellevik.tsd.R;

public final class ActivitySettingsBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final LinearLayout advancedBlock;

    /**
     * Typed as a TextView even though the id begins with btn; the cast in bind accepts a TextView
     * or any subclass of it.
     */
    @NonNull
    public final TextView btnAdvancedToggle;

    @NonNull
    public final MaterialButton btnClose;

    @NonNull
    public final MaterialButton btnSave;

    @NonNull
    public final TextView deviceHint;

    @NonNull
    public final TextInputEditText inputBridgeHost;

    @NonNull
    public final TextInputEditText inputBridgePort;

    @NonNull
    public final TextInputEditText inputScanAction;

    @NonNull
    public final TextInputEditText inputScanExtra;

    @NonNull
    public final TextInputEditText inputServerUrl;

    @NonNull
    public final Spinner spinnerScanMode;

    /**
     * bind passes these arguments by position in field order, and the five TextInputEditText
     * arguments share one type, so swapping two of them would still compile but bind each field to
     * the wrong input.
     */
    private ActivitySettingsBinding(@NonNull ScrollView rootView,
            @NonNull LinearLayout advancedBlock, @NonNull TextView btnAdvancedToggle,
            @NonNull MaterialButton btnClose, @NonNull MaterialButton btnSave,
            @NonNull TextView deviceHint, @NonNull TextInputEditText inputBridgeHost,
            @NonNull TextInputEditText inputBridgePort,
            @NonNull TextInputEditText inputScanAction,
            @NonNull TextInputEditText inputScanExtra,
            @NonNull TextInputEditText inputServerUrl, @NonNull Spinner spinnerScanMode) {
        this.rootView = rootView;
        this.advancedBlock = advancedBlock;
        this.btnAdvancedToggle = btnAdvancedToggle;
        this.btnClose = btnClose;
        this.btnSave = btnSave;
        this.deviceHint = deviceHint;
        this.inputBridgeHost = inputBridgeHost;
        this.inputBridgePort = inputBridgePort;
        this.inputScanAction = inputScanAction;
        this.inputScanExtra = inputScanExtra;
        this.inputServerUrl = inputServerUrl;
        this.spinnerScanMode = spinnerScanMode;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the ScrollView root's layout attributes are not turned
        // into layout parameters until the view is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches here; only the addView below does, and only when
        // attachToParent is true, which then requires parent to be non-null.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySettingsBinding bind(@NonNull View rootView) {
        // Eleven lookups run in alphabetical order of their ids, each nested inside the previous
        // null check. id is reassigned before every lookup, so after a failure it still names the
        // view that was not found.
        int id;
        id = R.id.advancedBlock;
        // findChildViewById searches the views under rootView, not rootView itself. Each result is
        // cast to its field's type, so a view with the right id but another class throws
        // ClassCastException rather than the missing-view error.
        LinearLayout advancedBlock = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
        if (advancedBlock != null) {
            id = R.id.btnAdvancedToggle;
            TextView btnAdvancedToggle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (btnAdvancedToggle != null) {
                id = R.id.btnClose;
                MaterialButton btnClose = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                if (btnClose != null) {
                    id = R.id.btnSave;
                    MaterialButton btnSave = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                    if (btnSave != null) {
                        id = R.id.deviceHint;
                        TextView deviceHint = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (deviceHint != null) {
                            id = R.id.inputBridgeHost;
                            TextInputEditText inputBridgeHost = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
                            if (inputBridgeHost != null) {
                                id = R.id.inputBridgePort;
                                TextInputEditText inputBridgePort = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
                                if (inputBridgePort != null) {
                                    id = R.id.inputScanAction;
                                    TextInputEditText inputScanAction = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
                                    if (inputScanAction != null) {
                                        id = R.id.inputScanExtra;
                                        TextInputEditText inputScanExtra = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
                                        if (inputScanExtra != null) {
                                            id = R.id.inputServerUrl;
                                            TextInputEditText inputServerUrl = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
                                            if (inputServerUrl != null) {
                                                id = R.id.spinnerScanMode;
                                                Spinner spinnerScanMode = (Spinner) ViewBindings.findChildViewById(rootView, id);
                                                if (spinnerScanMode != null) {
                                                    // rootView is cast to ScrollView only after every
                                                    // lookup succeeds, so a root of the wrong type shows
                                                    // up only once the missing-view checks have passed.
                                                    return new ActivitySettingsBinding((ScrollView) rootView, advancedBlock,
                                                            btnAdvancedToggle, btnClose, btnSave, deviceHint, inputBridgeHost,
                                                            inputBridgePort, inputScanAction, inputScanExtra, inputServerUrl,
                                                            spinnerScanMode);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached on the first null lookup. With inputScanExtra and spinnerScanMode both absent,
        // id still holds inputScanExtra and the message ends in ru.pellevik.tsd:id/inputScanExtra.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
