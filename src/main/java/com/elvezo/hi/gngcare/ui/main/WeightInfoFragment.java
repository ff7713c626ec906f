/*
 * Lets the user set a weight either by hand, with a scrolling picker and a decimal field, or from
 * a Bluetooth LE scale, then sends it to the server and shows a result popup. When the view is
 * created it fetches the member's info to fill in the description text. The measure button checks
 * Bluetooth, asks for permissions, shows a waiting dialog and starts an LE scan. A scan result or
 * onWeightData call that marks a final reading fills in the whole and decimal parts, moves the
 * picker, stops the scan and enables the dialog's OK button. Save joins the two parts and tags
 * them "D" or "U" from mUseBtDevice, which any manual edit clears. On close, the caller's
 * ResultFragment gets RESULT_OK only if a save succeeded.
 */
package com.elvezo.hi.gngcare.ui.main;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.elvezo.hi.gngcare.GngApplication;
import com.elvezo.hi.gngcare.R;
import com.elvezo.hi.gngcare.ble.BleUtil;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.network.handler.GetWeightInfoHandler;
import com.elvezo.hi.gngcare.network.handler.SetWeightHandler;
import com.elvezo.hi.gngcare.network.protocol.GetWeightInfoRes;
import com.elvezo.hi.gngcare.network.protocol.SetWeightRes;
import com.elvezo.hi.gngcare.ui.common.AppBar;
import com.elvezo.hi.gngcare.ui.common.BaseActivity;
import com.elvezo.hi.gngcare.ui.common.BaseFragment;
import com.elvezo.hi.gngcare.ui.common.BtFragment;
import com.elvezo.hi.gngcare.ui.common.CommonUI;
import com.elvezo.hi.gngcare.ui.common.ObservableHorizontalScrollView;
import com.elvezo.hi.gngcare.ui.common.ResultFragment;
import com.elvezo.hi.gngcare.ui.common.ScrollingWeightPicker;
import com.elvezo.hi.gngcare.ui.common.WeightViewHelper;
import com.elvezo.hi.gngcare.ui.popup.WeightInfoMeasureDialogFragment;
import com.elvezo.hi.gngcare.ui.popup.WeightInfoResult1DialogFragment;
import com.elvezo.hi.gngcare.ui.popup.WeightInfoResult2DialogFragment;
import com.core.network.NetworkProtocolHandler;
import com.core.network.NetworkProtocolHandlerReceiver;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class WeightInfoFragment extends BtFragment {

    private static final String TAG = "";
    /**
     * Passed to the picker as its view multiple size; onScrollStopped reads it back from the
     * picker to map a scroll offset to a value.
     */
    private static final float LINE_RULER_MULTIPLE_SIZE = 7.0f;
    /**
     * Upper end of the picker range; it is also passed to WeightViewHelper when a scroll position
     * is turned back into a value.
     */
    private static final float MAX_VALUE = 180f; // 180kg
    private static final float MIN_VALUE = 0f; // 0kg
    /**
     * Scan period handed to startLeScan on both paths that start a scan; when it runs out,
     * onTimeoutScan closes the waiting dialog.
     */
    private static final long SCAN_PERIOD = 20000;
    /**
     * On API 31 and up the scan needs the Bluetooth scan and connect permissions as well as fine
     * location; on older versions only fine location is requested. Fine location is always first,
     * and the permission callback relies on that index 0 when it picks the dialog title.
     */
    private String[] permissions =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
            }
                    : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    private TextView mTvWeightDesc;
    private EditText mEtWeightInput;
    private ScrollingWeightPicker mWeightPicker;
    private TextView mTvWeightText;
    private boolean mBirthChlYn = false;
    private String mMomName;
    private String mChlName;
    private WeightInfoMeasureDialogFragment mMeasureDlg = null;
    private Boolean newWeightD = false;
    /**
     * Lock bit from the previous scan result, kept across callbacks. Its starting value "01" means
     * a first "01" packet does not count as final; a "00" has to come first.
     */
    private String past_lockBit = "01";

    public ResultFragment mResultFragment;
    private GetWeightInfoHandler mGetWeightInfoHandler;
    private SetWeightHandler mSetWeightHandler;
    private TextView mTvSave;
    /**
     * True only while the shown value came from the scale. The text watcher and the picker touch
     * handler set it back to false, and save sends "D" or "U" from it.
     */
    private boolean mUseBtDevice = false;
    /**
     * Picks the decoding in displayData: 0 uses the device hex as it is, and any other value goes
     * through the pound conversion.
     */
    int mSelectedIndex = 0;

    /**
     * Set once a save succeeds, so closeFragment reports RESULT_OK instead of RESULT_CANCELED.
     */
    private boolean mUpdatedWeightInfo = false;

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the fragment is started. hasPermission launches it when a permission is missing.
     */
    private final ActivityResultLauncher<String[]> mPermissionResult = this.registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {
                    // A map with no false value means every requested permission was granted, so
                    // the measurement continues the same way checkAndStartBt would.
                    if (!result.containsValue(false)) {
                        showWeightInfoMeasureDialog();
                        startLeScan(null, null, mScanCallback, SCAN_PERIOD);
                        return;
                    }


                    // Index 0 is fine location, so a denied location permission gets the first
                    // title; any other denial gets the second.
                    String title = Objects.equals(result.get(permissions[0]), false) ?
                            getString(R.string.ble_permission_title) : getString(R.string.ble_permission_title2);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(title);
                    builder.setMessage(R.string.ble_permission_message);
                    builder.setPositiveButton(android.R.string.ok, null);
                    // Whichever way the dialog closes, the user is sent to system settings to
                    // grant the permission there.
                    builder.setOnDismissListener(dialog -> {
                        GngApplication.getApp().getMainActivity().callSystemSetting();
                    });
                    builder.show();
                }
            });

    /**
     * Reuses a fragment already registered under the class name, so the parent, result target and
     * request code are rebound each time before it is shown in the other_fragment container.
     */
    public static void showFragment(BaseActivity parentActivity, ResultFragment resultFragment, int requestCode) {
        String tag = WeightInfoFragment.class.getSimpleName();
        WeightInfoFragment fragment = (WeightInfoFragment) parentActivity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new WeightInfoFragment();
        }
        fragment.mParentActivity = parentActivity;
        fragment.mResultFragment = resultFragment;
        fragment.mRequestCode = requestCode;
        BaseFragment.showFragment(parentActivity, R.id.other_fragment, fragment, false);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_weight_info, null, false);
        initAppBar();

        mTvWeightDesc = v.findViewById(R.id.weight_info_desc);
        // Starts with an empty name in the description; the name is filled in later when
        // requestGetWeightInfo returns.
        mTvWeightDesc.setText(getString(R.string.weight_info_desc, ""));
        mTvWeightText = v.findViewById(R.id.weight_info_text);
        mEtWeightInput = v.findViewById(R.id.weight_info_input);
        mEtWeightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!mScanning) {
                    mUseBtDevice = false;
                }
            }
        });

        mEtWeightInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Dropping focus on Done lets the keyboard close, and false still lets the default
                // editor action run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mEtWeightInput.clearFocus();
                }
                return false;
            }
        });
        mWeightPicker = v.findViewById(R.id.weight_info_weight_picker);
        mWeightPicker.setViewMultipleSize(LINE_RULER_MULTIPLE_SIZE);
        mWeightPicker.setMaxValue(MIN_VALUE, MAX_VALUE);
        // The picker is set up for a 0 to 180 range with a value type multiple of 10.
        mWeightPicker.setValueTypeMultiple(10);
        mWeightPicker.getScrollView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger release the scroll view starts its scroller task so it can report
                // onScrollStopped once movement settles.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mWeightPicker.getScrollView().startScrollerTask();
                    // A value changed by hand is no longer a device reading
                    mUseBtDevice = false;
                }

                return false;
            }
        });
        mWeightPicker.setOnScrollChangedListener(new ObservableHorizontalScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ObservableHorizontalScrollView scrollView, int l, int t) {
            }

            // Turns the final scroll offset into a whole-kg value and centres the ruler on it. A
            // result of 0 shows "00" and leaves the save button as it was; any other value enables
            // save.
            @Override
            public void onScrollStopped(int l, int t) {
                int value = WeightViewHelper.getValueAndScrollItemToCenter(mWeightPicker.getScrollView(),
                        l, t, MAX_VALUE, MIN_VALUE, mWeightPicker.getViewMultipleSize());
                if (value != 0) {
                    mTvWeightText.setText(value + "");
                    mTvSave.setEnabled(true);
                } else {
                    mTvWeightText.setText("00");
                }
                mTvWeightText.requestLayout();
                mEtWeightInput.clearFocus();
            }
        });

        v.findViewById(R.id.weight_info_measure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the decimal field fires the text watcher, so a new measurement starts
                // with mUseBtDevice reset.
                mTvWeightText.setText("00"); // 체중 입력되는 부분 초기화
                mEtWeightInput.setText(""); // 체중 소수점 입력되는 부분 초기화
                checkAndStartBt();
            }
        });

        mTvSave = v.findViewById(R.id.weight_info_save);
        mTvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the string sent to the server from the whole part and the decimal field,
                // for example "65" and "43" give "65.43". An empty decimal field gives "65.".
                String weight = mTvWeightText.getText().toString() + "." + mEtWeightInput.getText().toString();
                String sendType = mUseBtDevice ? "D" : "U";
                requestSetWeight(weight, sendType);
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestGetWeightInfo();
    }

    /**
     * setVisibleAppBar(true) is called both before and after the title setup.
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
    protected boolean isStaticFragment() {
        return true;
    }

    @Override
    public void closeFragment() {
        // Hiding the keyboard can throw IllegalStateException when the fragment is no longer in a
        // usable state; it is logged so the result is still reported and the fragment still
        // closes.
        try {
            CommonUI.hideKeyboard(mEtWeightInput);
        } catch (IllegalStateException e) {
            CommonInfo.printDebugInfo(e);
        }

        // Reports the outcome before the base close runs, using the request code given to
        // showFragment.
        if (mResultFragment != null) {
            mResultFragment.onFragmentResult(mRequestCode, mUpdatedWeightInfo ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
        super.closeFragment();
    }

    /**
     * 체중 정보 측정 대기 팝업
     */
    private void showWeightInfoMeasureDialog() {
        // The OK button only dismisses. Cancel also stops the scan. Dismissing by any path clears
        // mMeasureDlg, so later null checks in the scan code and onTimeoutScan skip a dialog that
        // is gone.
        mMeasureDlg = CommonUI.createWeightInfoMeasureDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mMeasureDlg.setOnClickCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                stopLeScan();
            }
        });
        mMeasureDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mMeasureDlg = null;
            }
        });
        // show can throw IllegalStateException after the fragment's state is saved; the failure is
        // logged and the scan goes on without the dialog.
        try {
            mMeasureDlg.show(getParentFragmentManager(), "dwm");
        } catch (IllegalStateException e) {
            CommonInfo.printDebugInfo(e);
        }
    }

    /**
     * Initializes Bluetooth lazily and stops if that fails. If the adapter state check fails, it
     * shows a toast and clears mInitializedBt so the next tap runs initBt again. The scan starts
     * right away only when every permission is already held; otherwise the permission callback
     * starts it.
     */
    private void checkAndStartBt() {
        if (!mInitializedBt) {
            mInitializedBt = initBt();
            if (!mInitializedBt) {
                return;
            }
        }

        if (!checkBtState()) {
            Toast.makeText(getContext(), R.string.ble_message2, Toast.LENGTH_SHORT).show();
            mInitializedBt = false;
            return;
        }

        if (hasPermission(permissions)) {
            showWeightInfoMeasureDialog();
            startLeScan(null, null, mScanCallback, SCAN_PERIOD);
        }
    }

    /**
     * Stops at the first permission not granted and launches the request for the whole array,
     * returning false. The scan is then left to mPermissionResult's callback.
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

    @Override
    protected void onTimeoutScan() {
        if (mMeasureDlg != null && mMeasureDlg.isShowing()) {
            mMeasureDlg.dismiss();
        }
    }

    /*
    * 블루투스의 Hex값을 float으로 변환(체중)
     */
    private void displayData(String weightValue_Details) {
        // Null input is ignored, so the fields and picker keep their current values.
        if (weightValue_Details != null) {
            float weight = 0;
            if (mSelectedIndex == 0) {
                weight = BleUtil.getHexToDec(weightValue_Details);
            } else {
                int weightKg = BleUtil.getHexToInt(weightValue_Details);
                // Rounds the integer times 1.1023 to the nearest whole number with integer math:
                // for 1000, (11023000 + 5000) / 10000 = 1102.
                int weightLbs = (weightKg * 11023 + 5000) / 10000;
                weightLbs = weightLbs << 1;
                weight = BleUtil.getHexToDec(String.valueOf(weightLbs));
            }
            // The decoded value is in hundredths. For example, 6543 gives the text "65.43", which
            // splits into "65" for the whole part and "43" for the decimal field, and the picker
            // is set to 65.
            float weight_1 = weight / 100;
            String weightText = String.format(Locale.US, "%.2f", weight / 100.0);

            String firstNumberText = "";
            String secondNumberText = "";

            // A zero reading clears both fields and disables save. The empty strings below then
            // overwrite the "00" just set.
            if (weightText.equals("0.00")) {
                mTvWeightText.setText("00");
                mEtWeightInput.setText("");
                mTvSave.setEnabled(false);
            } else {
                firstNumberText = weightText.substring(0, weightText.indexOf("."));
                secondNumberText = weightText.substring(weightText.indexOf(".") + 1);
                mTvSave.setEnabled(true);
            }

            mTvWeightText.setText(firstNumberText);
            mEtWeightInput.setText(secondNumberText);
            mTvWeightText.requestLayout();
            mWeightPicker.setValue((int) weight_1);
        }
    }

    @Override
    protected void onWeightData(String value, String lockBit) {
        // This path treats lock bit "09" as a final reading and handles it like the scan callback.
        // displayData runs before mUseBtDevice is set, so the text watcher cannot leave the flag
        // false.
        super.onWeightData(value, lockBit);
        if (lockBit != null && lockBit.equals("09")) {
            cancelTimeoutTask();
            displayData(value);
            mUseBtDevice = true;
            stopLeScan();
            if (mMeasureDlg != null && mMeasureDlg.isShowing()) {
                mMeasureDlg.setEnabledOk(true);
            }
        }
    }

    /**
     * Returns early while a request is in flight, so repeated calls do not send duplicates. Both
     * callbacks clear the handler so a later call can retry.
     */
    private void requestGetWeightInfo() {
        if (mGetWeightInfoHandler != null) {
            return;
        }
        mGetWeightInfoHandler = new GetWeightInfoHandler(mParentActivity, getParentFragmentManager(), new NetworkProtocolHandlerReceiver() {
            @Override
            public void onResultOk(NetworkProtocolHandler handler) {
                mGetWeightInfoHandler = null;
                if (handler.m_res != null && handler.m_res instanceof GetWeightInfoRes) {
                    GetWeightInfoRes.GetWeightInfoResult result = ((GetWeightInfoRes.GetWeightInfoResult) handler.m_res.getData());
                    if (result != null) {
                        mMomName = result.momName;
                        mChlName = result.chlName;
                        // Only an exact "Y" sets the flag; null or any other value clears it.
                        if (result.birthChlYn != null && result.birthChlYn.equals("Y")) {
                            mBirthChlYn = true;
                        } else {
                            mBirthChlYn = false;
                        }
                        // Replaces the empty name set in getContentView with the mother's name
                        // from the response.
                        mTvWeightDesc.setText(getString(R.string.weight_info_desc, mMomName));
                    }
                }
            }

            @Override
            public boolean onError(int error, NetworkProtocolHandler handler) {
                mGetWeightInfoHandler = null;
                return false;
            }
        });
        mGetWeightInfoHandler.request();
    }

    /**
     * Ignores a second save while one is pending. It shows progress before sending, and both
     * callbacks hide it and clear the handler.
     */
    private void requestSetWeight(String weight, String sendType) {
        if (mSetWeightHandler != null) {
            return;
        }
        mSetWeightHandler = new SetWeightHandler(mParentActivity, getParentFragmentManager(), new NetworkProtocolHandlerReceiver() {
            @Override
            public void onResultOk(NetworkProtocolHandler handler) {
                hideProgress();
                mSetWeightHandler = null;

                if (handler.m_res != null && handler.m_res instanceof SetWeightRes) {
                    SetWeightRes.SetWeightResult result = ((SetWeightRes.SetWeightResult) handler.m_res.getData());
                    if (result != null) {
                        mUpdatedWeightInfo = true;
                        boolean resultLayout1 = false;
                        // When birthChlYn equals "N" ignoring case, kgKind decides the popup;
                        // otherwise bmiKind does. A kind that is present and differs from its
                        // fixed string selects the first popup, and a null kind selects the
                        // second.
                        if (result.birthChlYn != null && result.birthChlYn.equalsIgnoreCase("N")) {
                            if ((result.kgKind != null && !result.kgKind.equals("\uad8c\uc7a5"))) {
                                resultLayout1 = true;
                            }
                        } else {
                            if ((result.bmiKind != null && !result.bmiKind.equals("\uc815\uc0c1\uccb4\uc911\uad70"))) {
                                resultLayout1 = true;
                            }
                        }

                        if (resultLayout1) {
                            WeightInfoResult1DialogFragment dialog = CommonUI.createWeightInfoResult1Dialog(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                // The second button of either popup dismisses it and closes this
                                // fragment, which then reports RESULT_OK because
                                // mUpdatedWeightInfo is already set.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    closeFragment();
                                }
                            });
                            // The first popup gets the server's mnWeight and mmWeight values.
                            dialog.setInfo(result.memberName,
                                    result.birthChlYn,
                                    result.motherPeriodWeek,
                                    result.mnWeight,
                                    result.mmWeight,
                                    result.comment1,
                                    result.comment2);
                            // If the popup cannot be shown, the fragment closes at once so the
                            // saved result still reaches the caller.
                            try {
                                dialog.show(getParentFragmentManager(), "dwrm");
                            } catch (IllegalStateException e) {
                                CommonInfo.printDebugInfo(e);
                                closeFragment();
                            }
                        } else {
                            WeightInfoResult2DialogFragment dialog = CommonUI.createWeightInfoResult2Dialog(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    closeFragment();
                                }
                            });
                            // The second popup gets the weight string that was sent instead of
                            // values from the server.
                            dialog.setInfo(result.memberName,
                                    result.birthChlYn,
                                    result.motherPeriodWeek,
                                    weight,
                                    result.comment1,
                                    result.comment2);
                            try {
                                dialog.show(getParentFragmentManager(), "dwrm");
                            } catch (IllegalStateException e) {
                                CommonInfo.printDebugInfo(e);
                                closeFragment();
                            }
                        }
                    }
                }
            }

            @Override
            public boolean onError(int error, NetworkProtocolHandler handler) {
                hideProgress();
                mSetWeightHandler = null;
                return false;
            }
        });
        showProgress();
        mSetWeightHandler.request(weight, sendType);
    }

    private static void printLog(String msg) {
    }


    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Each advertisement is hex-encoded between scan record positions 11 and 16 and
            // upper-cased, then compared with the device address stripped of colons, to find
            // packets that carry their own device's address.
            BluetoothDevice scannedDevice = result.getDevice();
            if (scannedDevice != null && result.getScanRecord() != null) {
                byte[] scanRecord = result.getScanRecord().getBytes();
                String strScanRecord = BleUtil.ByteArrayToHex_position(scanRecord, 11, 16);
                strScanRecord = strScanRecord.toUpperCase();

                //기기를 저장하여 동일 기기인지 찾아줌
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // A device is accepted by its advertised name or by the address match. The kg
                // bytes and the lock bit are read from fixed positions in the scan record.
                if ((scannedDevice.getName() != null && scannedDevice.getName().equals("Chipsea-BLE")) || scannedDevice.getAddress().replaceAll(":", "").equals(strScanRecord)) {
                    mDeviceAddress = scannedDevice.getAddress();
                    String dataKG = BleUtil.ByteArrayToHex_position(scanRecord, 4, 5);
                    String dataLockBit = BleUtil.ByteArrayToLockBit(scanRecord, 10, 6, 8);
                    // For a device matched by address, a reading is final only on a "00" to "01"
                    // change between packets. For example, the lock bit sequence 01, 00, 00, 01
                    // fires on the fourth packet.
                    if (mDeviceAddress.replaceAll(":", "").equals(strScanRecord.toUpperCase())) {
                        newWeightD = true;
                        // A reading is final once the lock bit goes from "00" to "01"
                        if (past_lockBit.equals("00") && dataLockBit.equals("01")) {
                            cancelTimeoutTask();
                            displayData(dataKG);
                            mUseBtDevice = true;

                            stopLeScan();

                            if (mMeasureDlg != null && mMeasureDlg.isShowing()) {
                                mMeasureDlg.setEnabledOk(true);
                            }
                        }
                        // Stored after the check so the next packet is compared with this one.
                        past_lockBit = dataLockBit;
                    } else {
                        // A device accepted by name whose record does not carry its own address
                        // ends the scan, and a connection is attempted through mBluetoothLeService
                        // when it exists.
                        newWeightD = false;
                        stopLeScan();
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.connect(mDeviceAddress);
                        }
                    }
                }
            }
        }
    };
}
