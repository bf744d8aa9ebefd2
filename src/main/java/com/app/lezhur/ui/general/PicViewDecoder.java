package com.app.lezhur.ui.general;

import android.graphics.Bitmap;

import java.io.InputStream;

//图片视图的解码接口..
public interface PicViewDecoder {

	/**
	 * 创建示例一个位图
	 * @param remoteUri
	 * 远程地址
	 * @param in
	 * 问图片对应ied数据流
	 */
	public Bitmap decodePic(String remoteUri,InputStream in);
}
