/*
 * Drives the title menu and the help pages the way a player would, through GameHost. Each test
 * relaunches the game with host.start() and waits until TitleCtrl is in func state 2, the state
 * the tests treat as the menu taking input. It then taps hit boxes given relative to the screen
 * centre. Results are read from the saved preferences, the intents Robolectric records, the
 * "Games" log tag, or the scene that follows. Preferences written before menu() are what the
 * launch loads, so returningPlayer must run first.
 */
package com.GalraNor.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.GalraNor.scene.SceneHelp;
import com.GalraNor.scene.SceneStageStart;
import com.GalraNor.scene.SceneTitle;
import com.peldara.mrrocketsrun.GameHost;
import com.peldara.system.Global;
import com.peldara.system.Save;
import com.peldara.system.SoundManager;
import com.peldara.util.BpaAnimList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The title menu's jobs and the help pages, from the start with taps on the real hit boxes. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own host.
     */
    private final GameHost host = new GameHost();

    /**
     * Uses commit() so the values are on disk before host.start() loads the save. Setting help to
     * 1 marks the help as seen, which makes Start skip it, as the second test shows.
     */
    private static void returningPlayer(long highScore) {
        GameHost.prefs().edit().putLong(Save.kSaveHighScore, highScore).putInt(Save.kSaveHelp, 1)
                .putInt(Save.kSaveHeart, 3).commit();
    }

    private void menu() {
        host.start();
        // Fails with an AssertionError if TitleCtrl has not reached state 2 within 300 frames.
        host.untilFunc(TitleCtrl.class, 2, 300);
    }

    /**
     * tapBox taps the box's middle, so this lands at (-433 + 152, -157 + 60) = (-281, -97) from
     * the screen centre.
     */
    private void tapStart() { host.tapBox(-433, -157, 304, 120); }

    /**
     * host.action returns null when no live HelpCtrl exists, so call this only while the help
     * scene is current.
     */
    private int page() { return ReflectionHelpers.getField(host.action(HelpCtrl.class), "mPage"); }

    private void turn(Runnable gesture) {
        gesture.run();
        // Runs 30 frames after each gesture so that the page is read, or the next gesture starts,
        // only once the game has handled the last one.
        host.frames(30);
    }

    @Test
    public void startGoesThroughTheHelpOnAFirstPlay() {
        menu();
        tapStart();
        host.until(SceneHelp.class, 300);
        // The preferences start empty, so this is a first play. The saved help flag goes from
        // missing to 1 once help has been shown.
        assertEquals(1, GameHost.prefs().getInt(Save.kSaveHelp, 0));
        // The flag stays false when help is reached from Start. Compare the help button, which
        // sets it at 152.
        assertFalse(Global.gTitleToHelp);
    }

    @Test
    public void startGoesToTheStageStartOnLaterPlays() {
        returningPlayer(10);
        menu();
        tapStart();
        host.until(SceneStageStart.class, 300);
    }

    @Test
    public void rankingSendsTheBestAndOpensTheLeaderboard() {
        returningPlayer(1234);
        menu();
        // Ranking box. Its middle is (-405 + 159, -35 + 52) = (-246, 17) from the centre.
        host.tapBox(-405, -35, 318, 105);
        // Waits for the menu to be back in state 2 before checking, so the intent and log lines
        // are already recorded.
        host.untilFunc(TitleCtrl.class, 2, 100);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD", shadowOf(host.activity).getNextStartedActivityForResult().intent.getAction());
        // The submitted score is the high score seeded above, 1234.
        assertTrue(ShadowLog.getLogsForTag("Games").stream().anyMatch(l -> l.msg.equals("submitScore YOUR_LEADERBOARD_ID 1234")));
    }

    @Test
    public void rankingWithNoBestSendsNoScore() {
        returningPlayer(0);
        menu();
        host.tapBox(-405, -35, 318, 105);
        host.untilFunc(TitleCtrl.class, 2, 100);
        // A high score of 0 must produce no submitScore line at all.
        assertTrue(ShadowLog.getLogsForTag("Games").stream().noneMatch(l -> l.msg.startsWith("submitScore")));
    }

    @Test
    public void controlTogglesTheSavedSchemeAndSwapsTheIcon() {
        menu();
        // Takes list 3 of the title data, and its mChange object, before any tap. The same object
        // is then checked after each toggle.
        BpaAnimList menuWait = ((BpaAnimList[]) ReflectionHelpers.getField(Global.gTitleData, "mAnimList"))[3];
        Object icon = ReflectionHelpers.getField(menuWait, "mChange");
        host.tapBox(-427, 76, 300, 104);
        // The default passed to getInt is the opposite of the expected value, so a missing key
        // fails the check.
        assertEquals(1, GameHost.prefs().getInt(Save.kSaveControl, 0));
        assertTrue((boolean) ReflectionHelpers.getField(icon, "use"));
        // After the first tap the icon change is switched on with dst 6. The second tap switches
        // it off again.
        assertEquals(6, (int) ReflectionHelpers.getField(icon, "dst"));
        host.tapBox(-427, 76, 300, 104);
        assertEquals(0, GameHost.prefs().getInt(Save.kSaveControl, 1));
        assertFalse(((boolean) ReflectionHelpers.getField(icon, "use")));
    }

    @Test
    public void soundOffIsSavedAndMutesTheMusic() {
        menu();
        host.tapBox(-258, 207, 82, 82);
        // A saved sound value of 1 means sound is off, so playBgm leaves the music stopped.
        assertEquals(1, GameHost.prefs().getInt(Save.kSaveSound, 0));
        SoundManager.getInstance().playBgm(SoundManager.kSound_bgm_main);
        assertFalse(SoundManager.getInstance().isBgmPlaying());
        host.tapBox(-258, 207, 82, 82);
        assertEquals(0, GameHost.prefs().getInt(Save.kSaveSound, 1));
        SoundManager.getInstance().playBgm(SoundManager.kSound_bgm_main);
        assertTrue(SoundManager.getInstance().isBgmPlaying());
    }

    @Test
    public void facebookAndTwitterShareThroughTheirApps() {
        menu();
        // The two boxes 96 units apart on the bottom row are the two share buttons. nextStarted
        // polls frames because the intent arrives from another thread.
        host.tapBox(-449, 207, 82, 82);
        Intent fb = host.nextStarted();
        assertEquals("com.facebook.katana", fb.getPackage());
        assertEquals(Intent.ACTION_SEND, fb.getAction());
        host.tapBox(-353, 207, 82, 82);
        Intent tw = host.nextStarted();
        assertEquals("com.twitter.android", tw.getPackage());
        // The share text begins with the game's bracketed title.
        assertTrue(tw.getStringExtra(Intent.EXTRA_TEXT).startsWith("[Mr.Rockets Run]"));
    }

    @Test
    public void shareFallsBackToAGenericShareWhenTheAppIsMissing() {
        // With checkActivities(true), Robolectric throws when startActivity gets an intent that
        // nothing resolves, so the app-specific share cannot succeed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "share.app";
        chooser.activityInfo.name = "Share";
        // Only a generic text/plain ACTION_SEND handler is registered. The fallback share
        // therefore has a target.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chooser);
        menu();
        host.tapBox(-353, 207, 82, 82);
        Intent tw = host.nextStarted();
        // A null package shows the generic share was started instead of the app-specific one.
        assertNull(tw.getPackage());
        assertEquals(Intent.ACTION_SEND, tw.getAction());
    }

    @Test
    public void helpFromTheTitleReturnsToTheTitleAfterTheLastPage() {
        returningPlayer(10);
        menu();
        host.tapBox(-161, 207, 82, 82);
        host.until(SceneHelp.class, 300);
        // The help button sets this flag, which decides where help goes after its last page.
        assertTrue(Global.gTitleToHelp);
        host.untilFunc(HelpCtrl.class, 1, 100);
        // A tap at (500, 300) turns one page forward. Five taps reach page 5, and the sixth leaves
        // help for the title.
        for (int i = 0; i < 6; i++) turn(() -> host.tap(500, 300));
        host.until(SceneTitle.class, 200);
    }

    @Test
    public void helpPagesTurnByTapAndDragAndNotBeforeTheFirst() {
        menu();
        tapStart();
        host.until(SceneHelp.class, 300);
        host.untilFunc(HelpCtrl.class, 1, 100);
        // A left-to-right drag is a backward turn, so on page 0 it has no effect.
        turn(() -> host.drag(300, 300, 600, 300, 3));
        assertEquals(0, page());
        turn(() -> host.tap(500, 300));
        assertEquals(1, page());
        // A right-to-left drag turns forward, from page 1 to page 2.
        turn(() -> host.drag(600, 300, 300, 300, 3));
        assertEquals(2, page());
        turn(() -> host.drag(300, 300, 600, 300, 3));
        assertEquals(1, page());
        for (int i = 0; i < 4; i++) turn(() -> host.tap(500, 300));
        assertEquals(5, page());
        // A forward drag past page 5 ends the help. Because help was reached from Start, the game
        // goes on to the stage start screen.
        turn(() -> host.drag(600, 300, 300, 300, 3));
        host.until(SceneStageStart.class, 200);
    }
}
