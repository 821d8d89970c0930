/*
 * Loads a bitmap-animation asset into object texture regions and per-animation piece lists, keeps
 * the trailing PNG bytes until they are uploaded, and draws objects or animations through the
 * shared Sprite singleton. init reads the stream in one forward pass, and DabLoading advances a
 * byte cursor that init then uses to size the PNG tail. After init, InitTextureTrans and
 * TextureTrans upload the PNG and record the texture number that each draw call selects on Sprite
 * before adding sprites. CopyData builds a second instance with its own animation lists but the
 * same objects and texture number.
 */
package com.peldara.util;

import com.peldara.system.Sprite;
import com.peldara.system.Texture;
import com.peldara.system.TextureInfo;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * ビットマップアニメクラス
 */
public class BpaData {
	/**
	 * Compared against the first four bytes, read little-endian by getDWord; only the second mark
	 * leads to loading objects, animations and PNG data in init.
	 */
	public static int kBpaHeaderMark = 0x20415042;	// 物体情報だけ
	public static int kDabHeaderMark = 0x20424144;	// 物体情報＋ＰＮＧ

	/**
	 * Passed through as iFlag to BpaObject.draw and the animation lists; the overloads without a
	 * flag pass kFlagNone.
	 */
	public static int kFlagNone 	= 0;
	public static int kFlagHFlip 	= 1;

	private int 		mObjNum = 0;				// 物体数
	private int			mAnimListNum = 0;			// アニメリストの数
	private BpaObject[]	mObjectList = null;			// 物体リスト
	/**
	 * Indexed by the iAnim argument of the init and draw methods; InitAnim and the draw calls set
	 * current frame, loop, scale and pause on the selected list.
	 */
	private BpaAnimList[]	mAnimList = null;		// アニメデータ

	private DataInputStream mInput = null;			// 入力ストリーム
	private int mBinSize = 0;						// バイナリサイズ
	private int	mTextureNo = 0;						// テクスチャ番号
	/**
	 * Pushed into the animation list on every drawAnim and drawAnimFrame call, so a change takes
	 * effect on the next draw.
	 */
	private float	mScale = 1.0f;					// アニメ拡大率（縮尺 縦横共通）
	private int	mScaleOffY = 0;						// アニメ拡大時Y巾の差異調整
	private int	mTextureWidth = 0;					// テクスチャサイズ
	private int	mTextureHeight = 0;
	private byte[] mPng = null;						// PNGデータ
	private int	mPngSize = 0;						// PNGサイズ
	private boolean	mPause = false;					// ポーズフラグ
	/**
	 * Set only on instances built by CopyData; destroy then leaves mAnimList in place.
	 */
	private boolean	mCopy = false;					// コピー元データフラグ
	/**
	 * Scratch space for getWord; only its first two bytes are used.
	 */
	private byte[] mTempBuf = new byte[16];			// 汎用バッファ

	// 終了処理
	public void destroy() {
		// 自分のリストだけ削除
		mObjectList = null;
		// Only references are dropped, and the BpaObject entries are not destroyed; CopyData gives
		// copies the same objects array.
		if(mCopy == false){
			// コピーデータ以外の場合、アニメリストも削除
			mAnimList = null;
		}
		// PNGデータ削除
		mPng = null;
	}

	// 2バイトのデータ読み込み
	private int getWord(int iAdr){
		// Reads the next two bytes from mInput as an unsigned little-endian value in 0..65535,
		// e.g. bytes 0xFF, 0x80 give 0x80FF = 33023; a read failure yields 0.
		int ret = 0;
		try {
			mInput.readFully(mTempBuf, 0, 2);
		} catch (IOException e) {
			e.printStackTrace();
			return ret;
		}
		int first = mTempBuf[0];
		int second = mTempBuf[1];
		// Java bytes are signed, so 0xFF arrives as -1; masking restores 255.
		if(first < 0){
			first = first & 0xff;
		}
		if(second < 0){
			second = second & 0xff;
		}
		ret = (second << 8) | first;
		return ret;
	}
	// 4バイトのデータ読み込み
	private int getDWord(int iAdr){
		// Low word first, so bytes FF FF FF FF give 0xFFFF | 0xFFFF0000 = -1; values with the top
		// bit set come out negative.
		int first = getWord(iAdr);
		int second = getWord(iAdr + 2);
		int ret = (second << 16) | first;
		return ret;
	}
	// 矩形データの読み込み
	private BpRect getRect(int iAdr){
		// Four consecutive 32-bit values in left, top, right, bottom order, 16 bytes in all.
		BpRect rect = new BpRect();

		rect.left	= getDWord(iAdr);
		rect.top	= getDWord(iAdr+4);
		rect.right	= getDWord(iAdr+4*2);
		rect.bottom	= getDWord(iAdr+4*3);

		return rect;
	}
	// スキップ
	private void readSkip(int size){
		// Used for reserved fields; each caller adds the same size to its own cursor so the cursor
		// stays in step with the stream.
		try {
			mInput.skipBytes(size);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	// アニメファイル読み込み
	public void init( String iFile ){
		// テクスチャデータ読み込み
		try {
			// The asset name gets the FileLoader folder prefix; if opening fails, init returns
			// with nothing loaded.
			mInput = new DataInputStream( FileLoader.getInputStream( iFile ) );
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// リソースサイズ取得
		mBinSize = FileLoader.getLastFileSize();

		// cursor counts bytes consumed; together with mBinSize, the size of the asset just opened,
		// it gives the PNG length.
		int cursor = 0;

		// ヘッダーチェック
		int header = getDWord(cursor);
		// The header is a four-byte mark plus two skipped bytes, so the data starts at offset 6.
		readSkip(2);
		cursor = cursor + 4 + 2;

		// A BPA header loads nothing further: the object and animation lists stay as they were and
		// mPng stays null.
		if(header == kBpaHeaderMark){
			// １ファイル１オブジェクト用
		}
		else if(header == kDabHeaderMark){
			// 複数オブジェクト用
			cursor = DabLoading( cursor, iFile );
			// PNG読み込み
			mPngSize = mBinSize - cursor;
			// Everything after the last animation record is taken as PNG; a 1000-byte file whose
			// records end at cursor 372 leaves 628 PNG bytes.
			mPng = new byte[mPngSize];
			try {
				mInput.readFully(mPng, 0, mPngSize);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
		try {
			// The stream is closed on every path that opened it, including a header that matches
			// neither mark.
			mInput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mInput = null;
	}

	// データ読み込み(dab)
	private int DabLoading( int adr, String iFile ){
		// After the header come width, height, object count, animation count and two reserved
		// bytes, ten bytes that move the cursor from 6 to 16.
		int cursor = adr;
		// テクスチャデータ設定
		mTextureWidth =  getWord(cursor);
		cursor += 2;
		mTextureHeight =  getWord(cursor);
		cursor += 2;
		// データ数
		mObjNum = getWord(cursor);	// 物体数
		cursor += 2;
		mAnimListNum = getWord(cursor);// アニメリストの数
		cursor += 2;
		// 予備
		readSkip(2);
		cursor += 2;
		// 物体リスト
		mObjectList = new BpaObject[mObjNum];
		// Each object record is 88 bytes: four 16-bit texture values (8), a placement rectangle
		// (16) and 64 reserved bytes.
		for(int idx=0; idx<mObjNum; idx++){
			// 物体データの生成
			BpaObject obj = new BpaObject();
			// テクスチャ情報取得
			int fu = getWord(cursor);
			cursor += 2;
			int fv = getWord(cursor);
			cursor += 2;
			int fw = getWord(cursor);
			cursor += 2;
			int fh = getWord(cursor);
			cursor += 2;
			// 配置矩形取得
			BpRect rect = getRect(cursor);
			cursor += 4*4;
			// テクスチャ情報生成
			TextureInfo tInfo = new TextureInfo(fu, fv, fw, fh);
			// Each TextureInfo gets the full texture width and height read at the start of the
			// data.
			tInfo.setTextureSize(mTextureWidth, mTextureHeight);
			obj.SetTextureInfo(tInfo);
			// 配置設定
			obj.SetRect(rect);
			// 予備データのスキップ
			readSkip(32*2);
			cursor += 32*2;
			// 設定終了
			mObjectList[idx] = obj;
		}
		// アニメリスト
		mAnimList = new BpaAnimList[mAnimListNum];
		// Each animation record is a 68-byte head (entry count, total frames, 64 reserved bytes)
		// followed by its entries; an entry is 4 bytes plus 36 per piece (two rectangles and two
		// 16-bit frames).
		for(int idx=0; idx<mAnimListNum; idx++){
			// アニメデータ数
			int dataNum = getWord(cursor);
			cursor += 2;
			// 総フレーム数
			int frameNum = getWord(cursor);
			cursor += 2;
			// 予備
			readSkip(32*2);
			cursor += 32*2;
			// アニメデータの作成
			BpaAnimList animList = new BpaAnimList(frameNum,dataNum);
			// アニメデータの作成
			for(int idx2=0; idx2<dataNum; idx2++){
				// 物体No.の設定
				int objNo = getWord(cursor);
				cursor += 2;
				// データ数
				int pieceNum = getWord(cursor);
				cursor += 2;
				// InitAnimData, then AddPieceData once per piece, then EndPieceData, is the same
				// order CopyData uses for each entry.
				animList.InitAnimData( objNo, pieceNum );
				// データの設定
				for(int idx3=0; idx3<pieceNum; idx3++){
					// startRect
					BpRect sRect = getRect(cursor);
					cursor += 4*4;
					// endRect
					BpRect eRect = getRect(cursor);
					cursor += 4*4;
					// 開始フレーム
					int st = getWord(cursor);
					cursor += 2;
					// 終了フレーム
					int et = getWord(cursor);
					cursor += 2;
					// データの追加
					animList.AddPieceData(sRect, eRect, st, et);
				}
				// データの終了
				animList.EndPieceData();
			}
			// アニメデータの終了
			mAnimList[idx] = animList;
		}
		// Two objects and one animation with one entry of three pieces end at 16 + 2*88 + 68 + 4 +
		// 3*36 = 372.
		return cursor;
	}
	
	// テクスチャ転送準備
	public void InitTextureTrans(){
		// -1 is the not-ready value that TextureTrans replaces and that the filter and environment
		// setters check.
		mTextureNo = -1;
	}

	// テクスチャ転送フレーム分
	public boolean TextureTrans(){
		boolean ret = false;
		// メモリ上のPNGデータから設定
		mTextureNo = Sprite.getInstance().setTextureBin( mPng, mTextureWidth, mTextureHeight );
		// On -1 the PNG bytes are kept so the upload can be tried again; any other number releases
		// them and returns true.
		if(mTextureNo != -1){
			// ＰＮＧデータ削除
			mPng = null;
			mPngSize = 0;
			ret = true;
		}
		return ret;
	}

	// フィルター設定
	public void setTextureFilter(int iFilter){
		// While mTextureNo is -1, as after InitTextureTrans or a failed TextureTrans, the call is
		// ignored.
		if(mTextureNo == -1){
			// 未初期化状態
		}
		else {
			// テクスチャ準備完了
			Texture tex = Sprite.getInstance().getTexture(mTextureNo);
			tex.setTextureFilter(iFilter);
		}
	}

	// テクスチャ環境設定
	public void setTextureEnv(int iEnv){
		// Same -1 guard as setTextureFilter.
		if(mTextureNo == -1){
			// 未初期化状態
		}
		else {
			// テクスチャ準備完了
			Texture tex = Sprite.getInstance().getTexture(mTextureNo);
			tex.setTextureEnv(iEnv);
		}
	}

	// テクスチャ番号の取得
	public int getTextureNo(){
		return mTextureNo;
	}
	// テクスチャ番号の設定
	public void setTextureNo(int iNo){
		// CopyData uses this so the copy draws with the texture this instance uploaded.
		mTextureNo =iNo;
	}
	// アニメ縮尺の設定
	public void SetScale( float iScale ){
		mScale = iScale;
	}
	// アニメ拡大時Y巾の差異調整
	public void SetScaleOffY( int offY ){
		mScaleOffY = offY;
	}
	// 表示設定
	public void SetDisp( int iNo, boolean iDisp ){
		// Indices outside 0..mObjNum-1 are ignored.
		if(iNo < 0 || iNo >= mObjNum){
			// 範囲外
		}
		else {
			BpaObject obj = mObjectList[iNo];
			obj.SetDisp(iDisp);
		}
	}
	// アニメ終了返答
	public boolean isAnimFinished(int iAnim){
		BpaAnimList animList = mAnimList[iAnim];
		return animList.isFinished();
	}

	// オブジェクトデータ(矩形)の取得
	public TextureInfo getTextureData(int iObjNo){
		BpaObject obj = mObjectList[iObjNo];
		TextureInfo info = obj.GetTextureInfo();
		return info;
	}
	// アニメの初期化
	public void InitAnim(int iAnim, boolean iLoop){// アニメの初期化
		// Resets to frame 0 and sets looping; the list's centering setting is left as it was.
		BpaAnimList animList = mAnimList[iAnim];
		animList.SetCurrentFrame(0);
		animList.SetLoop(iLoop);
	}
	// アニメの初期化
	public void InitAnim(int iAnim, boolean iLoop, boolean iCentering){// アニメの初期化
		BpaAnimList animList = mAnimList[iAnim];
		animList.SetCurrentFrame(0);
		animList.SetLoop(iLoop);
		animList.SetCentering(iCentering);
	}
	// アニメの表示
	public void drawAnim(int iAnim, int iX, int iY, int iZ){
		// Color -1 and flag 0 are the defaults the shorter overloads pass on.
		drawAnim( iAnim, iX, iY, iZ, -1, 0 );
	}
	// アニメの表示
	public void drawAnim(int iAnim, int iX, int iY, int iZ, int iColor){
		drawAnim( iAnim, iX, iY, iZ, iColor, 0);
	}
	// アニメの表示
	public void drawAnim(int iAnim, int iX, int iY, int iZ, int iColor, int iFlag){
		// Indices at or above mAnimListNum are logged and nothing is drawn.
		if(iAnim >= mAnimListNum){
			// 範囲外
			Utl.SRLog("BpData:drawAnim:Over anim no = " + iAnim);
			return;
		}
		// Sprite is a shared singleton, so this texture is selected on each call before any sprite
		// is added.
		Sprite.getInstance().SetTextureNo(mTextureNo);
		BpaAnimList animList = mAnimList[iAnim];
		// Scale, Y offset and pause are pushed into the list on every call, since the list keeps
		// them between draws.
		animList.SetScale(mScale);
		animList.SetScaleOffY(mScaleOffY);
		animList.SetPause(mPause);
		animList.drawAnim(mObjectList, iX, iY, iZ, iColor, iFlag);
	}
	// アニメの表示(サイズ変更)
	public void drawAnimScale(int iAnim, int iX, int iY, int iZ, float iScale){
		drawAnimScale(iAnim, iX, iY, iZ, -1, iScale);
	}
	// アニメの表示(サイズ変更)
	public void drawAnimScale(int iAnim, int iX, int iY, int iZ, int iColor, float iScale){
		if(iAnim >= mAnimListNum){
			// 範囲外
			Utl.SRLog("BpData:drawAnimScale:Over anim no = " + iAnim);
			return;
		}
		Sprite.getInstance().SetTextureNo(mTextureNo);
		BpaAnimList animList = mAnimList[iAnim];
		// iScale is used in place of mScale; mScale is unchanged, and the next drawAnim or
		// drawAnimFrame pushes it back into the list.
		animList.SetScale(iScale);
		animList.SetScaleOffY(mScaleOffY);
		animList.SetPause(mPause);
		animList.drawAnim(mObjectList, iX, iY, iZ, iColor, 0);
	}
	// アニメの表示(フレーム指定)
	public void drawAnimFrame(int iAnim, int iX, int iY, int iZ, int iFrame){
		drawAnimFrame(iAnim, iX, iY, iZ, -1, iFrame, 0);
	}
	// アニメの表示(フレーム指定)
	public void drawAnimFrame(int iAnim, int iX, int iY, int iZ, int iColor, int iFrame){
		drawAnimFrame(iAnim, iX, iY, iZ, iColor, iFrame, 0);
	}
	// アニメの表示
	public void drawAnimFrame(int iAnim, int iX, int iY, int iZ, int iColor, int iFrame, int iFlag){
		if(iAnim >= mAnimListNum){
			// 範囲外
			Utl.SRLog("BpData:drawAnimFrame:Over anim no = " + iAnim);
			return;
		}
		Sprite.getInstance().SetTextureNo(mTextureNo);
		BpaAnimList animList = mAnimList[iAnim];
		animList.SetScale(mScale);
		animList.SetScaleOffY(mScaleOffY);
		animList.SetPause(mPause);
		animList.drawAnimFrame(mObjectList, iX, iY, iZ, iColor, iFrame, iFlag);
	}

	// 物体の表示
	public void drawObject(int iObj, int iX, int iY, int iZ){
		drawObject( iObj, iX, iY, iZ, -1, 0 );
	}
	// 物体の表示
	public void drawObject(int iObj, int iX, int iY, int iZ, int iColor){
		drawObject( iObj, iX, iY, iZ, iColor, 0);
	}
	// 物体の表示
	public void drawObject(int iObj, int iX, int iY, int iZ, int iColor, int iFlag){
		if(iObj >= mObjNum){
			// 範囲外
			Utl.SRLog("BpData:drawObject:Over obj no = " + iObj);
			return;
		}
		Sprite.getInstance().SetTextureNo(mTextureNo);
		BpaObject obj = mObjectList[iObj];
		// BpaObject.draw offsets iX, iY by the object's placement rectangle.
		obj.draw(iX, iY, iZ, iColor, iFlag);
	}
	// 物体の表示（拡大縮小）
	public void drawObjectScale(int iObj, int iX, int iY, int iZ, int iColor, float iScale){
		if(iObj >= mObjNum){
			// 範囲外
			Utl.SRLog("BpData:drawObject:Over obj no = " + iObj);
			return;
		}
		Sprite.getInstance().SetTextureNo(mTextureNo);
		BpaObject obj = mObjectList[iObj];
		// サイズ計算
		BpRect rect = obj.GetRect();
		// Centers the scaled rectangle on iX, iY, ignoring its left and top offset; 40x20 at scale
		// 1.5 and (100, 50) gives w2 30, h2 15 and corners (70, 35)-(130, 65).
		float w2 = rect.Width() / 2.0f;
		w2 *= iScale;
		float h2 = rect.Height() / 2.0f;
		h2 *= iScale;
		float x1 = iX - w2;
		float y1 = iY - h2;
		float x2 = iX + w2;
		float y2 = iY + h2;
		// 表示
		obj.draw((int)x1, (int)y1, (int)x2, (int)y2, iZ, iColor);
	}
	// アニメの現在フレームの取得
	public int getCurrentFrame(int iAnim){
		// アニメオーバーチェック
		if(iAnim >= mAnimListNum){
			// 範囲外
			Utl.SRLog("BpData:getCurrentFrame:Over anim no = " + iAnim);
			// -1 marks an out-of-range index.
			return -1;
		}
		BpaAnimList animList = mAnimList[iAnim];
		return 	animList.GetCurrentFrame();
	}

	// コピーデータ設定
	public void SetCopy(){
		mCopy = true;
	}
	// アニメリスト設定
	public void SetLists(BpaAnimList[] iAnimList, int iAnimListNum, BpaObject[] iObjList, int iObjNum){
		// The arrays are stored as given, not copied.
		mAnimList = iAnimList;
		mAnimListNum = iAnimListNum;
		mObjectList = iObjList;
		mObjNum = iObjNum;
	}
	
	// データのコピー
	public BpaData CopyData(){
		// アニメデータ
		BpaAnimList[] animList = new BpaAnimList[mAnimListNum];
		// アニメデータのコピー処理
		for(int idx=0; idx<mAnimListNum; idx++){
			// Each list is rebuilt with new rectangles, so the copy's frame, loop and pause
			// settings are kept apart from the source's.
			BpaAnimList srcAnim = mAnimList[idx];
			int pieceNum = srcAnim.GetPieceNum();
			// The list's GetPieceNum supplies the entry count for the constructor, as dataNum does
			// in DabLoading.
			BpaAnimList destAnim = new BpaAnimList(srcAnim.GetTotalFrame(),pieceNum);
			// ピースデータコピー
			for(int idx2=0; idx2<pieceNum; idx2++){
				BpaAnimData srcData = srcAnim.GetPieceData(idx2);
				// ピース数取得
				int num = srcData.GetPieceNum();
				destAnim.InitAnimData(srcData.GetObjectNo(), num);
				// 個々のピースコピー
				for(int idx3=0; idx3<num; idx3++){
					// 全項目のコピー
					BpRect srcRect = srcData.GetStartRect(idx3);
					BpRect sRect = new BpRect();
					// set fills a new BpRect, so changes to the copy's rectangles do not reach the
					// source.
					sRect.set(srcRect);

					srcRect = srcData.GetEndRect(idx3);
					BpRect eRect = new BpRect();
					eRect.set(srcRect);

					int sTime = srcData.GetShowTime(idx3);
					int hTime = srcData.GetHideTime(idx3);
					destAnim.AddPieceData(sRect, eRect, sTime, hTime);
				}
				destAnim.EndPieceData();
			}
			animList[idx] = destAnim;
		}
		// アニメークラスの生成
		BpaData data = new BpaData();
		// The copy shares mObjectList and the texture number with this instance; mScale,
		// mScaleOffY and mPause start at 1.0, 0 and false, and mPng stays null.
		data.SetCopy();
		data.SetLists(animList, mAnimListNum, mObjectList, mObjNum);
		// テクスチャ番号の設定
		data.setTextureNo(mTextureNo);
		return data;
	}

	// ポーズ
	public void setPause( boolean iPause ){
		// Applied to the animation list on the next draw call.
		mPause = iPause;
	}
	
	// アニメデータの変更
	public void changeAnimObject( int iAnm, int iSrcNo, int iDstNo ){
		BpaAnimList animList = mAnimList[iAnm];
		animList.changeAnimObject(iSrcNo, iDstNo);
	}
}
