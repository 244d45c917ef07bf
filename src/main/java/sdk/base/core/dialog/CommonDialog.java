/*
 * A Dialog without a title bar, built from a layout the caller passes in. That layout must contain
 * the four ids looked up in the constructor; a missing button fails with a NullPointerException
 * there. The texts can be set afterwards, and one listener hears which button was pressed.
 */
package sdk.base.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import vip.qqf.common.my.R;

/**
 * Dialog with a title, a message and a confirm and a cancel button; either button closes it.
 */
public class CommonDialog extends Dialog {

    private final TextView titleText;
    private final TextView messageText;
    private final TextView confirmButton;
    private OnButtonClickListener listener;

    public CommonDialog(Activity activity, int layoutId) {
        super(activity);
        // This must come before setContentView, because requesting a window feature after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        titleText = findViewById(R.id.tv_dialog_title);
        messageText = findViewById(R.id.tv_dialog_message);
        confirmButton = findViewById(R.id.btn_dialog_confirm);
        confirmButton.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so the listener sees it already
            // closed.
            dismiss();
            // With no listener set, a press only closes the dialog.
            if (listener != null) {
                listener.onPositiveClick();
            }
        });
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onNegativeClick();
            }
        });
    }

    public void setTitleText(CharSequence title) {
        titleText.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageText.setText(message);
    }

    public void setConfirmText(CharSequence text) {
        confirmButton.setText(text);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        // Only one listener is kept: a new call replaces the previous one, and null removes it.
        this.listener = listener;
    }

    public interface OnButtonClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
