/*
 * Opens files from the Android asset manager through a static Context that setContext must supply
 * first, and records each opened asset's size as available() reports it right after opening.
 * getInputStream and loadFileFromAssetByte put the folder prefix before the name, while
 * loadGraphicFromAsset uses the name as given.
 */
package com.peldara.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * アセット内からファイルを取得＆読込クラス
 */
public class FileLoader {
	private static final String kFolder = "c/";	
	private static Context mContext = null;
	private static int mLastFileSize = 0;
	
	public static void setContext( Context iContext ){
		mContext = iContext;
		mLastFileSize = 0;
	}
	
    public static void clear(){
    	// Loads need setContext to be called again after this.
    	mContext = null;
		mLastFileSize = 0;
    }

    // 最後に開いたファイルのサイズを取得するメソッド
    public static int getLastFileSize(){
    	return mLastFileSize;
    }

    // ファイルストリームを取得するメソッド
    public static InputStream getInputStream( String iFileName ) throws IOException{
    	String name = kFolder + iFileName;
    	InputStream in = mContext.getAssets().open( name );
		// BpaData.init reads this through getLastFileSize, so it must be read before another asset
		// is opened.
		mLastFileSize = in.available();
		
		return in;
    }

	public static byte[] loadFileFromAssetByte( String iFileName ) throws IOException{
		String name = kFolder + iFileName;
		
		InputStream in = mContext.getAssets().open( name );
		mLastFileSize = in.available();
		
		byte[] buf = new byte[mLastFileSize];
		
		new DataInputStream(in).readFully(buf);
		in.close();
				
		return buf;
	}	

	// グラフィック用ファイル読み込み
	public static byte[] loadGraphicFromAsset( String iFileName ) throws IOException{
		// ファイルをＩＮＰＵＴ
		InputStream in = mContext.getAssets().open( iFileName );
		mLastFileSize = in.available();
		// バッファの作成＆読み込み
		byte[] buf = new byte[mLastFileSize+4];
		// The first four bytes of the result stay zero, and the asset data starts at offset 4.
		new DataInputStream(in).readFully(buf,4,buf.length-4);
		in.close();
		return buf;
	}
}
