/*
 * Holds a scene's actions and runs each one per exec call: execMain, then draw, each gated by flag
 * bits. Removal is deferred: actions marked for deletion go into mDelArray during the pass and are
 * destroyed and removed only after the loop, so the list never shrinks while it is being walked.
 * The bulk set and cancel methods write one flag bit on every listed action. setScene must come
 * before setAction, since each new action takes its scene from here; Scene's constructor does
 * this.
 */
package com.peldara.system;

import java.util.ArrayList;

public class ActionManager {
	
	/**
	 * Bit values stored in each Action's mFlag. Actions with a NoStop bit are skipped by the
	 * matching bulk stop call.
	 */
	public static final int		kActionFlagNone			= 0x00;
	public static final int		kActionFlagStopExec		= 0x01;
	public static final int		kActionFlagNoStopExec	= 0x02;
	public static final int		kActionFlagStopExecDraw	= 0x04;
	public static final int		kActionFlagNoStopExecDraw	= 0x08;
	public static final int		kActionFlagSuspend		= 0x10;

	public ArrayList<Action>	mActArray = new ArrayList<Action>();
	public ArrayList<Action>	mDelArray = new ArrayList<Action>();

	public Scene				mScene = null;

	public ActionManager(){
		
	}

	public void destroy(){
		mActArray	= null;
		mDelArray	= null;
	}

	public void  setScene( Scene iScene ){
		mScene = iScene;
	}

	public void  clearAllAction(){

		int max = mActArray.size();

		for( int idx = 0 ; idx < max ; idx++ ){
			Action act = mActArray.get(idx);
			if( act != null ){
				act.destroy();
			}
		}
		mActArray.clear();
		mDelArray.clear();
	}

	/**
	 * The scene is set before execInit so init can reach it. An action added during exec does not
	 * run until the next exec, because that loop's bound is fixed when the loop starts.
	 */
	public void  setAction( Action iAction ){
		iAction.setScene(mScene);
		iAction.execInit();
		mActArray.add( iAction );
	}

	/**
	 * Action does not override equals, so remove matches by identity.
	 */
	public void  delAction( Action iAction ){
		iAction.destroy();
		mActArray.remove( iAction );
	}

	/**
	 * Marks every action except iAction; the marked ones leave the list at the end of the next
	 * exec.
	 */
	public void  allDelActionApp( Action iAction ){

		Action		act;
		int			size;

		size = mActArray.size();

		for( int idx = 0 ; idx < size ; idx++ ){
			act = mActArray.get(idx);

			if( act != iAction ){
				act.sucide();
			}
		}
	}

	//	全アクションを抹殺します
	public void  allDelAction(){

		Action		act;
		int			max;

		max = mActArray.size();

		for( int idx = 0 ; idx < max ; idx++ ){
			act = mActArray.get(idx);

			act.sucide();
		}
	}
	// 実行停止を全アクションに投げます
	public void	setAllActionNoProcess(){

		Action act;
		int size = mActArray.size();

		for( int idx = 0 ; idx < size ; idx++ ){

			act = mActArray.get(idx);

			// Exempt actions keep running during a bulk stop.
			if( act.flagCheck( ActionManager.kActionFlagNoStopExec )){
				continue;
			}

			act.flagOn( ActionManager.kActionFlagStopExec );
		}
	}

	//	停止解除を全アクションに投げます
	public void  cancelAllActionNoProcess(){

		Action act;

		int size = mActArray.size();

		for( int idx = 0 ; idx < size ; idx++ ){
			act = mActArray.get(idx);
			act.flagOff( ActionManager.kActionFlagStopExec );
		}
	}

	// 実行停止描画停止を全アクションに投げます
	public void	setAllActionNoProccessNoDraw(){
		Action			act;
		int size = mActArray.size();

		for( int idx = 0 ; idx < size ; idx++ ){

			act = mActArray.get(idx);

			if(act.flagCheck(ActionManager.kActionFlagNoStopExecDraw)){
				continue;
			}
			act.flagOn( ActionManager.kActionFlagStopExecDraw );
		}
	}
	//	停止解除を全アクションに投げます
	public void  cancelAllActionNoProcessNoDraw(){

		Action		act;

		int size = mActArray.size();

		for( int idx = 0 ; idx < size ; idx++ ){
			act = mActArray.get(idx);
			act.flagOff(ActionManager.kActionFlagStopExecDraw);
		}
	}

	
	//	サスペンドを全アクションに投げます
	public void  setAllActionSuspend(){

		Action		act;

		int size = mActArray.size();

		for( int idx = 0 ; idx < size ; idx++ ){
			act = mActArray.get(idx);
			act.flagOn( ActionManager.kActionFlagSuspend );
		}
	}
	//	サスペンド解除を全アクションに投げます
	public void  cancelAllActionSuspend(){

		Action		act;

		int size = mActArray.size();

		for( int idx = 0 ; idx < size ; idx++ ){
			act = mActArray.get(idx);
			act.flagOff( ActionManager.kActionFlagSuspend );
		}
	}

	/**
	 * Each listed action runs at most once per call, and all removals happen after the loop.
	 */
	public void  exec(){

		Action		act;
		boolean		bExec, bDraw;

		int size = mActArray.size();
		for( int idx = 0 ; idx < size ; idx++ ){
			
			act = mActArray.get(idx);

			// An action marked before this pass is queued without being run or drawn.
			if( act.isDelete() ){
				//　死んでいるのは削除キューへ登録
				mDelArray.add( act );
			}else{
				// アクションの動作実行
				bExec	= true;
				bDraw	= true;

				// Any of the three bits skips execMain, but only StopExecDraw also skips draw. For
				// example, an action with only Suspend (0x10) is not updated but is still drawn.
				if(act.flagCheck(kActionFlagStopExec) ||
				   act.flagCheck(kActionFlagStopExecDraw)||
				   act.flagCheck(kActionFlagSuspend)){
					bExec = false;
				}

				if( bExec )	act.execMain();

				// An action may mark itself inside execMain. It is then not drawn and is queued
				// once, in the check below.
				if( act.isDelete() ||
				    act.flagCheck( kActionFlagStopExecDraw ) ){
					bDraw = false;
				}
				if( bDraw ){
					act.draw();
					
				}

				if( act.isDelete() ){
					mDelArray.add( act );
				}
			}
		}

		/*
			アクションの削除
		*/
		int			delMax;

		delMax = mDelArray.size();
		if( delMax > 0 ){
			// Each action is queued at most once per pass, so each is destroyed once.
			for( int idx = 0 ; idx < delMax ; idx++ ){
				act = mDelArray.get(idx);
				delAction(act);
			}
			mDelArray.clear();
		}
	}
}
