// Binder interface by which the keep-alive services bind each other.
package com.zenbeto.mango_operation;

interface KeepAliveAidlInterface {
    String getProName();
}
