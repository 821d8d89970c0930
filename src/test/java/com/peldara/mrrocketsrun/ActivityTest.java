/*
 * Tests MainActivity's lifecycle work by driving the game through GameHost. The tests press the
 * back key, click dialog buttons, and call the activity controller's pause and resume. They check
 * the shared state in Global, SceneManager and SoundManager, and use Robolectric shadows to read
 * the alarms, notifications, started activities and "Games" log lines. player() seeds the save
 * before a launch, and run() goes on from there into a live run. exitStopped lets code that calls
 * System.exit(0) run without ending the test JVM.
 */
package com.peldara.mrrocketsrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.GalraNor.action.ActionCtrl;
import com.GalraNor.action.TitleCtrl;
import com.peldara.system.ActionManager;
import com.peldara.system.Global;
import com.peldara.system.Save;
import com.peldara.system.SceneManager;
import com.peldara.system.SoundManager;
import com.peldara.system.Sprite;
import com.peldara.util.Utl;

import java.io.IOException;
import java.security.Permission;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** MainActivity's own jobs: the quit dialog, leaving and returning, saving, notifications, Play Games, language. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test has a fresh host.
     */
    private final GameHost host = new GameHost();

    /**
     * Sets a high score of 100000, marks the help as seen and stamps the heart revive time as now.
     * Only the heart count and the saved level vary between tests.
     */
    private static void player(int hearts, int level) {
        GameHost.prefs().edit().putLong(Save.kSaveHighScore, 100000).putInt(Save.kSaveHeart, hearts).putInt(Save.kSaveHelp, 1)
                .putLong(Save.kSaveHeartReviveTime, System.currentTimeMillis()).putInt(Save.kSaveLevel, level).commit();
    }

    /**
     * Three hearts and level 1, then on through the title and stage start into a run past its
     * countdown.
     */
    private ActionCtrl run() {
        player(3, 1);
        return host.start().toRun();
    }

    private boolean suspended(Object act) {
        // Casts to the base Action to read the suspend flag that the action manager sets.
        return ((com.peldara.system.Action) act).flagCheck(ActionManager.kActionFlagSuspend);
    }

    private void back() {
        // Only the key-up event is sent. That is enough to open the quit dialog.
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void backOpensTheQuitDialogThatPausesAndCancelResumesTheRun() {
        ActionCtrl ctrl = run();
        back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you quit the game?", shadowOf(dialog).getMessage().toString());
        // While the dialog is showing, the scene manager is paused, the run's controller is
        // suspended and the music is stopped.
        assertTrue(SceneManager.getInstance().isPause());
        assertTrue(suspended(ctrl));
        assertFalse(SoundManager.getInstance().isBgmPlaying());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so work posted by the button click runs before the state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SceneManager.getInstance().isPause());
        assertFalse(suspended(ctrl));
        assertTrue(SoundManager.getInstance().isBgmPlaying());
        int scroll = Global.gActionScroll;
        host.frames(3);
        // The scroll only grows while the run is moving, so a larger value after 3 frames shows
        // the run really resumed.
        assertTrue(Global.gActionScroll > scroll);
    }

    @Test
    public void quitOkSetsTheHeartAlarmAndQuits() {
        // One heart, so quitting leaves hearts to revive and an alarm is expected.
        player(1, 0);
        host.start();
        back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        exitStopped(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        // Because exitStopped turns the exit into an exception, the activity can still be
        // inspected after the quit.
        assertTrue(host.activity.isFinishing());
        assertTrue(shadowOf(alarms()).getNextScheduledAlarm() != null);
    }

    /** Runs what ends the process with System.exit(0), stopping the exit itself. */
    private static void exitStopped(Runnable quit) {
        // The current manager is kept and restored in finally, so later tests run under it again.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every permission check. This includes the one made when the manager is
            // replaced again in finally.
            @Override public void checkPermission(Permission perm) { }
            // Turns the exit into an exception carrying its status, which is caught below.
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            quit.run();
        } catch (SecurityException exit) {
            // Only status 0 is accepted. If the action never calls exit, there is nothing to catch
            // and the assertion is not reached.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void anActivityMadeAgainInTheSameProcessSetsTheGameUpAgain() {
        host.start();
        // The destroy is wrapped because it can end in System.exit.
        exitStopped(() -> host.activity.destroy(false));
        // Destroying the activity clears the process-wide save.
        assertNull(Global.gSave);
        // A second activity in the same JVM must take Global.gActivity over and load the save
        // again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(again, Global.gActivity);
        assertTrue(Global.gSave != null);
    }

    @Test
    public void aRunLeftComesBackPausedAndItsMusicFollowsThePauseButton() {
        ActionCtrl ctrl = run();
        host.controller.pause();
        assertTrue(SceneManager.getInstance().isPause());
        assertTrue(suspended(ctrl));
        assertFalse(SoundManager.getInstance().isBgmPlaying());
        // Pausing unregisters every sensor listener.
        assertTrue(shadowOf((android.hardware.SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
        // Replaces the request array with an all-false one, so the check at 320 sees only requests
        // made by resume.
        ReflectionHelpers.setField(Sprite.getInstance(), "mGenTextureRequest", new boolean[Sprite.kTextureMax]);
        host.controller.resume();
        assertFalse(SceneManager.getInstance().isPause());
        assertFalse(suspended(ctrl));
        // Resume asks for the texture of the current action data to be built again.
        assertTrue(((boolean[]) ReflectionHelpers.getField(Sprite.getInstance(), "mGenTextureRequest"))[Global.gActData.getTextureNo()]);
        int scroll = Global.gActionScroll;
        host.frames(3);
        // After resume the run stays on the game's own pause. The scroll does not move and the
        // music stays off until the pause button is touched.
        assertTrue(Global.gPauseFlag);
        assertEquals(scroll, Global.gActionScroll);
        assertFalse(SoundManager.getInstance().isBgmPlaying());
        // The pause button sits 40 game units in from the top-right corner. One frame lets the
        // game handle the touch.
        host.touch(android.view.MotionEvent.ACTION_DOWN, Global.gScreenWidth - 40, 40);
        host.frame();
        assertFalse(Global.gPauseFlag);
        assertTrue(SoundManager.getInstance().isBgmPlaying());
        host.controller.pause();
        assertFalse(SoundManager.getInstance().isBgmPlaying());
    }

    @Test
    public void everySavedFieldSurvivesANewStartAndNoSaveKeepsTheDefaults() {
        host.start();
        // With the preferences cleared, loadExec reports that there is no save and the defaults
        // stay, such as level 0.
        GameHost.prefs().edit().clear().commit();
        Save fresh = new Save();
        assertFalse(fresh.loadExec());
        assertEquals(0, fresh.saveData.level);
        Save.SaveData d = Global.gSave.saveData;
        // Each field gets a distinct value so any mix-up shows in the string below. The heart
        // count is taken from Global.gHeart (2), not from saveData.
        d.highScore = 11; d.sendScore = 12; d.sendError = true; d.heartReviveTime = 13; d.totalLength = 14; d.level = 5;
        d.control = 1; d.sound = 1; d.help = 1; d.gameCount = 9; d.noReview = true; d.endReview = true;
        Global.gHeart = 2;
        Global.gSave.saveExec();
        Save loaded = new Save();
        assertTrue(loaded.loadExec());
        Save.SaveData l = loaded.saveData;
        // A single string comparison shows every field that failed to load at once.
        assertEquals("11 12 true 2 13 14 5 1 1 1 9 true true", l.highScore + " " + l.sendScore + " " + l.sendError + " " + l.heart + " "
                + l.heartReviveTime + " " + l.totalLength + " " + l.level + " " + l.control + " " + l.sound + " " + l.help + " "
                + l.gameCount + " " + l.noReview + " " + l.endReview);
    }

    @Test
    public void leavingShortOfHeartsSetsAnAlarmWhoseNotificationOpensTheGameAndReturningCancelsIt() {
        player(1, 0);
        host.start();
        // Pausing with hearts short is what sets the alarm.
        host.controller.pause();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        long expected = System.currentTimeMillis() + 300000L + Global.gHeartReviveTime / 60 * 1000L;
        // A 2-second margin covers the time that passed since the alarm was set.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - expected) < 2000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Delivers the alarm's saved intent to the receiver by hand, just as the alarm firing
        // would.
        new AlarmBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(Utl.LS_TEXT("POPUP_INFO"), shadowOf(n).getContentText().toString());
        assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        host.controller.resume();
        // Resuming cancels the alarm and clears the notification.
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void theAlarmIsSetForTheMomentTheHeartsAreFull() {
        host.start();
        long now = System.currentTimeMillis();
        Global.gHeart = 1;
        Global.gHeartReviveTime = 12000;
        // Schedules from the current heart count and revive time.
        Utl.setNotification(true);
        assertEquals(now + 500000, shadowOf(alarms()).getNextScheduledAlarm().getTriggerAtMs(), 2000);
        Global.gHeart = 2;
        Global.gHeartReviveTime = 6000;
        Utl.setNotification(true);
        // With two hearts and 6000, the alarm is 6000 / 60 * 1000 = 100000 ms away, with no 300000
        // added.
        assertEquals(now + 100000, shadowOf(alarms()).getNextScheduledAlarm().getTriggerAtMs(), 2000);
        // Passing false cancels the alarm. With full hearts, passing true schedules nothing.
        Utl.setNotification(false);
        Global.gHeart = 3;
        Utl.setNotification(true);
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
    }

    @Test
    public void playGamesSignsInAtStartAndTheTitleUnlocksEachLevelReached() {
        player(3, 2);
        host.start();
        // Sign-in happens during the launch itself.
        assertTrue(host.activity.isGooglePlaySignIn());
        host.untilFunc(TitleCtrl.class, 2, 300);
        String[] unlocked = ShadowLog.getLogsForTag("Games").stream().map(l -> l.msg).toArray(String[]::new);
        // With level 2 saved, the title logs exactly three unlocks, in this order: the start
        // achievement, then levels 2 and 3.
        assertEquals("[unlock YOUR_ACHIEVEMENT_START_ID, unlock YOUR_ACHIEVEMENT_LEVEL_2_ID, unlock YOUR_ACHIEVEMENT_LEVEL_3_ID]",
                java.util.Arrays.toString(unlocked));
        host.activity.dispAchivement();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(host.activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void signedOutNothingReachesPlayGames() {
        host.start();
        // Once sign-in has failed, the submit, unlock and leaderboard calls log nothing and start
        // nothing.
        host.activity.onSignInFailed();
        host.activity.sendLeaderBoard(5);
        host.activity.sendAchivement(1);
        host.activity.dispLeaderBoard();
        assertTrue(ShadowLog.getLogsForTag("Games").isEmpty());
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
        host.activity.googlePlaySignIn();
        host.activity.sendLeaderBoard(5);
        // Signing in again lets the next submit through as the first log line.
        assertEquals("submitScore YOUR_LEADERBOARD_ID 5", ShadowLog.getLogsForTag("Games").get(0).msg);
    }

    @Test
    public void japanGetsTheJapaneseTextsAndHelpAndOtherLocalesTheEnglish() throws IOException {
        // The default locale is restored in finally so later tests see the original.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            host.start();
            host.untilFunc(TitleCtrl.class, 2, 300);
            assertEquals("ゲームを終了してよろしいですか？", Utl.LS_TEXT("QuitMsg"));
            assertEquals(assetSize("c/help_j.dab"), (int) ReflectionHelpers.getField(Global.gHelp, "mBinSize"));
            // Locale.JAPANESE has the language but no country, unlike Locale.JAPAN. It still gets
            // the English texts, so the choice is not made by language alone.
            Locale.setDefault(Locale.JAPANESE);
            host.start();
            host.untilFunc(TitleCtrl.class, 2, 300);
            assertEquals("Do you quit the game?", Utl.LS_TEXT("QuitMsg"));
            // The help file is identified by comparing the loaded size with the asset's size.
            assertEquals(assetSize("c/help_e.dab"), (int) ReflectionHelpers.getField(Global.gHelp, "mBinSize"));
        } finally {
            Locale.setDefault(before);
        }
    }

    private static int assetSize(String name) throws IOException {
        // Takes available() on a freshly opened asset stream as the asset's length.
        return RuntimeEnvironment.getApplication().getAssets().open(name).available();
    }
}
