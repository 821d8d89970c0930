/*
 * Batches 2D draw calls for a native sprite renderer and manages a table of 32 texture slots.
 * Callers pick a slot with SetTextureNo, or with setBoxTexNo for boxes, frames, triangles and
 * fades. They then add shapes, each forwarded to native code with that slot's texture id and a Z
 * value. drawSprite runs once per frame: it builds any requested textures, advances the frame
 * counters, lets FadeManager draw, and flushes the native batch. Texture building is deferred
 * through per-slot request flags, and resume re-requests every loaded slot. After destroy both
 * tables are null, so the instance is discarded rather than reused.
 */
package com.peldara.system;

import android.graphics.Bitmap;

import com.peldara.util.Utl;

import javax.microedition.khronos.opengles.GL10;

public class Sprite {	
	/**
	 * Number of texture slots; also sizes the request flag array.
	 */
	public static final int kTextureMax = 32;
	/**
	 * Depth used by addFade for its full-screen box.
	 */
	public static final int kFadeZ  = 999;

	public static final int kDrawFlagNone  = 0;
	/**
	 * Bit values passed unchanged to native code as iFlag.
	 */
	public static final int kDrawFlagHFlip = 0x01;
	public static final int kDrawFlagAlpha = 0x02;
	
	private static Sprite mInstance = null;
	
	private Texture []mSprTexture = null;
	/**
	 * Slot used by addSprite* and getTexture(); it must hold a texture before a sprite is added,
	 * or getTexture returns null and getTextureId throws.
	 */
	private int mTextureNo = 0;
	/**
	 * Slot used by the box, frame, triangle and fade helpers; it defaults to slot 0.
	 */
	private int mBoxTexNo = 0;
	/**
	 * Set by GenTextureRequest and consumed by the next drawSprite.
	 */
	private boolean []mGenTextureRequest = new boolean[kTextureMax];
	
	
	private Sprite(){
		mSprTexture = new Texture[kTextureMax];
		for(int idx = 0;idx < kTextureMax;idx++){	mSprTexture[idx] = null;};
		for(int idx = 0;idx < kTextureMax;idx++){	mGenTextureRequest[idx] = false;};

		// Native setup runs after both tables are filled.
		SpriteInit();
	}

	
	public static Sprite getInstance(){
		if( mInstance == null ){
			mInstance = new Sprite();
		}
		return mInstance;
	}
	
	public static void deleteInstance(){
		if( mInstance != null ){
			mInstance.destroy();
		}
		mInstance = null;
	}

	public static boolean isInstance(){
		return mInstance != null;
	}
	
	
	public void SetTextureNo(int no){	
		mTextureNo = no;
	}

	public int GetTextureNo(){	
		return mTextureNo;
	}
	
	/**
	 * Only marks the slot; the texture is built in the next drawSprite.
	 */
	public void GenTextureRequest( int no ){
		mGenTextureRequest[no] = true;
	}
	
	/**
	 * Each flag is cleared before its texture is built; genTexture ignores empty slots.
	 */
	public void GenTextureRequestExec(){
		for(int idx = 0;idx < kTextureMax;idx++){
			if( mGenTextureRequest[idx] == true ){
				mGenTextureRequest[idx] = false;
				genTexture(idx);
			}
		};	
	}
	
	/**
	 * Leaves both tables null, so only deleteInstance should follow.
	 */
	public void destroy(){
		ClearTexture();
		mGenTextureRequest = null;
		SpriteDestroy();
	}
	
	public Texture getTexture(){
		return getTexture(mTextureNo);
	}

	/**
	 * Returns null when the table has been cleared or tex is negative; tex must also be below
	 * kTextureMax.
	 */
	public Texture getTexture(int tex){
		if( (mSprTexture == null) || (tex < 0) ){
			return null;
		}
		return mSprTexture[tex];
	}
	
	/**
	 * Out-of-range or empty slots are ignored; clearDatas runs before the slot is freed for reuse.
	 */
	public void DeleteTexture(int texNo){
		if( mSprTexture != null ){
			if( (texNo >= 0) && (texNo < kTextureMax) ){
				if( mSprTexture[texNo] != null ){
					mSprTexture[texNo].clearDatas();
					mSprTexture[texNo] = null;
				}	
			}
		}
	}
	
	public void ClearTexture(){
		if( mSprTexture != null ){
			for(int idx = 0;idx < kTextureMax;idx++){
				if( mSprTexture[idx] != null ){
					mSprTexture[idx].clearDatas();
					mSprTexture[idx] = null;
				}
			}
			mSprTexture = null;
		}
	}
	
	public native void SpriteInit();
	public native void SpriteDestroy();
	public native void SetScreenSize( int iWidth, int iHeight );

	public native void addSpriteNDK( int iLeft, int iTop, int iRight, int iBottom, int iZ, float iU, float iV, float iW, float iH, int iColor, int iFlag, int texId );
	public native void addSprite4cNDK( int iLeft, int iTop, int iRight, int iBottom, int iZ, float iU, float iV, float iW, float iH, int []iColor, int texId );
	public native void addSprite4pNDK(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int iZ, float u, float v, float w, float h, int iColor,int texId);
	public native void addSprite3pNDK(int x1, int y1, int x2, int y2, int x3, int y3, int iZ, float u1, float v1, float u2, float v2, float u3, float v3, int iColor,int texId);

	private native void drawSpriteNDK();

	public native void addTriangleNDK(int x1, int y1, int x2, int y2, int x3, int y3, int iZ, int iColor,int texId);

	
	
	
	
	
	/**
	 * Returns the lowest free slot, or -1 when all 32 are taken.
	 */
	private int getEmptyTexture(){
		for(int idx = 0;idx < kTextureMax;idx++){
			if( mSprTexture[idx] == null ){
				return idx;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the slot number, or -1 when the table is full; the texture is not built until
	 * genTexture runs for that slot.
	 */
	public int setTextureFile(String iFile){
		int no = getEmptyTexture();
		if( no == -1 ){
			return no;
		}
		mSprTexture[no] = new Texture();
		mSprTexture[no].setTextureFile(iFile);
		
		return no;
	}

	public int setTextureBitmap(Bitmap bitmap){
		int no = getEmptyTexture();
		if( no == -1 ){
			return no;
		}
		mSprTexture[no] = new Texture();
		mSprTexture[no].setTextureBitmap(bitmap);

		return no;
	}

	public int setTextureBin( byte []iData, int w, int h){
		int no = getEmptyTexture();
		if( no == -1 ){
			return no;
		}
		mSprTexture[no] = new Texture();
		mSprTexture[no].setTextureBin( iData, w, h );

		return no;
	}

	/**
	 * Claims a slot holding an empty Texture, to be filled later through setTexturePixels.
	 */
	public int setTextureReserve( int w, int h){
		int no = getEmptyTexture();
		if( no == -1 ){
			return no;
		}
		mSprTexture[no] = new Texture();

		return no;
	}

	/**
	 * The slot must already hold a Texture, such as one from setTextureReserve.
	 */
	public void setTexturePixels(int no, Bitmap bitmap){
		mSprTexture[no].setTextureBitmap(bitmap);
	}
	
	public void genTexture(){
		genTexture(mTextureNo);
	}
	
	/**
	 * The texture is created before its mapping is set; an empty slot is skipped.
	 */
	public void genTexture(int texNo){
		if( mSprTexture[texNo] != null ){
			mSprTexture[texNo].genTexture();
			mSprTexture[texNo].setTextureMapping();
		}
	}
	
	
	
	public void setBoxTexNo(int no){
		mBoxTexNo = no;
		Utl.SRLog("setBoxTexNo:"+no );
	}

	
	
	
	public void addSprite(int iLeft, int iTop, int iRight, int iBottom, int iZ, 
			float iU, float iV, float iW, float iH, int iColor){
		addSpriteNDK( iLeft, iTop, iRight, iBottom, iZ,	iU, iV, iW, iH, iColor, kDrawFlagNone, getTexture(mTextureNo).getTextureId() );
	}

	public void addSprite(int iLeft, int iTop, int iRight, int iBottom, int iZ, 
			float iU, float iV, float iW, float iH, int iColor, int iFlag ){
		Texture tex = getTexture(mTextureNo);
		addSpriteNDK( iLeft, iTop, iRight, iBottom, iZ,	iU, iV, iW, iH, iColor, iFlag, tex.getTextureId() );
	}
	
	public void addSprite4c(int iLeft, int iTop, int iRight, int iBottom, int iZ, 
			float iU, float iV, float iW, float iH, int []iColor ){
		Texture tex = getTexture(mTextureNo);
		addSprite4cNDK( iLeft, iTop, iRight, iBottom,
                iZ,	iU, iV, iW, iH, iColor, tex.getTextureId() );
	}

	public void addSprite4p(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int iZ,
			float u, float v, float w, float h, int iColor ){
		Texture tex = getTexture(mTextureNo);
		addSprite4pNDK( x1, y1, x2, y2,	x3, y3, x4,	y4,	iZ, u, v, w, h, iColor, tex.getTextureId() );
	}

	public void addSprite3p(int x1, int y1, int x2, int y2, int x3, int y3, int iZ,
			float u1, float v1, float u2, float v2, float u3, float v3, int iColor ){
		Texture tex = getTexture(mTextureNo);
		addSprite3pNDK(x1, y1, x2, y2,	x3, y3,	iZ, u1, v1, u2, v2, u3, v3, iColor, tex.getTextureId() );
	}
	
	
	
	/**
	 * Counters wrap through the modulo; e.g. at Integer.MAX_VALUE - 1 the increment reaches
	 * MAX_VALUE and the modulo makes it 0. gAnimSync holds still while the game is paused.
	 */
	public boolean drawSprite(GL10 gl) {
		GenTextureRequestExec();

		Global.gSyncCount++;
		Global.gSyncCount %= Integer.MAX_VALUE;
		if (!Global.gPauseFlag) {
			Global.gAnimSync++;
			Global.gAnimSync %= Integer.MAX_VALUE;
		}

		// FadeIn,Outの状態を取得する
		FadeManager.getInstance().draw();
		// FadeManager has already run, so anything it added is part of this flush.
		drawSpriteNDK();
		return true;
	}

	
	
	
	
	public void addBox(int iLeft, int iTop, int iWidth, int iHeight, int iZ, int iColor, int iFlag) {
		Texture tex = getTexture(mBoxTexNo);
		addSpriteNDK( iLeft, iTop, iLeft + iWidth, iTop + iHeight, iZ,
				0.0f, 0.0f, 1.0f, 1.0f, iColor, iFlag, tex.getTextureId());
	}

	public void addBox(int iLeft, int iTop, int iWidth, int iHeight, int iZ, int iColor ){
		Texture tex = getTexture(mBoxTexNo);
		addSpriteNDK( iLeft, iTop, iLeft+iWidth, iTop+iHeight, iZ,
				0.0f, 0.0f, 1.0f, 1.0f,	iColor, kDrawFlagNone, tex.getTextureId() );
	}

	/**
	 * Draws four 2-pixel strips at the left and top edges and just past the right and bottom
	 * edges; e.g. left 0, top 0, size 10x10 gives strips out to x=12 and y=12.
	 */
	public void addBoxFrame(int iLeft, int iTop, int iWidth, int iHeight, int iZ, int iColor ){
		int edge = 2;
		Texture tex = getTexture(mBoxTexNo);
		final int texId = tex.getTextureId();
		addSpriteNDK( iLeft, iTop, iLeft+edge, iTop+iHeight, iZ,
				0.0f, 0.0f, 1.0f, 1.0f,	iColor, kDrawFlagNone, texId);
		addSpriteNDK( iLeft, iTop, iLeft+iWidth, iTop+edge, iZ,
				0.0f, 0.0f, 1.0f, 1.0f,	iColor, kDrawFlagNone, texId);
		addSpriteNDK( iLeft+iWidth, iTop, iLeft+iWidth+edge, iTop+iHeight, iZ,
				0.0f, 0.0f, 1.0f, 1.0f,	iColor, kDrawFlagNone, texId);
		addSpriteNDK( iLeft, iTop+iHeight, iLeft+iWidth, iTop+iHeight+edge, iZ,
				0.0f, 0.0f, 1.0f, 1.0f,	iColor, kDrawFlagNone, texId);
	}

	public void addBox4c( int iLeft, int iTop, int iWidth, int iHeight, int iZ, int []iColor ){
		Texture tex = getTexture(mBoxTexNo);
		addSprite4cNDK( iLeft, iTop, iLeft+iWidth, iTop+iHeight, iZ,
				0.0f, 0.0f, 1.0f, 1.0f,	iColor, tex.getTextureId() );
	}
	
	public void addTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int iZ, int iColor ){
		Texture tex = getTexture(mBoxTexNo);
		addTriangleNDK( x1, y1, x2, y2,	x3, y3,	iZ, iColor, tex.getTextureId() );
	}
	
	/**
	 * Extends 2 pixels past every screen edge at kFadeZ, so the box covers the full screen.
	 */
	public void addFade(int iColor) {
		addBox(-2, -2, Global.gScreenWidth + 4, Global.gScreenHeight + 4, kFadeZ,iColor);
	}
	
	
	
	
	
	public void pause(){
	}

	/**
	 * Re-requests every loaded slot so its texture is built again on the next drawSprite.
	 */
	public void resume(){
		for(int idx = 0;idx < kTextureMax;idx++){
			if( mSprTexture[idx] != null ){
				GenTextureRequest(idx);
			}
		}
	}
}
