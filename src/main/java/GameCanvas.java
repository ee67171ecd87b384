import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * The main class: every global of the game, the set-up, the match loop and the screen. The
 * object table spriteTable holds the ball at 5, the rims at 6 (-x) and 7 (+x) and the players
 * from 8, teamSize of team firstTeam and then teamSize of team secondTeam.
 */
public class GameCanvas extends Canvas implements Runnable {
    // One tick of play, in ms.
    static final int TICK_MS = 60;
    static final int SCREEN_WIDTH = 240;
    static final int SCREEN_HEIGHT = 320;
    // A team catches fire when its meter reaches FIRE_LEVEL, and stays on fire for FIRE_MILLIS.
    static final int FIRE_LEVEL = 12;
    static final int FIRE_MILLIS = 20000;
    static final int MATCH_MILLIS = 180000;
    static final int LABEL_MILLIS = 2500;

    // Object table.
    static Object[] spriteTable;
    static int objectCount;
    static int teamSize;
    static int firstTeam;
    static int secondTeam;

    // The ball's owner and his teammate, filled by ActiveObjectController.setBallOwner.
    static Object lastObject;          // the owner: a player, the free ball or a rim
    static Object focusPlayer;
    static short[] focusState;
    static Object focusParts;
    static short[] focusInfo;
    static byte[] focusData;
    static int blockHeight = -1;       // the team in possession, -1 when the ball is loose
    static Object[] passTarget;
    static Object[] markedUnit;
    static short[] markedState;
    static short[] markedInfo;
    static byte[] markedData;
    static Object[] focusUnit;

    // The human's player, filled by ActiveObjectController.takeControl.
    static Object activeObject;        // null when no one is under the keys
    static Object[] controlledUnit;
    static short[] controlledState;
    static Object[] controlledParts;
    static short[] controlledInfo;

    // Ball and play state.
    static Object[] ball;
    static short[] levelData;          // the ball's state
    static Object ballTarget;
    static Object ballThrower;
    static Object[] lastShooter;
    static short aimX;
    static short aimY;
    static short aimZ;
    static int ballPhase;
    static int nextPhase;
    static int anchorStep;
    static int arcHeight;
    static int scanDelay;
    static int shotPoints;
    static int missDirection;
    static int difficulty;
    static Object[] teamCaptains;
    static int dunkStyle;
    static boolean dunkStarted;
    static boolean isFinished;
    static boolean isPlaying;
    static boolean shotInFlight;
    static int shotKind;
    static int bannerTimer = -1;
    static int cursorFrame = -1;
    static int animDistance;
    static boolean tipOffStarted;
    static int lastPick;
    static int lastTile;
    static boolean turnedForShot;
    static boolean blockAttempted;
    static boolean alleyOopSet;
    static boolean passPending;
    static boolean controlLocked;
    static int specialShotStep;
    static int jumpControl;

    // Timing meter: clock counts the ticks since startMeter, releaseTime is the ideal release tick.
    static int clock;
    static int releaseTime = 1;
    static int clockPeriod;
    static int timingBonus;
    static Object meterUnit;
    // The move the meter times: the player's action, shown while it lasts (the shooter's jump
    // up to the release, the teammate's run of a hand-off up to the pass).
    static Object[] meterMove;
    static int meterAction;

    // Camera, screen and projection.
    static int horizon;
    static int screenHeight;
    static int courtEndX;
    static int courtSideY;
    static int pixelStep;
    static int farSideDepth;
    static int nearSideDepth;
    static short[] viewport;
    static int shakeX;
    static int shakeY;
    static Object cameraTarget;
    static boolean zoomActive;
    static int zoomStep;
    static int zoom;
    static int cameraMode;
    static boolean slowMotion;
    static int slowMotionTimer;
    static boolean slowMotionEnabled = true;

    // Tuning and data tables, with values chosen from what each index does.
    static int[] choiceWeights = new int[40];
    // tuning: short[102]; odd/"home" entry of a pair = human team (and its AI teammate).
    //    Indexes never read by the code: 6, 7, 25, 26, 28-33, 52, 53 (left 0).
    static short[] tuning = {
        /* 0*/ 40, /* 1*/ 44,   // ball-handler run speed: 15*t>>6 = 9 (CPU) / 10 (human team) units/tick
        /* 2*/ 44, /* 3*/ 46,   // jump-shot make factor /64 on base chance (CPU / human team);
                                //   lane1 88-99, lane2 60-90, lane3 30-75 /128 -> ~50%/38%/25%
        /* 4*/ 40, /* 5*/ 40,   // off-ball run speed: 19*t>>6 = 11 units/tick (defender a bit faster than dribbler)
        /* 6*/ 0,  /* 7*/ 0,    // unread
        /* 8*/ 2,  /* 9*/ 2,    // /256 per tick: guard in steal range (bit 8192) starts step 3 -> action 49
        /*10*/ 22, /*11*/ 22,   // steal factor /64: touch wins if roll < (128+[21]-holder[18])/2*t>>6 (~15%),
                                //   clean steal if roll < [21]*t>>6 (~17% of wins, else ball loose)
        /*12*/ 18, /*13*/ 18,   // pass interception /64: (128+[21]-passer[18])/2*t>>6 ~ 12% per contact, max 2 per pass
        /*14*/ 48, /*15*/ 40,   // /256 per tick: defender near a shooter (bit 4096) starts step 4 -> block 52
        /*16*/ 20, /*17*/ 22,   // block factor /64: shot (128+[22]-arcHeight)/2*t>>6 ~22%/step of contact;
                                //   dunk (128+blockerByte4-dunker[20])/2*t>>6 ~15%
        /*18*/ 2,  /*19*/ 1,    // /256 per tick: guard in shove range (bit 16384) starts step 5 -> action 56
        /*20*/ 18, /*21*/ 18,   // shove factor /64: ~14% per touch (holder always loses ball), knock-down power/2*t>>6
        /*22*/ 32,              // shove factor /64 again when target is not focusUnit (off-ball)
        /*23*/ 48, /*24*/ 48,   // rebound grab /64: [22]*t>>6 per tick in box (~30-47%)
        /*25*/ 0,  /*26*/ 0,    // unread
        /*27*/ 64,              // tip-off bias for teamCaptains[0] when it is the human: 64 = fair
        /*28*/ 0, /*29*/ 0, /*30*/ 0, /*31*/ 0, /*32*/ 0, /*33*/ 0, // unread
        /*34*/ 2,  /*35*/ 2,    // delay (AI steps) before steal 49
        /*36*/ 1,  /*37*/ 1,    // delay before block jump 52 (short: must meet the ball near release)
        /*38*/ 3,  /*39*/ 3,    // delay before shove 56
        /*40*/ 2,  /*41*/ 2,    // guard repositions every 3rd AI step (keeps up with its man)
        /*42*/ 4,               // CPU hold before pass (action 9/10 duration, ticks)
        /*43*/ 12, /*44*/ 12, /*45*/ 20, // hand-vs-ball box x/y/z: shot block and rebound
        /*46*/ 12, /*47*/ 12, /*48*/ 20, // steal hand-vs-ball box x/y/z
        /*49*/ 10, /*50*/ 10, /*51*/ 20, // shove hand-vs-body box x/y/z
        /*52*/ 0,  /*53*/ 0,    // unread
        /*54*/ 24,              // tip-off reach above jumper anchor
        /*55*/ 14, /*56*/ 10,   // bit 4096 range (gap,|dy|): block window / attacker "pressured" / dunk blockerNear /
                                //   fadeaway target
        /*57*/ 45, /*58*/ 25,   // rebound window by a rim in action 5: x within 45 of rim (|x|>60), |dy|<25
        /*59*/ 12, /*60*/ 10,   // bit 8192 steal range; chase offset; action-5 reach
        /*61*/ 8,  /*62*/ 8,    // bit 16384 shove range. Guard standoff = min(55,59,61)-1 = 7 gap,
                                //   min(56,60,62)-1 = 7 y: inside all three ranges
        /*63*/ 30, /*64*/ 12,   // bit 8 "foe ahead" / crossover (35) victim search: ahead < 30, |dy| < 12
        /*65*/ 16, /*66*/ 9,    // team 0 dribbler (action 1) min contact box vs opponent, > body sum 14/8 so drives touch
        /*67*/ 24, /*68*/ 40,   // human-team contact outcome /128: <24 dribbler falls (45, ball loose),
                                //   <64 defender swipes (50), else dribbler staggers (48, keeps ball)
        /*69*/ 2,  /*70*/ 1,    // human-team contact event chance e1 + [26]*e2/10 per tick (~n/128 after n ticks of push)
        /*71*/ 3,               // human-team full push-outs before shoving the other player
        /*72*/ 16, /*73*/ 9,    // team 1 min contact box (as 65/66)
        /*74*/ 24, /*75*/ 40,   // other-team contact outcome (as 67/68)
        /*76*/ 2,  /*77*/ 1,    // other-team contact chance (as 69/70)
        /*78*/ 3,               // other-team push-outs (as 71)
        /*79*/ 50, /*80*/ 70, /*81*/ 90, /*82*/ 105, // human own jump shot, release-timing tier 0..3 -> % of makeChance
        /*83*/ 12, /*84*/ 10, /*85*/ 8, /*86*/ 6,    // penalty /128 when shooter had to turn, tier = [19]/32
        /*87*/ 12,              // jump-shot rise duration [26] (>= 2, else /0), also meter period
        /*88*/ 10, /*89*/ 14,   // block-jump duration: focus not shooting / focus in jump shot 14-15 (min 7)
        /*90*/ 30, /*91*/ 60,   // dunk box while moving: n3=t*[20]/128 -> |x| >= 65-n3 (avg [20]64: 50); y span n4 (30)
        /*92*/ 10, /*93*/ 44,   // dunk box standing: avg -> |x| >= 60, y -14..8 (box centre y = -3)
        /*94*/ 0,  /*95*/ 16,   // minimum n3 / n4 (weak dunker still gets |x|>=65, y -11..5)
        /*96*/ 90, /*97*/ 100,  // alley-oop catch ratio base: ((mate[20]+passer[18])/2 + t)/2 of 128 (other / firstTeam team)
        /*98*/ 6,               // AI weight of choice 22 (hold ball, action 69) in lane 4 (vs 5-20 for 11-13)
        /*99*/ 10,              // choice 22 hold duration (ticks)
        /*100*/ 18, /*101*/ 12  // bit 32768 range: human key press near holder goes straight to 49/56/52
    };

    // ---------------------------------------------------------------------------------------------
    // chanceTables: per quarter of dunk rating owner[20] ((r*4)/128, capped 3), cumulative % vs
    //    roll 0..99; first entry > roll = dunkStyle. [0] -> 0 = layup (action 20, 120/128 make);
    //    1-7 = dunk variants (1,2 plain pages 2/5; 3,6 pages 8/9;
    //    4,5 run-up 21/23 -> hanging dunks; 7 page 16 hang). Last entry 100 so dunkStyle is always
    //    set. Only tested inside the dunk box, lanes 1-2, front court.
    static Object[] chanceTables = {
        new byte[] {85, 95, 100, 100, 100, 100, 100, 100}, // r 0-31: mostly layups
        new byte[] {55, 75, 88, 94, 100, 100, 100, 100},   // r 32-63
        new byte[] {30, 48, 62, 72, 80, 90, 96, 100},      // r 64-95
        new byte[] {15, 28, 40, 52, 64, 76, 88, 100}       // r 96-127: showy dunks
    };

    // ---------------------------------------------------------------------------------------------
    // putBackOdds: put-back dunk chance /128 for an offensive rebounder, per quarter of
    //    owner[20]; roll>>9 < odds -> action 26 dunk jump, blocker scan skipped.
    static byte[] putBackOdds = {6, 16, 28, 40};

    // ---------------------------------------------------------------------------------------------
    // shotZones: [0] byte[] header, only [2] read = number of 1-point rects taken from shotZones[1]
    //    (shot with |x|,y inside one -> 1 pt, else 2 pt; backcourt always 2).
    //    [1..4] = lanes 1..4, short[20] = 5 slots {x outer |x| edge, y top, w, h}; a point is in a
    //    slot when |x| in (x-w, x] and y in [y, y+h). The 20 rects tile
    //    |x| 0..100 x y -40..40 exactly once, so moveWithCollision always finds the zone.
    //    Slots by y: 0 far side [-40,-26], 1 [-25,-9], 2 centre [-8,8], 3 [9,25], 4 near side [26,40].
    //    Lane 1 = inside the "arc" (~45 from the rim at 105): the 1-pt area, layups/dunks/close
    //    jumpers; dunk box needs lane 1 or 2. Lane 2 = just outside (2 pt, choice 12),
    //    lane 3 = long 2s (choice 11) and guards' help spots, lane 4 = centre strip
    //    (spawn at lane 4 slot 2; bring-up choice 10).
    static Object[] shotZones = {
        new byte[] {0, 0, 5},                 // header: all 5 lane-1 rects are 1-point zones
        new short[] {100, -40, 24, 15,  100, -25, 36, 17,  100, -8, 42, 17,  100, 9, 36, 17,  100, 26, 24, 15}, // lane 1: |x| >76 / >64 / >58
        new short[] { 76, -40, 24, 15,   64, -25, 24, 17,   58, -8, 24, 17,   64, 9, 24, 17,   76, 26, 24, 15}, // lane 2
        new short[] { 52, -40, 26, 15,   40, -25, 22, 17,   34, -8, 20, 17,   40, 9, 22, 17,   52, 26, 26, 15}, // lane 3
        new short[] { 26, -40, 27, 15,   18, -25, 19, 17,   14, -8, 15, 17,   18, 9, 19, 17,   26, 26, 27, 15}  // lane 4 (w = x+1 includes |x| = 0)
    };

    // ---------------------------------------------------------------------------------------------
    // Options and rules.
    static boolean[] flags = {
        true,    // [0] sound (playIfEnabled)
        false,
        true,    // [2] goaltending: blocker touching a descending shot gives the points
        true,    // [3] 1/2-point zones (else every shot is 1 pt)
        false,   // [4] vibration on dunk/knock-down (note: sound 3 on knock-down plays only when OFF)
        false,
        true,    // [6] auto-switch control to the nearer teammate / away from a knocked-down player
        false
    };
    static int[] matchRules = {
        0,       // [0] unread
        0,       // [1] 0 = win by score enabled
        21,      // [2] target score
        2,       // [3] required lead
        14000,   // [4] shot clock reset value, ms; AI forces a shot at <= 2 s
        0        // [5] 0 = control follows a pass to the human teammate
    };
    static int shotQuality = 0;   // written by the code at every release/dunk, read at a basket

    // ---------------------------------------------------------------------------------------------
    // Player records for createSpriteFromData(i, playerRecords[i], false, palette), i 0..3:
    //    0,1 = team firstTeam, 2,3 = team secondTeam. 30 bytes:
    //    [0] -> owner[33] (unread; jersey no.)   [1],[2],[23] unused
    //    [3..4]->owner[13] [5..6]->[14] [7..8]->[15] [9]->[16] [10..11]->[17] [24..25]->[31]
    //    [26..27]->[32] [28]->[34]: all unread (left 0, free for GameCanvas)
    //    [12..22] -> runtimeData[0..10] (owner[2]):
    //      rt[0],[2],[3],[5] unread (0)
    //      rt[1] fadeaway chance /128: jump shot drifts away from a defender ahead
    //      rt[4] dunk-block skill of this player as blocker
    //      rt[6] half-width x, rt[7] half-depth y, rt[8] height z: contact/interception boxes;
    //            rt[10] also orders guard matching
    //      rt[9] 2 x fallback anchor height when a frame has no 49-57/6/95-96 part,
    //            e.g. ball release point on a placeholder sheet = z + rt[9]/2
    //      rt[10] jump height: jump shot 80%, block/rebound 90%, tip-off 100%
    //    [29] -> state[41] remap table 0..14 (127 = none)
    static byte[][] playerRecords = {
        //  0  1  2  3  4  5  6  7  8  9 10 11 | 12 13 14 15 16 17 18 19 20   21  22 | 23 24 25 26 27 28 29
        {   7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,   0, 40, 0, 0, 48, 0, 7, 4, 58, 116, 48,   0, 0, 0, 0, 0, 0, 0 }, // team A guard
        {  23, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,   0, 20, 0, 0, 80, 0, 8, 5, 64, 124, 56,   0, 0, 0, 0, 0, 0, 0 }, // team A forward
        {  11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,   0, 40, 0, 0, 50, 0, 7, 4, 58, 116, 48,   0, 0, 0, 0, 0, 0, 0 }, // team B guard
        {  32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,   0, 20, 0, 0, 76, 0, 8, 5, 64, 124, 56,   0, 0, 0, 0, 0, 0, 0 }  // team B forward
    };

    // Each player's skills, set into his owner[SKILL_SLOTS[k]] after createSpriteFromData.
    // All 0..127 (7-bit rolls / tiers 32,64,96); [19]+[20] > 0, [22] > 0 (tip-off).
    static final byte[] SKILL_SLOTS = {18, 19, 20, 21, 22, 23};
    //  [18] handling/passing: resists interception and steals, shove power,
    //       alley-oop pass, AI weight for choice 11 / lane 3, hand-off meter
    //  [19] shooting: make chance, turn-penalty tier, arc peak,
    //       AI shoot-vs-drive split [19]/([19]+[20]) and choice 12 weight
    //  [20] dunking: dunk box + chanceTables quarter, put-back quarter, dunk-vs-block,
    //       drive through pressure ([20]+[23])/2, choice 13/27 weights
    //  [21] stealing: interception, steal touch + clean steal
    //  [22] jumping: tip-off share, shot block, rebound grab,
    //       block-jump reflex [22]/128 per tick during 49/50/56, loose-ball tie-break
    //  [23] strength: shove power, drive through pressure, guard matching
    static short[][] skills = {
        // [18] [19] [20] [21] [22] [23]
        {  80,  72,  48,  64,  52,  48 },   // team A guard   (sum 364)
        {  52,  56,  88,  44,  80,  80 },   // team A forward (sum 400)
        {  76,  70,  52,  60,  54,  50 },   // team B guard   (sum 362)
        {  54,  58,  84,  46,  78,  78 }    // team B forward (sum 398)
    };

    //
    // Team palettes of the player sheet, and the receiver's catch page on the run.
    static final int[] TEAM_PALETTES = {1, 2};

    // Training drills 1..10: the human's player, the one the ball goes back to after a shot,
    // then the others in play; the rest are hidden. His teammate
    // plays where he can pass by key or it has choices of its own; one opponent
    // where the computer defends.
    static final byte[][] DRILL_PLAYERS = {
        {8},        // 1 shooting: no passing, no defence, the ball back to 8
        {8, 9},     // 2 passing: 9 holds and passes back (choice 18)
        {8, 10},    // 3 the computer steals
        {10, 8},    // 4 the ball back to 10, the computer blocks
        {9, 8},     // 5 the ball back to 9; 8's own choices 18 and 31
        {8, 9},     // 6 9 holds and passes back or gets open (choices 18, 27)
        {8, 10},    // 7 10 is the man to beat
        {8, 10},    // 8 to 10 the computer presses the ball (choice 37)
        {8, 10},
        {8, 10}
    };

    // Input: keyState and keysHeld the keys down, inputFlags and keysNew those newly pressed.
    static int keyState;
    static int inputFlags;
    static int keysHeld;
    static int keysNew;
    static int remoteKeys;
    static int comboKeys;
    static long comboTime;
    static boolean blockedInput;
    static int shotDelay;
    static int passDelay;
    private static int keysPressed;

    // Timers and clocks, in ms.
    static long frameTime;
    static long lastFrameTime;
    static long gameTime;
    static int elapsedMillis;
    static int remainingMillis;
    static int watchDelay;
    static int watchTimer;
    static boolean watchingHolder;

    // Score, stats and each team's "on fire" meter.
    static int[] scoreTable = new int[2];
    static Object[] counterArrays;
    static Object[] playerStats;
    static boolean forceRetreat;
    static short[] fireMeter = new short[2];
    static int[] fireTime = new int[2];

    // Game flow.
    static int mode;
    static int challengeType;
    static int gameState;
    static int animStep2;
    static int phase;
    static boolean paused;
    static int currentObjectIndex;
    static boolean gameOver;
    static Object activeLayout;
    static int scrollSpeed;
    static int pageCount;
    static boolean needsRedraw;
    static int round;
    static int possession = -1;
    // Time since gameState (in the warm-up currentObjectIndex) last changed.
    static int stateTime;
    static int lastState;

    // Texts: the commentary label, the announcer banner and their timers.
    static String currentLabel;
    static String labelText;
    static boolean flip;
    static int animMode;
    static int focusIndex;
    static int popupX;
    static String bannerText;
    static int bannerTime;
    static int musicTrack;
    private static Hashtable strings;

    // Sound and vibration.
    static int pendingSound = -1;
    static Display display;

    // Sheets.
    static LzmaSpriteSheet playerSheet;
    static LzmaSpriteSheet iconSheet;
    static LzmaSpriteSheet cursorSheet;
    static LzmaSpriteSheet textFont;
    static LzmaSpriteSheet ballSheet;
    static LzmaSpriteSheet rimSheet;

    static Image screen;
    private static Thread thread;

    // ---------------------------------------------------------------- set-up

    /**
     * Loads the sheets and builds a game of the given mode (8 match, 10 training with drill).
     */
    static void setUp(int gameMode, int drill) {
        mode = gameMode;
        challengeType = drill;
        if (playerSheet == null) {
            LzmaSpriteSheet.charMap = new byte[256];
            for (int c = 0; c < 256; c++) {
                LzmaSpriteSheet.charMap[c] = (byte) c;
            }
            Resources.fallbackFont = new FallbackFont("/glyphs.bin");
            // These sheets draw their frames as images of palette 0.
            ballSheet = new LzmaSpriteSheet(1, true);
            rimSheet = new LzmaSpriteSheet(2, true);
            iconSheet = new LzmaSpriteSheet(3, true);
            cursorSheet = new LzmaSpriteSheet(4, true);
            textFont = new LzmaSpriteSheet(5, true);
        }
        // The player sheet loses its pixel data in releaseSprites, so each game loads it anew.
        playerSheet = new LzmaSpriteSheet(0, false);
        screen = Image.createImage(SCREEN_WIDTH, SCREEN_HEIGHT);

        horizon = 120;
        screenHeight = 210;
        courtEndX = 100;
        courtSideY = 40;
        pixelStep = 20;
        farSideDepth = 30;
        nearSideDepth = 40;
        viewport = new short[2];

        teamSize = 2;
        objectCount = 8 + (teamSize << 1);
        firstTeam = 0;
        secondTeam = 1;
        spriteTable = new Object[objectCount];
        ball = (Object[]) ActiveObjectController.createSprite(5, 1, ballSheet, null, 0);
        levelData = (short[]) ball[1];
        spriteTable[5] = ball;
        spriteTable[6] = ActiveObjectController.createSprite(6, 2, rimSheet, null, 0);
        spriteTable[7] = ActiveObjectController.createSprite(7, 2, rimSheet, null, 0);
        // The rims face the court.
        ActiveObjectController.setFacing((Object[]) spriteTable[6], 0);
        ActiveObjectController.setFacing((Object[]) spriteTable[7], 2);
        playerStats = new Object[teamSize << 1];
        for (int i = 0; i < teamSize << 1; i++) {
            Object[] unit = (Object[]) ActiveObjectController.createSpriteFromData(i, playerRecords[i], false,
                    i < teamSize ? TEAM_PALETTES[firstTeam] : TEAM_PALETTES[secondTeam]);
            short[] owner = (short[]) ((Object[]) unit[3])[0];
            for (int k = 0; k < SKILL_SLOTS.length; k++) {
                owner[SKILL_SLOTS[k]] = skills[i][k];
            }
            // The last player in contact starts as the player itself, and no AI choice is made.
            owner[25] = (short) (8 + i);
            owner[9] = -1;
            // Bit 0x400: the dunks of the human's team are shown zoomed.
            if (i < teamSize) {
                owner[8] |= 0x400;
            }
            playerSheet.setRemapTable(((short[]) unit[1])[41], new byte[0]);
            spriteTable[8 + i] = unit;
            // Players start idle: page 0 would hold the ball.
            ActiveObjectController.setPendingState(unit, 34);
            playerStats[i] = new byte[14];
        }
        counterArrays = new Object[]{new int[6], new int[6]};
        scoreTable[0] = scoreTable[1] = 0;
        fireMeter[0] = fireMeter[1] = 0;
        fireTime[0] = fireTime[1] = 0;
        lastObject = focusPlayer = focusParts = activeObject = meterUnit = null;
        focusState = focusInfo = markedState = markedInfo = controlledState = controlledInfo = null;
        passTarget = markedUnit = focusUnit = controlledUnit = lastShooter = null;
        ballTarget = ballThrower = null;
        blockHeight = -1;
        gameOver = false;
        frameTime = lastFrameTime = 0;
        remainingMillis = MATCH_MILLIS;
        elapsedMillis = matchRules[4];
        round = 1;
        Object[] human = (Object[]) spriteTable[mode == 8 ? 8 : DRILL_PLAYERS[challengeType - 1][0]];
        ActiveObjectController.takeControl(human);
        if (mode == 8) {
            // The warm-up pass plays itself, the players revealed in turn from slot 8; the keys
            // take the first player at the tip-off.
            activeObject = controlledUnit = null;
            paused = true;
            currentObjectIndex = 8;
            for (int i = 9; i < objectCount; i++) {
                ActiveObjectController.setHidden((Object[]) spriteTable[i], true);
            }
            ActiveObjectController.placeSprite((Object[]) spriteTable[8], 4, 2, true, true, false, 3);
        } else {
            paused = false;
            layoutPair(true);
            for (int i = 8; i < objectCount; i++) {
                ActiveObjectController.setHidden((Object[]) spriteTable[i], true);
            }
            for (int k = 0; k < DRILL_PLAYERS[challengeType - 1].length; k++) {
                ActiveObjectController.setHidden((Object[]) spriteTable[DRILL_PLAYERS[challengeType - 1][k]], false);
            }
            ActiveObjectController.placeSprite(human, 3, 2, true, true, false, 3);
        }
        gameState = 1;
        ActiveObjectController.releaseSprites();
    }

    /**
     * Places both teams in their own half: the first of each team in the centre, the second
     * beside it. With move false only the targets are set and the players walk there; with move
     * true play restarts: every player enters idle anew, whatever move it was in (even idle with
     * the ball), and is asked for a new decision.
     */
    static void layoutPair(boolean move) {
        for (int i = 0; i < teamSize << 1; i++) {
            Object[] unit = (Object[]) spriteTable[8 + i];
            ActiveObjectController.placeSprite(unit, 4, i % teamSize == 0 ? 2 : 4, false, false, !move, 3);
            if (move) {
                ActiveObjectController.setIdleState(unit, 0);
                ((short[]) ((Object[]) unit[3])[0])[8] |= 64;
            }
        }
    }

    /**
     * Ends the warm-up pass and starts the tip-off.
     */
    static void endAutoPlay() {
        paused = false;
        for (int i = 8; i < objectCount; i++) {
            ActiveObjectController.setHidden((Object[]) spriteTable[i], false);
        }
        ActiveObjectController.takeControl((Object[]) spriteTable[8]);
        // Runs of baskets in the warm-up do not count.
        ((int[]) counterArrays[0])[5] = ((int[]) counterArrays[1])[5] = 0;
        // The tip-off follows once the last warm-up move has played (gameState 0).
        gameState = 0;
        stateTime = 0;
    }

    /**
     * Follows layoutPair(true), which leaves every player idle: nobody holds the ball.
     */
    static void startTipOff() {
        blockHeight = -1;
        teamCaptains = new Object[]{spriteTable[8], spriteTable[8 + teamSize]};
        ActiveObjectController.setHidden(ball, false);
        ActiveObjectController.setPendingState(ball, 9);
        elapsedMillis = matchRules[4];
        gameState = 1;
    }

    // ---------------------------------------------------------------- the tick

    public void start() {
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        thread = null;
    }

    public void run() {
        Thread me = Thread.currentThread();
        while (thread == me) {
            long started = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            long wait = (slowMotion ? 3 : 1) * TICK_MS - (System.currentTimeMillis() - started);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * One tick: commit every object, run the AI, update every object in slot order, draw, then
     * the clocks and the match flow.
     */
    static void tick() {
        lastFrameTime = frameTime;
        frameTime += TICK_MS;
        int dt = (int) (frameTime - lastFrameTime);
        inputFlags = keysNew = keysPressed;
        keysPressed = 0;
        cameraTarget = null;
        for (int i = 0; i < objectCount; i++) {
            if (spriteTable[i] != null) {
                ActiveObjectController.commitPendingState((Object[]) spriteTable[i]);
            }
        }
        // Players out of play (hidden) make no decisions.
        for (int i = 8; i < objectCount; i++) {
            if ((((short[]) ((Object[]) spriteTable[i])[1])[21] & 16) == 0) {
                UnitAi.runAi((Object[]) spriteTable[i]);
            }
        }
        for (int i = 0; i < objectCount; i++) {
            if (spriteTable[i] != null) {
                ActiveObjectController.updateEntity((Object[]) spriteTable[i]);
            }
        }
        if (meterUnit != null && clock < clockPeriod - 1) {
            clock++;
        }
        if (slowMotion) {
            slowMotionTimer++;
        }
        if (currentLabel != null) {
            // A new commentary label shows for LABEL_MILLIS; no other starts meanwhile.
            labelText = currentLabel;
            currentLabel = null;
            focusIndex = LABEL_MILLIS;
        }
        followCamera();
        render(screen.getGraphics());

        shotDelay -= dt;
        passDelay -= dt;
        focusIndex -= dt;
        bannerTime -= dt;
        ScoreFeed.timeLeft -= dt;
        stateTime += dt;
        for (int t = 0; t < 2; t++) {
            if (fireTime[t] > 0) {
                fireTime[t] -= dt;
            }
        }
        if (pendingSound >= 0) {
            try {
                Manager.playTone(60 + pendingSound * 2, 150, 60);
            } catch (Exception e) {
                // A machine with no audio device refuses the tone; play goes on silently.
            }
            pendingSound = -1;
        }
        if (gameState != lastState && !paused) {
            stateTime = 0;
            lastState = gameState;
        }
        if (mode == 8) {
            matchFlow(dt);
        }
    }

    /**
     * The clocks and what happens between plays: the restart after a basket (gameState 4), the
     * shot clock and the end of the game clock.
     */
    static void matchFlow(int dt) {
        if (paused) {
            // Each player has up to ten seconds for a warm-up turn; three seconds after
            // layoutPair has sent them all to their places, the warm-up ends.
            if (currentObjectIndex != lastState) {
                stateTime = 0;
                lastState = currentObjectIndex;
            }
            if (stateTime >= (currentObjectIndex < objectCount ? 10000 : 3000)) {
                endAutoPlay();
            }
            return;
        }
        if (gameOver) {
            if (stateTime > 3000 && cRockTheRim.midlet != null) {
                cRockTheRim.showMenu();
            }
            return;
        }
        if (gameState == 4) {
            if (checkWin()) {
                return;
            }
            if (stateTime >= 1500) {
                int team = ActiveObjectController.getSpriteType(lastShooter);
                restart(team == firstTeam ? secondTeam : firstTeam);
            }
            return;
        }
        if (gameState == 0) {
            if (stateTime >= 2000) {
                layoutPair(true);
                startTipOff();
            }
            return;
        }
        if (gameState != 1 || levelData[18] == 9) {
            return;
        }
        remainingMillis -= dt;
        elapsedMillis -= dt;
        // The shot clock starts again when the other team gets the ball.
        if (blockHeight >= 0 && blockHeight != possession) {
            possession = blockHeight;
            elapsedMillis = matchRules[4];
        }
        if (remainingMillis <= 0) {
            remainingMillis = 0;
            if (scoreTable[firstTeam] > scoreTable[secondTeam]) {
                nextRound();
            } else if (scoreTable[firstTeam] < scoreTable[secondTeam]) {
                endRound();
            } else {
                // A tie: one minute more from a new tip-off.
                remainingMillis = 60000;
                layoutPair(true);
                startTipOff();
            }
        } else if (elapsedMillis <= 0 && blockHeight >= 0) {
            restart(blockHeight == firstTeam ? secondTeam : firstTeam);
        }
    }

    /**
     * A team with the target score and the required lead wins the round.
     */
    static boolean checkWin() {
        if (matchRules[1] == 0) {
            if (scoreTable[firstTeam] >= matchRules[2] && scoreTable[firstTeam] - scoreTable[secondTeam] >= matchRules[3]) {
                nextRound();
                return true;
            }
            if (scoreTable[secondTeam] >= matchRules[2] && scoreTable[secondTeam] - scoreTable[firstTeam] >= matchRules[3]) {
                endRound();
                return true;
            }
        }
        return false;
    }

    /**
     * Restarts play from the layout with the ball to the first player of team.
     */
    static void restart(int team) {
        layoutPair(true);
        ActiveObjectController.setPendingState(ball, 0);
        ActiveObjectController.placeSprite((Object[]) spriteTable[team == firstTeam ? 8 : 8 + teamSize], 4, 2, false, true, false, 3);
        elapsedMillis = matchRules[4];
        possession = team;
        gameState = 1;
    }

    /**
     * The human team won the round: the next round starts from a tip-off.
     */
    static void nextRound() {
        round++;
        scoreTable[0] = scoreTable[1] = 0;
        remainingMillis = MATCH_MILLIS;
        layoutPair(true);
        startTipOff();
    }

    /**
     * The computer's team won the round: the game is over and the menu returns.
     */
    static void endRound() {
        gameOver = true;
        gameState = 3;
        stateTime = 0;
        bannerText = getString(3, 99);
        bannerTime = 3000;
    }

    static void followCamera() {
        Object[] target = (Object[]) (cameraTarget != null ? cameraTarget : focusUnit);
        if (target == null) {
            return;
        }
        int x = ((short[]) target[1])[23] - (SCREEN_WIDTH >> 1);
        // The court and its rims stay in view.
        int maxX = horizon + courtEndX + 30 - SCREEN_WIDTH;
        int minX = horizon - courtEndX - 30;
        viewport[0] = (short) (x < minX ? minX : x > maxX ? maxX : x);
    }

    // ---------------------------------------------------------------- drawing

    static void render(Graphics g) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0x204060);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0xC08040);
        int top = screenHeight - farSideDepth - viewport[1];
        g.fillRect(horizon - courtEndX - viewport[0], top, courtEndX << 1, farSideDepth + nearSideDepth);
        g.setColor(0xFFFFFF);
        g.drawLine(horizon - viewport[0], top, horizon - viewport[0], top + farSideDepth + nearSideDepth);
        // Objects back to front by y; the ball through paint.
        int[] order = new int[objectCount - 5];
        for (int i = 0; i < order.length; i++) {
            int slot = 5 + i;
            int k = i;
            while (k > 0 && ((short[]) ((Object[]) spriteTable[order[k - 1]])[1])[6] > ((short[]) ((Object[]) spriteTable[slot])[1])[6]) {
                order[k] = order[k - 1];
                k--;
            }
            order[k] = slot;
        }
        for (int i = 0; i < order.length; i++) {
            if (order[i] == 5) {
                ActiveObjectController.paint(g, ball, true);
            } else {
                ActiveObjectController.drawSprite(g, (Object[]) spriteTable[order[i]], true);
            }
        }
        drawHud(g);
    }

    static void drawHud(Graphics g) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        if (mode == 8) {
            textFont.drawString(g, scoreTable[firstTeam] + " - " + scoreTable[secondTeam], SCREEN_WIDTH >> 1, 4, Graphics.HCENTER | Graphics.TOP);
            int seconds = (remainingMillis + 999) / 1000;
            textFont.drawString(g, seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60, 4, 4, Graphics.LEFT | Graphics.TOP);
            textFont.drawString(g, String.valueOf(elapsedMillis > 0 ? (elapsedMillis + 999) / 1000 : 0), SCREEN_WIDTH - 4, 4, Graphics.RIGHT | Graphics.TOP);
        }
        if (bannerTime > 0 && bannerText != null) {
            textFont.drawText(g, bannerText, SCREEN_WIDTH >> 1, 40, Graphics.HCENTER | Graphics.TOP);
        }
        if (focusIndex > 0 && labelText != null) {
            String label = textFont.wrapText(labelText, SCREEN_WIDTH - 8, 0);
            if (animMode == 1) {
                textFont.drawText(g, label, 4, 60, Graphics.LEFT | Graphics.TOP);
            } else {
                textFont.drawText(g, label, SCREEN_WIDTH - 4, 60, Graphics.RIGHT | Graphics.TOP);
            }
        }
        if (ScoreFeed.timeLeft > 0) {
            textFont.drawString(g, getString(5, ScoreFeed.kind), ScoreFeed.x, 90, Graphics.HCENTER | Graphics.TOP);
        }
        if (meterUnit != null && clockPeriod > 0 && ((short[]) meterMove[1])[18] == meterAction) {
            short[] state = (short[]) ((Object[]) meterUnit)[1];
            int x = state[23] - viewport[0] - 15;
            int y = state[24] - viewport[1] - 50;
            g.setColor(0x000000);
            g.fillRect(x, y, 30, 4);
            g.setColor(0x00FF00);
            g.fillRect(x, y, 30 * clock / clockPeriod, 4);
            g.setColor(0xFFFFFF);
            g.fillRect(x + 30 * releaseTime / clockPeriod, y - 1, 1, 6);
        }
    }

    protected void paint(Graphics g) {
        if (screen == null) {
            return;
        }
        if (!zoomActive || zoom <= 0 || focusUnit == null) {
            g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
        // Zoom: a part of the screen around the focus, scaled up by (300 + zoom) / 300.
        int w = SCREEN_WIDTH * 300 / (300 + zoom);
        int h = SCREEN_HEIGHT * 300 / (300 + zoom);
        short[] state = (short[]) focusUnit[1];
        int left = Math.max(0, Math.min(SCREEN_WIDTH - w, state[23] - viewport[0] - (w >> 1)));
        int top = Math.max(0, Math.min(SCREEN_HEIGHT - h, state[24] - viewport[1] - (h >> 1)));
        int[] source = new int[w * h];
        screen.getRGB(source, 0, w, left, top, w, h);
        int[] row = new int[SCREEN_WIDTH];
        for (int y = 0; y < SCREEN_HEIGHT; y++) {
            int sy = y * h / SCREEN_HEIGHT * w;
            for (int x = 0; x < SCREEN_WIDTH; x++) {
                row[x] = source[sy + x * w / SCREEN_WIDTH];
            }
            g.drawRGB(row, 0, SCREEN_WIDTH, 0, y, SCREEN_WIDTH, 1, false);
        }
    }

    static void applyClip(Graphics g) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    static void setViewOffset(int x, int y) {
        shakeX = x;
        shakeY = y;
    }

    static void setZoom(int z) {
        zoom = z;
    }

    /**
     * Keeps the camera on the passer of an alley-oop for this tick.
     */
    static void trackAlleyOop(Object[] unit) {
        cameraTarget = unit;
    }

    /**
     * Event 3, a blocked dunk, ends the dunk's zoom, slow motion and sounds.
     */
    static void setGameEvent(int event) {
        if (event == 3) {
            zoomActive = false;
            slowMotion = false;
            stopAll();
        }
    }

    // ---------------------------------------------------------------- input

    protected void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        keyState |= bit;
        keysHeld = keyState;
        keysPressed |= bit;
    }

    protected void keyReleased(int keyCode) {
        keyState &= ~keyBit(keyCode);
        keysHeld = keyState;
    }

    int keyBit(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << keyCode - KEY_NUM0;
        }
        if (keyCode == KEY_STAR) {
            return 0x400;
        }
        if (keyCode == KEY_POUND) {
            return 0x800;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 0x1000;
            case DOWN:
                return 0x2000;
            case LEFT:
                return 0x4000;
            case RIGHT:
                return 0x8000;
            case FIRE:
                return 0x10000;
            default:
                return 0;
        }
    }

    // ---------------------------------------------------------------- stats, texts, sounds

    static byte[] statsOf(Object[] unit) {
        return (byte[]) playerStats[((short[]) unit[1])[0] - 8];
    }

    /**
     * Records a block: the blocker's [6] and the blocked shooter's [7].
     */
    static void recordBlock(byte[] blocker, byte[] shooter, int blockerTeam) {
        blocker[6]++;
        shooter[7]++;
    }

    /**
     * Adds to the team's fire meter and empties the other team's; a full meter sets the team
     * on fire for FIRE_MILLIS.
     */
    static void advanceCountdown(int team, int amount) {
        fireMeter[team ^ 1] = 0;
        fireTime[team ^ 1] = 0;
        if (fireTime[team] <= 0) {
            fireMeter[team] += amount;
            if (fireMeter[team] >= FIRE_LEVEL) {
                fireMeter[team] = 0;
                fireTime[team] = FIRE_MILLIS;
            }
        }
    }

    static boolean isCountdownActive(int team) {
        return fireTime[team] > 0;
    }

    /**
     * A miss ends the shooting team's run of baskets.
     */
    static void clearCounter(boolean teamZero) {
        ((int[]) counterArrays[teamZero ? 0 : 1])[5] = 0;
    }

    static int maxAbs(int a, int b) {
        a = a < 0 ? -a : a;
        b = b < 0 ? -b : b;
        return a > b ? a : b;
    }

    /**
     * The slot of the lane that holds (|x|, y), else the nearest one. With free set, slots where
     * another player stands are passed over.
     */
    static int nearestSlot(boolean free, short[] lane, int x, int y) {
        x = x < 0 ? -x : x;
        int best = 0;
        int bestDistance = -1;
        for (int slot = 0; slot < 5; slot++) {
            int e = slot << 2;
            if (free && slotTaken(lane, e)) {
                continue;
            }
            if (x > lane[e] - lane[e + 2] && x <= lane[e] && y >= lane[e + 1] && y < lane[e + 1] + lane[e + 3]) {
                return slot;
            }
            int d = maxAbs(x - (lane[e] - (lane[e + 2] >> 1)), y - (lane[e + 1] + (lane[e + 3] >> 1)));
            if (bestDistance < 0 || d < bestDistance) {
                bestDistance = d;
                best = slot;
            }
        }
        return best;
    }

    private static boolean slotTaken(short[] lane, int e) {
        for (int i = 8; i < objectCount; i++) {
            short[] state = (short[]) ((Object[]) spriteTable[i])[1];
            int x = state[5] < 0 ? -state[5] : state[5];
            if (x > lane[e] - lane[e + 2] && x <= lane[e] && state[6] >= lane[e + 1] && state[6] < lane[e + 1] + lane[e + 3]) {
                return true;
            }
        }
        return false;
    }

    /**
     * The catch page of a receiver: a receiver on the move (2 or 4) gets the special run of its
     * y direction, before the catch the one without the ball (135, 137, 139), at the catch the
     * one with it (136, 138, 140); any other catches standing on 49, turned to the passer.
     */
    static short chooseSpriteFrame(Object[] target, boolean atCatch) {
        short[] state = (short[]) target[1];
        if (state[18] != 2 && state[18] != 4) {
            return 49;
        }
        int page = state[9] < 0 ? 137 : state[9] > 0 ? 139 : 135;
        return (short) (atCatch ? page + 1 : page);
    }

    /**
     * Called when an AI player reaches its spot, before it acts; the game has no menu on screen
     * during play, so there is nothing to update.
     */
    static void updateMenu() {
    }

    /**
     * The per-tick update of type 3 objects; the game creates none, and drawSprite animates
     * such an object by itself.
     */
    static void updateSprite(Object[] entity) {
    }

    static String getString(int table, int id) {
        if (strings == null) {
            strings = new Hashtable();
            byte[] data = Resources.readAll("/strings.txt");
            String all = data == null ? "" : new String(data);
            int at = 0;
            while (at < all.length()) {
                int end = all.indexOf('\n', at);
                if (end < 0) {
                    end = all.length();
                }
                String line = all.substring(at, end);
                int a = line.indexOf(' ');
                int b = line.indexOf(' ', a + 1);
                if (a > 0 && b > a) {
                    strings.put(line.substring(0, b), line.substring(b + 1));
                }
                at = end + 1;
            }
        }
        String s = (String) strings.get(table + " " + id);
        return s == null ? "" : s;
    }

    /**
     * Shows announcer banner id for two seconds.
     */
    static void showBanner(int id, int times) {
        bannerText = getString(3, id);
        bannerTime = 2000 * times;
    }

    static void playIfEnabled(int id) {
        if (flags[0]) {
            pendingSound = id;
        }
    }

    static void stopAll() {
        pendingSound = -1;
    }

    static void vibrate(int ms) {
        if (flags[4] && display != null) {
            display.vibrate(ms);
        }
    }

    // ---------------------------------------------------------------- the timing meter

    /**
     * Starts the meter over unit for a move of ticks ticks: kind 1 a jump shot, 2 a hand-off.
     */
    static void startMeter(Object unit, int kind, int ticks) {
        meterUnit = unit;
        // A hand-off is run by the teammate of the holder (unit), who passes at its end.
        meterMove = (Object[]) unit;
        if (kind == 2 && meterMove[3] != null) {
            meterMove = ActiveObjectController.findTeammate(meterMove);
        }
        meterAction = kind == 1 ? 15 : 67;
        clock = 0;
        clockPeriod = ticks;
        releaseTime = ticks + 1 >> 1;
    }

    static void resetPlay() {
        meterUnit = null;
    }
}
