/*
 * Shows Android alert and progress dialogs from static methods, so any screen can call them with
 * just a Context. Every alert builder is non-cancelable and uses a fixed default title when the
 * given title is empty. Each one catches any Throwable and returns null, or nothing, when the
 * dialog could not be built or shown. Progress dialogs live in static slots: a show call that
 * finds its slot filled hands back the existing dialog and ignores the new title and message. A
 * separate AsyncTask shows a horizontal bar, polls a shared update percentage until it reaches
 * 100, then dismisses the bar.
 */
package com.fenmenia.download.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmenia.download.MainActivity;
import com.fenmenia.download.R;
import com.fenmenia.download.SingletonManager;

/**
 * Static helpers for alert and progress dialogs. Each progress slot (progressDialog,
 * progressDialog2, progressDialog3) holds at most one dialog. A show call returns the existing
 * dialog while its slot is non-null, and only the matching hide call, or a show that throws,
 * clears the slot.
 */
public class AlramDlgUtil {

    public static int m_nLodingType = 0;
    public static ProgressDialog progressDialog = null;
    public static ProgressDialog progressDialog2 = null;
    public static ProgressDialog progressDialog3 = null;
    /**
     * Assigned in each UpdateProgressTask constructor. That task's callbacks read the dialog
     * through this shared static field rather than through a reference owned by the task.
     */
    public static ProgressDialog asyncDialog = null;

    public interface OnAlertEditResult {
        public void onAlertEditResult(int tag, Object param, String text);

        public void onAlertEditCancelled(int tag, Object param);
    }

    static String okButtonString;
    static String cancelButtonString;
    static AlertEditData editData;

    static class AlertEditData {
        int tag;
        OnAlertEditResult listener;
        Object data;
        EditText editText;
        LinearLayout layout;
    }

    /**
     * Each call replaces the previous pair of labels in the shared static fields.
     */
    public static void setEditButtonText(String ok, String cancel) {
        okButtonString = ok;
        cancelButtonString = cancel;
    }

    /**
     * Shows a single-button notice and returns nothing. A null message throws before the try
     * block. A null title throws inside the try and is swallowed, so no dialog appears.
     */
    public static void showAlertOK(Context context, String title, String message) {

        // Only messages containing "http" take the linkified branch. Both branches build the same
        // dialog and differ only in whether the message is a plain String or a SpannableString
        // carrying link spans.
        if (!message.contains("http")) {
            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setIcon(R.drawable.ic_launcher);
                alertDialogBuilder.setCancelable(false);
                // An empty title is swapped for the fixed default title. Any other title,
                // including one of only spaces, is used as given.
                if (title.equals(""))
                    alertDialogBuilder.setTitle("알림창");
                else
                    alertDialogBuilder.setTitle(title);
                alertDialogBuilder.setMessage(message);
                // A null click listener still closes the dialog when ok is pressed, because
                // AlertDialog buttons dismiss by default.
                alertDialogBuilder.setPositiveButton("ok", null);
                AlertDialog alertD = alertDialogBuilder.show();
                TextView messageText = alertD.findViewById(android.R.id.message);
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Throwable e) {
            }
        } else {
            SpannableString s = new SpannableString(message);
            Linkify.addLinks(s, Linkify.ALL);
            try {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setIcon(R.drawable.ic_launcher);
                alertDialogBuilder.setCancelable(false);
                if (title.equals(""))
                    alertDialogBuilder.setTitle("알림창");
                else
                    alertDialogBuilder.setTitle(title);
                alertDialogBuilder.setMessage(s);
                alertDialogBuilder.setPositiveButton("ok", null);
                AlertDialog alertD = alertDialogBuilder.show();
                TextView messageText = alertD.findViewById(android.R.id.message);
                // Setting LinkMovementMethod on the message view is what makes the spans respond
                // to taps. It has to follow show(), because the message TextView only exists once
                // the dialog has been created.
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Throwable e) {
            }
        }
    }

    /**
     * The same single-button dialog without link handling, except that the caller's listener runs
     * on ok. Returns the shown AlertDialog, or null if building or showing threw.
     */
    public static AlertDialog showAlertOK(Context context, String title, String message,
            DialogInterface.OnClickListener listener) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            if (title.equals(""))
                alertDialogBuilder.setTitle("알림창");
            else
                alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setIcon(R.drawable.ic_launcher);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("ok", listener);
            return alertDialogBuilder.show();
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Variant of the method above whose button label comes from okText instead of the fixed "ok".
     */
    public static AlertDialog showAlertOK(Context context, String title, String message,
            String okText, DialogInterface.OnClickListener listener) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            if (title.equals(""))
                alertDialogBuilder.setTitle("알림창");
            else
                alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setIcon(R.drawable.ic_launcher);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton(okText, listener);
            return alertDialogBuilder.show();
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Two-button confirm with fixed "ok" and "cancel" labels. Because the dialog is
     * non-cancelable, the user can close it only with one of these buttons. Each button runs its
     * listener, if any, and then dismisses.
     */
    public static AlertDialog showAlertConfirm(Context context, String title, String message,
            DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            if (title.equals(""))
                alertDialogBuilder.setTitle("알림창");
            else
                alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setIcon(R.drawable.ic_launcher);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton("ok", ok);
            alertDialogBuilder.setNegativeButton("cancel", cancel);
            return alertDialogBuilder.show();
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * The caller supplies both labels. AlertDialog places buttons by their role, not by the order
     * of the setNegativeButton and setPositiveButton calls.
     */
    public static AlertDialog showAlertConfirm(Context context, String title, String message,
            String negativeText, String positiveText, DialogInterface.OnClickListener negative,
            DialogInterface.OnClickListener positive) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            if (title.equals(""))
                alertDialogBuilder.setTitle("알림창");
            else
                alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setIcon(R.drawable.ic_launcher);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setNegativeButton(negativeText, negative);
            alertDialogBuilder.setPositiveButton(positiveText, positive);
            alertDialogBuilder.setCancelable(false);
            return alertDialogBuilder.show();
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Despite the name, this builds a single positive button, giving the same dialog as
     * showAlertOK with okText.
     */
    public static AlertDialog showAlertConfirm(Context context, String title, String message,
            String okText, DialogInterface.OnClickListener listener) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            if (title.equals(""))
                alertDialogBuilder.setTitle("알림창");
            else
                alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setIcon(R.drawable.ic_launcher);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(okText, listener);
            alertDialogBuilder.setCancelable(false);
            return alertDialogBuilder.show();
        } catch (Throwable e) {
        }
        return null;
    }


    /**
     * Drives a horizontal progress dialog from a value that other code writes into
     * SingletonManager.mUpdategate. onPreExecute shows the dialog on the UI thread, doInBackground
     * polls the value, and onPostExecute dismisses the dialog.
     */
    private static class UpdateProgressTask extends AsyncTask<Void, Void, Void> {

        MainActivity mContext = null;

        /**
         * Creates the dialog here, on the thread that constructs the task, and stores it in the
         * static asyncDialog field that all three callbacks use.
         */
        UpdateProgressTask(MainActivity context) {
            super();
            this.mContext = context;
            asyncDialog = new ProgressDialog(context);
        }

        protected void onPreExecute() {
            // Shows nothing when the activity is null or finishing. Polling and the final dismiss
            // still run either way.
            if (mContext != null && !mContext.isFinishing()) {
                asyncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                asyncDialog.setMessage(Constants.getString(R.string.youtube_loading3));
                asyncDialog.setCancelable(false);
                asyncDialog.setIcon(R.drawable.ic_launcher);
                asyncDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                int getDLPercent = SingletonManager.getInstance().mUpdategate;
                // Reads the shared percentage every 500 ms and copies it to the bar, e.g. 0, 35,
                // 80, 100. The loop ends only once a read returns 100 or more, so the task keeps
                // running until another component raises the value that far.
                while (getDLPercent < 100) {
                    getDLPercent = SingletonManager.getInstance().mUpdategate;
                    asyncDialog.setProgress(getDLPercent);
                    // Waiting to update
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses the dialog when polling ends, whether or not onPreExecute actually showed
            // it.
            asyncDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    /**
     * Starts the update-progress task. Unlike the other showProgress methods, it uses no slot and
     * returns nothing, so hideProgress does not close it.
     */
    public static void showProgress3(MainActivity context) {
        new UpdateProgressTask(context).execute();
    }

    /**
     * Default spinner in the progressDialog slot, with an empty title and the text "Loading...".
     */
    public static ProgressDialog showProgress(Context context) {
        return showProgress(context, "", "Loading...");
    }

    /**
     * Uses the showProgressMini layout, which has no title or icon, in the shared progressDialog
     * slot.
     */
    public static ProgressDialog showProgress4(Context context) {
        return showProgressMini(context, "Loading", "실시간 환경정보를 가져오는중...");
    }

    public static ProgressDialog showProgress5(Context context) {
        return showProgress(context, "Loading", "사용자 정보를 기어로 보내는중...");
    }

    /**
     * This wrapper and showProgress8 use the cancelable progressDialog2 slot. Every other
     * one-argument wrapper apart from showProgress3 fills progressDialog. For example, calling
     * showProgress7 and then showProgress2 leaves the first dialog on screen with its original
     * message.
     */
    public static ProgressDialog showProgress6(Context context) {
        return showProgress2(context, "Loading", Constants.getString(R.string.youtube_loading4));
    }

    public static ProgressDialog showProgress8(Context context) {
        return showProgress2(context, "Loading", Constants.getString(R.string.youtube_loading2));
    }

    public static ProgressDialog showProgress9(Context context) {
        return showProgress(context, "Loading", Constants.getString(R.string.youtube_loading9));
    }

    public static ProgressDialog showProgress7(Context context) {
        return showProgress(context, "Loading", Constants.getString(R.string.youtube_loading));
    }

    public static ProgressDialog showProgress2(Context context) {
        return showProgress(context, "Loading", Constants.getString(R.string.file_loading));
    }

    /**
     * Builds the same dialog as showProgress(Context, String, String) in the same progressDialog
     * slot. hideProgress closes it, and while it is open either method returns the other's dialog.
     */
    public static ProgressDialog showProgressThread(Context context, String title, String msg) {
        if (progressDialog != null) {
            return progressDialog;
        }

        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(title);
            progressDialog.setIcon(R.drawable.ic_launcher);
            progressDialog.setMessage(msg);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.show();
            return progressDialog;
        } catch (Throwable e) {
            progressDialog = null;
        }

        return null;
    }

    /**
     * Fills the separate progressDialog3 slot, which only hideProgress3 empties. It inflates
     * row_first_loading and forces its progressBar1 visible before the dialog is shown.
     */
    public static ProgressDialog showProgress3(Context context, String title, String msg) {
        if (progressDialog3 != null) {
            return progressDialog3;
        }

        try {
            progressDialog3 = new ProgressDialog(context);

            LayoutInflater lf = LayoutInflater.from(context);
            LinearLayout layout = (LinearLayout) lf.inflate(R.layout.row_first_loading, null);
            progressDialog3.setContentView(layout);
            ProgressBar pb = layout.findViewById(R.id.progressBar1);
            pb.setVisibility(View.VISIBLE);

            progressDialog3.setIndeterminate(true);
            progressDialog3.setMax(100);
            progressDialog3.setProgress(50);
            progressDialog3.setCancelable(false);
            progressDialog3.setTitle(title);
            progressDialog3.setMessage(msg);
            progressDialog3.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            progressDialog3.show();
            return progressDialog3;
        } catch (Throwable e) {
            progressDialog3 = null;
        }

        return null;
    }

    /**
     * The only slot whose dialog is cancelable, so the back key can close it. It otherwise matches
     * showProgress but lives in progressDialog2.
     */
    public static ProgressDialog showProgress2(Context context, String title, String msg) {
        if (progressDialog2 != null) {
            return progressDialog2;
        }

        try {
            progressDialog2 = new ProgressDialog(context);

            progressDialog2.setCancelable(true);
            progressDialog2.setTitle(title);
            progressDialog2.setIcon(R.drawable.ic_launcher);
            progressDialog2.setMessage(msg);
            progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog2.show();
            return progressDialog2;
        } catch (Throwable e) {
            progressDialog2 = null;
        }

        return null;
    }

    /**
     * The spinner builder behind most wrappers. Because of the early return, a dialog already
     * showing "Loading..." keeps that text even when a later call asks for another message.
     */
    public static ProgressDialog showProgress(Context context, String title, String msg) {
        if (progressDialog != null) {
            return progressDialog;
        }
        try {
            // If show() throws, the slot is cleared again, so a later call builds a new dialog.
            progressDialog = new ProgressDialog(context);

            progressDialog.setCancelable(false);
            progressDialog.setTitle(title);
            progressDialog.setIcon(R.drawable.ic_launcher);
            progressDialog.setMessage(msg);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.show();
            return progressDialog;
        } catch (Throwable e) {
            progressDialog = null;
        }

        return null;
    }

    /**
     * Shares the progressDialog slot with showProgress but sets only the message and spinner
     * style. That leaves no title or icon and keeps Dialog's default cancelable setting.
     */
    public static ProgressDialog showProgressMini(Context context, String title, String msg) {
        if (progressDialog != null) {
            return progressDialog;
        }
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            return progressDialog;
        } catch (Throwable e) {
            progressDialog = null;
        }
        return null;
    }

    /**
     * Returns at once when the slot is empty, so repeated calls do nothing.
     */
    public static void hideProgress() {
        if (progressDialog == null)
            return;
        try {
            progressDialog.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The slot is cleared even when dismiss() threw, so the next show call on this slot builds
        // a fresh dialog. hideProgress2 and hideProgress3 follow the same order for their own
        // slots.
        progressDialog = null;
    }

    public static void hideProgress2() {
        if (progressDialog2 == null)
            return;
        try {
            progressDialog2.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        progressDialog2 = null;
    }

    public static void hideProgress3() {
        if (progressDialog3 == null)
            return;
        try {
            progressDialog3.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        progressDialog3 = null;
    }
}
