/*
 * Stores a pixel rectangle and returns it divided by the texture size as UV values; for example, u
 * 64 on a 256-wide texture gives fu 0.25. Until setTextureSize runs, the divisors are 1 and the
 * results are raw pixels.
 */
package com.peldara.system;

/**
 * テクスチャ上の切り出し矩形(ピクセル)と、その正規化UV(幅・高さ形式)
 */
public class TextureInfo {
	private int mU;
	private int mV;
	private int mW;
	private int mH;
	private float mTexWidth = 1.0f;		// テクスチャサイズ
	private float mTexHeight = 1.0f;

	// コンストラクタ
	public TextureInfo( int iU, int iV, int iW, int iH ){
		mU = iU;
		mV = iV;
		mW = iW;
		mH = iH;
	}
	// テクスチャサイズ設定
	public void setTextureSize( int iTexW, int iTexH ){
		mTexWidth = iTexW;
		mTexHeight = iTexH;
	}
	// 正規化座標取得
	public float fu(){
		return mU / mTexWidth;
	}
	public float fv(){
		return mV / mTexHeight;
	}
	public float fw(){
		return mW / mTexWidth;
	}
	public float fh(){
		return mH / mTexHeight;
	}
}
