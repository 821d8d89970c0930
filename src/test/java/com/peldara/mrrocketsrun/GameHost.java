package com.peldara.mrrocketsrun;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.GalraNor.action.ActionCtrl;
import com.GalraNor.action.StageStartCtrl;
import com.GalraNor.action.TitleCtrl;
import com.GalraNor.scene.SceneAction;
import com.GalraNor.scene.SceneStageStart;
import com.jirbo.adcolony.AdColony;
import com.peldara.system.Action;
import com.peldara.system.FadeManager;
import com.peldara.system.Global;
import com.peldara.system.Save;
import com.peldara.system.Scene;
import com.peldara.system.SceneManager;
import com.peldara.system.SoundManager;
import com.peldara.system.Sprite;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.function.Supplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a device: builds MainActivity under Robolectric and does what the GL thread
 * does (surface created and changed, then one onDrawFrame a frame, idling the main looper after
 * each). Run as the game's start: mvn -q test -Dtest=GameHost -Dframes=N -Dtaps="frame:x,y;..."
 * (x, y in game units). The tests drive the game through the same class.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> {
                Class<?> t = method.getReturnType();
                return t == int.class ? 0 : t == boolean.class ? false : t == float.class ? 0f : null;
            });

    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public GLSurfaceView.Renderer renderer;
    public int frame = 0;
    public boolean verbose = false;
    private Scene lastScene = null;

    /** A clean start: the game's process-wide state as a new process has it, then the launch. */
    public GameHost start() {
        ReflectionHelpers.setStaticField(Global.class, "mInit", false);
        Global.gHeart = 3;
        Global.gHeartReviveTime = 0;
        Global.gPauseFlag = false;
        Global.gPauseTime = 0;
        Global.gTitleToHelp = false;
        Global.gV4VCEndFlag = false;
        Global.gAdColonySuccess = false;
        MainActivity.mMultiTouch = false;
        MainActivity.ClearAlertButtonFlag();
        ((List<?>) ReflectionHelpers.getStaticField(AdColony.class, "sV4VCListeners")).clear();
        SceneManager.deleteInstance();
        FadeManager.deleteInstance();
        Sprite.deleteInstance();
        SoundManager.deleteInstance();

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        renderer = ReflectionHelpers.getField(activity.getGLView(), "mRenderer");
        renderer.onSurfaceCreated(GL, null);
        renderer.onSurfaceChanged(GL, 1280, 720);
        return this;
    }

    /** Through the title's Start to the stage start screen, waiting for input. */
    public StageStartCtrl toStageStart() {
        untilFunc(TitleCtrl.class, 2, 300);
        tapBox(-433, -157, 304, 120);
        until(SceneStageStart.class, 300);
        StageStartCtrl ctrl = untilFunc(StageStartCtrl.class, 2, 300);
        frames(2);
        return ctrl;
    }

    /** On through Play into a run past its countdown. */
    public ActionCtrl toRun() {
        toStageStart();
        tapBox(122, 139, 371, 181);
        until(SceneAction.class, 100);
        return untilFunc(ActionCtrl.class, 2, 400);
    }

    public Scene scene() {
        return SceneManager.getInstance().getCurrentScene();
    }

    /** The first action of the given class in the current scene, or null. */
    public <T extends Action> T action(Class<T> actionClass) {
        Scene sc = scene();
        if (sc == null || sc.mActManager == null) return null;
        for (Action act : sc.mActManager.mActArray) {
            if (actionClass.isInstance(act) && !act.isDelete()) return actionClass.cast(act);
        }
        return null;
    }

    public static int func(Action act) {
        return ReflectionHelpers.getField(act, "mFuncState");
    }

    /** Runs frames until the controller of the given class is in the given state. */
    public <T extends Action> T untilFunc(Class<T> actionClass, int funcState, int max) {
        for (int i = 0; i < max; i++) {
            T act = action(actionClass);
            if (act != null && func(act) == funcState) return act;
            frame();
        }
        throw new AssertionError("no " + actionClass.getSimpleName() + " in state " + funcState + " after " + max + " frames");
    }

    public void frame() {
        renderer.onDrawFrame(GL);
        frame++;
        shadowOf(Looper.getMainLooper()).idle();
        Scene sc = scene();
        if (sc != lastScene) {
            lastScene = sc;
            if (verbose) System.out.println("frame " + frame + ": " + (sc == null ? "none" : sc.getClass().getSimpleName()));
        }
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    /** Runs frames until the current scene is of the given class; fails after max frames. */
    public void until(Class<? extends Scene> sceneClass, int max) {
        for (int i = 0; i < max; i++) {
            if (sceneClass.isInstance(scene())) return;
            frame();
        }
        throw new AssertionError("no " + sceneClass.getSimpleName() + " after " + max + " frames, at " + scene());
    }

    public void touch(int action, float gx, float gy) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, gx * Global.gScreenRateRev, gy * Global.gScreenRateRev, 0);
        activity.onTouchEvent(e);
        e.recycle();
    }

    /** A tap as a player gives it: down, a frame that sees it, up, a frame. */
    public void tap(float gx, float gy) {
        touch(MotionEvent.ACTION_DOWN, gx, gy);
        frame();
        touch(MotionEvent.ACTION_UP, gx, gy);
        frame();
    }

    /** A drag in steps, one frame each, released at the end. */
    public void drag(float x0, float y0, float x1, float y1, int steps) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        frame();
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
            frame();
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
        frame();
    }

    /**
     * Frames, with a little real time between them, until what posts from Utl's own threads has
     * arrived: the first non-null answer of the check.
     */
    public <T> T await(Supplier<T> check, String what) {
        for (int i = 0; i < 200; i++) {
            T answer = check.get();
            if (answer != null) return answer;
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
            frame();
        }
        throw new AssertionError("no " + what);
    }

    /** The next activity started, e.g. a share. */
    public Intent nextStarted() {
        return await(() -> shadowOf(activity).getNextStartedActivity(), "activity started");
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Save.kSaveFileName, Context.MODE_PRIVATE);
    }

    /** Taps the centre of a hit box given relative to the screen centre. */
    public void tapBox(int left, int top, int width, int height) {
        tap(Global.gScreenWidthHalf + left + width / 2, Global.gScreenHeightHalf + top + height / 2);
    }

    @Test
    public void run() {
        verbose = true;
        start();
        int frames = Integer.parseInt(System.getProperty("frames", "300"));
        String taps = System.getProperty("taps", "");
        for (String t : taps.split(";")) {
            if (t.trim().isEmpty()) continue;
            String[] fxy = t.trim().split("[:,]");
            frames(Integer.parseInt(fxy[0]) - frame);
            tap(Float.parseFloat(fxy[1]), Float.parseFloat(fxy[2]));
        }
        frames(Math.max(0, frames - frame));
        System.out.println("frame " + frame + ": " + scene().getClass().getSimpleName() + " (end)");
    }
}
