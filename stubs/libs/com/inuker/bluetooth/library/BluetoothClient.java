// Stand-in for BluetoothKit's BluetoothClient: no device is ever reached (the app only constructs it).
package com.inuker.bluetooth.library;

import android.content.Context;

public class BluetoothClient {
    public BluetoothClient(Context context) {
    }
}
