/*
 * Collects the current, new and confirmed passwords in a dialog and checks them locally. On
 * success it opens ModifyPasswordRespondDialog with the old and new passwords. The host supplies
 * an arguments bundle with a "dark_theme" flag, plus the ICoreService and Handler that are passed
 * on to the response dialog. Checks run in a fixed order, and only the first failure is shown, as
 * a short custom toast. Nothing is sent unless every check passes.
 */
package com.renlelia.qixin.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

public class ModifyPasswordDialog extends DialogFragment {
    private static final String logTag = ModifyPasswordDialog.class.getSimpleName();

    private Handler handler;
    private ICoreService coreService;

    /**
     * Filled by validateAndSubmit from the three input fields and read by showRespondDialog, so
     * they hold the values from the most recent submit.
     */
    private String originalPassword;
    private String newPassword;
    private String confirmPassword;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View customView = inflater.inflate(R.layout.dialog_modify_password, null);

        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .theme(getArguments().getBoolean("dark_theme")? Theme.DARK: Theme.LIGHT)
                .title(R.string.modifying_pwd_title)
                .customView(customView, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        validateAndSubmit(dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        onNegativeClick(dialog);
                    }
                })
                .build();


        return dialog;
    }

    public void validateAndSubmit(MaterialDialog dialog) {
        View customView = dialog.getCustomView();

        originalPassword = ((EditText)customView.findViewById(R.id.orig_password)).getText().toString();
        newPassword = ((EditText)customView.findViewById(R.id.new_password)).getText().toString();
        confirmPassword = ((EditText)customView.findViewById(R.id.confirm_password)).getText().toString();

        // The soft keyboard is hidden on every submit, whether validation passes or fails.
        ChatHelper.hideSoftInputForActivity((Context) getActivity());

        // Order of checks: the original must equal the stored password; the new password must be
        // non-empty, 6 to 15 characters inclusive, equal to the confirmation, different from the
        // original, and different from the stored account. Example: with a correct original and
        // new password "abc12", the length check fails (5 < 6), so a mismatch with the
        // confirmation is never reported.
        if (!originalPassword.equals(ConfigUtils.getPassword(getActivity()))) {
            CustomToast.makeCustomTextRes(getActivity(), R.string.orginal_password_not_correct, Toast.LENGTH_SHORT).show();
        }else if (newPassword.equals("")) {
            CustomToast.makeCustomTextRes(getActivity(), R.string.new_password_not_empty, Toast.LENGTH_SHORT).show();
        }else if (newPassword.length() < 6 || newPassword.length() > 15) {
            CustomToast.makeCustomTextRes(getActivity(), R.string.new_password_lenth_limit, Toast.LENGTH_SHORT).show();
        }else if (!newPassword.equals(confirmPassword)) {
            CustomToast.makeCustomTextRes(getActivity(), R.string.two_password_not_match, Toast.LENGTH_SHORT).show();
        } else if (newPassword.equals(originalPassword)) {
            CustomToast.makeCustomTextRes(getActivity(), R.string.orginal_not_same_new_password, Toast.LENGTH_SHORT).show();
        }else if (newPassword.equals(ConfigUtils.getAccount(getActivity())))
            CustomToast.makeCustomTextRes(getActivity(),R.string.newpassword_can_not_same_phone,Toast.LENGTH_SHORT).show();
        else {
            showRespondDialog();
        }
    }

    /**
     * Cancel adds nothing beyond the dialog's own button handling.
     */
    public void onNegativeClick(MaterialDialog dialog) {

    }

    /**
     * The host sets these before showing the dialog; they are handed on to the response dialog.
     */
    public void setCoreService(ICoreService service) {
        this.coreService = service;
    }
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void showRespondDialog() {
        ModifyPasswordRespondDialog dialog = ModifyPasswordRespondDialog.newInstance(
                false,
                Color.GREEN,
                originalPassword,
                newPassword,
                coreService);
        dialog.setCoreService(coreService);
        dialog.setHandler(handler);
        // setCancelable(false) stops back presses and outside taps from closing the response
        // dialog.
        dialog.setCancelable(false);
        dialog.show(getActivity().getSupportFragmentManager(), "ModifyPasswordDialog");
    }
}
