package com.elvezo.hi.gngcare.ble;

/**
 * BluetoothLeService 가 체중계와의 연결 상태와 결과를 알려주는 콜백
 */
public interface BleManagerCallbacks {

    /** 체중계에 GATT 연결됨 */
    void onDeviceConnected();

    /** 체중계와 연결 끊김 */
    void onDeviceDisconnect();

    /** 서비스 검색 완료 */
    void onServicesDiscovered(boolean optionalServicesFound);

    /** 체중 특성을 찾아 체중을 요청할 수 있음 */
    void onDeviceReady();

    void onBondingRequired();

    void onBonded();

    /** 블루투스가 꺼짐 */
    void onBluetoothClose();

    /** GATT 연결 해제(close) */
    void onDeviceClose();

    /** 체중 서비스가 없는 기기 */
    void onDeviceNotSupported();

    /**
     * BluetoothLeService passes the name of the failing GATT callback as message and its GATT
     * status as errorCode.
     */
    void onError(String message, int errorCode);

    /** 체중 값 알림(notify) 설정 완료 */
    void onWeightValueSuccess();

    void onWeightChangeSuccess();
}
