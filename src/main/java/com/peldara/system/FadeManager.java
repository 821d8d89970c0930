/*
 * Singleton full-screen fade overlay. setFade picks the color and starting alpha. Each exec call
 * then steps alpha by mSpeed, and draw hands the color to Sprite whenever the state is not None. A
 * fade in goes from alpha 255 to 0 and ends in None. A fade out goes from 0 to 255, waits
 * kFadeGcWait calls in Gc, then stays opaque in Loop until setFade is called again. With speed 16,
 * either direction takes 16 calls, since 16 × 16 = 256.
 */
package com.peldara.system;

import com.peldara.util.FColor;

public class FadeManager {
	public static final int	kFadeStateNone		= 0;
	public static final int	kFadeStateIn		= 1;	// だんだん明るくなる
	public static final int	kFadeStateOut		= 2;	// だんだん暗くなる
	public static final int	kFadeStateGc		= 3;	// GC待ち
	public static final int	kFadeStateLoop		= 4;	// だんだん暗くなる終了

	public static final int	kFadeKindBlackIn	= 1;
	public static final int	kFadeKindBlackOut	= 2;
	public static final int	kFadeKindWhiteIn	= 3;
	public static final int	kFadeKindWhiteOut	= 4;

	public static final int	kFadeGcWait			= 5;
	public static final int	kFadeDefaultSpeed	= 16;

	private static FadeManager mInstance = null;

	private int mState	= kFadeStateNone;

	private int mKind	= 0;
	private int mSpeed	= kFadeDefaultSpeed;
	private int mAlpha	= 0;
	private FColor mColor = new FColor();
	private int mWait	= 0;

	private FadeManager(){
		mState	= kFadeStateNone;
		mKind	= 0;
		mSpeed	= kFadeDefaultSpeed;
		mAlpha	= 0;
		mColor.set( 1.0f, 1.0f, 1.0f, 1.0f );
	}

	/**
	 * @return FadeManager
	 */
	public static FadeManager getInstance() {
		if( mInstance == null ){
			mInstance = new FadeManager();
		}
		return mInstance;
	}

	/**
	 * The next getInstance builds a fresh manager with default state.
	 */
	public static void deleteInstance() {
		mInstance = null;
	}

	public void setFade( int iKind ){
		setFade( iKind, kFadeDefaultSpeed );
	}

	public void setFade( int iKind, int iSpeed ){

		mKind = iKind;
		mSpeed = iSpeed;

		switch(iKind){
		case kFadeKindBlackIn:
		case kFadeKindBlackOut:
			mColor.set(0,0,0,1);
			break;
		case kFadeKindWhiteIn:
		case kFadeKindWhiteOut:
			mColor.set(1,1,1,1);
			break;
		// Unknown kinds draw black and are treated as a fade out by the check below.
		default:
			mColor.set(0,0,0,1);
			break;
		}
		// Only the two In kinds start opaque. With iSpeed 0, alpha never moves, so the fade never
		// finishes.
		if(iKind == kFadeKindBlackIn || iKind == kFadeKindWhiteIn){
			mState = kFadeStateIn;
			mAlpha = 255;
			mColor.a = 1.0f;
		}else{
			mState = kFadeStateOut;
			mAlpha = 0;
			mColor.a = 0.0f;
		}
	}

	public int getFadeState(){
		return mState;
	}
	public int getFadeKind(){
		return mKind;
	}

	public boolean isFadeLoop(){
		if( mState == kFadeStateLoop ){
			return true;
		}
		return false;
	}

	public boolean  isFadeNone(){
		if( mState == kFadeStateNone ){
			return true;
		}
		return false;
	}

	public void  exec(){

		// Loop keeps alpha at 255, and draw still runs because the state is not None.
		if(mState == kFadeStateNone || mState == kFadeStateLoop){
			return;
		}

		if(mState == kFadeStateIn){
			mAlpha -= mSpeed;
			if(mAlpha <= 0){
				mAlpha = 0;
				mState = kFadeStateNone;
			}
		}else if(mState == kFadeStateOut){
			mAlpha += mSpeed;
			if(mAlpha >= 255){
				mAlpha = 255;
				mWait = 0;
				mState = kFadeStateGc;
			}
		}else if(mState == kFadeStateGc){
			mWait++;
			if(mWait >= kFadeGcWait){
				mWait = 0;
				mState = kFadeStateLoop;
			}
		}

		// Maps 0–255 to 0.0–1.0; for example, 128 gives about 0.502.
		mColor.a = ((float)mAlpha) / 255;
	}

	public void draw(){
		// During a fade in, the overlay is drawn until alpha reaches 0 and the state returns to
		// None.
		if(mState != kFadeStateNone){
			Sprite.getInstance().addFade(mColor.get());
		}
	}
}
