/*
 * Records a child's weight, height and head size, where the weight can be typed or read from a
 * Bluetooth LE scale, and posts the values to the server. Each measure button sets mDlgType and
 * goes through checkAndStartBt, which initialises Bluetooth, checks its state and permissions,
 * opens a progress dialog and starts a scan. mScanCallback or onWeightData then passes a locked
 * reading through displayData into the weight field. mUseBtDevice, mTotWeight and the two dialog
 * fields are shared by the scan callbacks, the dialogs and the text watcher. The result button
 * runs checkAndRequestSetChildWeight, which may ask for confirmation before requestSetChildWeight
 * sends the values; on success closeFragment reports RESULT_OK to mResultFragment.
 */
package com.elvezo.hi.gngcare.ui.main;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.elvezo.hi.gngcare.GngApplication;
import com.elvezo.hi.gngcare.R;
import com.elvezo.hi.gngcare.ble.BleUtil;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.network.handler.SetChildWeightHandler;
import com.elvezo.hi.gngcare.ui.common.AppBar;
import com.elvezo.hi.gngcare.ui.common.BaseActivity;
import com.elvezo.hi.gngcare.ui.common.BaseFragment;
import com.elvezo.hi.gngcare.ui.common.BtFragment;
import com.elvezo.hi.gngcare.ui.common.CommonUI;
import com.elvezo.hi.gngcare.ui.common.ResultFragment;
import com.elvezo.hi.gngcare.ui.popup.ChildWeightInfoMeasure1DialogFragment;
import com.elvezo.hi.gngcare.ui.popup.ChildWeightInfoMeasure2DialogFragment;
import com.elvezo.hi.gngcare.ui.popup.OkCancelDialogFragment;
import com.core.network.NetworkProtocolHandler;
import com.core.network.NetworkProtocolHandlerReceiver;

import java.util.List;
import java.util.Objects;

/**
 * Uses BtFragment members it does not declare (initBt, checkBtState, startLeScan, stopLeScan,
 * cancelTimeoutTask, mScanning, mInitializedBt, mDeviceAddress, mBluetoothLeService) for scanning,
 * timeouts and the LE connection.
 */
public class ChildWeightInfoFragment extends BtFragment implements View.OnClickListener {

    // 결과 Intent 로 자녀 SN 전달
    public static String EXTRA_CHL_SN = "EXTRA_CHL_SN" ;

    private static final String TAG = "";
    private static void printLog (String msg) {
    }


    /**
     * Reuses an instance found under the tag or creates one, then sets the parent, result target,
     * request code and child SN before showing it in other_fragment. These fields must be set here
     * because they are read later, in closeFragment and requestSetChildWeight.
     */
    public static void showFragment(BaseActivity parent, ResultFragment resultFragment, int requestCode, String chlSn) {
        String tag = LoginFragment.class.getSimpleName() ;
        ChildWeightInfoFragment childWeightInfoFragment = (ChildWeightInfoFragment) parent.getSupportFragmentManager().findFragmentByTag(tag);
        if (childWeightInfoFragment == null) {
            childWeightInfoFragment = new ChildWeightInfoFragment();
        }

        childWeightInfoFragment.mParentActivity = parent ;
        childWeightInfoFragment.mResultFragment = resultFragment ;
        childWeightInfoFragment.mRequestCode = requestCode ;
        childWeightInfoFragment.mChlSn = chlSn ;

        BaseFragment.showFragment(parent, R.id.other_fragment, childWeightInfoFragment, false);

    }

    /**
     * From API 31 on, the scan and connect permissions are added after fine location. Index 0 is
     * location in both arrays, and the denial dialog relies on that.
     */
    private String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT} : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Period handed to every startLeScan call here; if no final reading arrives in time,
     * onTimeoutScan closes any open measure dialog.
     */
    private static final long SCAN_PERIOD = 20000;

    /**
     * Underline colours for an input field without and with focus, applied by the focus listeners.
     */
    private static final int mColorEditUnderlineNor = Color.argb(0xff, 0xd4, 0xd4, 0xd4);
    private static final int mColorEditUnderlineFoc = Color.argb(0xff, 0xf2, 0x7a, 0x00);

    public ResultFragment mResultFragment;

    private FrameLayout mFlWeightInputUnderline;
    private FrameLayout mFlHeightInputUnderline;
    private FrameLayout mFlHeadSizeInputUnderline;
    private TextView mTvWeightInputUnit;
    private TextView mTvHeightInputUnit;
    private TextView mTvHeadSizeInputUnit;
    private EditText mEtWeightInput;
    private EditText mEtHeightInput;
    private EditText mEtHeadSizeInput;
    private LinearLayout mLlWeightBtn;
    private LinearLayout mLlHeightBtn;
    private LinearLayout mLlHeadSizeBtn;
    private LinearLayout mLlItem1Layout;
    private LinearLayout mLlItem2Layout;
    private LinearLayout mLlItem3Layout;
    private TextView mTvShowResult;

    private String mChlSn       = "" ;
    /**
     * True when the current weight text came from the scale. requestSetChildWeight sends it as
     * "D", and "U" otherwise.
     */
    private boolean mUseBtDevice = false;
    /**
     * Set only after a successful save. closeFragment uses it to choose RESULT_OK over
     * RESULT_CANCELED.
     */
    private boolean mUpdatedWeightInfo = false;

    /**
     * Each dialog field is cleared by that dialog's dismiss listener. displayData checks whether
     * mMeasure1Dlg is non-null to pick the two-step subtraction.
     */
    private ChildWeightInfoMeasure1DialogFragment mMeasure1Dlg = null ;
    private ChildWeightInfoMeasure2DialogFragment mMeasure2Dlg = null ;

    /**
     * Lock bit of the previous advertising packet. It starts at "01", so a reading counts only
     * after a "00" packet has been seen, giving a 00 to 01 transition.
     */
    private Boolean newWeightD = false;
    private String past_lockBit = "01";
    /**
     * Chooses the conversion in getWeightData. Nothing in this class changes it from 0.
     */
    int mSelectedIndex      = 0 ;           // 무게 체중계 Index
    /**
     * Registered in a field initialiser because the Activity Result API requires registration
     * before the fragment is started. On full grant it opens the same dialog and scan as
     * checkAndStartBt; mDlgType remembers which button started the request.
     */
    private final ActivityResultLauncher<String[]> mPermissionResult = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> {
                if (!result.containsValue(false)) { // 퍼미션 승인됨
                    if (this.mDlgType == 1) {
                        showChildWeightInfoMeasure1Dialog();
                    } else {
                        showChildWeightInfoMeasure2Dialog();
                    }
                    startLeScan(null, null, this.mScanCallback, SCAN_PERIOD);

                } else {
                    // If any permission is denied, the title depends on whether location
                    // (permissions[0]) is among the denied ones. Closing the alert opens the
                    // system settings through the main activity.
                    String alertTitle;
                    if (Objects.equals(result.get(permissions[0]), false)) {
                        alertTitle = getString(R.string.ble_permission_title);
                    } else {
                        alertTitle = getString(R.string.ble_permission_title2);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(alertTitle);
                    builder.setMessage(R.string.ble_permission_message);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener((DialogInterface dialog) -> GngApplication.getApp().getMainActivity().callSystemSetting());
                    builder.show();
                }
            });

    // OSS Start _______________________________________________________________________________________
    /** 무게 측정 ProgressDialog 호출 함수 S--------------------------------------------------------------
     *    mDlgType
     *    1: 1단계 - 처음부터
     *    2: 2단계 - 아기안고
     ---------------------------------------------------------------------------------------------*/
    private int mDlgType = 1;
    /**
     * 무게 총 합계
     */
    private float mTotWeight = 0;
    /**
     * Takes readings straight from advertising packets, so a scale that broadcasts its data needs
     * no connection.
     */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();

            // The address and the weight are cut out of the raw scan record by byte position, so
            // packets without a record are skipped.
            if (device != null && result.getScanRecord() != null) {
                byte[] scanRecord = result.getScanRecord().getBytes();

                /* MacAddress */
                String strScanRecord = BleUtil.ByteArrayToHex_position(scanRecord, 11, 16).toUpperCase();

                // From API 31, getName needs BLUETOOTH_CONNECT, so packets are ignored until it is
                // granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                // A device is accepted by its advertised name, or when its address without colons
                // equals the hex slice of the record. mDeviceAddress is overwritten on every
                // accepted packet.
                if ((device.getName() != null && device.getName().equals("Chipsea-BLE")) || device.getAddress().replaceAll(":", "").equals(strScanRecord)) {
                    mDeviceAddress = device.getAddress(); // MAC  reset

                    /* Weight Data */
                    String weightData = BleUtil.ByteArrayToHex_position(scanRecord, 4, 5);
                    String lockBit = BleUtil.ByteArrayToLockBit(scanRecord, 10, 6, 8);

                    // If the record carries the device's own address, the weight is read from the
                    // broadcast. If the device matched only by name, scanning stops and a
                    // connection is opened; readings then arrive through onWeightData.
                    if (mDeviceAddress.replaceAll(":", "").equals(strScanRecord.toUpperCase())) {
                        newWeightD = true;
                        // Only the 00 to 01 lock transition is final. The timeout is cancelled
                        // first so onTimeoutScan cannot close the dialog. displayData runs while
                        // mScanning is still true, so the watcher does not reset mUseBtDevice
                        // before it is set.
                        if (past_lockBit.equals("00") && lockBit.equals("01")) {
                            cancelTimeoutTask();
                            displayData(weightData);
                            mUseBtDevice = true;
                            stopLeScan();

                            if (mMeasure1Dlg != null && mMeasure1Dlg.isShowing()) {
                                mMeasure1Dlg.setEnabledOk(true);
                            }

                            if (mMeasure2Dlg != null && mMeasure2Dlg.isShowing()) {
                                mMeasure2Dlg.setEnabledOk(true);
                            }
                        }
                        // Updated on every packet from the matched device, including packets after
                        // a final reading.
                        past_lockBit = lockBit;

                    } else {
                        newWeightD = false;
                        stopLeScan();

                        // The connection is attempted only when the LE service is available;
                        // otherwise the scan simply ends.
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.connect(mDeviceAddress);
                        }
                    }
                }
            }
        }

        // Only onScanResult delivers readings; batched results and scan failures go to the base
        // class alone.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    // OSS End ---------------------------------------------------------------------------------------


    // OSS Start _______________________________________________________________________________________
    @Override
    protected boolean isStaticFragment() {
        return true;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent or attachment. initAppBar runs before any view
        // lookup.
        View contentView = inflater.inflate(R.layout.fragment_child_weight_info, null, false);
        initAppBar();

        mLlWeightBtn          = contentView.findViewById(R.id.child_weight_info_weight);
        mLlWeightBtn.setOnClickListener(this);

        mLlHeightBtn          = contentView.findViewById(R.id.child_weight_info_height);
        mLlHeightBtn.setOnClickListener(this);

        mLlHeadSizeBtn        = contentView.findViewById(R.id.child_weight_info_head_size);
        mLlHeadSizeBtn.setOnClickListener(this);

        mLlItem1Layout        = contentView.findViewById(R.id.child_weight_info_item1_layout);
        mLlItem2Layout        = contentView.findViewById(R.id.child_weight_info_item2_layout);
        mLlItem3Layout        = contentView.findViewById(R.id.child_weight_info_item3_layout);

        // Clearing the weight first makes sure a stale value is not left if the new measurement
        // fails. The watcher fires on this clear and, if no scan is running, resets mUseBtDevice.
        View measure1Btn = contentView.findViewById(R.id.child_weight_info_item1_measure1);
        measure1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 무게 측정 ProgressDialog 호출 1단계
                mEtWeightInput.setText("");
                checkAndStartBt(1);
            }
        });

        View measure2Btn = contentView.findViewById(R.id.child_weight_info_item1_measure2);
        measure2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 무게 측정 ProgressDialog 호출 2단계
                mEtWeightInput.setText("");  // 결과값 초기화 & show dialog
                checkAndStartBt(2);
            }
        });
        mEtWeightInput        = contentView.findViewById(R.id.child_weight_info_item1_edit);
        mTvWeightInputUnit    = contentView.findViewById(R.id.child_weight_info_item1_edit_unit);
        mFlWeightInputUnderline   = contentView.findViewById(R.id.child_weight_info_item1_edit_underline);

        mEtWeightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A change made while no scan runs counts as typed input, so editing a measured
                // value sends "U". onWeightData sets the flag back to true after its own setText.
                if (!mScanning) {
                    mUseBtDevice = false;
                }
                // checkInputText may edit s, which runs this watcher again on the trimmed text.
                // The button state is refreshed afterwards.
                checkInputText(s);
                checkResultButton();
            }
        });
        mEtWeightInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // While focused, the unit label is selected and the underline takes the focus
                // colour; the button state is rechecked on both transitions.
                if (hasFocus) {
                    mTvWeightInputUnit.setSelected(true);
                    mFlWeightInputUnderline.setBackgroundColor(mColorEditUnderlineFoc);
                } else {
                    mTvWeightInputUnit.setSelected(false);
                    mFlWeightInputUnderline.setBackgroundColor(mColorEditUnderlineNor);
                }
                checkResultButton();
            }
        });
        mEtWeightInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done submits only when the result button is enabled, meaning at least one field
                // has text. Returning false leaves the keyboard's default Done handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE && mTvShowResult.isEnabled()) {
                    checkAndRequestSetChildWeight();
                }
                return false;
            }
        });

        mEtHeightInput        = contentView.findViewById(R.id.child_weight_info_item2_edit);
        mTvHeightInputUnit    = contentView.findViewById(R.id.child_weight_info_item2_edit_unit);
        mFlHeightInputUnderline   = contentView.findViewById(R.id.child_weight_info_item2_edit_underline);

        // Same trimming and button check as the weight field, but it never touches mUseBtDevice.
        mEtHeightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputText(s);
                checkResultButton();
            }
        });
        mEtHeightInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mTvHeightInputUnit.setSelected(true);
                    mFlHeightInputUnderline.setBackgroundColor(mColorEditUnderlineFoc);
                } else {
                    mTvHeightInputUnit.setSelected(false);
                    mFlHeightInputUnderline.setBackgroundColor(mColorEditUnderlineNor);
                }
                checkResultButton();
            }
        });
        mEtHeightInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && mTvShowResult.isEnabled()) {
                    checkAndRequestSetChildWeight();
                }
                return false;
            }
        });

        mEtHeadSizeInput        = contentView.findViewById(R.id.child_weight_info_item3_edit);
        mTvHeadSizeInputUnit    = contentView.findViewById(R.id.child_weight_info_item3_edit_unit);
        mFlHeadSizeInputUnderline   = contentView.findViewById(R.id.child_weight_info_item3_edit_underline);

        // Same trimming and button check as the weight field, but it never touches mUseBtDevice.
        mEtHeadSizeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInputText(s);
                checkResultButton();
            }
        });
        mEtHeadSizeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mTvHeadSizeInputUnit.setSelected(true);
                    mFlHeadSizeInputUnderline.setBackgroundColor(mColorEditUnderlineFoc);
                } else {
                    mTvHeadSizeInputUnit.setSelected(false);
                    mFlHeadSizeInputUnderline.setBackgroundColor(mColorEditUnderlineNor);
                }
                checkResultButton();
            }
        });
        mEtHeadSizeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && mTvShowResult.isEnabled()) {
                    checkAndRequestSetChildWeight();
                }
                return false;
            }
        });

        // Starts the same save path as Done, behind the enabled state kept by checkResultButton.
        mTvShowResult = contentView.findViewById(R.id.child_weight_info_button);
        mTvShowResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndRequestSetChildWeight();
            }
        });

        initControl();

        return contentView;
    }


    /**
     * Caps numeric input: a text of "0" or "." alone is cleared, at most two digits are kept after
     * the dot, and without a dot at most three digits are kept.
     */
    private void checkInputText(Editable s) {
        String input = s.toString();
        if (input.length() == 1 && (input.equals("0") || input.equals("."))) {
            s.clear();
            return;
        }

        if (input.contains(".")) {
            int dotIdx = input.indexOf(".");

            // Example: "123.456" has its dot at index 3, and the fraction "456" is longer than 2,
            // so index 6 to the end is deleted, leaving "123.45".
            if (input.substring(dotIdx + 1).length() > 2) {
                s.delete(dotIdx + 3, input.length());
            }

        } else {
            // No dot is present here, so the fourth character is never "." and is always removed;
            // for example, "1234" becomes "123".
            if (input.length() == 4) {
                if (!(input.substring(3, 4)).equals(".")) {
                    s.delete(3, 4);
                }

            }
        }

    }


    /**
     * The button is enabled if any of the three fields is non-empty, so a partial save is
     * possible.
     */
    private void checkResultButton() {
        boolean isEnabled = mEtWeightInput.getText().toString().length() > 0;
        if (!isEnabled) {
            isEnabled = mEtHeightInput.getText().toString().length() > 0;
        }
        if (!isEnabled) {
            isEnabled = mEtHeadSizeInput.getText().toString().length() > 0;
        }
        mTvShowResult.setEnabled(isEnabled);
    }


    /**
     * The close image routes through closeFragment, so the result callback runs even when nothing
     * was saved.
     */
    private void initAppBar() {
        setVisibleAppBar(true);
        setAppBarType(AppBar.AppBarType.BUTTON_TITLE);
        setAppBarLeftImage(AppBar.LeftImageType.CLOSE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        setAppBarTitle(getString(R.string.weight_info_appbar_title));
        setVisibleAppBar(true);
    }


    @Override
    public void closeFragment() {
        // hideKeyboard can throw IllegalStateException; it is caught and logged so the result is
        // still delivered and the fragment still closes.
        try {
            CommonUI.hideKeyboard(mEtWeightInput);
            CommonUI.hideKeyboard(mEtHeightInput);
            CommonUI.hideKeyboard(mEtHeadSizeInput);

        } catch (IllegalStateException e) {
            CommonInfo.printDebugInfo(e);
        }
        // The request code and child SN are always returned. RESULT_OK is sent only when
        // mUpdatedWeightInfo was set by a successful save.
        if (mResultFragment != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_CHL_SN, mChlSn) ;
            mResultFragment.onFragmentResult(mRequestCode, mUpdatedWeightInfo? Activity.RESULT_OK : Activity.RESULT_CANCELED, data) ;
        }
        super.closeFragment();
    }


    @Override
    public void onClick(View v) {
    }

    private void initControl() {
    }

    /**
     * Two-step dialog. OK on page 1 keeps the first reading in mTotWeight, moves to page 2 and
     * scans again for the second reading; OK on page 2 closes the dialog, leaving the difference
     * in the weight field.
     */
    private void showChildWeightInfoMeasure1Dialog() {
        mMeasure1Dlg = CommonUI.createChildWeightInfoMeasure1Dialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mMeasure1Dlg != null && mMeasure1Dlg.isShowing()) {
                    if (mMeasure1Dlg.getPage() == 1) {
                        // 1단계 측정 후 2단계로 이동하여 다시 스캔
                        mMeasure1Dlg.setPage(2);
                        // If Bluetooth was turned off between the steps, a toast is shown and
                        // mInitializedBt is cleared so the next measurement runs initBt again.
                        if (checkBtState()) {
                            startLeScan(null, null, mScanCallback, SCAN_PERIOD);
                        } else {
                            Toast.makeText(getContext(), R.string.ble_message2, Toast.LENGTH_SHORT).show();
                            mInitializedBt = false;
                        }
                    } else {
                        dialog.dismiss();
                    }
                }
            }
        });
        // Cancel stops the scan so no later packet can write into the weight field.
        mMeasure1Dlg.setOnClickCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                stopLeScan();
            }
        });
        mMeasure1Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mMeasure1Dlg = null;
            }
        });

        // show throws IllegalStateException if the fragment manager has already saved its state;
        // the dialog is then skipped.
        try {
            mMeasure1Dlg.show(getParentFragmentManager(), "dcwm1");
        } catch (IllegalStateException e) {
            CommonInfo.printDebugInfo(e);
        }
    }

    /**
     * Single-reading dialog: OK only closes it, and the value written by displayData stays in the
     * field.
     */
    private void showChildWeightInfoMeasure2Dialog() {
        mMeasure2Dlg = CommonUI.createChildWeightInfoMeasure2Dialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mMeasure2Dlg.setOnClickCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                stopLeScan();
            }
        });
        mMeasure2Dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mMeasure2Dlg = null;
            }
        });

        try {
            mMeasure2Dlg.show(getParentFragmentManager(), "dcwm2");
        } catch (IllegalStateException e) {
            CommonInfo.printDebugInfo(e);
        }
    }

    /**
     * Stores dlgType first, because the permission callback may later need it to open the matching
     * dialog.
     */
    private void checkAndStartBt(int dlgType) {
        mDlgType = dlgType;
        // initBt runs only until it succeeds; on failure nothing is shown.
        if (!mInitializedBt) {             // 최초 한번 BT 초기화
            mInitializedBt = initBt();
            if (!mInitializedBt) {
                return;
            }
        }

        // Bluetooth off: a toast is shown and the initialised flag is reset so initBt runs again
        // next time.
        if (!checkBtState()) {
            Toast.makeText(getContext(), R.string.ble_message2, Toast.LENGTH_SHORT).show();
            mInitializedBt = false;
            return;
        }

        // If a permission is missing, hasPermission has already launched the request, and the flow
        // continues in mPermissionResult.
        if (hasPermission(permissions)) {
            if (mDlgType == 1) {
                showChildWeightInfoMeasure1Dialog();
            } else {
                showChildWeightInfoMeasure2Dialog();
            }
            startLeScan(null, null, mScanCallback, SCAN_PERIOD);
        }
    }


    /**
     * Stops at the first missing permission and requests the whole array. An empty array returns
     * true.
     */
    private boolean hasPermission(String[] permissions) {
        for (String permission : permissions) {
            if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionResult.launch(permissions);
                return false;
            }
        }
        return true;
    }


    /**
     * Called when the scan period ends without a final reading; closing the dialogs also clears
     * their fields through the dismiss listeners.
     */
    @Override
    protected void onTimeoutScan() {
        if (mMeasure1Dlg != null && mMeasure1Dlg.isShowing()) {
            mMeasure1Dlg.dismiss();
        }

        if (mMeasure2Dlg != null && mMeasure2Dlg.isShowing()) {
            mMeasure2Dlg.dismiss();
        }
    }

    /**
     * Index 0 passes the raw slice to getHexToDec. Any other index converts it numerically.
     */
    private float getWeightData(String realData) {

        float weightVal;
        if (mSelectedIndex == 0) {
            weightVal = BleUtil.getHexToDec(realData);
        } else  {
            // The int is multiplied by 11023, then 5000 is added before dividing by 10000 so the
            // quotient rounds half up, and the shift doubles it. For example, 100 gives 1102300,
            // then 1107300 / 10000 = 110, then 220, whose decimal text is passed to getHexToDec.
            int decWeightVal = BleUtil.getHexToInt(realData) * 11023;
            int decWeightValFix = ((5000 + decWeightVal) / 10000) << 1;
            weightVal = BleUtil.getHexToDec(String.valueOf(decWeightValFix));
        }

        return weightVal;
    }

    /**
     * The raw value is in hundredths and is divided by 100. When mMeasure1Dlg exists, page 1 only
     * stores its reading and page 2 writes the difference.
     */
    private void displayData(String realData) {
        if (realData != null) {
            String sDecValue ;

            float weight = getWeightData(realData);

            if (mMeasure1Dlg != null ) {
                // The first step stores the total and returns without changing the text field.
                if (mMeasure1Dlg.getPage() == 1) {
                    mTotWeight = weight / 100;
                    return;
                } else {
                    // Example: 1250 on page 1 gives 12.5, and 1080 on page 2 gives 12.5 - 10.8,
                    // shown as "1.70". mTotWeight is then zeroed for the next round.
                    weight = mTotWeight - weight / 100;
                    sDecValue = String.format("%.2f", weight);
                    mTotWeight = 0;
                }
            } else {
                // Single step: for example, 1250 is written as "12.50".
                sDecValue = String.format("%.2f", weight/ 100.0);
            }

            if (sDecValue.equals("0")) {
                mEtWeightInput.setText("");
            }

            mEtWeightInput.setText(sDecValue);
        }
    }


    /**
     * Readings from a connected device arrive here; lock bit "09" marks the final value. The
     * sequence matches the scan path: cancel the timeout, display, flag, stop, then enable OK.
     */
    @Override
    protected void onWeightData(String weight, String lockBit) {
        super.onWeightData(weight, lockBit);
        if (lockBit != null && lockBit.equals("09")) {
            cancelTimeoutTask();

            displayData(weight);
            mUseBtDevice = true;
            stopLeScan();

            if (mMeasure1Dlg != null && mMeasure1Dlg.isShowing()) {
                mMeasure1Dlg.setEnabledOk(true);
            }

            if (mMeasure2Dlg != null && mMeasure2Dlg.isShowing()) {
                mMeasure2Dlg.setEnabledOk(true);
            }
        }
    }


    private SetChildWeightHandler mSetChildWeightHandler ;
    private void checkAndRequestSetChildWeight( ) {
        // Bit mask of filled fields: weight 1, height 2, head size 4. For example, weight plus
        // head size gives 5 and selects confirmation message 5.
        int sum = 0 ;
        if (mEtWeightInput.getText().toString().length() > 0) {
            sum += 1;
        }
        if (mEtHeightInput.getText().toString().length() > 0) {
            sum += 2;
        }
        if (mEtHeadSizeInput.getText().toString().length() > 0) {
            sum += 4;
        }

        int  messageRes ;
        switch (sum) {
            case 0: // 아무것도 입력하지 않았을 경우
                return;
            case 1:
                messageRes = R.string.child_weight_info_save_confirm_message_1 ;
                break ;
            case 2:
                messageRes = R.string.child_weight_info_save_confirm_message_2 ;
                break ;
            case 3:
                messageRes = R.string.child_weight_info_save_confirm_message_3 ;
                break ;
            case 4:
                messageRes = R.string.child_weight_info_save_confirm_message_4 ;
                break ;
            case 5:
                messageRes = R.string.child_weight_info_save_confirm_message_5 ;
                break ;
            case 6:
                messageRes = R.string.child_weight_info_save_confirm_message_6 ;
                break ;
            // Only 7, all three filled, reaches here, so the data is sent without asking.
            default:        // 7 인경우 모두 입력하였으므로 묻지 않고 그냥 진행
                requestSetChildWeight() ;
                return ;
        }

        // Yes sends and closes the dialog; No passes no listener, so nothing is sent.
        OkCancelDialogFragment dlg = CommonUI.createOkCancelDialog(-1, messageRes,
                R.string.yes, (dialog, which) -> {
                    requestSetChildWeight() ;
                    dialog.dismiss();
                }, R.string.no, null, true) ;

        if (dlg != null) {
            dlg.show(getChildFragmentManager(), "dinfo");
        }
    }

    /**
     * 서버에 설정한 무게, 키, 머리사이즈 전송
     */
    private void requestSetChildWeight() {
        // A request still in flight blocks a second one; both result callbacks clear the handler
        // so later taps work again.
        if (mSetChildWeightHandler != null) return ;

        String childSn = mChlSn ;
        String weight = mEtWeightInput.getText().toString() ;
        // "D" when the weight came from the scale and was not edited afterwards, "U" otherwise.
        String btYn = mUseBtDevice ? "D" : "U" ;
        String height = mEtHeightInput.getText().toString() ;
        String headSize = mEtHeadSizeInput.getText().toString() ;
        mSetChildWeightHandler = new SetChildWeightHandler(mParentActivity, getParentFragmentManager(), new NetworkProtocolHandlerReceiver() {
            @Override
            public void onResultOk(NetworkProtocolHandler handler) {
                // On success the handler is cleared and the updated flag is set before
                // closeFragment, which then reports RESULT_OK.
                hideProgress() ;
                mSetChildWeightHandler = null ;
                mUpdatedWeightInfo = true ;
                closeFragment(); ;
            }

            @Override
            public boolean onError(int errorCode, NetworkProtocolHandler handler) {
                // On error only the progress and the handler are cleared; the fragment stays open
                // with the inputs intact for another try.
                hideProgress() ;
                mSetChildWeightHandler = null ;
                return false ;
            }

            @Override
            public void onCompletedCommonErrorProcess() {
                super.onCompletedCommonErrorProcess();
            }
        }) ;
        // The progress indicator is shown before the request, and each result callback hides it.
        showProgress();
        mSetChildWeightHandler.request(childSn, weight, btYn, height, headSize);
    }
}
