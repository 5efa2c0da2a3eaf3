// Stand-in for the AMap SDK: MultiPointItem, one point of a many-point layer (the app only names the type).
package com.amap.api.maps.model;

public final class MultiPointItem {
}
