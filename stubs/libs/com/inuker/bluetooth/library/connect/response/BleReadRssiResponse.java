// Stand-in for BluetoothKit: callback for an RSSI read (code 0 = success, data = RSSI).
package com.inuker.bluetooth.library.connect.response;

public interface BleReadRssiResponse {
    void onResponse(int code, Integer data);
}
