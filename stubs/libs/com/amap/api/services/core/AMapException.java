// Stand-in for the AMap SDK: AMapException, holds the search services' success result code.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
