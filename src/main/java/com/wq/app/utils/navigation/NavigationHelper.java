/*
 * Opens a driving route between two named points in one of three map apps, or falls back to the
 * provider's web route page when that app's package is not installed. Each public method first
 * asks isAvailable whether the app's package is installed. If it is, the method starts an intent
 * carrying the app's own URI scheme. If not, it builds an HTTP route URL and passes it to jumpWeb,
 * which opens a browser or copies the link to the clipboard. The Baidu path first converts both
 * points with gaoDeToBaiDu, and no state is kept between calls.
 */
package com.wq.app.utils.navigation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.ClipboardManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class NavigationHelper {

    /**
     * Package names are compared exactly with installed package names by isAvailable, so any
     * mismatch here sends every call down the web branch.
     */
    private static final String PKG_AMAP = "com.autonavi.minimap";
    private static final String PKG_TENCENT = "com.tencent.map";
    private static final String PKG_BAIDU = "com.baidu.BaiduMap";

    /**
     * Gathers the name of every installed package and returns true only on an exact,
     * case-sensitive match with packageName. A null package list is treated as nothing installed.
     */
    private static boolean isAvailable(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<>();// 用于存储所有已安装程序的包名
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }

        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    // 输入起始点名称，起始点纬度，起始点经度，目标点名称，目标点纬度，目标点经度，调用高德地图进行导航
    public static void 高德地图(Context context, String sname, String slat, String slon, String dname, String dlat, String dlon) {
        // Coordinates and names arrive as strings and are concatenated into the URI as given, so
        // callers must pass them already formatted, e.g. slat "30.2".
        if (isAvailable(context, PKG_AMAP)) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The app URI carries latitude and longitude in separate named fields (slat/slon,
                // dlat/dlon), while the web URL below packs each point into one field.
                intent.setData(Uri.parse("androidamap://route?" +
                                "sourceApplication=" + "芒果巡检端" +
                                "&slat=" + slat +
                                "&slon=" + slon +
                                "&sname=" + sname +
                                "&dlat=" + dlat +
                                "&dlon=" + dlon +
                                "&dname=" + dname +
                                "&dev=0" +
                                "&t=2"));// t为导航类型（1:公交、2：驾车、3:步行、4:骑行） dev 是否偏移（0:lat 和 lon 是已经加密后的、1:需要进行加密）
                context.startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            // Each point here is written as "lon,lat,name": slon "120.1", slat "30.2" and sname
            // "A" give from=120.1,30.2,A.
            String destUrl = "http://uri.amap.com/navigation?from=" + slon + "," + slat + "," + sname + "&to=" + dlon + "," + dlat + "," + dname + "&mode=car&policy=0&coordinate=gaode&src=芒果巡检端&callnative=1";
            //使用浏览器打开
            jumpWeb(context, destUrl);
        }
    }

    // 输入起始点名称，起始点纬度，起始点经度，目标点名称，目标点纬度，目标点经度，调用腾讯地图进行导航
    public static void 腾讯地图(Context context, String sname, String slat, String slon, String dname, String dlat, String dlon) {
        // Same shape as the AMap method: the installed app gets the qqmap scheme, and otherwise
        // the web route planner opens through jumpWeb.
        if (isAvailable(context, PKG_TENCENT)) {
            try {
                Intent intent = new Intent();
                // Each point is written as "lat,lon" here: slat "30.2" and slon "120.1" give
                // fromcoord=30.2,120.1, and the web fallback uses the same order.
                String parameter = "type=drive" + "&from=" + sname + "&fromcoord=" + slat + "," + slon + "&to=" + dname + "&tocoord=" + dlat + "," + dlon;// type可选值：drive-驾车，bus-公交，walk-步行
                intent.setData(Uri.parse("qqmap://map/routeplan?" + parameter));
                context.startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            //进入网页的路径规划 腾讯地图
            String destUrl = "http://apis.map.qq.com/uri/v1/routeplan?type=drive&from=" + sname + "&fromcoord=" + slat + "," + slon + "&to=" + dname + "&tocoord=" + dlat + "," + dlon + "&policy=0&referer=" + "芒果巡检端";
            //使用浏览器打开
            jumpWeb(context, destUrl);
        }
    }

    // 输入起始点经纬度（高德地图或腾讯地图经纬度），目标点经纬，调用百度地图进行导航
    public static void 百度地图(Context context, String sname, String slat, String slon, String dname, String dlat, String dlon) {
        // Parsing runs before the install check, so a non-numeric coordinate throws
        // NumberFormatException on both the app and the web path. The other two methods never
        // parse their input.
        Double[] gaoDe = {Double.parseDouble(slon), Double.parseDouble(slat)};//定义高德起始点经纬
        Double[] gaoDe2 = {Double.parseDouble(dlon), Double.parseDouble(dlat)};//定义高德目标点经纬
        // gaoDeToBaiDu takes (lng, lat) and returns {lon, lat}, so index 0 of each result is
        // longitude and index 1 is latitude.
        Double[] BaiDu = gaoDeToBaiDu(gaoDe[0], gaoDe[1]);
        Double[] BaiDu2 = gaoDeToBaiDu(gaoDe2[0], gaoDe2[1]);
        // s and toX take the converted latitudes and s1 and toY the longitudes, so both URLs write
        // "lat,lon". For example, slat "30" and slon "120" give gaoDe {120.0, 30.0}, and s becomes
        // the converted latitude.
        double s = BaiDu[1], s1 = BaiDu[0];
        double toX = BaiDu2[1], toY = BaiDu2[0];
        if (isAvailable(context, PKG_BAIDU)) {
            try {
                Intent intent = new Intent();
                // The app URI fills region with the start name, while the web URL below uses a
                // fixed region and attaches each name through a name: field.
                String parameter = "region=" + sname + "&origin=" + s + "," + s1 + "&destination=" + toX + "," + toY + "&mode=driving";//mode可选值：driving驾车,transit 公交,walking步行,riding骑行
                intent.setData(Uri.parse("baidumap://map/direction?" + parameter));
                context.startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            //进入网页的路径规划 百度地图
            String destUrl = "http://api.map.baidu.com/direction?" +
                    "origin=" + "latlng:" + s + "," + s1 + "|name:" + sname +
                    "&destination=" + "latlng:" + toX + "," + toY + "|name:" + dname +
                    "&region=" + "中国" + "&mode=driving" + "&coord_type=bd09ll&output=html&src=" + "芒果巡检端";
            jumpWeb(context, destUrl);
        }
    }

    /**
     * 使用浏览器打开，无可用浏览器时复制链接到剪贴板
     */
    private static void jumpWeb(Context context, String url) {
        // trim drops surrounding whitespace before parsing. resolveActivity returns null when no
        // installed activity can view the URL, and that null chooses the clipboard branch instead
        // of calling startActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        ComponentName cn = intent.resolveActivity(context.getPackageManager());
        if (cn != null) {
            context.startActivity(intent);
        } else {
            // Uses the older android.text.ClipboardManager, whose setText stores the full
            // untrimmed URL as plain text. The toast then asks the user to open it in a browser.
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            //将链接复制到剪贴板
            cmb.setText(url);
            Toast.makeText(context, "已复制链接，打开浏览器查看", Toast.LENGTH_SHORT).show();
        }
    }

    //    高德坐标转百度坐标
    private static Double[] gaoDeToBaiDu(Double lng, Double lat) {//火星坐标系转百度坐标系
        // Multiplies π by 3000/180, giving about 52.36, and uses the result as the multiplier
        // inside the sine and cosine terms below. The method takes (lng, lat), computes a radius z
        // and an angle theta, nudges each by a small term, then adds fixed offsets.
        double pi = (3.14159265358979324 * 3000.0) / 180.0;
        // 转成百度坐标
        Double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * pi);
        Double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * pi);
        Double bd_lon = z * Math.cos(theta) + 0.0065;
        Double bd_lat = z * Math.sin(theta) + 0.006;
        // The result is ordered longitude first, then latitude, the same order as the arguments.
        Double[] doubles = new Double[2];
        doubles[0] = bd_lon;
        doubles[1] = bd_lat;
        return doubles;
    }
}
