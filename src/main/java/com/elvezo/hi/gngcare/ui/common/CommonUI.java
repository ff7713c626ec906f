/*
 * Static helpers that build and configure the app's dialog fragments, and a spinner progress
 * dialog, without showing them; the caller shows each result, usually under one of the tag
 * constants. Each factory creates a new fragment, copies the given text, resource ids and click
 * listeners into it, and sets cancelability either from the argument or fixed to true. Two
 * keyboard helpers get the input-method service from the application context, so they work without
 * an Activity reference.
 */
package com.elvezo.hi.gngcare.ui.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elvezo.hi.gngcare.GngApplication;
import com.elvezo.hi.gngcare.ui.popup.ChildWeightInfoMeasure1DialogFragment;
import com.elvezo.hi.gngcare.ui.popup.ChildWeightInfoMeasure2DialogFragment;
import com.elvezo.hi.gngcare.ui.popup.OkCancelDialogFragment;
import com.elvezo.hi.gngcare.ui.popup.OkDialogFragment;
import com.elvezo.hi.gngcare.ui.popup.SystemCheckDialogFragment;
import com.elvezo.hi.gngcare.ui.popup.UpdateDialogFragment;
import com.elvezo.hi.gngcare.ui.popup.WeightInfoMeasureDialogFragment;
import com.elvezo.hi.gngcare.ui.popup.WeightInfoResult1DialogFragment;
import com.elvezo.hi.gngcare.ui.popup.WeightInfoResult2DialogFragment;

/**
 * UI 연관 설정 클래스
 */
public class CommonUI {

    /**
     * Tags for FragmentManager show and lookup; this class never uses them itself, so a caller
     * showing a dialog under a tag can find or dismiss it later by the same tag.
     */
    public static final String DLG_TAG_ERR = "derr";
    public static final String DLG_TAG_UPDATE = "dupdate";
    public static final String DLG_TAG_INFO = "dinfo";
    public static final String DLG_TAG_WARNING = "dwar";

    public static final String DLG_TAG_WEIGHT_MEASURE = "dwm";
    public static final String DLG_TAG_WEIGHT_RESULT = "dwrm";

    public static final String DLG_TAG_CHILD_WEIGHT_MEASURE1 = "dcwm1";
    public static final String DLG_TAG_CHILD_WEIGHT_MEASURE2 = "dcwm2";

    /**
     * The progress value is ignored, because it is indeterminate with a spinner; the dialog is
     * returned unshown, so the caller calls show() and dismiss().
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(message);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        return progress;
    }

    /**
     * 알림 팝업창.
     */
    public static OkDialogFragment createOkDialog(String msg, DialogInterface.OnClickListener listener) {
        // Does not call setCancelable, so cancelability stays at OkDialogFragment's default.
        OkDialogFragment dlg = new OkDialogFragment();
        dlg.setMessage(msg);
        dlg.setOnClickOkListener(listener);
        return dlg;
    }

    public static OkDialogFragment createOkDialog(String msg, DialogInterface.OnClickListener listener, boolean cancelable) {
        // Same as the two-argument form, but with an explicit cancelable flag, which
        // DialogFragment uses to decide whether back or an outside tap dismisses it.
        OkDialogFragment dlg = new OkDialogFragment();
        dlg.setMessage(msg);
        dlg.setOnClickOkListener(listener);
        dlg.setCancelable(cancelable);
        return dlg;
    }

    public static OkDialogFragment createOkDialog(int id, DialogInterface.OnClickListener listener) {
        // The int is a string resource id handed to the fragment, which resolves it itself.
        OkDialogFragment dlg = new OkDialogFragment();
        dlg.setMessage(id);
        dlg.setOnClickOkListener(listener);
        return dlg;
    }

    public static OkDialogFragment createOkDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        // Adds a title to the plain message dialog; cancelability stays at the default.
        OkDialogFragment dlg = new OkDialogFragment();
        dlg.setTitle(title);
        dlg.setMessage(msg);
        dlg.setOnClickOkListener(listener);
        return dlg;
    }

    public static OkDialogFragment createOkDialog(String title, String msg, DialogInterface.OnClickListener listener, boolean cancelable) {
        OkDialogFragment dlg = new OkDialogFragment();
        dlg.setTitle(title);
        dlg.setMessage(msg);
        dlg.setOnClickOkListener(listener);
        dlg.setCancelable(cancelable);
        return dlg;
    }

    public static OkDialogFragment createOkDialog(int title, int msg, DialogInterface.OnClickListener listener) {
        // Both title and message are string resource ids.
        OkDialogFragment dlg = new OkDialogFragment();
        dlg.setTitle(title);
        dlg.setMessage(msg);
        dlg.setOnClickOkListener(listener);
        return dlg;
    }

    public static OkDialogFragment createOkDialog(int title, int msg, int okText, DialogInterface.OnClickListener listener) {
        // Uses setOkControl instead of setOnClickOkListener, so the OK button's label can be set
        // from okText.
        OkDialogFragment dlg = new OkDialogFragment();
        dlg.setTitle(title);
        dlg.setMessage(msg);
        dlg.setOkControl(okText, listener);
        return dlg;
    }

    /**
     * 알림 창.. ok, cancel 버튼.
     */
    public static OkCancelDialogFragment createOkCancelDialog(String title, String msg,
                                                              String okText, DialogInterface.OnClickListener okListener,
                                                              String cancelText, DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        // Both buttons get their own label and listener; cancelable decides whether the dialog can
        // also be closed without pressing either button.
        OkCancelDialogFragment dlg = new OkCancelDialogFragment();
        dlg.setTitle(title);
        dlg.setMessage(msg);
        dlg.setOkControl(okText, okListener);
        dlg.setCancelControl(cancelText, cancelListener);
        dlg.setCancelable(cancelable);
        return dlg;
    }

    public static OkCancelDialogFragment createOkCancelDialog(int title, int msg,
                                                              int okText, DialogInterface.OnClickListener okListener,
                                                              int cancelText, DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        // Resource-id form of the OK/Cancel dialog; all four texts are string ids.
        OkCancelDialogFragment dlg = new OkCancelDialogFragment();
        dlg.setTitle(title);
        dlg.setMessage(msg);
        dlg.setOkControl(okText, okListener);
        dlg.setCancelControl(cancelText, cancelListener);
        dlg.setCancelable(cancelable);
        return dlg;
    }

    public static SystemCheckDialogFragment createSystemCheckDialog(String title, String msg) {
        // Title and message go in one call, and the dialog is always cancelable.
        SystemCheckDialogFragment dlg = new SystemCheckDialogFragment();
        dlg.setMessage(title, msg);
        dlg.setCancelable(true);
        return dlg;
    }

    /**
     * 업데이트 창.
     */
    public static UpdateDialogFragment createUpdateDialog(int okText, DialogInterface.OnClickListener okListener, boolean cancelable) {
        // Only the OK button is configured here; the dialog supplies its own title and message.
        UpdateDialogFragment dlg = new UpdateDialogFragment();
        dlg.setOkControl(okText, okListener);
        dlg.setCancelable(cancelable);
        return dlg;
    }

    public static WeightInfoMeasureDialogFragment createWeightInfoMeasureDialog(DialogInterface.OnClickListener okListener) {
        // Takes only the OK listener; always cancelable.
        WeightInfoMeasureDialogFragment dlg = new WeightInfoMeasureDialogFragment();
        dlg.setOkControl(okListener);
        dlg.setCancelable(true);
        return dlg;
    }

    public static WeightInfoResult1DialogFragment createWeightInfoResult1Dialog(DialogInterface.OnClickListener remeasureListener,
                                                DialogInterface.OnClickListener okListener) {
        // The result dialog has a remeasure button and an OK button, each with its own listener.
        WeightInfoResult1DialogFragment dlg = new WeightInfoResult1DialogFragment();
        dlg.setMeasureControl(remeasureListener);
        dlg.setOkControl(okListener);
        dlg.setCancelable(true);
        return dlg;
    }

    public static WeightInfoResult2DialogFragment createWeightInfoResult2Dialog(DialogInterface.OnClickListener remeasureListener,
                                                                                DialogInterface.OnClickListener okListener) {
        // Same wiring as the first result dialog, for the second result layout.
        WeightInfoResult2DialogFragment dlg = new WeightInfoResult2DialogFragment();
        dlg.setMeasureControl(remeasureListener);
        dlg.setOkControl(okListener);
        dlg.setCancelable(true);
        return dlg;
    }

    public static ChildWeightInfoMeasure1DialogFragment createChildWeightInfoMeasure1Dialog(DialogInterface.OnClickListener okListener) {
        // First step of the child measurement flow; one OK listener, always cancelable.
        ChildWeightInfoMeasure1DialogFragment dlg = new ChildWeightInfoMeasure1DialogFragment();
        dlg.setOkControl(okListener);
        dlg.setCancelable(true);
        return dlg;
    }

    public static ChildWeightInfoMeasure2DialogFragment createChildWeightInfoMeasure2Dialog(DialogInterface.OnClickListener okListener) {
        // Second step of the child measurement flow, built the same way as the first.
        ChildWeightInfoMeasure2DialogFragment dlg = new ChildWeightInfoMeasure2DialogFragment();
        dlg.setOkControl(okListener);
        dlg.setCancelable(true);
        return dlg;
    }

    @SuppressWarnings("unused")
    private static float getPixel(Context c, float d) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, d, c.getResources().getDisplayMetrics());
    }

    public static void showKeyboard(EditText ed) {
        // Passes flags 0 to showSoftInput, so this is an ordinary, non-forced request to show the
        // keyboard for ed.
        InputMethodManager imm = (InputMethodManager) GngApplication.getApp().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(ed, 0);
    }

    public static void hideKeyboard(EditText ed) {
        // Hides the keyboard using ed's window token, so ed should be attached to a window when
        // this is called.
        InputMethodManager imm = (InputMethodManager) GngApplication.getApp().getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
    }
}
