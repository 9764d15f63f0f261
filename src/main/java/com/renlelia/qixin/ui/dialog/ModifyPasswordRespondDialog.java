/*
 * Shows a progress dialog while a password change runs. The arguments bundle carries the theme
 * flag, the accent color and both passwords. onCreateDialog inflates a layout that holds separate
 * in-progress and finished message views. The dialog's show listener disables OK and starts a
 * ModifyPasswordTask bound to this fragment. The core service and the handler sit in fields that
 * are set only through their setters.
 */
package com.renlelia.qixin.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.progress.CircularProgressDrawable;
import com.afollestad.materialdialogs.util.DialogUtils;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.xyjt.R;

public class ModifyPasswordRespondDialog extends DialogFragment {
    static final String TAG = ModifyPasswordRespondDialog.class.getSimpleName();
    String originPassword;
    String newPassword;
    ICoreService coreService;
    Handler handler;
    View doingView;
    View doneView;
    TextView msgText;

    /**
     * Puts the theme flag, the accent color and both passwords into the arguments bundle, so
     * onCreateDialog can read them again after the fragment is re-created.
     */
    public static ModifyPasswordRespondDialog newInstance(boolean darkTheme, int accentColor, String originPwd, String newPwd,
                                                          ICoreService service) {
        ModifyPasswordRespondDialog dialog = new ModifyPasswordRespondDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("dark_theme", darkTheme);
        bundle.putInt("accent_color", accentColor);
        bundle.putString("origin_password", originPwd);
        bundle.putString("new_password", newPwd);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The passwords are read from the arguments each time the dialog is built, not kept from
        // newInstance.
        originPassword = getArguments().getString("origin_password");
        newPassword = getArguments().getString("new_password");
        View doingView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_doing, null);
        ((TextView)doingView.findViewById(R.id.tip)).setText(R.string.modifying_passord);
        // The field takes only the doing_msg child, while the local variable of the same name is
        // the whole inflated layout; applyProgressColor looks for the progress bar under this
        // child.
        this.doingView = doingView.findViewById(R.id.doing_msg);
        doneView = doingView.findViewById(R.id.done_msg);
        msgText = (TextView) doingView.findViewById(R.id.msg_text);
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .theme(getArguments().getBoolean("dark_theme") ? Theme.DARK : Theme.LIGHT)
                .title(R.string.modifying_pwd_title)
                .customView(doingView, true)
                .positiveText(R.string.ok)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ((MaterialDialog)dialog).getActionButton(DialogAction.POSITIVE).setEnabled(false);
                        // The task starts from the show listener, so it runs once the dialog is
                        // visible and again on every later show.
                        new ModifyPasswordTask(ModifyPasswordRespondDialog.this).execute();
                    }
                }).build();
        // Has to run after the doingView field is set above, because it finds the progress bar
        // through that field.
        applyProgressColor();
        return dialog;
    }

    private void applyProgressColor() {
        final Context context = getActivity();
        // The app theme's colorAccent is resolved first, falling back to the material blue when
        // the theme does not define it.
        int dark = DialogUtils.resolveColor(context, R.attr.colorAccent, context.getResources().getColor(R.color.md_material_blue_600));
        // From Lollipop on, the framework colorAccent wins, with the app-level result as its
        // fallback; on older versions the app-level color is used directly.
        int color = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                DialogUtils.resolveColor(context, android.R.attr.colorAccent, dark) : dark;
        ProgressBar progress = (ProgressBar)doingView.findViewById(R.id.progressBar1);
        progress.setIndeterminateDrawable(new CircularProgressDrawable(color,
                context.getResources().getDimension(R.dimen.circular_progress_border)));
    }

    public void setCoreService(ICoreService service) {
        this.coreService = service;
    }
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
