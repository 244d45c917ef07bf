/*
 * Builds a CommonDialog from dialog_layout with a fixed title, message and confirm label, and
 * passes its two button clicks on to the listener given through setListener.
 */
package vip.qqf.component.splash;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import sdk.base.core.dialog.CommonDialog;
import vip.qqf.component.R;

/**
 * Asks for the permissions the splash screen needs; confirm asks again, cancel leaves the app.
 */
public class QfqPermissionDialog extends DialogFragment {

    /**
     * May stay null; each click handler checks it, so with no listener set the clicks reach no
     * one.
     */
    private PermissionDialogListener listener;

    public void setListener(PermissionDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireActivity throws IllegalStateException if the fragment is not attached when the
        // dialog is built.
        CommonDialog dialog = new CommonDialog(requireActivity(), R.layout.dialog_layout);
        dialog.setTitleText("权限申请");
        dialog.setMessage("需要获取存储空间和电话权限，才能正常加载，请授权后继续使用。");
        dialog.setConfirmText("去授权");
        dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick() {
                if (listener != null) {
                    listener.onConfirm();
                }
            }

            @Override
            public void onNegativeClick() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return dialog;
    }

    /**
     * The positive button calls onConfirm and the negative button calls onCancel.
     */
    public interface PermissionDialogListener {
        void onCancel();

        void onConfirm();
    }
}
