/*
 * Builds AlertDialogs on an activity. showOkDialog and show make message dialogs whose buttons
 * forward to View.OnClickListener callbacks, and showPermissionReasonDialog turns a three-button
 * answer into an integer callback. Each one shows nothing when the activity is null or finishing.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

/**
 * Message dialogs; button listeners get a null view.
 */
public class DialogManager {

    /** Message with an OK button. */
    public static void showOkDialog(Activity _activity, String _message, View.OnClickListener _onOk, boolean _cancelable) {
        // Title and negative button are left out, so only OK appears. _activity must be non-null
        // here, because its string is read before show makes its null check.
        show(_activity, null, _message, _activity.getString(android.R.string.ok), _onOk, null, null, _cancelable);
    }

    /** Dialog with a positive and an optional negative button (no negative button when its text is null). */
    public static void show(Activity _activity, String _title, String _message, String _positiveText, final View.OnClickListener _onPositive,
                            String _negativeText, final View.OnClickListener _onNegative, boolean _cancelable) {
        if (_activity == null || _activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity)
                .setTitle(_title)
                .setMessage(_message)
                .setCancelable(_cancelable)
                .setPositiveButton(_positiveText, listener(_onPositive));
        // A null negative text gives a one-button dialog, and _onNegative is then ignored.
        if (_negativeText != null) builder.setNegativeButton(_negativeText, listener(_onNegative));
        builder.show();
    }

    /**
     * Adapts a View listener to the dialog's listener. The wrapped listener gets null as its view,
     * and a null listener just lets the button close the dialog.
     */
    private static DialogInterface.OnClickListener listener(final View.OnClickListener _listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (_listener != null) _listener.onClick(null);
            }
        };
    }

    /** Explains a permission request: callback 1 = go on, -1 = never ask again, 0 = cancel. */
    public static void showPermissionReasonDialog(Activity _activity, int _stringRes, final IValueCallback<Integer> _callback) {
        if (_activity == null || _activity.isFinishing()) return;
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Maps the pressed button: OK gives 1, the never-ask-again button gives -1, and
                // Cancel gives 0. _callback must not be null, since it is called without a check.
                _callback.callback(which == DialogInterface.BUTTON_POSITIVE ? 1 : which == DialogInterface.BUTTON_NEUTRAL ? -1 : 0);
            }
        };
        new AlertDialog.Builder(_activity)
                .setMessage(_stringRes)
                .setPositiveButton(android.R.string.ok, onClick)
                .setNeutralButton(R.string.mgr_never_ask_again, onClick)
                .setNegativeButton(R.string.cancel, onClick)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Backing out of the dialog also reports 0, the same as pressing Cancel.
                        _callback.callback(0);
                    }
                })
                .show();
    }
}
