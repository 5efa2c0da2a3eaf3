/*
 * Builds the custom AMap info window for light markers on FragmentLight. It also shares state with
 * the fragment through markerInfoWindowShowing, numberId and deviceTypeId. For a marker titled
 * Constant.MARKER_Light, getInfoWindow finds the matching WqMarker in fragment.markersLight by id.
 * It fills an inflated layout from that entry's extraMsg strings and wires the root click to the
 * detail screen and the check-in button to the fragment's operation dialog. getInfoContents always
 * returns null, so only getInfoWindow supplies content.
 */
package com.zenbeto.mango_operation.activities.light

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.zenbeto.mango.core.StartActivity
import com.zenbeto.mango_operation.R
import com.zenbeto.mango_operation.app.Constant
import com.zenbeto.mango_operation.app.bean.WqMarker

class FragmentLightInfoWindowAdapter(private val fragment: FragmentLight) : AMap.InfoWindowAdapter {
    override fun getInfoContents(marker: Marker?): View? {
        return null
    }

    override fun getInfoWindow(marker: Marker?): View? {
        if(marker == null||marker.title == null){
            return null
        }else{
            // Recorded before the title is checked, so any titled marker becomes the showing
            // marker, even one that gets no window.
            fragment.markerInfoWindowShowing = marker
            when(marker.title){
                Constant.MARKER_Light->{
                    // Markers are matched by AMap marker id. If nothing matches, the inflated
                    // layout is still returned with its default content and no click handlers.
                    val list:List<WqMarker> = fragment.markersLight.filter { it.id==marker.id }
                    val view:View = fragment.activity!!.layoutInflater.inflate(R.layout.layout_info_light, null,false)
                    if (list.isNotEmpty()){
                        val number = list[0].extraMsg?.get("number")
                        val position = list[0].extraMsg?.get("position")
                        val status = list[0].extraMsg?.get("state").toString()
                        // extraMsg holds every value as a string. These three are parsed to
                        // numbers for the visibility rules and the dialog call below.
                        val distance = (list[0].extraMsg?.get("distance") ?: "").toFloat()
                        val inspectionRadius = (list[0].extraMsg?.get("inspectionRadius") ?: "").toFloat()
                        val deviceType = (list[0].extraMsg?.get("deviceType") ?: "").toInt()
                        // The root click reads fragment.numberId when it fires, not when this
                        // window is built, so it opens whichever light last set this field.
                        fragment.numberId = list[0].extraMsg?.get("id") ?: ""
                        view.findViewById<TextView>(R.id.light_info_id).text = number
                        view.findViewById<TextView>(R.id.light_now_position).text = position
                        var text = ""
                        // Any status code outside 0 to 5 leaves the status label empty.
                        when(status){
                            "0"->{
                                text  ="正常"
                            }
                            "1"->{
                                text = "待巡检(1天)"
                            }
                            "2"->{
                                text = "待巡检(2天)"
                            }
                            "3"->{
                                text = "待巡检(3天)"
                            }
                            "4"->{
                                text = "超时未巡检"
                            }
                            "5"->{
                                text = "待维修"
                            }
                        }
                        view.findViewById<TextView>(R.id.light_marker_operation_tv).text = text
                        view.findViewById<RelativeLayout>(R.id.layout_info_light_root).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if(list.isNotEmpty()){
                                    StartActivity(fragment,"LightDetailActivity?id=${fragment.numberId}")
                                }
                            }
                        })
                        view.findViewById<TextView>(R.id.light_operation_dk_tv).setOnClickListener(object :View.OnClickListener{
                            override fun onClick(v: View?) {
                                fragment.getOperationDialog(deviceType)
                                // deviceTypeId is stored on the fragment only when the button is
                                // tapped, after the dialog call.
                                fragment.deviceTypeId = deviceType
                            }

                        })
                        // With inspectionRadius 50 and distance 30, the check-in button shows and
                        // the hint hides.
                        view.findViewById<TextView>(R.id.light_operation_dk_tv).visibility = if (inspectionRadius >= distance) View.VISIBLE else View.GONE
                        // With inspectionRadius 50 and distance 120, the hint shows "70.0". At
                        // exactly 50 both views show, and the hint reads 0.0. Beyond 300 both
                        // views are hidden.
                        view.findViewById<TextView>(R.id.light_radius_now).visibility = if (distance >= inspectionRadius && distance <= 300f) View.VISIBLE else View.GONE
                        view.findViewById<TextView>(R.id.light_radius_now).text = "您距离打卡区：${distance-inspectionRadius}米"
                    }

                    return view
                }
                else->return null
            }
        }
    }
}
