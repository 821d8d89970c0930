/*
 * Renders a string into a bitmap texture registered with the shared Sprite instance, then draws it
 * each frame as one quad placed by alignment flags. Text, color, size, bold, shadow and wrap width
 * are only stored by their setters and apply when CreateTexture rebuilds the Paint and bitmap.
 * Position, alignment and visibility are read directly by draw. DeleteText releases the texture
 * and resets sizes, and destroy calls it before the parent's teardown.
 */
package com.peldara.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.peldara.system.Action;
import com.peldara.system.Sprite;

public class BpText extends Action {

	// アライン指定
	public static final int kAlignLeft		= 0;
	/**
	 * Vertical flags share 0 with kAlignLeft and are ORed with horizontal ones, e.g. kAlignRight |
	 * kAlignBottom = 10.
	 */
	public static final int kAlignTop		= 0;
	public static final int kAlignCenter	= 1;
	public static final int kAlignRight		= 2;
	public static final int kAlignVCenter	= 4;
	public static final int kAlignBottom	= 8;

	//********************************************************************** <<< 初期化 >>>
	@Override
	public void execInit() {
	}

	@Override
	public void execMain() {
	}

	@Override
	public void destroy() {
		DeleteText();
		super.destroy();
	}

	@Override
	public void draw() {
		int x, y;
		if(!mInit || mTextureNo == -1 || !mDisp) {
			return;
		}
		Sprite spr = Sprite.getInstance();
		spr.SetTextureNo(mTextureNo);
		// Center is tested before right, so centering wins if both bits are set; e.g. mX = 100
		// with width 60 gives x = 70.
		if((mAlign & kAlignCenter) != 0) {
			x = mX - getWidth() / 2;
		} else if((mAlign & kAlignRight) != 0) {
			x = mX - getWidth();
		} else {
			x = mX;
		}
		if((mAlign & kAlignVCenter) != 0) {
			y = mY - getHeight() / 2;
		} else if((mAlign & kAlignBottom) != 0){
			y = mY - getHeight();
		} else {
			y = mY;
		}
 		// The quad spans the full texture size with UVs 0 to 1, so bitmap pixels map one to one,
 		// while alignment above uses the measured text size, so any padding lies right of and
 		// below the text.
 		spr.addSprite(x, y, x + mTexWidth, y + mTexHeight, mZ, 0.0f, 0.0f, 1.0f, 1.0f, -1);
	}

	//********************************************************************** <<< 破棄処理 >>>
	public void DeleteText() {
		Sprite spr = Sprite.getInstance();
		if(mTextureNo != -1) {
			spr.DeleteTexture(mTextureNo);
			mTextureNo = -1;
		}
		// Dropping the Paint also discards any shadow layer; text, position, alignment, bold and
		// break width are kept.
		mPaint = null;
		mInit = false;
		mShadow = false;
		mHeight = 16;
		mWidth = 16;
		mTexHeight = 16;
		mTexWidth = 16;
		mSize = 12;
		mColor = 0;
	}

	//********************************************************************** <<< 座標設定 >>>
	public void SetPos(int x, int y, int z) {
		mX = x;
		mY = y;
		mZ = z;
	}

	//********************************************************************** <<< テクスチャ生成 >>>
	public int CreateTexture(boolean genTex) {
		Bitmap bitmap;
		Sprite spr = Sprite.getInstance();
		// フラグ
		mInit = true;
		// ペイント設定
		if(mPaint == null) {
			mPaint = new Paint();
		}
		mPaint.setTextSize(mSize);
		mPaint.setColor(mColor);
		mPaint.setFakeBoldText(mBold);
		mPaint.setAlpha(255);
		mPaint.setFilterBitmap(true);
		mPaint.setDither(true);
		mPaint.setAntiAlias(true);
		if(mShadow) {
			mPaint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);
		}
		// テクスチャ生成
		if(mBreakWidth != 0 && mBreakWidth < getTextWidth()) {
			mWidth = mBreakWidth;
			mHeight = getTextHeight() * (getTextWidth() / mWidth + 1);
			mTexWidth = 16;
			// Doubles from 16 until it covers the width, e.g. 100 gives 16, 32, 64, 128.
			while(mWidth > mTexWidth) {
				mTexWidth += mTexWidth;
			}
			mTexHeight = 16;
			while(mHeight > mTexHeight) {
				mTexHeight += mTexHeight;
			}
			bitmap = Bitmap.createBitmap(mTexWidth, mTexHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			int index=0, plus=Integer.MAX_VALUE;
			// The first baseline sits at the ascent's magnitude so glyph tops start at y = 0.
			float linePointY = Math.abs(mPaint.getFontMetrics().ascent);
			while(plus != 0) {
				String str = mText.substring(index);
				// breakText counts how many characters of the remaining text fit in mWidth; it
				// returns 0 once the rest is empty, ending the loop. Later lines step down by
				// mSize, not by the full line height.
				plus = mPaint.breakText(str, true, mWidth, null);
				if(plus == 0) {
					break;
				}
				String drawText = mText.substring(index, index+plus);
				canvas.drawText(drawText, 0.0f, linePointY, mPaint);
				linePointY += mSize;
				index += plus;
			}
		} else {
			mWidth = getTextWidth();
			mHeight = getTextHeight();
			mTexWidth = 16;
			while(mWidth > mTexWidth) {
				mTexWidth += mTexWidth;
			}
			mTexHeight = 16;
			while(mHeight > mTexHeight) {
				mTexHeight += mTexHeight;
			}
			bitmap = Bitmap.createBitmap(mTexWidth, mTexHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawText(mText, 0.0f, Math.abs(mPaint.getFontMetrics().ascent), mPaint);
		}
		// テクスチャ生成
		if(mTextureNo != -1) {
			spr.DeleteTexture(mTextureNo);
		}
		mTextureNo = spr.setTextureBitmap(bitmap);
		// With genTex false no generation request is sent here.
		if(mTextureNo != -1 && genTex) {
			spr.GenTextureRequest(mTextureNo);
		}
		return mTextureNo;
	}

	//********************************************************************** <<< テキスト設定 >>>
	public void SetText(String str) {
		if(str != null && !str.isEmpty()) {
			mText = str;
		} else {
			// Null or empty input becomes one space so measuring and drawing always have a
			// character.
			mText = " ";
		}
	}

	//********************************************************************** <<< 色設定 >>>
	public void SetColor(int col) {
		mColor = col;
	}

	//********************************************************************** <<< フォントサイズ >>>
	public void SetFontSize(int size) {
		mSize = size;
	}

	//********************************************************************** <<< シャドウ設定 >>>
	public void SetShadow(float radius, float dx, float dy, int col) {
		mShadow = true;
		mShadowRadius = radius;
		mShadowDx = dx;
		mShadowDy = dy;
		mShadowColor = col;
	}

	//********************************************************************** <<< ボールド設定 >>>
	public void SetBold(boolean flag) {
		mBold = flag;
	}

	//********************************************************************** <<< アライン設定 >>>
	public void SetAlign(int align) {
		mAlign = align;
	}

	//********************************************************************** <<< 幅取得 >>>
	public int getWidth() {
		return mWidth;
	}

	//********************************************************************** <<< 高さ取得 >>>
	public int getHeight() {
		return mHeight;
	}

	//********************************************************************** <<< テキスト幅取得 >>>
	private int getTextWidth() {
		// Rounded up so the bitmap is never narrower than the fractional text width.
		return (int)Math.ceil(mPaint.measureText(mText));
	}

	//********************************************************************** <<< テキスト高さ取得 >>>
	private int getTextHeight() {
		Paint.FontMetrics met = mPaint.getFontMetrics();
		// Line height is the sum of ascent, descent and leading magnitudes, rounded up.
		return (int)Math.ceil(Math.abs(met.ascent)+Math.abs(met.descent)+Math.abs(met.leading));
	}

	//********************************************************************** <<< 表示設定 >>>
	public void SetDisp(boolean flag) {
		mDisp = flag;
	}

	//********************************************************************** <<< 折り返し幅設定 >>>
	public void SetBreakWidth(int width) {
		mBreakWidth = width;
	}

	//********************************************************************** <<< 変数宣言 >>>
	// フラグ
	private boolean mInit = false;
	// テキスト
	private String mText = "";
	private int mWidth = 16;
	private int mHeight = 16;
	// 座標
	private int mX = 0;
	private int mY = 0;
	private int mZ = 0;
	// 見た目
	private int mColor = 0;
	private int mSize = 12;
	private Paint mPaint = null;
	private boolean mShadow = false;
	private float mShadowRadius = 0.0f;
	private float mShadowDx = 0.0f;
	private float mShadowDy = 0.0f;
	private int mShadowColor = 0;
	private boolean mBold = false;
	// アライン設定
	private int mAlign = 0;
	// 表示設定
	private boolean mDisp = true;

	/**
	 * Zero disables wrapping in CreateTexture.
	 */
	private int mBreakWidth = 0;

	// テクスチャ周り
	private int mTextureNo = -1;
	private int mTexWidth = 16;
	private int mTexHeight = 16;

}
