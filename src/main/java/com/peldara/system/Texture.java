/*
 * Keeps a decoded Bitmap as the source of one GL texture and uploads it to whichever GL10
 * GLTextureLoader currently holds. One of the set methods fills the bitmap. Then genTexture and
 * setTextureMapping run on the GL thread in that order, since both bind mTextureId. The GL10 that
 * created the name is remembered, so a recreated context gets a fresh name on the next genTexture.
 */
package com.peldara.system;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.peldara.gl.GLTextureLoader;
import com.peldara.util.FileLoader;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * One texture slot of Sprite. The source bitmap is kept, so the GL texture can be built again
 * after the GL context is lost (Sprite.resume).
 */
public class Texture {
	private Bitmap	mBitmap = null;					// 転送元
	private int		mTextureId = 0;					// GLテクスチャ名
	private GL10	mGL = null;						// テクスチャ名を作ったコンテキスト
	private int		mFilter = 0;					// 0:リニア 1:ニアレスト
	private int		mEnv = GL10.GL_MODULATE;		// テクスチャ環境

	// アセットのファイルから設定
	public void setTextureFile( String iFile ){
		try {
			byte[] buf = FileLoader.loadGraphicFromAsset( iFile );
			// The first four bytes of the loaded buffer are skipped and decoding starts at offset
			// 4; on IOException the previous bitmap is kept.
			mBitmap = BitmapFactory.decodeByteArray( buf, 4, buf.length - 4 );
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ビットマップから設定
	public void setTextureBitmap( Bitmap iBitmap ){
		mBitmap = iBitmap;
	}

	// メモリ上のPNGから設定
	public void setTextureBin( byte[] iPng, int iW, int iH ){
		mBitmap = BitmapFactory.decodeByteArray( iPng, 0, iPng.length );
	}

	// GLテクスチャへ転送(GLスレッド)
	public void genTexture(){
		GL10 gl = GLTextureLoader.getGL10();
		if( mBitmap == null || gl == null ){
			return;
		}
		// 新しいコンテキストでは名前を取り直す
		if( mGL != gl ){
			int[] ids = new int[1];
			gl.glGenTextures( 1, ids, 0 );
			mTextureId = ids[0];
			mGL = gl;
		}
		gl.glBindTexture( GL10.GL_TEXTURE_2D, mTextureId );
		GLUtils.texImage2D( GL10.GL_TEXTURE_2D, 0, mBitmap, 0 );
	}

	// テクスチャパラメータ設定
	public void setTextureMapping(){
		GL10 gl = GLTextureLoader.getGL10();
		if( mBitmap == null || gl == null ){
			return;
		}
		// Any filter value other than 1 gives linear filtering.
		int filter = ( mFilter == 1 ) ? GL10.GL_NEAREST : GL10.GL_LINEAR;
		gl.glBindTexture( GL10.GL_TEXTURE_2D, mTextureId );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE );
		gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE );
		gl.glTexEnvf( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, mEnv );
	}

	public int getTextureId(){
		return mTextureId;
	}

	public void setTextureFilter( int iFilter ){
		mFilter = iFilter;
	}

	public void setTextureEnv( int iEnv ){
		mEnv = iEnv;
	}

	// GLテクスチャと転送元の破棄
	public void clearDatas(){
		// The name is deleted only in the context that created it; after a context change it is
		// just forgotten, since it does not belong to the live context.
		if( mTextureId != 0 && mGL != null && mGL == GLTextureLoader.getGL10() ){
			mGL.glDeleteTextures( 1, new int[]{ mTextureId }, 0 );
		}
		mTextureId = 0;
		mGL = null;
		mBitmap = null;
	}
}
