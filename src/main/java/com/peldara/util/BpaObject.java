/*
 * Holds one object's placement rectangle, texture region and display flag, and turns a draw
 * position into a Sprite quad using the rectangle and the texture region.
 */
package com.peldara.util;

import com.peldara.system.Sprite;
import com.peldara.system.TextureInfo;

/**
 * ビットマップアニメ物体クラス
 */
public class BpaObject {
	private BpRect mRect = null;				// 配置矩形(目的地矩形)
	private boolean mDisp = true;				// 表示設定(false:非表示/true:表示)
	private TextureInfo	mInfo = null;			// テクスチャ情報
	
	// 終了処理
	public void destroy(){
		mRect = null;
		// Resets the display flag to its initial value of true.
		mDisp = true;
		mInfo = null;
	}
	// 配置設定
	public void SetRect( BpRect iRect ){
		mRect = iRect;
	}
	// 表示設定
	public void SetDisp( boolean iFlag ){
		mDisp = iFlag;
	}
	// 配置情報取得
	public BpRect GetRect(){
		return mRect;
	}
	// 表示設定の取得
	public boolean GetDisp(){
		return mDisp;
	}
	// テクスチャ情報の設定
	public void SetTextureInfo( TextureInfo iInfo ){
		mInfo = iInfo;
	}
	// テクスチャ情報の取得
	public TextureInfo GetTextureInfo(){
		return mInfo;
	}

	// 物体の描画
	public void draw( int iX, int iY, int iZ, int iColor ){
		// Flag 0 is passed when none is given.
		draw( iX, iY, iZ, iColor, 0 );
	}
	// 物体の描画
	public void draw( int iX, int iY, int iZ, int iColor, int iFlag ){
		// 描画原点を考慮して座標変更
		int x = iX + mRect.left;
		// A rectangle with left -8, top -16 and a Width and Height of 16 and 32, drawn at (100,
		// 200), covers (92, 184)-(108, 216).
		int y = iY + mRect.top;
		int w = mRect.Width();
		int h = mRect.Height();
		// 表示
		Sprite.getInstance().addSprite(x, y, x+w, y+h, iZ, mInfo.fu(), mInfo.fv(), mInfo.fw(), mInfo.fh(), iColor, iFlag );
	}
	
	// 物体の描画(サイズ指定)
	public void draw( int iX1, int iY1, int iX2, int iY2, int iZ, int iColor ){
		// 表示
		Sprite.getInstance().addSprite(iX1, iY1, iX2, iY2, iZ, mInfo.fu(), mInfo.fv(), mInfo.fw(), mInfo.fh(), iColor );
	}
}
