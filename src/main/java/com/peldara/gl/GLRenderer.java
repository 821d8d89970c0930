/*
 * Drives each frame of a GLSurfaceView. onDrawFrame advances the fade and scene managers, then
 * draws through the Sprite singleton under a top-left-origin orthographic projection.
 * onSurfaceChanged turns the surface size into a virtual screen size, scale rates and, in
 * portrait, a vertical offset, all stored in Global for the per-frame draw to read back. The fixed
 * GL state is set on surface creation, or by _draw if that has not happened yet.
 */
package com.peldara.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.peldara.system.Define;
import com.peldara.system.FadeManager;
import com.peldara.system.Global;
import com.peldara.system.SceneManager;
import com.peldara.system.Sprite;
import com.peldara.util.FColor;
import com.peldara.util.Utl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer
implements GLSurfaceView.Renderer
{
	private boolean 	mFirstInit = false;
	
	/**
	 * True only while _draw runs, so onDrawFrame can skip a draw that would overlap one in
	 * progress.
	 */
	private boolean		mDraw = false;
	private Thread		mThread = null;

	//fps値
	private long		mFpsTime = 0;
	private int			mFps = 0;
	
	//クリアカラー
	private FColor		mClearColor = new FColor(0, 0, 0, 1.0f);

	// ================================================
	//  コンストラクタ
	// ================================================
	/**
	 * コンストラクタ
	 */
	public GLRenderer(Context iContext)
	{
	}
	
	// ================================================
	//  Renderer準拠
	// ================================================
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		//テクスチャ系初期化
		GLTextureLoader.setGL10(gl);
		//レンダラ初期化
		firstSetting(gl);
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		checkGLError(gl);

		//広さをグローバルに反映
		Global.gHardwareWidth  = width;
		Global.gHardwareHeight = height;
		
		//スクリーンサイズ（変化していく要素）を取得する
		float scrW, scrH;
		//横長の場合 縦の長さを基準に考える
		if( width > height)
		{
			//縦を基準 960 x 640
			Global.gScreenRate 		= Define.kScreenHeight / height;
			// Landscape fixes the design height; gScreenRate maps hardware pixels to design units
			// and gScreenRateRev is its inverse.
			Global.gScreenRateRev	= height / Define.kScreenHeight;
			
			// Width follows the aspect ratio; with the 640 height the comment names and floating
			// division, a 1280x720 surface gives about 1137.8, cut to 1137 and then to the even
			// 1136.
			scrW = ((Define.kScreenHeight / height) * width);
			//幅は偶数に切り詰める
			int w = (int)scrW;
			if(w%2 == 1){ w--; }
			scrW = w;
			scrH = Define.kScreenHeight;
		}
		//縦長の場合 縦長なので、横幅を基準に考える
		else
		{
			//横を基準 640 x 960
			Global.gScreenRate 		= Define.kScreenWidth / width;
			// Portrait fixes the design width and scales the height instead; only this branch
			// writes the viewport globals and touch offset, so landscape leaves their earlier
			// values.
			Global.gScreenRateRev	= width / Define.kScreenWidth;
			
			scrW = Define.kScreenWidth;
			scrH = ((Define.kScreenWidth / width) * height);
			int ofsW = 0;
			// ofsH is the hardware height minus the scaled design height; half of it becomes the
			// vertical viewport and touch offset, while the width offset stays 0.
			int ofsH = (int)(Define.kScreenHeight * Global.gScreenRate);
			ofsH = height - ofsH;
			int halfW = 0;
			int halfH = ofsH / 2;
			Global.gViewportX = halfW;
			Global.gViewportY = halfH;
			Global.gViewportW = ofsW;
			Global.gViewportH = ofsH;
			Global.gTouchOffset.set(halfW,halfH);
		}
		Global.gScreenWidth = (int)scrW;
		Global.gScreenHeight = (int)scrH;
		Global.gScreenWidthHalf = Global.gScreenWidth/2;
		Global.gScreenHeightHalf = Global.gScreenHeight/2;

		//広さをGLに通達
		gl.glViewport(0, 0, Global.gHardwareWidth, Global.gHardwareHeight);
		
		//ビューポートの領域を指定する
		gl.glMatrixMode(GL10.GL_PROJECTION); //射影変換行列へ変更
		gl.glLoadIdentity();                 //単位行列を読み込む
		float scw = Global.gScreenWidth;
		float sch = Global.gScreenHeight;
		// Bottom and top are swapped so y grows downward from a top-left origin, in virtual units
		// rather than pixels.
		gl.glOrthof(0.0f, scw, sch, 0.0f, -1000f, 1000f);
		//スクリーンサイズが変更された場合もここで通知
		Utl.SRLog("screen w : "+Global.gScreenWidth+"  h : "+Global.gScreenHeight);
		
		Utl.SRLog("onSurfaceChanged : wh("+width+", "+height+") tof("+Global.gTouchOffset.x+", "+Global.gTouchOffset.y+")");
	}

	// ================================================
	//  Public
	// ================================================
	public void StartThread(){
		
	}
	public void StopThread(){
	}
	
	public void onSurfaceDestroyed(){

		//スレッドを止める
		if(mThread != null){
			mThread.interrupt();
			mThread = null;
		}

	    Utl.SRLog("onSurfaceDestroyed");
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		// Scene logic advances every frame, even when the draw below is skipped.
		_run();
		if(mDraw == false){
			mDraw = true;
			_draw(gl);
			mDraw = false;
		}else{
			Utl.SRLog("frame skip");
		}
	}

	/**
	 * Draws num right-aligned as up to dig+1 digit sprites 25 units apart, ending at x, with
	 * leading zeros hidden but the ones digit always shown. Negative values draw as 0. For num 42
	 * and dig 3, k starts at 1000, the zeros are skipped, 4 lands at x-25 and 2 at x.
	 */
	private void numDisp(int num, int dig, int x, int y, int z)
	{
		int k = 1;
		for(int i=0;i<dig;i++){
			k = (k * 10);
		}
		boolean disp = false;
		int no = 0;
		int xx = x - (25 * dig);
		int p = 25;
		if(num < 0) num = 0;
		do{
			no = ((num / k) % 10);
			if( (disp == true) 
			||  (k == 1) 
			||  (no != 0) )
			{
				Global.gStageCommon.drawObject(no, xx, y, z);
				disp = true;
			}
			xx += p;
			k = (k / 10);
		}while(k >= 1);
	}
	
	// ================================================
	//  private
	// ================================================
	/**
	 * run処理部
	 */
	private void _run()
	{
		////////////////////////////
		//ステージ動作部
		////////////////////////////
		FadeManager.getInstance().exec();
		SceneManager.getInstance().exec();
	}
	
	/**
	 * draw処理部
	 * @param gl
	 */
	private void _draw(GL10 gl)
	{
		checkGLError(gl);

		if(mFirstInit == false){
			firstSetting(gl);
		}

		//画面更新 ///////////////////////////////////////////////////////////////////////
		
		//広さをGLに通達
		gl.glViewport(0, 0, Global.gHardwareWidth, Global.gHardwareHeight);
		
		//ビューポートの領域を指定する
		gl.glMatrixMode(GL10.GL_PROJECTION); //射影変換行列へ変更
		// Projection is rebuilt each frame from Global, so a screen-size change there applies on
		// the next frame.
		gl.glLoadIdentity();                 //単位行列を読み込む
		float scw = Global.gScreenWidth;
		float sch = Global.gScreenHeight;
		gl.glOrthof(0.0f, scw, sch, 0.0f, -1000f, 1000f);
		
		//画面クリア
		gl.glClearColor( mClearColor.r, mClearColor.g, mClearColor.b, mClearColor.a ); //背景色黒
		gl.glClear( GL10.GL_COLOR_BUFFER_BIT );
		
		//描画系
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		//デバイスの大きさを盛り込む
		Sprite.getInstance().SetScreenSize(Global.gScreenWidth, Global.gScreenHeight);

		//スプライトシステム描画
		Sprite.getInstance().drawSprite(gl);
	}
	
	/**
	 * GLエラーチェック
	 * @param gl
	 */
	private void checkGLError(GL gl) {
		// An error left by any earlier GL call surfaces here as a RuntimeException, ending that
		// frame or surface change.
		int error = ((GL10) gl).glGetError();
		if (error != GL10.GL_NO_ERROR) {
			throw new RuntimeException("GLError 0x" + Integer.toHexString(error));
		}
	}
	
	/**
	 * GL初期設定
	 * @param gl
	 */
    private void firstSetting(GL10 gl)
    {
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glHint(GL10.GL_POINT_SMOOTH_HINT,       GL10.GL_FASTEST);
        gl.glHint(GL10.GL_LINE_SMOOTH_HINT,        GL10.GL_FASTEST);
        gl.glHint(GL10.GL_FOG_HINT,                GL10.GL_FASTEST);
 
        gl.glEnable(GL10.GL_CULL_FACE); //カリング処理を行う
 
        // Clockwise triangles are front faces; counter-clockwise ones are culled.
        gl.glFrontFace(GL10.GL_CW); //表を定義（時計回り）
        gl.glCullFace(GL10.GL_BACK); //背面をカリング
 
        // With no depth buffer, draw order alone decides overlap.
        gl.glDisable(GL10.GL_DEPTH_TEST); //Zバッファを無効
        gl.glDepthMask(false);
 
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glDisable(GL10.GL_DITHER);
 
        gl.glEnable(GL10.GL_TEXTURE_2D);
 
        // All three arrays stay enabled, so sprite draws must supply vertex, texture coordinate
        // and color data.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        
        mFirstInit = true;
    }
    
 }
