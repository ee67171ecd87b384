/*
 * Drives the game headlessly: each test sets up a match (mode 8) or a training drill (mode 10)
 * through GameCanvas.setUp, advances it with GameCanvas.tick and checks the static state of
 * GameCanvas, ActiveObjectController, UnitAi, ScoreFeed and Resources. The @Before step installs
 * the test device, fixes the random seed and turns sound off. tickUntil bounds every wait, so a
 * game that never reaches a state fails instead of hanging.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import org.junit.Before;
import org.junit.Test;

/**
 * Plays the game through GameCanvas's own set-up and ticks, headless.
 */
public class GameTest {

    @Before
    public void device() throws Exception {
        TestDevice.install();
        // A fixed seed gives every test the same random sequence from cRockTheRim.random on each
        // run; the no-keys match test replaces it with seed 5.
        cRockTheRim.random = new Random(7);
        // No tones: a machine with no audio device prints a trace for each.
        GameCanvas.flags[0] = false;
    }

    private static short[] state(int slot) {
        // A slot is an Object[] whose element 1 is the short[] state these tests read: [18] the
        // current state, [19] the pending one, and bit 0x10 of [21] set for a player the game
        // keeps out of view.
        return (short[]) ((Object[]) GameCanvas.spriteTable[slot])[1];
    }

    /** Ticks until the condition holds, at most max ticks; returns whether it held. */
    private interface Condition {
        boolean holds();
    }

    /**
     * The condition is checked before each tick, so one already true costs no tick, and once more
     * after the last, so max 3 allows three ticks and four checks.
     */
    private static boolean tickUntil(Condition c, int max) {
        for (int i = 0; i < max; i++) {
            if (c.holds()) {
                return true;
            }
            GameCanvas.tick();
        }
        return c.holds();
    }

    /** Ends the warm-up and plays the tip-off until a team has the ball. */
    private static void tipOff() {
        // levelData[18] reaching 9 is taken as the start of the tip-off, which is then played
        // until a team holds the ball.
        GameCanvas.endAutoPlay();
        assertTrue(tickUntil(() -> GameCanvas.levelData[18] == 9, 100));
        assertTrue(tickUntil(GameTest::teamHoldsTheBall, 400));
    }

    /** Whether the screen shows the meter's green. */
    private static boolean meterShown() {
        int[] px = new int[GameCanvas.SCREEN_WIDTH * GameCanvas.SCREEN_HEIGHT];
        GameCanvas.screen.getRGB(px, 0, GameCanvas.SCREEN_WIDTH, 0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
        for (int i = 0; i < px.length; i++) {
            // Alpha is masked off, so only a pixel of pure RGB green 0x00FF00 counts as the meter.
            if ((px[i] & 0xFFFFFF) == 0x00FF00) {
                return true;
            }
        }
        return false;
    }

    private static boolean teamHoldsTheBall() {
        // A blockHeight of 0 or more, the team number the other tests compare it with, together
        // with levelData[18] at 0, is taken as a team holding the ball.
        return GameCanvas.blockHeight >= 0 && GameCanvas.levelData[18] == 0;
    }

    @Test
    public void pendingStateIsEnteredOnTheNextTickByPlayerBallAndRim() {
        GameCanvas.setUp(10, 1);
        GameCanvas.tick();
        Object[] player = (Object[]) GameCanvas.spriteTable[8];
        assertSame(player, GameCanvas.lastObject);
        ActiveObjectController.setPendingState(player, 14);
        // setPendingState only records state 14 in [19]; [18] keeps 33 until the next tick applies
        // it.
        assertEquals(14, state(8)[19]);
        assertEquals(33, state(8)[18]);
        GameCanvas.tick();
        assertEquals(14, state(8)[18]);
        // The shot leaves the hands, flies (ball 1 or 2) and the rim at +x takes it.
        assertTrue(tickUntil(() -> GameCanvas.levelData[18] == 1 || GameCanvas.levelData[18] == 2, 100));
        assertTrue(tickUntil(() -> state(7)[18] >= 2 && state(7)[18] <= 8, 200));
    }

    @Test
    public void sheetDecodesAndDrawsAFrame() {
        LzmaSpriteSheet sheet = new LzmaSpriteSheet();
        // Read without keep, so resource 4 is not cached. Frame 0 is 10 pixels wide and drawn at
        // (5,5): (8,8) lies inside it, while (2,2) lies outside and keeps the new image's white.
        sheet.decompress(Resources.getData(4, false), 0);
        assertEquals(10, sheet.getWidth(0));
        Image image = Image.createImage(20, 20);
        sheet.drawImage(image.getGraphics(), 0, 5, 5, 0);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 8, 8, 1, 1);
        assertEquals(0xFFFFFF44, pixel[0]);
        image.getRGB(pixel, 0, 1, 2, 2, 1, 1);
        assertEquals(0xFFFFFFFF, pixel[0]);
        // Turned 90 degrees, the frame still shows only its own pixels, not those another
        // sheet's larger frame left in the decode buffer.
        LzmaSpriteSheet other = new LzmaSpriteSheet();
        other.decompress(Resources.getData(1, false), 0);
        // Resource 1's frame is drawn first to leave its data in the shared decode buffer before
        // the smaller frame is drawn with transform 4.
        other.drawImage(image.getGraphics(), 0, 0, 0, 0);
        sheet.drawImage(image.getGraphics(), 0, 5, 5, 4);
        image.getRGB(pixel, 0, 1, 5, 5, 1, 1);
        assertEquals(0xFFFFFF44, pixel[0]);
    }

    @Test
    public void idleActionStartsItsPageAtTheFirstFrame() {
        GameCanvas.setUp(8, 0);
        Object[] player = (Object[]) GameCanvas.spriteTable[8];
        // The player starts on page 1 at frame 0 and with a leftover value in [29] before the idle
        // state 33 is requested.
        ActiveObjectController.setPage(player, 1, 0);
        // [29] holds a height from the last move; it is no frame.
        state(8)[29] = 3;
        ActiveObjectController.setPendingState(player, 33);
        GameCanvas.tick();
        assertEquals(33, state(8)[18]);
        // The idle state picks action 43 into [1].
        assertEquals(43, state(8)[1]);
        // The first frame, stepped once by this tick.
        assertEquals(1, state(8)[3]);
    }

    @Test
    public void matchSetUpBuildsTheObjectTable() {
        GameCanvas.setUp(8, 0);
        // A match fills 12 slots: slot 5 is the ball, whose element 1 is levelData itself; slot 6
        // has [17] at 2; slot 7 has [0] at 7; slots 8 to 11 are players, each holding its own slot
        // number in [0], with 8 and 9 on team 0 and 10 and 11 on team 1.
        assertEquals(12, GameCanvas.objectCount);
        assertSame(GameCanvas.ball, GameCanvas.spriteTable[5]);
        assertSame(GameCanvas.levelData, GameCanvas.ball[1]);
        assertEquals(2, state(6)[17]);
        assertEquals(7, state(7)[0]);
        for (int slot = 8; slot < 12; slot++) {
            assertEquals(0, state(slot)[17]);
            assertEquals(slot, state(slot)[0]);
            assertEquals(slot < 10 ? 0 : 1, ActiveObjectController.getSpriteType((Object[]) GameCanvas.spriteTable[slot]));
        }
        // The warm-up shows the first player only, with the ball.
        assertTrue(GameCanvas.paused);
        assertEquals(0, state(8)[21] & 0x10);
        assertTrue((state(9)[21] & 0x10) != 0);
        assertSame(GameCanvas.spriteTable[8], GameCanvas.lastObject);
    }

    @Test
    public void warmUpRevealsThePlayersInTurn() {
        GameCanvas.setUp(8, 0);
        // Within 400 ticks the warm-up moves currentObjectIndex to 9, and slot 9 then has its
        // hidden bit cleared.
        assertTrue(tickUntil(() -> GameCanvas.currentObjectIndex == 9, 400));
        assertEquals(0, state(9)[21] & 0x10);
    }

    @Test
    public void matchWithNoKeysPlaysThroughTheWarmUpAndTipOff() {
        // With this seed a player kept a warm-up choice that fails while nobody holds the ball.
        cRockTheRim.random = new Random(5);
        GameCanvas.setUp(8, 0);
        // 2000 ticks cover the untouched warm-up, after which play is unpaused and levelData[18]
        // is 9.
        assertTrue(tickUntil(() -> !GameCanvas.paused && GameCanvas.levelData[18] == 9, 2000));
        assertTrue(tickUntil(GameTest::teamHoldsTheBall, 400));
        // The holding team equals the sprite type of lastObject, and slot 8 is the object the
        // human controls.
        assertEquals(GameCanvas.blockHeight, ActiveObjectController.getSpriteType((Object[]) GameCanvas.lastObject));
        assertEquals("Banner 6", GameCanvas.bannerText);
        assertSame(GameCanvas.spriteTable[8], GameCanvas.activeObject);
    }

    @Test
    public void madeBasketAddsItsPointsAndRestartsWithTheOtherTeam() {
        GameCanvas.setUp(8, 0);
        tipOff();
        // gameState 4 is waited for as the made basket, for up to 6000 ticks.
        assertTrue(tickUntil(() -> GameCanvas.gameState == 4, 6000));
        int scorer = ActiveObjectController.getSpriteType(GameCanvas.lastShooter);
        // Both scores start at 0, so the two teams' total must equal shotPoints: the one basket
        // added exactly its points.
        assertEquals(GameCanvas.shotPoints, GameCanvas.scoreTable[scorer == 0 ? 1 : 0] + GameCanvas.scoreTable[scorer]);
        assertTrue(tickUntil(() -> GameCanvas.gameState == 1, 40));
        // After gameState returns to 1 the other team has the ball: scorer 0 gives 1, scorer 1
        // gives 0.
        assertEquals(scorer ^ 1, GameCanvas.blockHeight);
    }

    @Test
    public void gameClockDecidesTheRound() {
        GameCanvas.setUp(8, 0);
        tipOff();
        // The human team leads: the next round starts from a tip-off.
        GameCanvas.scoreTable[GameCanvas.firstTeam] = 4;
        // 10 ms left makes the next tick end the round; with 4 to 0 it moves to round 2 and resets
        // the scores.
        GameCanvas.remainingMillis = 10;
        GameCanvas.tick();
        assertEquals(2, GameCanvas.round);
        assertEquals(0, GameCanvas.scoreTable[GameCanvas.firstTeam]);
        assertTrue(tickUntil(GameTest::teamHoldsTheBall, 400));
        // A tie gives one minute more.
        GameCanvas.remainingMillis = 10;
        GameCanvas.tick();
        assertEquals(60000, GameCanvas.remainingMillis);
        assertTrue(tickUntil(GameTest::teamHoldsTheBall, 400));
        // The computer's team leads: the game is over.
        GameCanvas.scoreTable[GameCanvas.secondTeam] = 2;
        // With 0 to 2 for the second team, running the clock out ends the game.
        GameCanvas.remainingMillis = 10;
        GameCanvas.tick();
        assertTrue(GameCanvas.gameOver);
    }

    @Test
    public void shotClockGivesTheBallToTheOtherTeam() {
        GameCanvas.setUp(8, 0);
        tipOff();
        // The human's team holds the ball (its players never shoot by themselves).
        GameCanvas.restart(GameCanvas.firstTeam);
        assertTrue(tickUntil(GameTest::teamHoldsTheBall, 10));
        int team = GameCanvas.blockHeight;
        assertEquals(GameCanvas.firstTeam, team);
        // 10 ms on the shot clock runs out on the next tick; the ball passes to team^1 and
        // elapsedMillis is reset to matchRules[4].
        GameCanvas.elapsedMillis = 10;
        GameCanvas.tick();
        assertEquals(team ^ 1, GameCanvas.blockHeight);
        assertEquals(GameCanvas.matchRules[4], GameCanvas.elapsedMillis);
    }

    @Test
    public void trainingDrillHandsTheBallBackAfterTheShot() {
        GameCanvas.setUp(10, 1);
        GameCanvas.tick();
        // keyState 1 for a single tick is the human's shot press, released on the following tick.
        GameCanvas.keyState = 1;
        GameCanvas.tick();
        GameCanvas.keyState = 0;
        assertTrue(tickUntil(() -> GameCanvas.lastObject != GameCanvas.spriteTable[8], 100));
        // Within 600 ticks the ball returns to slot 8; a drill adds no points to either team.
        assertTrue(tickUntil(() -> GameCanvas.lastObject == GameCanvas.spriteTable[8], 600));
        assertEquals(0, GameCanvas.scoreTable[0] + GameCanvas.scoreTable[1]);
    }

    @Test
    public void drillStartsWithTheHumanOnTheSlotTheBallGoesBackToAndOnlyItsPlayersInPlay() {
        // Drill 4 hands the ball back to slot 10 and pits it against one blocker, slot 8.
        GameCanvas.setUp(10, 4);
        // 50 ticks let the drill place the human on slot 10 with the ball and show slot 8.
        for (int i = 0; i < 50; i++) {
            GameCanvas.tick();
        }
        assertSame(GameCanvas.spriteTable[10], GameCanvas.activeObject);
        assertSame(GameCanvas.spriteTable[10], GameCanvas.lastObject);
        assertEquals(0, state(8)[21] & 0x10);
        for (int slot = 9; slot < 12; slot += 2) {
            // The step of 2 checks slots 9 and 11; the decision value is [9] of the short[] in the
            // first entry of the slot's element 3.
            assertTrue((state(slot)[21] & 0x10) != 0);
            // Out of play, it makes no decisions.
            assertEquals(-1, ((short[]) ((Object[]) ((Object[]) GameCanvas.spriteTable[slot])[3])[0])[9]);
        }
    }

    @Test
    public void jumpShotRunsTheTimingMeterUntilRelease() {
        GameCanvas.setUp(10, 1);
        GameCanvas.tick();
        Object[] shooter = (Object[]) GameCanvas.spriteTable[8];
        // A jump shot cut short before its release takes the meter off the screen.
        ActiveObjectController.setPendingState(shooter, 14);
        // The meter is running once meterUnit is the shooter, within 40 ticks of the jump shot;
        // state 34 then cuts it short, and one tick clears the meter.
        assertTrue(tickUntil(() -> GameCanvas.meterUnit == shooter, 40));
        assertTrue(meterShown());
        ActiveObjectController.setPendingState(shooter, 34);
        GameCanvas.tick();
        assertFalse(meterShown());
        ActiveObjectController.setPendingState(shooter, 14);
        assertTrue(tickUntil(GameTest::meterShown, 40));
        int clock = GameCanvas.clock;
        GameCanvas.tick();
        // While the meter runs each tick advances clock by one, and releaseTime has been set above
        // 0.
        assertEquals(clock + 1, GameCanvas.clock);
        assertTrue(GameCanvas.releaseTime > 0);
        // When meterUnit clears, the meter is gone and the ball is in flight within 3 more ticks.
        assertTrue(tickUntil(() -> GameCanvas.meterUnit == null, 100));
        assertFalse(meterShown());
        assertTrue(tickUntil(() -> GameCanvas.levelData[18] == 1 || GameCanvas.levelData[18] == 2, 3));
    }

    @Test
    public void commentaryLabelShowsForItsTime() {
        GameCanvas.setUp(8, 0);
        // Unpausing by hand lets choices go through without the warm-up.
        GameCanvas.paused = false;
        assertTrue(tickUntil(() -> {
            // chooseCommand(17, 200) is tried before every check until a label is picked, for up
            // to 50 ticks.
            UnitAi.chooseCommand(17, 200);
            return GameCanvas.currentLabel != null;
        }, 50));
        // One more tick shows the label: its text starts with "Commentary line", animMode is 1 and
        // focusIndex is positive.
        GameCanvas.tick();
        assertTrue(GameCanvas.labelText.startsWith("Commentary line"));
        assertEquals(1, GameCanvas.animMode);
        assertTrue(GameCanvas.focusIndex > 0);
        // While it shows, no other label is chosen.
        UnitAi.chooseCommand(17, 200);
        UnitAi.chooseCommand(17, 200);
        // Two further calls while the label shows leave currentLabel null.
        assertEquals(null, GameCanvas.currentLabel);
    }

    @Test
    public void fireMeterLightsAtItsLevelAndAnOpponentsGainPutsItOut() {
        GameCanvas.setUp(8, 0);
        // FIRE_LEVEL-1 points leave team 0 one short of lighting its meter; the next point lights
        // it.
        GameCanvas.advanceCountdown(0, GameCanvas.FIRE_LEVEL - 1);
        assertFalse(GameCanvas.isCountdownActive(0));
        GameCanvas.advanceCountdown(0, 1);
        assertTrue(GameCanvas.isCountdownActive(0));
        // Even a gain of 0 for team 1 counts as the opponent's gain and puts team 0's meter out.
        GameCanvas.advanceCountdown(1, 0);
        assertFalse(GameCanvas.isCountdownActive(0));
    }

    @Test
    public void charAboveTwoFiftyFiveIsDrawnOutlinedAndResampled() {
        GameCanvas.setUp(8, 0);
        Image image = Image.createImage(40, 40);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 40, 40);
        // The euro sign, code 0x20AC, is above 255, so this draws through the outlined, resampled
        // glyph path.
        GameCanvas.textFont.drawString(g, "\u20AC", 10, 10, Graphics.LEFT | Graphics.TOP);
        int[] px = new int[40 * 40];
        image.getRGB(px, 0, 40, 0, 0, 40, 40);
        int lit = 0;
        int minX = 40;
        int maxX = -1;
        for (int i = 0; i < px.length; i++) {
            // On the black background any pixel with nonzero RGB counts as lit, and its column
            // widens the minX to maxX span.
            if ((px[i] & 0xFFFFFF) != 0) {
                lit++;
                minX = Math.min(minX, i % 40);
                maxX = Math.max(maxX, i % 40);
            }
        }
        // The 16-pixel glyph square is resampled to 12 pixels, its hollow box filled by the outline.
        assertTrue(maxX - minX < 12);
        // More than 60 lit pixels shows the glyph's box filled in, and Resources.fallbackFont has
        // been set along the way.
        assertTrue(lit > 60);
        assertNotNull(Resources.fallbackFont);
    }

    @Test
    public void dunksOfTheHumansTeamZoomSlowDownAndPopUp() {
        GameCanvas.setUp(8, 0);
        GameCanvas.endAutoPlay();
        boolean[] seen = new boolean[3];
        for (int t = 0; t < 6000 && !(seen[0] && seen[1] && seen[2]); t++) {
            // The human shoots every couple of seconds.
            GameCanvas.keyState = t % 40 < 3 ? 1 : 0;
            // keyState is 1 for 3 of every 40 ticks; the loop stops early once zoom, slow motion
            // and the popup timer have each been seen.
            GameCanvas.tick();
            seen[0] |= GameCanvas.zoomActive && GameCanvas.zoom > 0;
            seen[1] |= GameCanvas.slowMotion;
            seen[2] |= ScoreFeed.timeLeft > 0;
        }
        assertTrue(seen[0]);
        assertTrue(seen[1]);
        assertTrue(seen[2]);
    }

    @Test
    public void menuEntriesSwitchSoundAndVibrationAndTheMenuStays() {
        cRockTheRim midlet = new cRockTheRim();
        midlet.startApp();
        List menu = midlet.menu;
        // Entry 11 is sound and entry 12 vibration; sound reads off because @Before cleared
        // flags[0].
        assertEquals("Sound: off", menu.getString(11));
        menu.setSelectedIndex(11, true);
        midlet.commandAction(List.SELECT_COMMAND, menu);
        assertTrue(GameCanvas.flags[0]);
        assertEquals("Sound: on", menu.getString(11));
        // Selecting the same entry again flips sound back off.
        midlet.commandAction(List.SELECT_COMMAND, menu);
        assertFalse(GameCanvas.flags[0]);
        // Vibration's starting value comes from whatever ran before, so the test reads it first
        // and checks only the flip and its text.
        boolean vibration = GameCanvas.flags[4];
        menu.setSelectedIndex(12, true);
        midlet.commandAction(List.SELECT_COMMAND, menu);
        assertEquals(!vibration, GameCanvas.flags[4]);
        assertEquals(vibration ? "Vibration: off" : "Vibration: on", menu.getString(12));
        // Option entries never create a canvas.
        assertEquals(null, midlet.canvas);
    }

    @Test
    public void soundPlaysOnlyWhenOnAndStopAllDropsIt() {
        GameCanvas.setUp(8, 0);
        GameCanvas.flags[0] = false;
        GameCanvas.playIfEnabled(3);
        // pendingSound -1 means no sound queued; with sound off, the request is dropped.
        assertEquals(-1, GameCanvas.pendingSound);
        GameCanvas.flags[0] = true;
        GameCanvas.playIfEnabled(3);
        assertEquals(3, GameCanvas.pendingSound);
        GameCanvas.stopAll();
        assertEquals(-1, GameCanvas.pendingSound);
        // Sound is turned off again so later tests stay silent.
        GameCanvas.flags[0] = false;
    }

    @Test
    public void keysMoveAndPassWithTheHumansPlayer() {
        GameCanvas.setUp(10, 2);
        // An instance is needed for key events, while the game itself runs on static state.
        GameCanvas canvas = new GameCanvas();
        GameCanvas.tick();
        int x = state(8)[5];
        canvas.keyPressed(canvas.getKeyCode(javax.microedition.lcdui.Canvas.RIGHT));
        for (int i = 0; i < 10; i++) {
            GameCanvas.tick();
        }
        canvas.keyReleased(canvas.getKeyCode(javax.microedition.lcdui.Canvas.RIGHT));
        // RIGHT held for 10 ticks must raise the player's x in [5].
        assertTrue(state(8)[5] > x);
        // Key 5 passes to the teammate (drill 2 allows passing).
        canvas.keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM5);
        GameCanvas.tick();
        canvas.keyReleased(javax.microedition.lcdui.Canvas.KEY_NUM5);
        // The pass to the teammate ends with slot 9 as lastObject within 100 ticks.
        assertTrue(tickUntil(() -> GameCanvas.lastObject == GameCanvas.spriteTable[9], 100));
    }
}
