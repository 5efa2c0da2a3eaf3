package com.zenbeto.mango_operation.imodel

import android.graphics.drawable.Drawable

/**
 * 计算每个聚合点的样式。
 */
interface ClusterRender {
    /**
     * 根据聚合点的元素数目返回不同的绘制样式。
     * Draw different styles of clusters according to the number of
     * cluster items
     * @param clusterNum
     * @return Drawable 返回描述新的 Icon
     */
    fun getDrawAble(clusterNum: Int): Drawable
}
