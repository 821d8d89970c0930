/*
 * Static fields hold the app context and the current GL10 for every caller, so texture code reads
 * the live context through getGL10 and loads PNG assets with loadBitmap. setContext must be called
 * before loadBitmap, and clear drops both references.
 */
package com.peldara.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * GLコンテキストとアセット画像の受け渡し
 */
public class GLTextureLoader {
	private static Context	mContext = null;
	private static GL10		mGL = null;

	public static void setContext( Context iContext ){
		mContext = iContext;
	}

	public static void clear(){
		mContext = null;
		mGL = null;
	}

	// GLコンテキストが作られるたびに設定
	public static void setGL10( GL10 iGL ){
		mGL = iGL;
	}

	public static GL10 getGL10(){
		return mGL;
	}

	// アセット直下の<name>.pngを読み込む
	public static Bitmap loadBitmap( String iName ){
		// Returns null after printing the stack trace when the asset is missing or unreadable.
		try {
			InputStream in = mContext.getAssets().open( iName + ".png" );
			Bitmap bitmap = BitmapFactory.decodeStream( in );
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
