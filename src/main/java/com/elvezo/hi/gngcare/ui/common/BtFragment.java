/*
 * Base fragment for screens that talk to a Bluetooth LE scale. When its view is created, it checks
 * for BLE support and a switched-on adapter, then binds the BLE service. Once bound, the service
 * is pointed at mDeviceAddress with a callback that asks for a weight value when the device is
 * ready. Weight readings arrive as broadcasts, which go to mGattUpdateReceiver while the fragment
 * is resumed and are handed to onWeightData. Subclasses run timed scans with startLeScan, where a
 * task on the shared timer hops to the background handler to stop the scan and call onTimeoutScan.
 */
package com.elvezo.hi.gngcare.ui.common;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvezo.hi.gngcare.R;
import com.elvezo.hi.gngcare.ble.BleManagerCallbacks;
import com.elvezo.hi.gngcare.ble.BluetoothLeService;
import com.elvezo.hi.gngcare.ble.TimerTaskHandler;
import com.elvezo.hi.gngcare.common.CommonInfo;

import java.util.List;
import java.util.TimerTask;

public abstract class BtFragment extends BaseFragment {

    /**
     * Stays null until initBt reaches getAdapter, and checkBtState treats null as Bluetooth off,
     * so scans before that point only show the toast.
     */
    private BluetoothAdapter mBluetoothAdapter;
    protected BluetoothLeService mBluetoothLeService;
    /**
     * Read only in onServiceConnected, so a value set after the service has connected is not used
     * for that connection.
     */
    protected String mDeviceAddress;

    protected ScanCallback mScanCallback;
    /**
     * Identifies the one live timeout; the runnable posted by a fired task compares itself with
     * this field and does nothing if they differ.
     */
    protected TimerTask mStopScanTask;

    /**
     * True only when initBt got as far as bindService, so onDestroyView unbinds only a connection
     * that was actually bound; unbinding an unbound connection throws.
     */
    protected boolean mInitializedBt = false;
    /**
     * Set true only after startScan is issued, and it blocks startLeScan from starting a second
     * scan over a running one.
     */
    protected boolean mScanning = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInitializedBt = initBt();
    }

    /**
     * Returns false when there is no adapter or when isEnabled throws a RuntimeException, so
     * callers see every failure as "Bluetooth off".
     */
    protected boolean checkBtState() {
        boolean res = false;

        if (mBluetoothAdapter != null) {
            try {
                res = mBluetoothAdapter.isEnabled();
            } catch (RuntimeException e) {
                CommonInfo.printDebugInfo(e);
            }
        }
        return res;
    }

    protected boolean initBt() {
        // Returns before asking for BluetoothManager on devices without BLE; the false result
        // leaves mInitializedBt false and no service is bound.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getContext(), R.string.ble_message1, Toast.LENGTH_SHORT).show();
            return false;
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().
                getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // An adapter that exists but is switched off also returns false without binding, so the
        // user must turn Bluetooth on and recreate the view.
        boolean btresult = checkBtState();
        if (!btresult) {
            Toast.makeText(getContext(), R.string.ble_message2, Toast.LENGTH_SHORT).show();
            return false;
        }

        //블루투스 리스너
        //성공하면 데이터를 받는다..
        Intent gattServiceIntent = new Intent(getActivity(), BluetoothLeService.class);
        // Binding is asynchronous; the service reference and the device connection only appear
        // later in onServiceConnected.
        getActivity().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        return true;
    }

    @Override
    public void onDestroyView() {
        // Cancelled first so a pending timeout cannot post stopLeScan and onTimeoutScan after the
        // view is gone.
        cancelTimeoutTask();
        if (mInitializedBt) {
            getActivity().unbindService(mServiceConnection);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume, so weight broadcasts reach this fragment only
        // while it is resumed, and any scan ends when it leaves the foreground.
        stopLeScan();
        unregisterReceiver();
    }

    @Override
    public void onResume() {
        registerReceiver();
        super.onResume();
    }

    /**
     * The timeout is a delay in milliseconds: with timeout 10000, the task fires after about 10 s.
     * Null filters use the unfiltered startScan, which also ignores settings. The timeout is
     * scheduled before the scanner and permission checks, so onTimeoutScan still fires when no
     * scan was started.
     */
    protected void startLeScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback, long timeout) {
        boolean state = checkBtState();
        if (!state) {
            Toast.makeText(getContext(), R.string.ble_message2, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!mScanning) {
            // Cancels any older timeout so only the newest task can stop the scan.
            if (mStopScanTask != null) {
                mStopScanTask.cancel();
            }

            mStopScanTask = new TimerTask() {
                @Override
                public void run() {
                    // Captured here because inside the posted Runnable, "this" would be the
                    // Runnable, not the task the field is compared with.
                    final TimerTask task = this;
                    getBackgroundHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mStopScanTask != task) return;   // 그 사이 취소되었거나 새 검색이 시작됨
                            stopLeScan();
                            mStopScanTask = null;

                            onTimeoutScan();
                        }
                    });
                }
            };
            // Runs on the app-wide Timer from TimerTaskHandler; the actual stop work is posted to
            // the background handler rather than run on the timer thread.
            TimerTaskHandler.getTimer().schedule(mStopScanTask, timeout);

            if (mBluetoothAdapter == null) {
                return;
            }

            BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner == null) {
                return;
            }

            // Without BLUETOOTH_SCAN granted, the method returns with mScanning still false and no
            // callback stored, but the timeout stays scheduled.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                mScanCallback = callback;
                mScanning = true;
                if (filters == null) {
                    bluetoothLeScanner.startScan(callback);
                } else {
                    bluetoothLeScanner.startScan(filters, settings, callback);
                }
                onStartLeScan();
            }
        }
    }

    /**
     * Nulling the field also makes an already-posted timeout runnable fail its identity check and
     * return.
     */
    protected void cancelTimeoutTask() {
        if (mStopScanTask != null) {
            try {
                mStopScanTask.cancel();
            } catch (RuntimeException e) {
                CommonInfo.printDebugInfo(e);
            }
            mStopScanTask = null;
        }
    }

    /**
     * When the adapter is off, only the flag is cleared and onStopLeScan is not called. Otherwise
     * onStopLeScan runs even if no scan was active, for example from onPause.
     */
    protected void stopLeScan() {
        boolean state = checkBtState();
        if (!state) {
            Toast.makeText(getContext(), R.string.ble_message2, Toast.LENGTH_SHORT).show();
            mScanning = false;
            return;
        }

        if (mBluetoothAdapter != null) {
            BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (bluetoothLeScanner != null) {
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                    if (mScanCallback != null) {
                        // Delivers batched results to the callback before stopping, so readings
                        // buffered by the controller are not lost.
                        bluetoothLeScanner.flushPendingScanResults(mScanCallback);
                    }
                    bluetoothLeScanner.stopScan(mScanCallback);
                }
            }
        }

        if (mScanning) {
            mScanning = false;
        }
        onStopLeScan();
    }

    protected void onStartLeScan() {

    }

    protected void onTimeoutScan() {

    }

    protected void onStopLeScan() {

    }

    /**
     * Receives both extras as the raw strings from the broadcast; parsing is left to the subclass.
     */
    protected void onWeightData(String weight, String lockBit) {

    }

    //블루투스 연결되면 받음.
    //연결 즉시 데이터를 받을수 있음...
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This cast works only because the service returns its LocalBinder to an in-process
            // bind.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // A failed initialize only shows a toast; the callback is still set and connect is
            // still attempted.
            if (!mBluetoothLeService.initialize()) {
                Toast.makeText(getContext(), R.string.ble_message3, Toast.LENGTH_SHORT).show();
            }

            mBluetoothLeService.setBLECallback(bleManagerCallbacks);
            mBluetoothLeService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    private BleManagerCallbacks bleManagerCallbacks = new BleManagerCallbacks() {
        @Override
        public void onDeviceConnected() {

        }

        @Override
        public void onDeviceDisconnect() {

        }

        @Override
        public void onServicesDiscovered(boolean optionalServicesFound) {

        }

        @Override
        public void onDeviceReady() {
            // Checked because onServiceDisconnected can null the service before this callback
            // runs.
            if (mBluetoothLeService != null) {
                mBluetoothLeService.getWeightValue();
            }
        }

        @Override
        public void onBondingRequired() {

        }

        @Override
        public void onBonded() {

        }

        @Override
        public void onBluetoothClose() {

        }

        @Override
        public void onDeviceClose() {

        }

        @Override
        public void onDeviceNotSupported() {

        }

        @Override
        public void onError(String message, int errorCode) {

        }

        @Override
        public void onWeightValueSuccess() {

        }

        @Override
        public void onWeightChangeSuccess() {

        }
    };

    /**
     * The connection-state actions are accepted but ignored. Both services-discovered and
     * data-available deliver a reading, and only when weight (EXTRA_DATA) and lockBit
     * (EXTRA_DATA2) are both present; an intent missing either one is dropped.
     */
    protected final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.elvezo.hi.gngcare.ble.ACTION_GATT_CONNECTED".equals(action)) {

            } else if ("com.elvezo.hi.gngcare.ble.ACTION_GATT_DISCONNECTED".equals(action)) {

            } else if ("com.elvezo.hi.gngcare.ble.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                if (intent != null) {
                    if (intent.hasExtra("com.elvezo.hi.gngcare.ble.EXTRA_DATA") && intent.hasExtra("com.elvezo.hi.gngcare.ble.EXTRA_DATA2")) {
                        String lockBit = intent.getStringExtra("com.elvezo.hi.gngcare.ble.EXTRA_DATA2");
                        String weight = intent.getStringExtra("com.elvezo.hi.gngcare.ble.EXTRA_DATA");
                        onWeightData(weight, lockBit);
                    }
                }
            } else if ("com.elvezo.hi.gngcare.ble.ACTION_DATA_AVAILABLE".equals(action)) {
                if (intent != null) {
                    if (intent.hasExtra("com.elvezo.hi.gngcare.ble.EXTRA_DATA") && intent.hasExtra("com.elvezo.hi.gngcare.ble.EXTRA_DATA2")) {
                        String lockBit = intent.getStringExtra("com.elvezo.hi.gngcare.ble.EXTRA_DATA2");
                        String weight = intent.getStringExtra("com.elvezo.hi.gngcare.ble.EXTRA_DATA");
                        onWeightData(weight, lockBit);
                    }
                }
            }
        }
    };

    protected void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvezo.hi.gngcare.ble.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.elvezo.hi.gngcare.ble.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.elvezo.hi.gngcare.ble.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.elvezo.hi.gngcare.ble.ACTION_DATA_AVAILABLE");
        // RECEIVER_NOT_EXPORTED stops other apps from sending these actions to this receiver.
        ContextCompat.registerReceiver(getActivity(), mGattUpdateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    protected void unregisterReceiver() {
        // Throws if the receiver is not registered, so it relies on the onResume/onPause pairing
        // and must not be called twice in a row.
        getActivity().unregisterReceiver(mGattUpdateReceiver);
    }

}
