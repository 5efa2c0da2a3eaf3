/*
 * Opens a two-item chooser for the stock photo: pick from the gallery or capture with the camera.
 * Each path is launched through startActivityForResult with its own FragmentPlace request code, so
 * the fragment's result handling can tell them apart. When hasSDCard reports no card, neither path
 * runs and a toast is shown instead.
 */
package com.zenbeto.mango_operation.activities.place

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.view.View

import com.zenbeto.mango.core.shortT
import com.wq.app.utils.WqUtil

import java.io.File

internal class NewStockImageClickListener(private val place:FragmentPlace) : View.OnClickListener {
    override fun onClick(view: View) {
        AlertDialog.Builder(place.context!!).setItems(arrayOf<CharSequence>(" 选择图片", "拍照")){_,which->
            if (WqUtil.hasSDCard()) {
                when (which) {
                    0 -> {
                        val intent = Intent(Intent.ACTION_PICK, null)
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                        place.startActivityForResult(intent, FragmentPlace.PLACE_REQUEST_TYPE.摆车图库请求)
                    }
                    1 -> {
                        // dFile is called on placeStockDir before the capture intent is built, and
                        // the camera then writes its output to that same path.
                        place.dFile(place.placeStockDir)
                        val intent = Intent("android.media.action.IMAGE_CAPTURE")
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(place.context!!, "${place.activity!!.packageName}.fileProvider", File(place.placeStockDir)) as Parcelable?)
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(place.placeStockDir)) as Parcelable?)
                        }
                        place.startActivityForResult(intent, FragmentPlace.PLACE_REQUEST_TYPE.摆车相机请求)
                    }
                }
            } else {
                shortT(place, "未找到存储卡，无法存储照片。")
            }
        }.show()
    }
}
