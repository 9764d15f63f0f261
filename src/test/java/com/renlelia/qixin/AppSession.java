package com.renlelia.qixin;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.SinglePicWizardActivity;
import com.renlelia.qixin.ui.account.AccountDirectLoginActivity;
import com.renlelia.xyjt.R;

/**
 * Test helper: drives the app from its start like a user (wizard → direct login screen → type account
 * and password → login → connect screen → main screen) against the stand-in server.
 */
public final class AppSession {

    private static ProgramStart current;

    private AppSession() {
    }

    /** The running start of the current test (screens, service, server). */
    public static ProgramStart current() {
        return current;
    }

    /** Starts the program, logs in as account/password and returns the main screen once logged in. */
    public static MainActivity loginAs(String account, String password) {
        try {
            return submitLogin(openLoginScreen(), account, password);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the program again (the wizard was seen on the first start) and logs in as another account. */
    public static MainActivity loginAgainAs(String account, String password) throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        return submitLogin(await(AccountDirectLoginActivity.class, 10000), account, password);
    }

    /** Starts the program and goes through the wizard to the direct login screen. */
    public static AccountDirectLoginActivity openLoginScreen() {
        try {
            start(new Intent(Intent.ACTION_MAIN));
            Activity wizard = await(SinglePicWizardActivity.class, 10000);
            wizard.findViewById(R.id.btn_layout).performClick();
            return await(AccountDirectLoginActivity.class, 10000);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the program with this launch intent (the app then routes by itself) as the current one. */
    public static ProgramStart start(Intent launch) throws Exception {
        if (Boolean.getBoolean("applog")) {
            // -Dapplog=true: the app's own log and logcat on the console
            com.renlelia.qixin.service.JeLog.setLogWriteType(1);
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        return start(new ProgramStart(), launch);
    }

    /** Same with a prepared ProgramStart (e.g. a fresh install with no server set). */
    public static ProgramStart start(ProgramStart start, Intent launch) throws Exception {
        current = start;
        current.start(launch, 1500);
        return current;
    }

    /** Types account and password into the direct login screen, taps login and waits for the main screen. */
    public static MainActivity submitLogin(AccountDirectLoginActivity login, String account, String password)
            throws InterruptedException {
        Activity after = submit(login, account, password);
        if (!(after instanceof MainActivity)) {
            throw new AssertionError("login of " + account + " failed, back on the login screen; screens: " + names());
        }
        return (MainActivity) after;
    }

    /**
     * Types account and password, taps login and follows the app until it shows the main screen or
     * the login screen again (a failed login); returns that screen.
     */
    public static Activity submit(AccountDirectLoginActivity login, String account, String password)
            throws InterruptedException {
        ((EditText) login.findViewById(R.id.input_account)).setText(account);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        int from = current.screens.size();
        login.findViewById(R.id.btn_login).performClick();
        Activity after = awaitAny(from, 60000, MainActivity.class, AccountDirectLoginActivity.class);
        // let the screen settle (the main screen binds the service and builds its tabs)
        current.follow(after, 500);
        return after;
    }

    /** Follows the app's screens until one of cls is open (the newest one not finishing), failing after maxMillis. */
    public static <T extends Activity> T await(Class<T> cls, long maxMillis) throws InterruptedException {
        return cls.cast(awaitAny(0, maxMillis, cls));
    }

    /** Follows the screens until one opened at index from or later, still open, is of one of the classes. */
    public static Activity awaitAny(int from, long maxMillis, Class<?>... classes) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        while (true) {
            for (int i = current.screens.size() - 1; i >= from; i--) {
                for (Class<?> cls : classes) {
                    if (cls.isInstance(current.screens.get(i)) && !current.screens.get(i).isFinishing()) {
                        return current.screens.get(i);
                    }
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + classes[0].getSimpleName() + " within " + maxMillis
                        + " ms; screens: " + names());
            }
            int n = current.screens.size();
            current.follow(n == 0 ? null : current.screens.get(n - 1), 200);
        }
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    public static void returnResult(Activity finished, Activity caller) {
        org.robolectric.shadows.ShadowActivity child = org.robolectric.Shadows.shadowOf(finished);
        org.robolectric.Shadows.shadowOf(caller).receiveResult(finished.getIntent(), child.getResultCode(),
                child.getResultIntent());
    }

    /** The text of the latest toast, plain or with the app's own text view (CustomToast). */
    public static String latestToast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        if (t.getView() instanceof android.widget.TextView) {
            return ((android.widget.TextView) t.getView()).getText().toString();
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Every text shown by the text views under v. */
    public static java.util.List<String> textsOf(android.view.View v) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.addAll(textsOf(g.getChildAt(i)));
            }
        }
        return out;
    }

    private static String names() {
        StringBuilder b = new StringBuilder();
        for (Activity a : current.screens) {
            b.append(a.getClass().getSimpleName()).append(' ');
        }
        return b.toString();
    }
}
