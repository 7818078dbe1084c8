/*
 * Holds one render target's texture handle, size, per-pixel memory and name as a plain data
 * object; @Keep stops code shrinking from removing or renaming it.
 */
package com.taobao.android.libqueen.util;

import android.support.annotation.Keep;

/**
 * Queen 渲染目标
 */
@Keep
public class QueenRenderTargetBean {
    public int textureId;      //纹理ID
    public int width;         //宽
    public int height;        //高
    public int pixelSize;     //像素内存占用大小
    public String targetName;   //渲染目标名称

    public QueenRenderTargetBean(int textureId, int width, int height, int pixelSize, String targetName) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
        this.targetName = targetName;
        this.pixelSize = pixelSize;
    }

    /**
     * Leaves textureId at 0 and targetName at null, so only the size fields carry values.
     */
    public QueenRenderTargetBean(int width, int height, int pixelSize) {
        this.width = width;
        this.height = height;
        this.pixelSize = pixelSize;
    }
}
