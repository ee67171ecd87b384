import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-frame update and state entry for moving objects. Each object's speeds, counters and carries
 * are kept in its own short array.
 *
 * Per-tick behaviour for court units. A unit is an Object[] whose [1] is its short[] state and
 * whose [3] is an Object[] holding a short[] at [0] and a byte[] at [2]. In the state, [18] is the
 * current action and [5], [6], [7] are x, y and height. [8] to [10] are per-tick steps, [1] is the
 * current page, [2] its frame count and [3] the frame shown. [26] and [27] hold a duration and a
 * tick counter. Bit 2 of [21] is the facing flag, clear meaning +x. [0] holds the unit's own index
 * into GameCanvas.spriteTable, as the lookups through [38] and [39] show.
 */
public final class ActiveObjectController {

    // Starts a shot. Inside the dunk box, scaled by the shooter's dunking, it rolls a layup or a
    // dunk style from the matching chance table; elsewhere it is a jump shot.
    public static void startShot(Object[] target, short[] info, int state) {
        int infront = 0;
        if ((info[6] == 1 || info[6] == 2) && (info[8] & 0x02) == 0) {
            short[] targetState = (short[]) target[1];
            // A non-zero value in either targetState[8] or targetState[9] selects the size pair at 90/91
            // instead of 92/93.
            int moving = targetState[8] == 0 && targetState[9] == 0 ? 0 : 1;
            int boxSizeX = moving != 0 ? GameCanvas.tuning[90] : GameCanvas.tuning[92];
            int boxSizeY = moving != 0 ? GameCanvas.tuning[91] : GameCanvas.tuning[93];
            // Box sizes scale with info[20]/128. For example, 200*64/128 = 100, and the result is
            // then raised to the minimums in tuning[94] and [95].
            boxSizeX = boxSizeX * info[20] / 128;
            boxSizeY = boxSizeY * info[20] / 128;
            if (boxSizeX < GameCanvas.tuning[94]) {
                boxSizeX = GameCanvas.tuning[94];
            }
            if (boxSizeY < GameCanvas.tuning[95]) {
                boxSizeY = GameCanvas.tuning[95];
            }
            // The += also widens boxSizeX by 40, so the box spans courtEndX+5-(boxSizeX+40) to
            // courtEndX+5. With courtEndX=100 and boxSizeX=100, x must lie in -35..105.
            int boxMinX = GameCanvas.courtEndX + 5 - (boxSizeX += 40);
            int boxMinY = -3 - (boxSizeY >> 1);
            int boxMaxX = GameCanvas.courtEndX + 5;
            int boxMaxY = boxMinY + boxSizeY;
            // The x position is taken as an absolute value, so the same box is tested on both
            // sides of zero.
            int absX = targetState[5] < 0 ? -targetState[5] : targetState[5];
            int y = targetState[6];
            infront = absX >= boxMinX && y >= boxMinY && absX <= boxMaxX && y <= boxMaxY ? 1 : 0;
        }
        if (infront != 0) {
            // info[20]*4/128 picks the chance table, e.g. 64 gives 2. Values of 128 or more would
            // give 4 and are clamped to the last table, 3.
            int index = (info[20] << 2) / 128;
            if (index >= 4) {
                index = 3;
            }
            byte[] chanceTable = (byte[]) GameCanvas.chanceTables[index];
            // Masking the sign bit keeps the roll non-negative, so it always falls in 0..99.
            int roll = (cRockTheRim.random.nextInt() & Integer.MAX_VALUE) % 100;
            int style = 0;
            // The byte table holds thresholds checked in order, and the first one above the roll
            // sets dunkStyle. If none is above it, dunkStyle keeps its previous value.
            while (style < 8) {
                if (roll < chanceTable[style]) {
                    GameCanvas.dunkStyle = style;
                    break;
                }
                ++style;
            }
            if (GameCanvas.dunkStyle != 0) {
                // States 25, 26, 28 and 29 already belong to this outcome, so they are not
                // restarted.
                if (state != 25 && state != 26 && state != 28 && state != 29) {
                    GameCanvas.isFinished = false;
                    if (GameCanvas.focusInfo[0] == 0) {
                        if (GameCanvas.focusState[5] < GameCanvas.courtEndX - 40) {
                            GameCanvas.isFinished = true;
                        }
                    } else if (GameCanvas.focusState[5] > -GameCanvas.courtEndX + 40) {
                        GameCanvas.isFinished = true;
                    }
                    setPendingState(target, 25);
                }
                GameCanvas.dunkStarted = true;
            } else {
                setPendingState(target, 20);
                GameCanvas.dunkStarted = false;
                GameCanvas.isPlaying = false;
            }
        } else {
            // States 14, 15 and 18 are left as they are, so the object is not pushed back to 14.
            if (state != 14 && state != 15 && state != 18) {
                setPendingState(target, 14);
            }
            GameCanvas.dunkStarted = false;
            GameCanvas.isPlaying = false;
        }
        if (GameCanvas.activeObject != null && GameCanvas.blockHeight != GameCanvas.controlledInfo[0]) {
            switchToCloserTeammate(target);
        }
    }

    /**
     * Makes target the ball's owner (GameCanvas.lastObject): a player, the free ball or a rim.
     */
    public static void setBallOwner(Object[] target) {
        // Reselecting the same object does nothing, including the flag pass at the end.
        if (target == GameCanvas.lastObject) {
            return;
        }
        int previousTeam = GameCanvas.blockHeight;
        // A null target clears every cached reference for the selection.
        if (target == null) {
            GameCanvas.focusPlayer = GameCanvas.lastObject = null;
            GameCanvas.focusParts = GameCanvas.focusState = null;
            GameCanvas.focusData = null;
            GameCanvas.focusInfo = null;
            GameCanvas.markedUnit = GameCanvas.passTarget = null;
            GameCanvas.markedInfo = GameCanvas.markedState = null;
            GameCanvas.markedData = null;
            GameCanvas.focusUnit = target;
            return;
        }
        short[] ownerState = (short[]) target[1];
        if (ownerState[17] != 1) {
            setHidden(GameCanvas.ball, true);
        }
        if (ownerState[17] == 0) {
            Object[] ownerParts = (Object[]) target[3];
            short[] ownerInfo = (short[]) ownerParts[0];
            byte[] ownerBytes = (byte[]) ownerParts[2];
            if (target != GameCanvas.lastObject) {
                ownerInfo[8] |= 0x40;
                if (GameCanvas.focusState != null && GameCanvas.focusState[0] >= 8) {
                    GameCanvas.markedInfo[8] |= 0x40;
                }
            }
            if (GameCanvas.mode == 8 && GameCanvas.gameState == 1 && GameCanvas.focusInfo != null && !GameCanvas.shotInFlight && !GameCanvas.gameOver && ownerInfo[0] != GameCanvas.focusInfo[0]) {
                byte[] teamBytes = null;
                int slot = 8;
                // Only the first 2*teamSize slots from 8 are scanned. If several entries match,
                // the last one wins.
                while (slot < 8 + (GameCanvas.teamSize << 1)) {
                    Object[] entry = (Object[]) GameCanvas.spriteTable[slot];
                    if (entry[3] == GameCanvas.focusParts) {
                        teamBytes = (byte[]) GameCanvas.playerStats[slot - 8];
                    }
                    ++slot;
                }
                if (teamBytes != null) {
                    teamBytes[12]++;
                }
            }
            GameCanvas.lastObject = target;
            GameCanvas.focusPlayer = target;
            GameCanvas.focusState = ownerState;
            GameCanvas.focusParts = ownerParts;
            GameCanvas.focusInfo = ownerInfo;
            GameCanvas.focusData = ownerBytes;
            GameCanvas.shotInFlight = false;
            GameCanvas.focusUnit = target;
            GameCanvas.blockHeight = ownerInfo[0];
            GameCanvas.watchingHolder = false;
            GameCanvas.watchTimer = 5000;
            GameCanvas.missDirection = 3;
            // The nearer-target check runs only when the ball passes to the other team
            // (blockHeight is the team in possession).
            if (GameCanvas.gameState != 4 && GameCanvas.blockHeight != GameCanvas.firstTeam && previousTeam != GameCanvas.blockHeight) {
                switchToCloserTeammate(target);
            }
            // Find another object that shares this object's team id
            int slot = 8;
            while (slot < GameCanvas.objectCount) {
                Object[] entry = (Object[]) GameCanvas.spriteTable[slot];
                short[] entryState = (short[]) entry[1];
                Object[] entryData = (Object[]) entry[3];
                short[] entryInfo = (short[]) entryData[0];
                byte[] entryBytes = (byte[]) entryData[2];
                if (entry != target && entryInfo[0] == ownerInfo[0]) {
                    GameCanvas.passTarget = entry;
                    GameCanvas.markedUnit = entry;
                    GameCanvas.markedState = entryState;
                    GameCanvas.markedInfo = entryInfo;
                    GameCanvas.markedData = entryBytes;
                    break;
                }
                ++slot;
            }
            if (GameCanvas.matchRules[5] == 0 && GameCanvas.activeObject != null && GameCanvas.mode != 10 && GameCanvas.controlledInfo[0] == ownerInfo[0]) {
                takeControl(target);
            }
        } else {
            GameCanvas.focusUnit = target;
            GameCanvas.lastObject = target;
            GameCanvas.focusState = ownerState;
            if (ownerState[18] != 3 && ownerState[18] != 4) {
                GameCanvas.passTarget = null;
            }
        }
        // Flag 0x40 is set again on every team entry whenever the selection changes.
        int slot = 8;
        while (slot < 8 + (GameCanvas.teamSize << 1)) {
            Object[] entry = (Object[]) GameCanvas.spriteTable[slot];
            short[] stats = (short[]) ((Object[]) entry[3])[0];
            stats[8] |= 0x40;
            ++slot;
        }
    }

    /**
     * Written with the type of each type 1 object on its running steps.
     */
    private static int currentMode;

    /**
     * Called each frame for an object. Objects of type 1 are moved here; the
     * other types are handed to their own update methods.
     */
    public static void updateEntity(Object[] entity) {
        // Type comes from [17] of the short array in slot 1. Type 1 reads indexes up to 39 of it,
        // and slot 3 holds stats at [0] and a byte hitbox at [2].
        switch (((short[]) entity[1])[17]) {

            case 0:
                updateUnit(entity);
                return;

            case 1: {
                short[] stateInfo = (short[]) entity[1];
                short animType = stateInfo[18];
                short facingInfo = stateInfo[20];
                short animIndex = stateInfo[19];

                // [19] and [20] both negative means running. [20] >= 0 means entering. A negative
                // [20] with [19] >= 0 does nothing this frame.
                if (facingInfo < 0 && animIndex < 0) {
                    // Running state: advance it by one step
                    currentMode = animType;
                    switch (animType) {
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            {
                                stateInfo[10] -= 4;
                                moveBy(entity, stateInfo[8], stateInfo[9], stateInfo[10], 1);
                                // Bounce handling runs only on steps that end with height exactly
                                // 0.
                                if (stateInfo[7] == 0) {
                                    if (animType == 8) {
                                        // Type 8 steers toward GameCanvas.ballTarget, which entering type
                                        // 8 leaves set, so it must not be null here.
                                        short[] charInfo = (short[]) ((Object[]) GameCanvas.ballTarget)[1];
                                        if (charInfo[5] < stateInfo[5]) {
                                            // Speed changes by at most 1 per bounce toward the
                                            // target's position, then is cut so this step lands on
                                            // it rather than past it. Example: x 100, target 96,
                                            // speed -5 becomes -6, and 94 < 96 resets it to -4.
                                            if (stateInfo[8] >= -5) {
                                                stateInfo[8]--;
                                            }
                                            if ((stateInfo[5] + stateInfo[8]) < charInfo[5]) {
                                                stateInfo[8] = (short) (charInfo[5] - stateInfo[5]); // update x movement
                                            }
                                        } else if (charInfo[5] > stateInfo[5]) {
                                            if (stateInfo[8] <= 5) {
                                                stateInfo[8]++;
                                            }
                                            if ((stateInfo[5] + stateInfo[8]) > charInfo[5]) {
                                                stateInfo[8] = (short) (charInfo[5] - stateInfo[5]); // update x movement
                                            }
                                        } else {
                                            stateInfo[8] = 0;
                                        }

                                        if (charInfo[6] < stateInfo[6]) {
                                            if (stateInfo[9] >= -5) {
                                                stateInfo[9]--;
                                            }
                                            if ((stateInfo[6] + stateInfo[9]) < charInfo[6]) {
                                                stateInfo[9] = (short) (charInfo[6] - stateInfo[6]); // update y movement
                                            }
                                        } else if (charInfo[6] > stateInfo[6]) {
                                            if (stateInfo[9] <= 5) {
                                                stateInfo[9]++;
                                            }
                                            if ((stateInfo[6] + stateInfo[9]) > charInfo[6]) {
                                                stateInfo[9] = (short) (charInfo[6] - stateInfo[6]); // update y movement
                                            }
                                        } else {
                                            stateInfo[9] = 0;
                                        }

                                        // Type 8 speeds are capped at ±10 on each axis before the
                                        // vertical flip below.
                                        if (stateInfo[10] > 10) {
                                            stateInfo[10] = 10; // update z movement
                                        } else if (stateInfo[10] < -10) {
                                            stateInfo[10] = -10; // update z movement
                                        }

                                        // Limited movement
                                        if (stateInfo[8] > 10) {
                                            stateInfo[8] = 10; // update x movement
                                        } else if (stateInfo[8] < -10) {
                                            stateInfo[8] = -10; // update x movement
                                        }
                                        if (stateInfo[9] > 10) {
                                            stateInfo[9] = 10; // update y movement
                                        } else if (stateInfo[9] < -10) {
                                            stateInfo[9] = -10; // update y movement
                                        }
                                    } else if (animType == 6) {
                                        // Limited movement
                                        if (stateInfo[10] > 3) {
                                            stateInfo[10] = 3; // update z movement
                                        } else if (stateInfo[10] < -3) {
                                            stateInfo[10] = -3; // update z movement
                                        }
                                        if (stateInfo[8] > 3) {
                                            stateInfo[8] = 3; // update x movement
                                        } else if (stateInfo[8] < -3) {
                                            stateInfo[8] = -3; // update x movement
                                        }
                                        if (stateInfo[9] > 3) {
                                            stateInfo[9] = 3; // update y movement
                                        } else if (stateInfo[9] < -3) {
                                            stateInfo[9] = -3; // update y movement
                                        }
                                    }
                                    // Bounce off the floor, losing a quarter of the vertical speed
                                    stateInfo[10] = (short) (-stateInfo[10]);
                                    // Arithmetic shift example: an upward speed of 15 after the
                                    // flip loses 15 >> 2 = 3 and keeps 12. For -7, the shift gives
                                    // -2, which leaves -5.
                                    stateInfo[10] -= (stateInfo[10] >> 2);
                                    boolean decrease = false;
                                    // Every fifth bounce (13 * 5 = 65 >= 64) sets decrease and
                                    // resets the counter to 0, dropping the leftover 1. On that
                                    // bounce each non-zero horizontal speed moves one step toward
                                    // 0.
                                    stateInfo[28] = (short) (stateInfo[28] + 13);
                                    if (stateInfo[28] >= 64) {
                                        decrease = true;
                                        stateInfo[28] = 0;
                                    }

                                    if (stateInfo[8] != 0) {
                                        if (decrease) {
                                            if (stateInfo[8] > 0) {
                                                stateInfo[8]--;
                                            } else {
                                                stateInfo[8]++;
                                            }
                                        }
                                    }
                                    if (stateInfo[9] != 0) {
                                        if (decrease) {
                                            if (stateInfo[9] > 0) {
                                                stateInfo[9]--;
                                            } else {
                                                stateInfo[9]++;
                                            }
                                        }
                                    }
                                }

                                boolean applyPenalty = false;

                                // Walls on x sit exactly at ±GameCanvas.courtEndX. Only a speed still
                                // pointing outward is negated.
                                if (stateInfo[5] == GameCanvas.courtEndX) {
                                    if (stateInfo[8] > 0) {
                                        stateInfo[8] = (short) -stateInfo[8]; // update x movement
                                    }
                                    applyPenalty = true;
                                } else if (stateInfo[5] == -GameCanvas.courtEndX) {
                                    if (stateInfo[8] < 0) {
                                        stateInfo[8] = (short) -stateInfo[8]; // update x movement
                                    }
                                    applyPenalty = true;
                                }
                                // The y speed is negated whenever the y position sits exactly on
                                // ±GameCanvas.courtSideY.
                                if (stateInfo[6] == GameCanvas.courtSideY || stateInfo[6] == -GameCanvas.courtSideY) {
                                    stateInfo[9] = (short) -stateInfo[9]; // update y movement
                                    applyPenalty = true;
                                }
                                // Only type 6 reacts to touching a wall, by switching to pending
                                // state 7.
                                if (applyPenalty) {
                                    if (animType == 6) {
                                        setPendingState(entity, 7);
                                    }
                                }

                                // The post-decrement compares before counting down. Entry sets
                                // GameCanvas.scanDelay to 10, so the scan is skipped for ten running steps
                                // and runs on every step from the eleventh on.
                                if (GameCanvas.scanDelay-- <= 0) {
                                    // Collision check
                                    for (int idx = 8; idx < GameCanvas.objectCount; idx++) {
                                        Object[] other = (Object[]) GameCanvas.spriteTable[idx];
                                        short[] otherInfo = (short[]) other[1];
                                        short otherType = otherInfo[18];
                                        // These types, type 28 and any object with bit 16 set in
                                        // [21] are never tested.
                                        if ((otherType != 69) && (otherType != 6) && (otherType != 68) && (otherType != 73) && (otherType != 45) && (otherType != 46) && (otherType != 47)) {
                                            if (otherType != 28 && (otherInfo[21] & 16) == 0) {
                                                Object[] otherData = (Object[]) other[3];
                                                byte[] hitbox = (byte[]) otherData[2];
                                                boolean collided = true;
                                                // Axis 0 pairs position [5] with hitbox[6]; axis 1
                                                // pairs [6] with hitbox[7]. This object uses a fixed
                                                // half-size of 11. Edges touching on the low side
                                                // count as a miss, while touching on the high side
                                                // still counts as a hit.
                                                for (int axis = 0; axis < 2; axis++) {
                                                    byte extent = hitbox[axis + 6];
                                                    if ((otherInfo[axis + 5] + extent) <= (stateInfo[axis + 5] - 11)) {
                                                        collided = false;
                                                    }
                                                    if ((otherInfo[axis + 5] - extent) > (stateInfo[axis + 5] + 11)) {
                                                        collided = false;
                                                    }
                                                }
                                                if ((otherInfo[7] + hitbox[8]) <= (stateInfo[7] - 11)) {
                                                    collided = false;
                                                }
                                                // For an object above the floor, only half its
                                                // hitbox height is used as its lower bound, not its
                                                // own height.
                                                int groundLevel = otherInfo[7];
                                                if (otherInfo[7] > 0) {
                                                    groundLevel = hitbox[8] >> 1;
                                                }
                                                if (groundLevel > stateInfo[7]) {
                                                    collided = false;
                                                }
                                                // The first hit ends the step: type 41 goes to
                                                // pending state 42, anything else to 65.
                                                if (collided) {
                                                    setPendingState(entity, 0);
                                                    if (otherInfo[18] == 41) {
                                                        if (GameCanvas.mode == 8) {
                                                            GameCanvas.statsOf(other)[10]++;
                                                        }
                                                        setPendingState(other, 42);
                                                        return;
                                                    }
                                                    setPendingState(other, 65);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                                return;
                            }
                        case 9:
                            if (stateInfo[27] == 0) {
                                GameCanvas.tipOffStarted = true;
                                GameCanvas.musicTrack = 1;
                                GameCanvas.lastPick = 0;
                            }
                            if (stateInfo[26] > 0) {
                                int stepsLeft = stateInfo[26] - stateInfo[27] - 1;
                                // Target height is difficulty * (1 - ((n - 1 - k) / (n - 1))^2).
                                // It rises from 0 at k = 0 to difficulty at k = n - 1 and then
                                // falls again once stepsLeft goes negative. Example: n = 10, k = 0
                                // gives stepsLeft 9 and drop = 81 * D / 81 = D, so the target is
                                // 0. [26] must never be 1 here, or the divisor is 0.
                                int drop = (stepsLeft * stepsLeft * GameCanvas.difficulty) / ((stateInfo[26] - 1) * (stateInfo[26] - 1));
                                int moveZ = (GameCanvas.difficulty - drop) - stateInfo[7];
                                // moveZ turns negative once the object is above the target curve,
                                // which happens on the falling side past k = n - 1. Only then may
                                // the two objects in GameCanvas.teamCaptains claim it.
                                if (moveZ < 0) {
                                    int roll = cRockTheRim.random.nextInt() & 127;
                                    short bonusA = 0;
                                    short bonusB = 0;

                                    Object[] first = (Object[]) GameCanvas.teamCaptains[0];
                                    short[] firstInfo = (short[]) first[1];
                                    Object[] firstData = (Object[]) first[3];
                                    short[] firstStats = (short[]) firstData[0];
                                    applyAnchor(first, 0);

                                    Object[] second = (Object[]) GameCanvas.teamCaptains[1];
                                    short[] secondInfo = (short[]) second[1];
                                    Object[] secondData = (Object[]) second[3];
                                    short[] secondStats = (short[]) secondData[0];
                                    applyAnchor(second, 0);
                                    if ((stateInfo[7] - 11) <= (firstInfo[13] + GameCanvas.tuning[54])) {
                                        bonusA = firstStats[22];
                                    }
                                    if ((stateInfo[7] - 11) <= (secondInfo[13] + GameCanvas.tuning[54])) {
                                        bonusB = secondStats[22];
                                    }

                                    if (bonusA == 0 && bonusB == 0) {
                                        moveBy(entity, 0, 0, moveZ, 1);
                                    } else {
                                        // share is the first contender's part of 128. Example: 30
                                        // and 10 give share 96. With GameCanvas.tuning[27] = 64 the
                                        // threshold is also 96, so the first contender wins about
                                        // 96 of 128 rolls. If only the second contender is in
                                        // reach, share is 0 and the second always wins.
                                        int share = bonusA * 128 / (bonusA + bonusB);
                                        int threshold;
                                        if (GameCanvas.activeObject == GameCanvas.teamCaptains[0]) {
                                            threshold = (share * GameCanvas.tuning[27]) >> 6;
                                        } else {
                                            threshold = (share * (127 - GameCanvas.tuning[27])) >> 6;
                                        }
                                        if (roll < threshold) {
                                            setPendingState(first, 61);
                                        } else {
                                            setPendingState(second, 61);
                                        }
                                        setPendingState(entity, 0);
                                        GameCanvas.bannerTimer = 5;
                                    }
                                } else {
                                    moveBy(entity, 0, 0, moveZ, 1);
                                }
                            } else if (stateInfo[27] >= 20) {
                                GameCanvas.lastPick = 3;
                                stateInfo[26] = 10;
                                stateInfo[27] = 0;
                                GameCanvas.needsRedraw = true;
                            }
                            stateInfo[27]++;
                            break;
                        case 10:
                        case 3:
                        case 4:
                            {
                                Object[] target = null;
                                short[] targetInfo = null;
                                if (GameCanvas.ballTarget != null) {
                                    target = (Object[]) GameCanvas.ballTarget;
                                    targetInfo = (short[]) target[1];
                                }
                                // Two steps before arrival, type 3 starts the target's page so it
                                // runs alongside the arrival. The target's [26] becomes [2] + 1.
                                if (stateInfo[27] + 2 == stateInfo[26] && GameCanvas.ballTarget != null && animType == 3) {
                                    short targetType = targetInfo[18];
                                    if (targetType == 2 || targetType == 4) {
                                        short frame = GameCanvas.chooseSpriteFrame(target, false);
                                        // For these four [1] values, bit 2 of the target's flags
                                        // is toggled.
                                        if (targetInfo[1] == 74 || targetInfo[1] == 73 || targetInfo[1] == 108 || targetInfo[1] == 109) {
                                            targetInfo[21] ^= 2;
                                        }
                                        if (frame != 49) {
                                            targetInfo[38] = 141;
                                            targetInfo[39] = targetInfo[3];
                                            setPage((Object[]) GameCanvas.ballTarget, frame, 0);
                                            targetInfo[27] = 0;
                                            targetInfo[26] = (short) (targetInfo[2] + 1);
                                        }
                                    }
                                }

                                // End of the move. Type 4 is always followed by type 3, and type 3
                                // without a target goes to 6, or to 8 in mode 10.
                                if (stateInfo[27] >= stateInfo[26]) {
                                    if (GameCanvas.ballTarget == null) {
                                        if (GameCanvas.mode == 10) {
                                            setPendingState(entity, 8);
                                            GameCanvas.ballTarget = (Object[]) GameCanvas.spriteTable[8];
                                        } else {
                                            setPendingState(entity, 6);
                                        }
                                    } else if (animType == 4) {
                                        setPendingState(entity, 3);
                                    } else if (animType == 3) {
                                        boolean handedOver = false;
                                        short targetType = targetInfo[18];
                                        if (targetType != 2 && targetType != 4 && targetType != 30 && targetType != 31 && targetType != 34 && targetType != 66 && targetType != 67) {
                                            setPendingState(entity, 7);
                                        } else {
                                            // Type 31 skips the frame choice and hiding and does
                                            // not get bit 16.
                                            if (targetType != 31) {
                                                short frame = GameCanvas.chooseSpriteFrame(target, true);
                                                if (frame == 49) {
                                                    // Facing bit 2 is set when controlledState x is less
                                                    // than the target's x and cleared when greater;
                                                    // equal values leave it alone. -3 is the mask that
                                                    // clears bit 2.
                                                    if (GameCanvas.controlledState[5] < targetInfo[5]) {
                                                        targetInfo[21] |= 2;
                                                    } else if (GameCanvas.controlledState[5] > targetInfo[5]) {
                                                        targetInfo[21] &= -3;
                                                    }
                                                    setPage((Object[]) GameCanvas.ballTarget, frame, 0);
                                                } else {
                                                    targetInfo[38] = 141;
                                                    if (targetInfo[1] == 32) {
                                                        targetInfo[39] = targetInfo[3];
                                                    }
                                                    setPage((Object[]) GameCanvas.ballTarget, frame, 0);
                                                    setPendingState((Object[]) GameCanvas.ballTarget, 1);
                                                    handedOver = true;
                                                    targetInfo[27] = 0;
                                                    targetInfo[26] = targetInfo[2];
                                                    setHidden(entity, true);
                                                }
                                            }
                                            setPendingState(entity, 0);
                                            if (targetType != 31) {
                                                // Scans in this method skip objects carrying bit 16
                                                // in [21].
                                                stateInfo[21] |= 16;
                                            }
                                            if (!handedOver) {
                                                setPendingState((Object[]) GameCanvas.ballTarget, GameCanvas.ballPhase);
                                            }
                                            // When GameCanvas.ballPhase is 1, the holder's pending state
                                            // is committed at once instead of waiting.
                                            if (GameCanvas.ballPhase == 1) {
                                                commitPendingState((Object[]) GameCanvas.ballTarget);
                                            }
                                        }
                                    } else {
                                        // The focus position is copied before ballTarget and
                                        // ballThrower are swapped. GameCanvas.ballThrower must not be null
                                        // here.
                                        setPendingState((Object[]) GameCanvas.ballTarget, GameCanvas.ballPhase);
                                        GameCanvas.ballPhase = GameCanvas.nextPhase;
                                        short[] focusInfo = (short[]) ((Object[]) GameCanvas.ballThrower)[1];
                                        GameCanvas.aimX = focusInfo[5]; // update focus
                                        GameCanvas.aimY = focusInfo[6]; // update focus
                                        GameCanvas.aimZ = focusInfo[7]; // update focus
                                        setPendingState(entity, 11);
                                        Object previous = GameCanvas.ballTarget;
                                        GameCanvas.ballTarget = GameCanvas.ballThrower;
                                        GameCanvas.ballThrower = previous;
                                    }
                                    return;
                                }

                                // Still in the moving action
                                moveBy(entity, stateInfo[8], stateInfo[9], stateInfo[10], 1);
                                stateInfo[27]++; // add steps counter

                                if ((animType == 3 || animType == 4) && GameCanvas.ballTarget != null) {
                                    // At most two contest hits per move, because [28] is reset to
                                    // 0 when the move starts.
                                    for (int idx = 8; idx < GameCanvas.objectCount && stateInfo[28] < 2; idx++) {
                                        Object[] other = (Object[]) GameCanvas.spriteTable[idx];
                                        if (other != GameCanvas.ballTarget && other != GameCanvas.ballThrower && !isFalling(other)) {
                                            short[] otherInfo = (short[]) other[1];
                                            Object[] otherData = (Object[]) other[3];
                                            short[] otherStats = (short[]) otherData[0];
                                            byte[] hitbox = (byte[]) otherData[2];
                                            // This box is [x, x + 11] on x and [y - 11, y] on y.
                                            // It starts as a miss for any object carrying bit 16.
                                            boolean collided = (otherInfo[21] & 16) == 0;
                                            if ((otherInfo[5] + hitbox[6]) <= (stateInfo[5])) {
                                                collided = false;
                                            }
                                            if ((otherInfo[5] - hitbox[6]) > (stateInfo[5] + 11)) {
                                                collided = false;
                                            }
                                            if ((otherInfo[6] + hitbox[7]) <= (stateInfo[6] - 11)) {
                                                collided = false;
                                            }
                                            if ((otherInfo[6] - hitbox[7]) > (stateInfo[6])) {
                                                collided = false;
                                            }
                                            if ((otherInfo[7] + hitbox[8]) <= (stateInfo[7] - 11)) {
                                                collided = false;
                                            }

                                            int groundLevel = otherInfo[7];
                                            if (otherInfo[7] > 0) {
                                                groundLevel = hitbox[8] >> 1;
                                            }

                                            if (groundLevel > stateInfo[7]) {
                                                collided = false;
                                            }

                                            if (collided) {
                                                stateInfo[28]++;
                                                short focusSkill = 0;
                                                if (GameCanvas.ballThrower != null) {
                                                    Object[] focus = (Object[]) GameCanvas.ballThrower;
                                                    short[] focusInfo = (short[]) focus[1];
                                                    if (focusInfo[17] == 0) {
                                                        Object[] focusData = (Object[]) focus[3];
                                                        short[] focusStats = (short[]) focusData[0];
                                                        focusSkill = focusStats[18];
                                                    }
                                                }

                                                int roll = cRockTheRim.random.nextInt() & 127;
                                                // Example: stat 40 against focus skill 20 gives (128
                                                // + 40 - 20) >> 1 = 74. With a table value of 64 the
                                                // threshold is 74 of 128 possible rolls. Focus skill
                                                // counts only when the focus object has [17] == 0.
                                                int chance = 128 + otherStats[21] - focusSkill;
                                                chance = chance >> 1;
                                                int threshold;
                                                if (GameCanvas.controlledUnit != null && GameCanvas.controlledInfo[0] == otherStats[0]) {
                                                    threshold = (chance * GameCanvas.tuning[13]) >> 6;
                                                } else {
                                                    threshold = (chance * GameCanvas.tuning[12]) >> 6;
                                                }
                                                if (roll < threshold) {
                                                    GameCanvas.showBanner(10, 1);
                                                    setPendingState(entity, 0);
                                                    if (otherInfo[18] == 41) {
                                                        setPendingState(other, 42);
                                                    } else {
                                                        setPendingState(other, 55);
                                                    }
                                                    if (GameCanvas.mode == 8) {
                                                        GameCanvas.statsOf(other)[9]++;
                                                        GameCanvas.advanceCountdown(otherStats[0], 0);
                                                    }
                                                    GameCanvas.shotDelay = 1000;
                                                    GameCanvas.passDelay = 1000;
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                                return;
                            }
                        case 1:
                        case 2:
                        case 11:
                            {
                                // Arc height is arcHeight * (1 - ((k - h) / h)^2) at step k, with h =
                                // n / 2. Because n is always odd, the arc is 0 at k = 0 and k = n
                                // - 1 and peaks at arcHeight when k = h. Example: n = 11 gives h = 5,
                                // so height is arcHeight at k = 5 and 0 at k = 10. The entry code
                                // makes n at least 5, so h is never 0.
                                int half = stateInfo[26] >> 1;
                                int offset = stateInfo[27] - half;
                                int dip = (offset * offset) * GameCanvas.arcHeight / (half * half);
                                int height = GameCanvas.arcHeight - dip;
                                // Carry the per-step remainders so the whole trip adds up exactly.
                                // The entry step primes [37..39] with dx % n and each running step
                                // adds dx % n again. Example: dx = 23, n = 5 gives speed 4 and
                                // remainder 3. The entry step moves 4 and the accumulator starts
                                // at 3. The four running steps then add carries to move 5, 4, 5
                                // and 5, for a total of 23. Negative offsets work the same way,
                                // because Java division and remainder both truncate toward zero.
                                stateInfo[37] += stateInfo[34];
                                stateInfo[38] += stateInfo[35];
                                stateInfo[39] += stateInfo[36];

                                int moveX = stateInfo[8] + stateInfo[37] / stateInfo[26];
                                int moveY = stateInfo[9] + stateInfo[38] / stateInfo[26];
                                int moveZ = stateInfo[10] + stateInfo[39] / stateInfo[26];

                                stateInfo[37] %= stateInfo[26];
                                stateInfo[38] %= stateInfo[26];
                                stateInfo[39] %= stateInfo[26];

                                // The vertical move adds the change in arc height since the last
                                // step; [28] holds the previous height.
                                moveWithCollision(entity, moveX, moveY, moveZ + (height - stateInfo[28]), 1, false, false);
                                stateInfo[28] = (short) height;

                                stateInfo[27]++; // add steps counter

                                if (stateInfo[27] >= stateInfo[26]) {
                                    if (GameCanvas.missDirection == 1 && animType != 11) {
                                        GameCanvas.showBanner(8, 1);
                                        if (GameCanvas.mode == 10 && (GameCanvas.challengeType == 1 || GameCanvas.challengeType == 6 || GameCanvas.challengeType == 7 || GameCanvas.challengeType == 2)) {
                                            setPendingState(entity, 8);
                                            GameCanvas.ballTarget = GameCanvas.spriteTable[8];
                                        } else {
                                            setPendingState(entity, 6);
                                        }
                                    } else {
                                        setPendingState(entity, 0);
                                        setPendingState((Object[]) GameCanvas.ballTarget, GameCanvas.ballPhase);
                                    }
                                    return;
                                }

                                if (animType != 1 && animType != 2) {
                                    return;
                                }
                                short[] holderInfo;
                                if (GameCanvas.ballTarget != null) {
                                    holderInfo = (short[]) ((Object[]) GameCanvas.ballTarget)[1];
                                } else {
                                    holderInfo = null;
                                }
                                if (holderInfo != null && holderInfo[17] != 2) {
                                    return;
                                }

                                Object[] shooterData = (Object[]) GameCanvas.lastShooter[3];
                                short[] shooterStats = (short[]) shooterData[0];
                                for (int idx = 8; idx < GameCanvas.objectCount; idx++) {
                                    Object[] other = (Object[]) GameCanvas.spriteTable[idx];
                                    if (other != GameCanvas.ballThrower) {
                                        short[] otherInfo = (short[]) other[1];
                                        Object[] otherData = (Object[]) other[3];
                                        short[] otherStats = (short[]) otherData[0];
                                        // && binds tighter than ||, so the side check on stats[0]
                                        // applies to type 41 only. Type 52 is a candidate for
                                        // either side.
                                        if (otherInfo[17] == 0 && (otherInfo[18] == 52 || otherInfo[18] == 41 && otherStats[0] != shooterStats[0])) {
                                            applyAnchor((Object[]) GameCanvas.spriteTable[idx], 0);
                                            short hitX = otherInfo[11];
                                            short hitY = otherInfo[12];
                                            short hitZ = otherInfo[13];

                                            boolean collided = true;
                                            // The box is [x, x + 11] on x and [y - 11, y] on y. On
                                            // z, hitZ must lie between this object's height and
                                            // that height plus 11 plus GameCanvas.tuning[45].
                                            if (hitX + GameCanvas.tuning[43] <= stateInfo[5]) {
                                                collided = false;
                                            }
                                            if (hitX - GameCanvas.tuning[43] > stateInfo[5] + 11) {
                                                collided = false;
                                            }
                                            if (hitY + GameCanvas.tuning[44] <= stateInfo[6] - 11) {
                                                collided = false;
                                            }
                                            if (hitY - GameCanvas.tuning[44] > stateInfo[6]) {
                                                collided = false;
                                            }
                                            if (hitZ < stateInfo[7]) {
                                                collided = false;
                                            }

                                            if (hitZ - GameCanvas.tuning[45] > stateInfo[7] + 11) {
                                                collided = false;
                                            }
                                            if (collided) {
                                                int roll = cRockTheRim.random.nextInt() & 127;
                                                // A higher current arc height in [28] lowers the
                                                // chance. Example: stat 40 at height 20 gives (128 +
                                                // 40 - 20) >> 1 = 74.
                                                int chance = 128 + otherStats[22] - stateInfo[28];
                                                chance = chance >> 1;
                                                int threshold;
                                                if (GameCanvas.controlledUnit != null && (GameCanvas.controlledUnit == other || GameCanvas.controlledInfo[0] == otherStats[0])) {
                                                    threshold = (chance * GameCanvas.tuning[17]) >> 6;
                                                } else {
                                                    threshold = (chance * GameCanvas.tuning[16]) >> 6;
                                                }

                                                if (roll < threshold) {
                                                    GameCanvas.ballThrower = null;
                                                    setPendingState(entity, 5);
                                                    // When bit 2 of the other's [21] is set, the object
                                                    // is placed 11 to the left of the hit point.
                                                    int shiftX = (otherInfo[21] & 2) == 0 ? 0 : -11;
                                                    moveBy(entity, hitX + shiftX, hitY, stateInfo[7], 0);
                                                    // Scoring happens only in mode 8 with GameCanvas.flags[2]
                                                    // set, height below [32] and game state 1.
                                                    // GameCanvas.shotPoints points go to the side other than the
                                                    // other object's stats[0].
                                                    if (GameCanvas.mode == 8 && GameCanvas.flags[2] && stateInfo[7] < stateInfo[32] && GameCanvas.gameState == 1) {
                                                        if (otherStats[0] == 0) {
                                                            GameCanvas.scoreTable[1] += GameCanvas.shotPoints;
                                                        } else {
                                                            GameCanvas.scoreTable[0] += GameCanvas.shotPoints;
                                                        }
                                                        byte[] shooterRecord = GameCanvas.statsOf(GameCanvas.lastShooter);
                                                        shooterRecord[1]++;
                                                        shooterRecord[0]++;
                                                        // When GameCanvas.shotPoints is 2, record [3] is incremented
                                                        // and [0] gains a second increment.
                                                        if (GameCanvas.shotPoints == 2) {
                                                            shooterRecord[3]++;
                                                            ++shooterRecord[0];
                                                        }
                                                        GameCanvas.showBanner(3, 1);
                                                        // The current side is tested before the other side.
                                                        // Either test needs a score of at least matchRules[2]
                                                        // and a lead of at least matchRules[3].
                                                        if (GameCanvas.matchRules[1] == 0 && GameCanvas.scoreTable[GameCanvas.firstTeam] >= GameCanvas.matchRules[2] && GameCanvas.matchRules[3] <= (GameCanvas.scoreTable[GameCanvas.firstTeam] - GameCanvas.scoreTable[GameCanvas.secondTeam])) {
                                                            GameCanvas.nextRound();
                                                            return;
                                                        }
                                                        if (GameCanvas.matchRules[1] == 0 && GameCanvas.scoreTable[GameCanvas.secondTeam] >= GameCanvas.matchRules[2] && GameCanvas.matchRules[3] <= (GameCanvas.scoreTable[GameCanvas.secondTeam] - GameCanvas.scoreTable[GameCanvas.firstTeam])) {
                                                            GameCanvas.endRound();
                                                            return;
                                                        }
                                                        GameCanvas.gameState = 8;
                                                        GameCanvas.animStep2 = 0;
                                                        return;
                                                    } else {
                                                        if (GameCanvas.mode == 8 && (animType == 1 || animType == 2)) {
                                                            GameCanvas.recordBlock(GameCanvas.statsOf(other), GameCanvas.statsOf(GameCanvas.lastShooter), otherStats[0]);
                                                        }
                                                        int command;
                                                        // The low bit of the roll picks command 9 or 0.
                                                        if ((roll & 1) == 0) {
                                                            command = 9;
                                                        } else {
                                                            command = 0;
                                                        }

                                                        GameCanvas.showBanner(command, 1);
                                                        GameCanvas.bannerTimer = 5;
                                                        GameCanvas.stopAll();
                                                        GameCanvas.playIfEnabled(3);
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                return;
                            }
                        case 12:
                            moveWithCollision(entity, 0, 0, 0, 0, false, true);
                            return;
                        default:
                            break;
                    }
                } else if (facingInfo >= 0) { // Entering a new state
                    switch (facingInfo) {
                        case 0:
                            setHidden(entity, false);
                            break;
                        case 9:
                            GameCanvas.lastTile = -1;
                            break;
                        case 11:
                            GameCanvas.anchorStep = 0;
                            break;
                        default:
                            break;
                    }
                    // Every entry resets the object's page to 0 before the per-type setup.
                    setPage(entity, 0, 0);
                    switch (animType) {
                        case 0:
                            GameCanvas.ballTarget = null; // Remove focus on the item
                            setHidden(entity, true);
                            break;
                        case 1:
                        case 2:
                            // Sets bit 64 in stats[8] of the GameCanvas.teamSize * 2 objects starting at
                            // index 8, then continues into the type 11 setup.
                            GameCanvas.blockHeight = -1;
                            for (int idx = 8; idx < 8 + (GameCanvas.teamSize << 1); idx++) {
                                Object[] player = (Object[]) GameCanvas.spriteTable[idx];
                                Object[] playerData = (Object[]) player[3];
                                short[] playerStats = (short[]) playerData[0];
                                playerStats[8] |= 64;
                            }
                            // fall through
                        case 11:
                            {
                                // GameCanvas.ballTarget and GameCanvas.ballThrower must both be set when entering
                                // types 1, 2 and 11.
                                Object[] target = (Object[]) GameCanvas.ballTarget;
                                short[] targetInfo = (short[]) target[1];
                                Object[] focus = (Object[]) GameCanvas.ballThrower;
                                short[] focusInfo = (short[]) focus[1];

                                short startX = stateInfo[5];
                                short startY = stateInfo[6];
                                short startZ = stateInfo[7];
                                if (targetInfo[17] != 2 || (GameCanvas.ballPhase == 5 && GameCanvas.missDirection == 1)) {
                                    applyAnchor((Object[]) GameCanvas.ballTarget, 0);
                                } else {
                                    // GameCanvas.ballPhase 5 with GameCanvas.missDirection 1 never reaches this
                                    // point, so pose 2 appears only for bonus values other than 1
                                    // and 2.
                                    short pose = GameCanvas.ballPhase != 5 ? (GameCanvas.ballPhase == 7 || GameCanvas.ballPhase == 8) ? (short) 6 : (short) 1 : (short) (GameCanvas.missDirection != 2 ? 2 : 3);
                                    switchPage((Object[]) GameCanvas.ballTarget, 3, pose, (short) 0, false);
                                }

                                int dx = targetInfo[11] - startX;
                                int dy = targetInfo[12] - startY;
                                int dz = targetInfo[13] - startZ;
                                int peakHigh;
                                int peakLow;
                                if (animType == 2) {
                                    peakHigh = 6;
                                    peakLow = 4;
                                } else if (focusInfo[17] == 0 && targetInfo[17] == 2) {
                                    Object[] focusData = (Object[]) focus[3];
                                    short[] focusStats = (short[]) focusData[0];
                                    if (GameCanvas.ballPhase == 5 && GameCanvas.missDirection == 1) {
                                        GameCanvas.ballTarget = null;
                                        GameCanvas.ballThrower = entity;
                                        int nextInt = cRockTheRim.random.nextInt();
                                        // Jitter: dx and dy each shift by -3..4, and dz drops by
                                        // 10..17.
                                        dx += (nextInt & 7) - 3;
                                        int rest = nextInt >> 3;
                                        dy += (rest & 7) - 3;
                                        dz -= (rest >> 3 & 7) + 10;
                                        GameCanvas.aimX = targetInfo[5];
                                        GameCanvas.aimY = targetInfo[6];
                                        GameCanvas.aimZ = targetInfo[7];
                                    }
                                    // The stat scales the peaks by up to 12 and 7 over 128.
                                    // Example: stat 64 gives 46 + 6 = 52 and 22 + 3 = 25.
                                    peakHigh = 46 + (12 * focusStats[19] >> 7);
                                    peakLow = 22 + (7 * focusStats[19] >> 7);
                                } else {
                                    peakHigh = 58;
                                    peakLow = 29;
                                }

                                int distX = dx < 0 ? -dx : dx;
                                int distY = dy < 0 ? -dy : dy;
                                // Steps is the larger of dist / 15 + 5 per axis, made odd so the
                                // arc has a middle step. Example: dx 100 and dy 40 give max(11, 7)
                                // = 11.
                                int stepsX = (distX / 15) + 5;
                                int stepsY = (distY / 15) + 5;
                                int steps = stepsX;
                                if (stepsY > stepsX) {
                                    steps = stepsY;
                                }

                                if ((steps % 2) == 0) {
                                    steps++;
                                }

                                stateInfo[8] = (short) (dx / steps); // update x movement
                                stateInfo[9] = (short) (dy / steps); // update y movement
                                stateInfo[10] = (short) (dz / steps); // update z movement
                                stateInfo[26] = (short) steps; // update steps

                                // Arc height grows with x distance only. Example: peaks 58 and 29,
                                // distX 100 and courtEndX 100 give 29 + 29 * 100 / 200 = 43.
                                // GameCanvas.courtEndX must not be 0.
                                GameCanvas.arcHeight = peakHigh - peakLow;
                                GameCanvas.arcHeight = peakLow + GameCanvas.arcHeight * distX / (GameCanvas.courtEndX << 1);

                                // The counter starts at 1 because the entry move below is the
                                // first step. [28] is 0 because the arc starts at height 0.
                                stateInfo[27] = 1; // update current step
                                stateInfo[28] = 0;
                                stateInfo[34] = (short) (dx % stateInfo[26]);
                                stateInfo[35] = (short) (dy % stateInfo[26]);
                                stateInfo[36] = (short) (dz % stateInfo[26]);
                                stateInfo[37] = stateInfo[34];
                                stateInfo[38] = stateInfo[35];
                                stateInfo[39] = stateInfo[36];
                                // The first step moves by the whole speeds only; carries and arc
                                // height start with the next running step.
                                moveWithCollision(entity, stateInfo[8], stateInfo[9], stateInfo[10], 1, false, false);
                                setBallOwner(entity);
                                break;
                            }
                        case 3:
                        case 4:
                        case 10:
                            {
                                if (GameCanvas.ballTarget == null) {
                                    if (GameCanvas.mode == 10) {
                                        setPendingState(entity, 8);
                                        GameCanvas.ballTarget = (Object[]) GameCanvas.spriteTable[8];
                                    } else {
                                        setPendingState(entity, 6);
                                    }
                                } else {
                                    short startX = stateInfo[5];
                                    short startY = stateInfo[6];
                                    short startZ = stateInfo[7];
                                    Object[] target = (Object[]) GameCanvas.ballTarget;
                                    short[] targetInfo = (short[]) target[1];
                                    if (!(animType == 3 || animType == 4)) {
                                        applyAnchor(target, GameCanvas.anchorStep);
                                    } else if (targetInfo[18] == 30 || targetInfo[18] == 31) {
                                        switchPage(target, 4, (short) 35, (short) 0, false);
                                    } else {
                                        short frame = GameCanvas.chooseSpriteFrame(target, true);
                                        if (frame == 49) {
                                            // The facing bit is set only for the page switch and
                                            // then restored.
                                            short savedFlags = targetInfo[21];
                                            if (startX < targetInfo[5]) {
                                                targetInfo[21] |= 2;
                                            } else if (startX > targetInfo[5]) {
                                                targetInfo[21] &= -3;
                                            }

                                            switchPage(target, 0, (short) 49, (short) 0, false);
                                            targetInfo[21] = savedFlags;
                                        } else {
                                            switchPage(target, 4, frame, (short) 0, false);
                                        }
                                    }

                                    int dx = targetInfo[11] - startX;
                                    int dy = targetInfo[12] - startY;
                                    int dz;
                                    // Type 4 covers half the horizontal offset and comes down to
                                    // height 0. The others aim 11 below the target's [13].
                                    if (animType == 4) {
                                        dx >>= 1;
                                        dy >>= 1;
                                        dz = -startZ;
                                    } else {
                                        dz = targetInfo[13] - 11 - startZ;
                                        if (animType == 10) {
                                            dy++; // update y movement
                                        }
                                    }

                                    // With GameCanvas.ballPhase 26 and target [17] and [38] both 0, the
                                    // target is released and this object becomes the focus.
                                    if (targetInfo[17] == 0 && GameCanvas.ballPhase == 26 && targetInfo[38] == 0) {
                                        GameCanvas.ballTarget = null;
                                        GameCanvas.ballThrower = entity;
                                        GameCanvas.aimX = targetInfo[5];
                                        GameCanvas.aimY = targetInfo[6];
                                        GameCanvas.aimZ = targetInfo[7];
                                    }

                                    int distX = dx < 0 ? -dx : dx;
                                    int distY = dy < 0 ? -dy : dy;
                                    // Steps is the larger of dist / 27 per axis. Type 4 gets at
                                    // least 3 and other types get 3 more, so the divisor is never
                                    // 0. Example: dx 100 gives 3 + 3 = 6.
                                    int stepsX = distX / 27;
                                    int stepsY = distY / 27;
                                    stateInfo[27] = 1; // update current step
                                    if (stepsY > stepsX) {
                                        stateInfo[26] = (short) stepsY;
                                    } else {
                                        stateInfo[26] = (short) stepsX;
                                    }
                                    if (animType == 4) {
                                        if (stateInfo[26] < 3) {
                                            stateInfo[26] = 3;
                                        }
                                    } else {
                                        stateInfo[26] += 3;
                                    }

                                    stateInfo[8] = (short) (dx / stateInfo[26]); // update x movement
                                    stateInfo[9] = (short) (dy / stateInfo[26]); // update y movement
                                    stateInfo[10] = (short) (dz / stateInfo[26]); // update z movement
                                    // The first step places the object with the whole remainder
                                    // added, so the later whole-speed steps land exactly. Example:
                                    // dx 100 and n 6 give 16 + 4 = 20 first, then five steps of
                                    // 16.
                                    moveBy(entity, ((startX + stateInfo[8]) + (dx % stateInfo[26])), ((startY + stateInfo[9]) + (dy % stateInfo[26])), ((startZ + stateInfo[10]) + (dz % stateInfo[26])), 0);
                                    setBallOwner(entity);
                                    stateInfo[28] = 0;
                                }
                                break;
                            }
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            GameCanvas.blockHeight = -1;
                            for (int idx = 0; idx < (GameCanvas.teamSize << 1); idx++) {
                                Object[] player = (Object[]) GameCanvas.spriteTable[idx + 8];
                                Object[] playerData = (Object[]) player[3];
                                short[] playerStats = (short[]) playerData[0];
                                playerStats[8] |= 64;
                            }

                            stateInfo[28] = 0;
                            // Type 8 keeps GameCanvas.ballTarget as its steering target.
                            if (animType != 8) {
                                GameCanvas.ballTarget = null;
                            }
                            if (animType == 5) {
                                // Random bounce: a sign bit and two magnitude bits per axis
                                int bits = cRockTheRim.random.nextInt();
                                if ((bits & 1) == 0) {
                                    stateInfo[8] = (short) ((bits >> 1) & 3);
                                } else {
                                    stateInfo[8] = (short) -((bits >> 1) & 3);
                                }
                                bits = (bits >> 3);
                                if ((bits & 1) == 0) {
                                    stateInfo[9] = (short) ((bits >> 1) & 3);
                                } else {
                                    stateInfo[9] = (short) -((bits >> 1) & 3);
                                }
                                bits = (bits >> 3);
                                if ((bits & 1) == 0) {
                                    stateInfo[10] = (short) ((bits >> 1) & 3);
                                } else {
                                    stateInfo[10] = (short) -((bits >> 1) & 3);
                                }
                            } else if (animType == 7) {
                                // Entering type 7 with [20] == 3 removes vertical speed.
                                if (facingInfo == 3) {
                                    stateInfo[10] = 0;
                                } else if (stateInfo[10] > 3) {
                                    stateInfo[10] = 3;
                                } else if (stateInfo[10] < -3) {
                                    stateInfo[10] = -3;
                                }

                                if (stateInfo[8] > 3) {
                                    stateInfo[8] = 3;
                                } else if (stateInfo[8] < -3) {
                                    stateInfo[8] = -3;
                                }
                                if (stateInfo[9] > 3) {
                                    stateInfo[9] = 3;
                                } else if (stateInfo[9] < -3) {
                                    stateInfo[9] = -3;
                                }
                            } else {
                                // Types 6 and 8 take speeds from the difference between the
                                // current position and [30..32], then move one step.
                                stateInfo[8] = (short) (stateInfo[5] - stateInfo[30]);
                                stateInfo[9] = (short) (stateInfo[6] - stateInfo[31]);
                                stateInfo[10] = (short) (stateInfo[7] - stateInfo[32]);
                                moveBy(entity, stateInfo[8], stateInfo[9], stateInfo[10], 1);
                            }
                            setBallOwner(entity);
                            // Delays the collision scan of the running branch by ten steps.
                            GameCanvas.scanDelay = 10;
                            if (GameCanvas.activeObject != null) {
                                switchToCloserTeammate(entity);
                            }
                            break;
                        case 9:
                            {
                                GameCanvas.focusInfo = null;
                                stateInfo[27] = 0; // update current step
                                stateInfo[26] = 0; // update steps
                                moveWithCollision(entity, 0, 0, 0, 0, false, true);
                                setBallOwner(entity);
                                GameCanvas.blockHeight = -1;
                                GameCanvas.passTarget = null;
                                // Yields a value in 120..199; the mask keeps the remainder
                                // non-negative.
                                GameCanvas.difficulty = ((cRockTheRim.random.nextInt() & Integer.MAX_VALUE) % 80) + 120;

                                int command = 6;
                                // Command 40 is used only when exactly 60000 remains; otherwise
                                // command 6.
                                if (GameCanvas.remainingMillis == 60000) {
                                    command = 40;
                                }
                                GameCanvas.showBanner(command, 1);
                                if (GameCanvas.activeLayout != null) {
                                    GameCanvas.gameState = 6;
                                    GameCanvas.animStep2 = 0;
                                    GameCanvas.scrollSpeed = 0;
                                    GameCanvas.pageCount = -1;
                                }
                                break;
                            }
                        default:
                            break;
                    }

                    // Update cursor position
                    if (GameCanvas.ballTarget != null) {
                        short[] hoverInfo = (short[]) ((Object[]) GameCanvas.ballTarget)[1];
                        // Type 3 places the cursor at the target's [11..13]; other types use its
                        // [5..7].
                        if (animType == 3) {
                            GameCanvas.aimX = hoverInfo[11];
                            GameCanvas.aimY = hoverInfo[12];
                            GameCanvas.aimZ = hoverInfo[13];
                        } else {
                            GameCanvas.aimX = hoverInfo[5];
                            GameCanvas.aimY = hoverInfo[6];
                            GameCanvas.aimZ = hoverInfo[7];
                        }
                    }
                    return;
                }
                return;
            }
            case 2:
                UnitAi.updateRim(entity);
                return;
            case 3:
                GameCanvas.updateSprite(entity);
                return;
            // Unknown types are left unchanged.
            default:
                return;
        }
    }

    /**
     * Reads d[5]; the frame argument has no effect.
     */
    public static int getX(Object[] sprite, int frame) {

        return ((short[]) sprite[1])[5];
    }

    /**
     * Returns the projected anchor x from the last applyAnchor.
     */
    private static int getDrawX(Object[] sprite, int frame) {

        return ((short[]) sprite[1])[11];
    }

    private static int getDrawY(Object[] sprite, int frame) {

        return ((short[]) sprite[1])[12];
    }

    private static int getDrawOffset(Object[] sprite, int frame) {

        return ((short[]) sprite[1])[13];
    }

    private static void advance(Object[] sprite, int frame, int speed,
            boolean reverse) {

        short[] d = (short[]) sprite[1];
        // Takes the current anchor first so oldX is fresh.
        applyAnchor(sprite, 0);

        short oldX = d[11];

        // Measures the anchor at the previous frame of the current page (the last frame when the
        // current is 0), then moves by its x change from the current anchor, or stores that
        // change in d[8] when reverse is set.
        switchPage(sprite, speed, d[1], (short) (d[3] - 1), false);

        if (reverse) {
            d[8] = (short) (d[11] - oldX);
        } else {
            moveBy(sprite, d[11] - oldX, 0, 0, 1);
        }
    }

    // Computes the anchor of the given page and frame, then restores the current page and frame.
    public static void switchPage(Object[] sprite, int step, short page, short frame, boolean flag) {
        short[] d = (short[]) sprite[1];
        short oldPage = d[1];
        short oldFrame = d[3];
        // A frame of -1 selects the last frame of the page.
        if (frame == -1) {
            setPage(sprite, page, 0);
            d[3] = (short) (d[2] - 1);
        } else {
            setPage(sprite, page, frame);
        }
        applyAnchor(sprite, step);
        // Only the page and frame are restored. The anchor fields written by applyAnchor stay.
        setPage(sprite, oldPage, oldFrame);
    }

    /**
     * Finds a part of the current frame and stores its position in d[14],d[15] and its projection
     * in d[11..13]. Steps 2..4 search by part code, step 1 takes the second last part and other
     * steps the last.
     */
    public static void applyAnchor(Object[] sprite, int step) {
        short[] d = (short[]) sprite[1];
        LzmaSpriteSheet sheet = (LzmaSpriteSheet) sprite[0];
        int x = d[23];
        int y = d[24];
        int dz = 0;
        int ox;
        int oy;
        int type;
        ox = oy = type = -1;
        int frame = d[1];
        int row = d[3];
        int entry = sheet.getEntryId(frame, row);
        int partCount = sheet.getPartCount(entry);
        byte[] data = sheet.partData;
        if (step == 2) {
            for (int i = 0; i < partCount; i++) {
                // Each part is four bytes, and + binds tighter than <<, so this is (start + i) *
                // 4. For example, start 10 and i 2 give byte 48.
                int j = sheet.partStarts[entry] + i << 2;

                if (data[j] >= 49 && data[j] <= 57) {
                    type = data[j];
                    ox = data[j + 1];
                    oy = data[j + 2];
                    break;
                }
            }

        } else if (step == 3) {
            for (int i = 0; i < partCount; i++) {
                int j = sheet.partStarts[entry] + i << 2;
                if (data[j] == 6) {
                    type = data[j];
                    ox = data[j + 1];
                    oy = data[j + 2];
                    break;
                }
            }
        } else if (step == 4) {
            for (int i = 0; i < partCount; i++) {
                int j = sheet.partStarts[entry] + i << 2;
                if (data[j] == 95 || data[j] == 96) {
                    type = data[j] & 0xFF;
                    ox = data[j + 1];
                    oy = data[j + 2];
                    break;
                }
            }
        } else {
            int i;
            if (step == 1) {
                i = partCount - 2;
            } else {
                i = partCount - 1;
            }
            int j = sheet.partStarts[entry] + i << 2;
            type = data[j] & 0xFF;
            ox = data[j + 1];
            oy = data[j + 2];
        }
        // A type of -1 means no matching part was found.
        if (type >= 0) {
            if ((d[21] & 2) != 0) {
                // Bit 2 of the mode flips the part: its x is mirrored and then shifted by the
                // frame width stored at frameSizes[type * 2].
                ox = -ox - sheet.frameSizes[type << 1];
            }
            x += ox;
            y += oy;
        } else if (d[17] == 0) {
            Object[] item = (Object[]) sprite[3];
            byte[] itemAttr = (byte[]) item[2];
            y -= itemAttr[9] >> 1;
        }
        // d[33] keeps the previous anchor x.
        d[33] = d[14];
        d[14] = (short) x;
        d[15] = (short) y;
        if (d[16] == 0) {
            if (d[23] != GameCanvas.horizon) {
                // Rescales the anchor's offset from the horizon by d[5] / (d[23] - horizon). For
                // example, d[5] 40, horizon 120, d[23] 160 and x 170 give 50. The else branch
                // avoids division by zero.
                x = d[5] * (x - GameCanvas.horizon)
                        / (d[23] - GameCanvas.horizon);
            } else {
                x -= GameCanvas.horizon;
            }
            dz = d[24] - y + d[7];
            y = d[6];
        }
        d[11] = (short) x;
        d[12] = (short) y;
        d[13] = (short) dz;
    }

    public static int getPage(Object[] sprite) {
        return ((short[]) sprite[1])[1];
    }

    public static void setHidden(Object[] sprite, boolean hidden) {
        short[] d = (short[]) sprite[1];
        if (hidden) {
            d[21] |= 16;
        } else {
            d[21] &= ~16;
        }
    }

    /**
     * Bits 0..1 of d[21] hold the facing: 0 faces +x, 2 faces -x. toChange must be within 0..3
     * or it sets other flags such as highlight (8) or hidden (16).
     */
    public static void setFacing(Object[] sprite, int toChange) {
        short[] d = (short[]) sprite[1];
        d[21] &= ~3;
        d[21] |= toChange;
    }

    public static int getFacing(Object[] sprite) {
        return ((short[]) sprite[1])[21] & 3;
    }

    /**
     * Gives the human control of the unit: caches its parts in the GameCanvas fields. Passing
     * null clears all five.
     */
    public static void takeControl(Object[] to) {
        if (to != null) {
            GameCanvas.activeObject = to;
            GameCanvas.controlledUnit = to;
            GameCanvas.controlledState = (short[]) GameCanvas.controlledUnit[1];
            GameCanvas.controlledParts = (Object[]) GameCanvas.controlledUnit[3];
            GameCanvas.controlledInfo = (short[]) GameCanvas.controlledParts[0];
            // Walk states 4 and 3 map to pending states 2 and 1.
            if (GameCanvas.controlledState[18] == 4) {
                setPendingState(GameCanvas.controlledUnit, 2);
            } else if (GameCanvas.controlledState[18] == 3) {
                setPendingState(GameCanvas.controlledUnit, 1);
            }
            GameCanvas.controlledInfo[4] = GameCanvas.controlledInfo[6];
            GameCanvas.controlledInfo[5] = GameCanvas.controlledInfo[7];
        } else {
            GameCanvas.activeObject = null;
            GameCanvas.controlledUnit = null;
            GameCanvas.controlledState = null;
            GameCanvas.controlledParts = null;
            GameCanvas.controlledInfo = null;
        }
    }

    public static void setPage(Object[] sprite, int page, int frame) {
        short[] d = (short[]) sprite[1];
        d[1] = (short) page;
        d[3] = (short) frame;
        // d[2] is the frame count of the page, and the frame is clamped to its last index.
        d[2] = (short) ((LzmaSpriteSheet) sprite[0]).getFlags(page);
        if (d[3] >= d[2]) {
            d[3] = (short) (d[2] - 1);
        }
    }

    public static void setHighlighted(Object[] sprite, boolean highlighted) {
        short[] d = (short[]) sprite[1];
        if (highlighted) {
            d[21] |= 8;
        } else {
            d[21] &= ~8;
        }
    }

    public static void paint(Graphics g, Object[] sprite,
            boolean isRight) {

        short[] d = (short[]) sprite[1];
        if ((d[21] & 16) != 0) {
            return;
        }

        short oldPage = -1;
        short oldFrame = -1;

        // Blink: while bannerTimer counts down, the pairs whose bannerTimer / 2 is even (5,4 then 1,0)
        // draw page 2 instead. The same test must run before the decrement, or the restore would
        // not match the swap.
        if (GameCanvas.bannerTimer >= 0) {
            if (GameCanvas.bannerTimer / 2 % 2 == 0) {
                oldPage = d[1];
                oldFrame = d[3];
                setPage(sprite, 2, 0);
            }
        }

        drawSprite(g, sprite, isRight);

        if (GameCanvas.bannerTimer >= 0) {
            if (GameCanvas.bannerTimer / 2 % 2 == 0) {
                setPage(sprite, oldPage, oldFrame);
            }
            GameCanvas.bannerTimer--;
        }

        // Plays cursor frames 0..4 once over the object, then stops at -1.
        if (GameCanvas.cursorFrame != -1) {
            int cx = d[23] - GameCanvas.viewport[0]
                    - 5;
            int cy = d[24] - GameCanvas.viewport[1]
                    - 5;
            GameCanvas.cursorSheet.drawImage(g, GameCanvas.cursorFrame,
                    cx, cy, 0);
            GameCanvas.cursorFrame++;
            if (GameCanvas.cursorFrame >= 5) {
                GameCanvas.cursorFrame = -1;
            }
        }
    }

    public static void paintIcon(Graphics g, Object[] itemSprite, int iconId) {
        short[] itemD = (short[]) itemSprite[1];
        if ((itemD[21] & 16) != 0) {
            return;
        }
        int x = itemD[23];
        // The extra << 2 and >> 2 keep two bits through the division. For example, d[7] 10, d[6]
        // 40 and nearSideDepth 100 give 800000 / 100000 = 8, then 2, which is 400 / 200.
        int y = (itemD[7] * itemD[6]
                * 500 << 2) / (1000 * GameCanvas.nearSideDepth) >> 2;
        if (iconId == 2 || iconId == 3) {
            y = (itemD[7] * (itemD[6] - 11)
                    * 500 << 2) / (1000 * GameCanvas.nearSideDepth) >> 2;
        }
        y = itemD[24] + itemD[7] + y;
        short camX = 0;
        short camY = 0;
        // The camera offset applies only to layers 0 and 2.
        if (GameCanvas.viewport != null
                && (itemD[16] == 0
                || itemD[16] == 2)) {
            camX = GameCanvas.viewport[0];
            camY = GameCanvas.viewport[1];
        }

        x -= camX;
        x += GameCanvas.shakeX;
        y -= camY;
        y += GameCanvas.shakeY;
        // The board layer is centred on the icon's anchor.
        if (itemSprite == GameCanvas.ball) {
            x += (GameCanvas.iconSheet.getAnchorX(iconId)
                    >> 1) - 2;
            y += 4;
            if (GameCanvas.lastObject == null
                    || GameCanvas.focusState[17] != 0) {
                x += 1;
                y += 4;
            }
        }
        GameCanvas.applyClip(g);
        GameCanvas.iconSheet.drawFrame(g, iconId, x, y, 0, 0, 0);
    }

    public static void moveBy(Object[] sprite, int dx, int dy, int dz, int direction) {
        moveWithCollision(sprite, dx, dy, dz, direction, true, true);
    }

    public static void moveWithCollision(Object[] sprite, int dx, int dy, int dz, int direction, boolean standPage, boolean storeManager) {
        int x;
        int y;

        int z;
        int oldX;
        int oldY;
        int p;
        int j, ox, oy, ax, ay, bx, by, k, rand;
        x = y = z = oldX = oldY = 0;
        // With direction 1 the deltas are relative and oldX and oldY hold the move. Otherwise x
        // and y are absolute targets and oldX and oldY are derived from them.
        if (direction == 1) {
            oldY = dy;
            oldX = dx;
            dx += ((short[]) sprite[1])[5];
            dy += ((short[]) sprite[1])[6];
            dz += ((short[]) sprite[1])[7];
        } else {
            oldY = dy - ((short[]) sprite[1])[6];
            oldX = dx - ((short[]) sprite[1])[5];
        }
        x = dx;
        y = dy;
        z = dz;
        if (((short[]) sprite[1])[17] == 0) {
            Object[] home = (Object[]) sprite[3];
            short[] homeD = (short[]) home[0];
            byte[] homeAttr = (byte[]) home[2];
            // Bit 0 of the contact flags is rebuilt on every move.
            homeD[8] &= ~1;
            if (((short[]) sprite[1])[18] == 28 && y <= 0) {
                y = 1;
            }
            if (standPage) {
                if (((short[]) sprite[1])[18] != 27
                        && ((short[]) sprite[1])[18] != 25
                        && ((short[]) sprite[1])[18] != 26
                        && ((short[]) sprite[1])[18] != 31
                        && ((short[]) sprite[1])[18] != 30
                        && ((short[]) sprite[1])[18] != 46
                        && ((short[]) sprite[1])[18] != 47) {
                    short reachX, reachY;
                    if (homeD[0] == 0) {
                        reachX = GameCanvas.tuning[65];
                        reachY = GameCanvas.tuning[66];
                    } else {
                        reachX = GameCanvas.tuning[72];
                        reachY = GameCanvas.tuning[73];
                    }

                    // Records below index 8 are never tested for contact.
                    for (k = 8; k < GameCanvas.objectCount; k++) {
                        Object[] rec = (Object[]) GameCanvas.spriteTable[k];
                        short[] recD = (short[]) rec[1];
                        short[] recHomeD = (short[]) ((Object[]) rec[3])[0];
                        byte[] recHomeAttr = (byte[]) ((Object[]) rec[3])[2];
                        if (rec == sprite
                                || recD[7] > 0
                                && ((short[]) sprite[1])[7] <= 0
                                || (recD[21] & 16)
                                != 0
                                || recD[18] == 47
                                && ((short[]) sprite[1])[7] <= 0
                                || recD[18] == 46
                                || recD[18] == 45
                                || recD[18] == 25
                                || recD[18] == 26
                                || recD[18] == 27
                                || recD[18] == 31
                                || recD[18] == 30
                                || recD[18] == 72) {
                            continue;
                        }
                        ax = recD[5] - x;
                        ay = recD[6] - y;
                        bx = homeAttr[6]
                                + recHomeAttr[6];
                        by = homeAttr[7]
                                + recHomeAttr[7];
                        if (((short[]) sprite[1])[18] == 1
                                && recHomeD[0] != homeD[0] && recD[18] != 47) {
                            if (reachX > bx) {
                                bx = reachX;
                            }
                            if (reachY > by) {
                                by = reachY;
                            }
                        }
                        if (ax < 0) {
                            ox = bx + ax;
                        } else {
                            ox = ax - bx;
                        }
                        if (ay < 0) {
                            oy = by + ay;
                        } else {
                            oy = ay - by;
                        }
                        // Overlap test: ox is the signed push that would move the target clear of
                        // rec on x, and ax * ox <= 0 holds only when |ax| <= bx. For example, ax =
                        // -3 and bx = 10 give ox = 7 and overlap, while ax = 12 gives ox = 2 and
                        // no overlap.
                        if (ax * ox <= 0 && ay * oy <= 0) {
                            if (sprite != GameCanvas.passTarget
                                    && recHomeD[0] != homeD[0]) {
                                homeD[8] |= 1;
                                homeD[8] |= 1 << 6;
                            }
                            // homeD[26] is reset to 10 on contact with a new record and grows by
                            // 10 for each repeated contact with the same one.
                            if (homeD[25] != k) {
                                homeD[26] = 10;
                                homeD[25] = (short) k;
                            } else {
                                homeD[26] += 10;
                            }
                            homeD[27]++;
                            homeD[28] = 0;
                            // inReach applies only to state 1 against another side, within reachX or
                            // reachY on either axis.
                            boolean inReach = false;
                            if (((ax <= reachX
                                    && ax >= -reachX)
                                    || (ay <= reachY
                                    && ay >= -reachY))
                                    && ((short[]) sprite[1])[18] == 1
                                    && recHomeD[0] != homeD[0] && recD[18] != 47) {
                                inReach = true;
                            }
                            j = 0;
                            // The roll is kept non-negative so that each low 7-bit slice is a
                            // 0..127 roll. Later rolls shift the used bits away first.
                            rand = cRockTheRim.random.nextInt() & 0x7fffffff;
                            if (inReach) {
                                short contactChance, contactGrowth;
                                if (homeD[0] == GameCanvas.firstTeam) {
                                    contactChance = GameCanvas.tuning[69];
                                    contactGrowth = GameCanvas.tuning[70];
                                } else {
                                    contactChance = GameCanvas.tuning[76];
                                    contactGrowth = GameCanvas.tuning[77];
                                }
                                // The chance grows with repeated contact. For example, contactChance = 20,
                                // homeD[26] = 30 and contactGrowth = 5 give 35, about 35 in 128 rolls.
                                if (contactChance + homeD[26] * contactGrowth / 10
                                        > (rand & 0x7F)) {
                                    j = 1;

                                }
                                rand >>= 7;
                            }

                            if (j != 0) {
                                short fallChance, recChance;
                                if (homeD[0] == GameCanvas.firstTeam) {
                                    fallChance = GameCanvas.tuning[67];
                                    recChance = GameCanvas.tuning[68];
                                } else {
                                    fallChance = GameCanvas.tuning[74];
                                    recChance = GameCanvas.tuning[75];
                                }
                                // Roll outcomes: below fallChance the sprite gets state 45, below fallChance +
                                // recChance rec gets state 50, and otherwise the sprite gets state 48.
                                if (fallChance > (rand & 0x7F)) {
                                    setPendingState(sprite, 45);
                                } else {
                                    if (fallChance + recChance > (rand & 0x7F)) {
                                        setPendingState(rec, 50);
                                    } else {
                                        setPendingState(sprite, 48);
                                    }
                                }
                            } else if (inReach) {
                                short max;
                                if (homeD[0] == GameCanvas.firstTeam) {
                                    max = GameCanvas.tuning[71];
                                } else {
                                    max = GameCanvas.tuning[78];
                                }
                                // The first max contacts push the sprite out fully. Later ones
                                // shove rec instead.
                                if (homeD[27] < max) {
                                    x += ox;
                                    y += oy;
                                } else {
                                    if (oy <= reachY
                                            && oy >= -reachY) {
                                        p = y - recD[6];
                                        moveWithCollision(rec, -ox, p >> 1,
                                                0, 1, false, true);

                                    } else {
                                        p = x - recD[5];
                                        moveWithCollision(rec, p >> 1, -oy,
                                                0, 1, false, true);
                                    }
                                }
                            } else {
                                boolean isAdd = false;
                                // isAdd means both are on the ground. Only then is a sidestep
                                // added.
                                if (((short[]) sprite[1])[7] <= 0 && recD[7] <= 0) {
                                    isAdd = true;
                                }
                                int oax;
                                int oay;
                                // Widening the move by 2 makes the push-back cap slightly larger
                                // than the move.
                                if (!isAdd) {
                                    if (oldX < 0) {
                                        oldX -= 2;
                                    } else {
                                        if (oldX > 0) {
                                            oldX += 2;
                                        }
                                    }
                                    if (oldY < 0) {
                                        oldY -= 2;
                                    } else {
                                        if (oldY > 0) {
                                            oldY += 2;
                                        }
                                    }
                                }
                                // A push against the movement is capped at undoing that movement.
                                // A push in the same direction as the movement is dropped, so a
                                // contact never speeds the sprite along.
                                if (ox < 0
                                        && oldX >= 0 && ox < -oldX
                                        || ox > 0
                                        && oldX <= 0
                                        && ox > -oldX) {
                                    ox = -oldX;
                                } else {
                                    if (ox < 0
                                            && oldX < 0
                                            || ox > 0
                                            && oldX > 0) {
                                        ox = 0;
                                    }
                                }
                                if (oy < 0
                                        && oldY >= 0 && oy < -oldY
                                        || oy > 0
                                        && oldY <= 0
                                        && oy > -oldY) {
                                    oy = -oldY;
                                } else {
                                    if (oy < 0
                                            && oldY < 0
                                            || oy > 0
                                            && oldY > 0) {
                                        oy = 0;
                                    }
                                }
                                if (isAdd) {
                                    oax = recD[5]
                                            - ((short[]) sprite[1])[30];
                                    oay = recD[6]
                                            - ((short[]) sprite[1])[31];
                                    // The offset from rec to the sprite's previous position is
                                    // forced into a magnitude of 2..5 on each axis, with 0
                                    // becoming +2, so the sidestep is never zero or huge.
                                    if (-2 < oax && 2 > oax) {
                                        if (oax < 0) {
                                            oax = -2;
                                        } else {
                                            oax = 2;
                                        }
                                    } else {
                                        if (oax > 5 || oax < -5) {
                                            if (oax < 0) {
                                                oax = -5;
                                            } else {
                                                oax = 5;
                                            }
                                        }
                                    }
                                    if (-2 < oay && 2 > oay) {
                                        if (oay < 0) {
                                            oay = -2;
                                        } else {
                                            oay = 2;
                                        }
                                    } else {
                                        if (oay > 5 || oay < -5) {
                                            if (oay < 0) {
                                                oay = -5;
                                            } else {
                                                oay = 5;
                                            }
                                        }
                                    }
                                    // Half the time the sidestep side is random. Otherwise it
                                    // depends on the signs of the relative x and y.
                                    if ((rand & 1) == 0) {
                                        rand >>= 1;
                                        j = (rand & 1) == 0 ? 1 : 0;
                                    } else {
                                        if (recD[6] - ((short[]) sprite[1])[31] > 0) {
                                            j = oax < 0 ? 1 : 0;
                                        } else {
                                            j = oax > 0 ? 1 : 0;
                                        }
                                    }
                                    rand >>= 1;
                                    // Sidestep around the other object, turning left or right.
                                    if (j != 0) {
                                        ox -= oay;
                                        oy += oax;
                                    } else {
                                        ox += oay;
                                        oy -= oax;
                                    }
                                }
                                // The moving sprite takes three quarters of the push and rec takes
                                // the opposite quarter. Without isAdd both halves round away from
                                // zero: ox = 7 gives halfX 4 and quarterX 2, so x moves 6 and rec
                                // moves -2.
                                int halfX = ox >> 1;
                                int halfY = oy >> 1;
                                if (!isAdd) {
                                    if ((ox & 1) == 1) {
                                        if (ox < 0) {
                                            halfX--;
                                        } else {
                                            halfX++;
                                        }
                                    }
                                    if ((oy & 1) == 1) {
                                        if (oy < 0) {
                                            halfY--;
                                        } else {
                                            halfY++;
                                        }
                                    }
                                }
                                int quarterX = halfX >> 1;
                                int quarterY = halfY >> 1;
                                if (!isAdd) {
                                    if ((halfX & 1) == 1) {
                                        if (halfX < 0) {
                                            quarterX--;
                                        } else {
                                            quarterX++;
                                        }
                                    }
                                    if ((halfY & 1) == 1) {
                                        if (halfY < 0) {
                                            quarterY--;
                                        } else {
                                            quarterY++;
                                        }
                                    }
                                }
                                x += quarterX + halfX;
                                y += quarterY + halfY;
                                // Adds a jitter of -1 or +1 on each axis from two random bits.
                                x += ((rand & 1) << 1) - 1;
                                y += ((rand >> 1 & 1) << 1) - 1;
                                ox = -quarterX;
                                oy = -quarterY;
                                // A rec walking to its target (state 3 or 4) is stopped exactly on
                                // homeD[2] and homeD[3] rather than pushed past it.
                                if (recD[18] == 4
                                        || recD[18] == 3) {
                                    if (ox > 0) {
                                        if (recD[5] <= recHomeD[2]
                                                && recD[5] + ox >= recHomeD[2]) {
                                            ox = recHomeD[2] - recD[5];
                                        }
                                    } else {
                                        if (recD[5] >= recHomeD[2]
                                                && recD[5] + ox <= recHomeD[2]) {
                                            ox = recHomeD[2] - recD[5];
                                        }
                                    }
                                    if (oy > 0) {
                                        if (recD[6] <= recHomeD[3]
                                                && recD[6] + oy >= recHomeD[3]) {
                                            oy = recHomeD[3] - recD[6];
                                        }
                                    } else {
                                        if (recD[6] >= recHomeD[3]
                                                && recD[6] + oy <= recHomeD[3]) {
                                            oy = recHomeD[3] - recD[6];
                                        }
                                    }
                                }
                                // The pushed object is moved relatively with standPage false, so
                                // the push never starts a chain of further collisions.
                                moveWithCollision(rec, ox, oy,
                                        0, 1, false, true);

                                if (((short[]) sprite[1])[18] == 4
                                        || ((short[]) sprite[1])[18] == 3) {
                                    if (((short[]) sprite[1])[5] <= homeD[2] && x >= homeD[2]
                                            || ((short[]) sprite[1])[5] >= homeD[2] && x <= homeD[2]) {
                                        x = homeD[2];
                                    }
                                    if (((short[]) sprite[1])[6] <= homeD[3] && y >= homeD[3]
                                            || ((short[]) sprite[1])[6] >= homeD[3] && y <= homeD[3]) {
                                        y = homeD[3];
                                    }
                                }
                                if (((short[]) sprite[1])[18] == 7) {
                                    setPendingState(sprite, 32);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (direction != 0 && ((short[]) sprite[1])[16] == 0) {
            if (storeManager) {
                // Clamp to the field. x may reach 11 further left for objects with d[17] == 1.
                // State 7 gets pending state 32 on any clamp.
                if (x > GameCanvas.courtEndX) {
                    x = GameCanvas.courtEndX;
                    if (((short[]) sprite[1])[17] == 0
                            && ((short[]) sprite[1])[18] == 7) {
                        setPendingState(sprite, 32);
                    }
                }
                if (((short[]) sprite[1])[17] == 1) {
                    k = 11;
                } else {
                    k = 0;
                }
                if (x < -GameCanvas.courtEndX - k) {
                    x = -GameCanvas.courtEndX - k;
                    if (((short[]) sprite[1])[17] == 0
                            && ((short[]) sprite[1])[18] == 7) {
                        setPendingState(sprite, 32);
                    }
                }
                if (y > GameCanvas.courtSideY) {
                    y = GameCanvas.courtSideY;
                    if (((short[]) sprite[1])[17] == 0
                            && ((short[]) sprite[1])[18] == 7) {
                        setPendingState(sprite, 32);
                    }
                }
                if (y < -GameCanvas.courtSideY) {
                    y = -GameCanvas.courtSideY;
                    if (((short[]) sprite[1])[17] == 0
                            && ((short[]) sprite[1])[18] == 7) {
                        setPendingState(sprite, 32);
                    }
                }
            }

            if (z < 0) {
                z = 0;
            }
        }
        if (((short[]) sprite[1])[17] == 0) {
            Object[] home = (Object[]) sprite[3];
            short[] homeD = (short[]) home[0];
            if (GameCanvas.shotZones != null) {
                // Find the zone that now holds the position when it left the current one.
                short[] nextPt =
                        (short[]) GameCanvas.shotZones[homeD[6]];
                int ix = x < 0 ? -x : x;
                short ph = homeD[7];
                p = ph << 2;
                // Zones are four shorts each: right edge, top, width and height, tested on |x| so
                // both halves share one table. When the position has left its zone, zones 1..4,
                // five each, are scanned. If none matches, the zone is kept.
                if (ix > nextPt[p]
                        || ix <= nextPt[p] - nextPt[p + 2]
                        || y < nextPt[p + 1]
                        || y >= nextPt[p + 1] + nextPt[p + 3]) {
                    for (int i = 1; i < 5; i++) {
                        nextPt =
                                (short[]) GameCanvas.shotZones[i];
                        for (k = 0; k < 20; k += 4) {
                            if (!(ix > nextPt[k]
                                    || ix <= nextPt[k] - nextPt[k + 2]
                                    || y < nextPt[k + 1]
                                    || y >= nextPt[k + 1] + nextPt[k + 3])) {
                                homeD[6] = (short) i;
                                homeD[7] = (short) (k >> 2);
                                if (sprite == GameCanvas.activeObject) {
                                    homeD[4] = homeD[6];
                                    homeD[5] =
                                            homeD[7];
                                }
                                // Setting i to 5 ends the outer loop along with the break.
                                i = 5;
                                break;
                            }

                        }
                    }
                }
            }
            // Bit 1 of homeD[8] marks x being on the side given by homeD[0], inverted while
            // paused.
            if ((x < 0 && homeD[0] == 0
                    || x > 0 && homeD[0] == 1) ^ GameCanvas.paused) {
                homeD[8] |= 2;
            } else {
                homeD[8] &= ~2;
            }
        }

        ((short[]) sprite[1])[30] = ((short[]) sprite[1])[5];
        ((short[]) sprite[1])[31] = ((short[]) sprite[1])[6];
        ((short[]) sprite[1])[32] = ((short[]) sprite[1])[7];
        ((short[]) sprite[1])[5] = (short) x;
        ((short[]) sprite[1])[6] = (short) y;
        ((short[]) sprite[1])[7] = (short) z;
        // Projects world x,y,z to the screen. For example, pixelStep 100, courtSideY 50,
        // courtEndX 100, y 25 and x 50 give p = 50 * 50 / 100 = 25, so the screen x is horizon
        // + 75.
        if (((short[]) sprite[1])[16] == 0) {
            p = ((short[]) sprite[1])[6] * GameCanvas.pixelStep / GameCanvas.courtSideY;
            k = (((short[]) sprite[1])[5] * GameCanvas.pixelStep / GameCanvas.courtEndX);
            p *= k;
            p /= GameCanvas.pixelStep;
            x = GameCanvas.horizon + x + p;

            if (y < 0) {
                j = GameCanvas.farSideDepth;
            } else {
                j = GameCanvas.nearSideDepth;
            }
            // Rows above the centre line (y < 0) scale by farSideDepth and rows below by nearSideDepth.
            // Height is subtracted and grows with y by z * y / (2 * courtSideY).
            y = (y * j) / GameCanvas.courtSideY
                    + GameCanvas.screenHeight
                    + (-z - z * ((short[]) sprite[1])[6]
                    * 500 / (1000 * GameCanvas.courtSideY));
        }
        // An object of kind 1 resting exactly at the horizon is nudged left by 5, and up by 7 at
        // screenHeight.
        if (((short[]) sprite[1])[17] == 1
                && x == GameCanvas.horizon
                && (direction == 0 || currentMode == 12 || currentMode == 9)) {

            x -= 5;
            if (y == GameCanvas.screenHeight) {
                y -= 7;
            }
        }

        ((short[]) sprite[1])[23] = (short) x;
        ((short[]) sprite[1])[24] = (short) y;
    }

    private static int counter;

    // Frame ranges cached for each remap index, indexed by state[41].
    private static int[][] frameRanges = new int[][]{
        {172, 180},
        {182, 190},
        {191, 199},
        {200, 208},
        {209, 217},
        {218, 226},
        {227, 235},
        {236, 244},
        {245, 253},
        {254, 262},
        {263, 271},
        {272, 280},
        {281, 289},
        {299, 307},
        {290, 298}
    };

    public static void drawSprite(Graphics graphics, Object[] spriteEntry, boolean advanceFrame) {
        if(spriteEntry == null) {
            return;
        }

        short[] state = (short[]) spriteEntry[1];
        // Bit 0x10 of state[21] hides the sprite, as set by hideSprite. Hidden sprites also stop
        // animating here.
        if((state[21] & 0x10) != 0) {
            return;
        }

        LzmaSpriteSheet sheet = (LzmaSpriteSheet) spriteEntry[0];
        int worldX = state[23];
        int worldY = state[24];
        int cameraX = 0;
        int cameraY = 0;
        // The camera offset applies only to align 0 and 2. Other alignments draw in screen
        // coordinates.
        if(GameCanvas.viewport != null && (state[16] == 0 || state[16] == 2)) {
            cameraX = GameCanvas.viewport[0];
            cameraY = GameCanvas.viewport[1];
        }

        // Off-screen sprites are skipped but still animate.
        if(state[16] == 0 && (cameraX + GameCanvas.SCREEN_WIDTH <= worldX - 15 | worldX + 15 <= cameraX)) {
            // With cameraX 100, only worldX from 86 to 354 is drawn.
            if(advanceFrame) {
                advanceFrame(spriteEntry);
            }
            return;
        }
        if((GameCanvas.mode == 8 || GameCanvas.mode == 10) && spriteEntry == GameCanvas.ball) {
            paintIcon(graphics, spriteEntry, 2);
            if(state[18] == 3 || state[18] == 1 || state[18] == 5 || state[18] == 4) {
                paintIcon(graphics, spriteEntry, 3);
            }
        }

        // Only bit 2 of state[21] selects the horizontal flip.
        boolean flipX = (state[21] & 3 & 2) != 0;
        int markerX = 0;
        int markerY = 0;
        int frameGroup = state[1];
        int frameIndex = state[3];
        int frameBinaryIndex = (sheet.groupStarts[frameGroup] + frameIndex) * 5;
        // Each frame record is 5 bytes, and the part index has 10 bits: the low byte comes from
        // byte 0 and bits 8-9 from the top two bits of byte 4. For example, 0x34 with 0xC0 gives
        // 52 + 768 = 820.
        int partIndex = (sheet.entryData[frameBinaryIndex] & 0xff) | ((sheet.entryData[frameBinaryIndex + 4] & 192) << 2);
        int partCount = sheet.getPartCount(partIndex);

        if(state[17] == 0) {
            sheet.setPaletteIndex(state[40]);
            // A remap value of 127 means no remap. releaseSprites also skips it.
            if(state[41] != 127) {
                sheet.setRemapIndex(state[41]);
            } else {
                sheet.setRemapIndex(-1);
            }
        }

        if(state[17] == 3) {
            int darkPaletteIndex = 0;
            sheet.setPaletteIndex(darkPaletteIndex);
        }

        for(int i = 0; i < partCount; ++i) {
            // Part records are 4 bytes: the part code, then signed x and y offsets.
            int partBase = (sheet.partStarts[partIndex] + i) << 2;
            boolean drawMarker = false;
            boolean useMarkerPart = false;
            byte part = sheet.partData[partBase];

            if(state[17] == 0) {
                if(part == 95 || part == 96) {
                    useMarkerPart = true;
                    markerX = sheet.partData[partBase + 1];
                    markerY = sheet.partData[partBase + 2];
                    // The marker is mirrored around -11, so an offset of 5 becomes -16.
                    if(flipX) {
                        markerX = -11 - markerX;
                    }
                }
            } else if(state[17] == 2 && part == 6) {
                useMarkerPart = true;
                markerX = sheet.partData[partBase + 1];
                markerY = sheet.partData[partBase + 2];
                if(flipX) {
                    markerX = -11 - markerX;
                }
            }

            if(useMarkerPart) {
                // The board layer is drawn attached to this marker part.
                int escapeX = -((worldY + markerY - state[24]) * 1000 * GameCanvas.courtSideY / (1000 * GameCanvas.courtSideY + state[6] * 500));
                // Because worldY equals state[24], escapeX works out to markerY * 1000*courtSideY /
                // (1000*courtSideY + 500*state[6]), truncated. With courtSideY 10, state[6] 20 and
                // markerY 8, that gives 4.
                moveBy(GameCanvas.ball, markerX + state[5], state[6], escapeX + state[7], 0);
                if(GameCanvas.levelData[18] != 0) {
                    setPendingState(GameCanvas.ball, 0);
                }

                boolean showEscapePage = part == 96;
                if(GameCanvas.levelData[1] != (showEscapePage ? 1 : 0)) {
                    setPage(GameCanvas.ball, showEscapePage ? 1 : 0, 0);
                }

                // Bit 0x10 of levelData[21] is cleared only for this paint call and set again
                // right after.
                GameCanvas.levelData[21] &= ~0x10;
                paint(graphics, GameCanvas.ball, true);
                GameCanvas.levelData[21] |= 0x10;
            } else {
                sheet.drawPart(graphics, partIndex, i,
                        worldX - cameraX + GameCanvas.shakeX,
                        worldY - cameraY + GameCanvas.shakeY,
                        (flipX ? 1 : 0) | 32, 0, 0);
            }
        }

        if(advanceFrame) {
            advanceFrame(spriteEntry);
        }
    }

    public static void advanceFrame(Object[] spriteEntry) {
        short[] state = (short[]) spriteEntry[1];
        LzmaSpriteSheet sheet = (LzmaSpriteSheet) spriteEntry[0];

        // Sprites outside control mode 1 or frame group 0 step one frame per call. On the last
        // frame they restart at 0 only when loop bit 8 of state[21] is set; otherwise they hold
        // the last frame.
        if(state[17] != 1 || state[1] != 0) {
            if(state[3] >= sheet.getFlags(state[1]) - 1) {
                if((state[21] & 8) != 0) {
                    state[3] = 0;
                }
            } else {
                state[3]++;
            }
            return;
        }

        if(GameCanvas.mode == 8 && GameCanvas.gameState == 3) {
            return;
        }

        if(GameCanvas.focusPlayer != null && GameCanvas.focusState[17] == 0) {
            GameCanvas.animDistance = (GameCanvas.focusState[18] == 1 | GameCanvas.focusState[18] == 33)
                    ? GameCanvas.animDistance + 6 : GameCanvas.animDistance;
        } else if(GameCanvas.focusPlayer != null && GameCanvas.focusState[17] == 2) {
            GameCanvas.animDistance = (GameCanvas.focusState[18] == 3 | GameCanvas.focusState[18] == 4)
                    ? GameCanvas.animDistance + 1 : GameCanvas.animDistance + 6;
        } else {
            // Animation speed follows the distance moved since the last position.
            int dx = state[5] - state[30];
            int dy = state[6] - state[31];
            int dz = state[7] - state[32];
            if(dx < 0) {
                dx = -dx;
            }
            if(dy < 0) {
                dy = -dy;
            }
            if(dz < 0) {
                dz = -dz;
            }

            int delta = dx + dy + dz;
            // Movement at state[7] 0 counts double toward the animation speed.
            if(state[7] == 0) {
                delta <<= 1;
            }
            if(delta < 1 && dx + dy + dz != 0) {
                delta = 1;
            }
            GameCanvas.animDistance += delta;
        }

        // Every full 20 units of animDistance advances one frame, and the remainder is kept. 47
        // steps two frames and leaves 7; exactly 20 stays at 20. This path always wraps to frame 0
        // and ignores the loop bit.
        while(GameCanvas.animDistance > 20) {
            GameCanvas.animDistance -= 20;
            if(state[3] >= sheet.getFlags(state[1]) - 1) {
                state[3] = 0;
            } else {
                state[3]++;
            }
        }
    }

    /**
     * The returned entry holds [0] the sheet, [1] 42 shorts of state and [3] the owner; [2] stays
     * null. state[21] = 8 sets the loop bit, and -1 in state[19] and state[20] means no pending or
     * previous state.
     */
    public static Object createSprite(int entityType, int controlMode, LzmaSpriteSheet atlas, Object owner, int align) {
        Object[] result = new Object[4];
        result[0] = atlas;
        result[3] = owner;
        short[] spr = new short[42];
        spr[0] = (short) entityType;
        spr[17] = (short) controlMode;
        spr[16] = (short) align;
        spr[21] = 8;
        spr[2] = (short) atlas.getFlags(0);
        spr[4] = 20;
        spr[22] = 0;
        spr[11] = 0;
        spr[12] = 0;
        spr[13] = 0;
        spr[14] = (short) GameCanvas.horizon;
        spr[15] = (short) GameCanvas.screenHeight;
        spr[18] = 0;
        spr[19] = -1;
        spr[20] = -1;
        spr[25] = -1;
        spr[1] = 0;
        spr[3] = 0;
        spr[5] = 0;
        spr[6] = 0;
        spr[7] = 0;
        spr[23] = (short) GameCanvas.horizon;
        spr[24] = (short) GameCanvas.screenHeight;
        spr[8] = 0;
        spr[9] = 0;
        spr[10] = 0;
        spr[26] = 0;
        spr[27] = 0;
        spr[28] = 0;
        spr[30] = 0;
        spr[31] = 0;
        spr[32] = 0;
        spr[33] = 0;
        spr[34] = 0;
        spr[35] = 0;
        spr[36] = 0;
        spr[40] = 0;
        result[1] = spr;
        return result;
    }

    /**
     * Requesting the state already current cancels any pending request.
     */
    public static void setPendingState(Object[] spriteEntry, int nextState) {
        short[] state = (short[]) spriteEntry[1];
        if(state[18] != nextState) {
            state[19] = (short) nextState;
        } else {
            state[19] = -1;
        }
    }

    /**
     * The second argument is unused; the pending state is always 34.
     */
    public static void setIdleState(Object[] spriteEntry, int ignored) {
        short[] state = (short[]) spriteEntry[1];
        state[19] = 34;
    }

    /**
     * Promotes the pending state and keeps the previous one in state[20]. The next call with
     * nothing pending clears state[20], so it lasts one commit only.
     */
    public static void commitPendingState(Object[] spriteEntry) {
        short[] state = (short[]) spriteEntry[1];
        if(state[19] >= 0) {
            state[20] = state[18];
            state[18] = state[19];
            state[19] = -1;
        } else if(state[20] >= 0) {
            state[20] = -1;
        }
    }

    /**
     * Sprite table entries 8 onward hold teamSize*2 sprites, which matches the entityType + 8 used
     * in createSpriteFromData. The font pixel buffers are dropped only after every remap range is
     * cached.
     */
    public static void releaseSprites() {
        for(int i = 0; i < (GameCanvas.teamSize << 1); ++i) {
            Thread.yield();
            short[] spriteEntryAccess = (short[]) ((Object[]) GameCanvas.spriteTable[i + 8])[1];
            short slot = spriteEntryAccess[40];
            short spriteEntry = spriteEntryAccess[41];
            if(spriteEntry != 127) {
                GameCanvas.playerSheet.cacheFrames(slot, frameRanges[spriteEntry][0], frameRanges[spriteEntry][1], -1);
            }
        }

        GameCanvas.playerSheet.pixelData = null;
        GameCanvas.playerSheet.pixelOffsets = null;
    }

    /**
     * serialized must hold at least 30 bytes. Pairs are read big-endian with the low byte
     * unsigned, so 0x01, 0xF4 gives 500.
     */
    public static Object createSpriteFromData(int entityType, byte[] serialized, boolean simpleSprite, int palette) {
        short[] frameData;
        Object[] spriteRef;
        Object[] spriteEntry;
        int typeIndex;
        boolean primary;
        short[] spr;
        spriteEntry = new Object[4];
        frameData = new short[38];
        spriteEntry[0] = frameData;
        typeIndex = GameCanvas.firstTeam;
        // Entity types from teamSize upward take secondTeam.
        primary = entityType >= GameCanvas.teamSize;
        if(primary) {
            typeIndex = GameCanvas.secondTeam;
        }
        frameData[0] = (short) typeIndex;
        frameData[1] = (short) (typeIndex == 0 ? 7 : 6);
        frameData[2] = 0;
        frameData[3] = 0;
        frameData[4] = -1;
        frameData[5] = -1;
        frameData[6] = 4;
        frameData[7] = 2;
        frameData[8] = 0;
        frameData[13] = (short) ((serialized[3] << 8) + (serialized[4] & 0xFF));
        frameData[14] = (short) ((serialized[5] << 8) + (serialized[6] & 0xFF));
        frameData[15] = (short) ((serialized[7] << 8) + (serialized[8] & 0xFF));
        frameData[16] = (short) (serialized[9] & 0xFF);
        frameData[17] = (short) ((serialized[10] << 8) + (serialized[11] & 0xFF));
        frameData[31] = (short) ((serialized[24] << 8) + (serialized[25] & 0xFF));
        frameData[32] = (short) ((serialized[26] << 8) + (serialized[27] & 0xFF));
        frameData[34] = (short) serialized[28];
        frameData[33] = (short) serialized[0];
        // A simple sprite returns a wrapper whose only filled slot is [3], the frame data owner.
        if(simpleSprite) {
            spriteRef = new Object[4];
            spriteRef[3] = spriteEntry;
            return spriteRef;
        }

        byte[] runtimeData = new byte[11];
        long[] weapon = new long[1];
        Image[] imageData = new Image[2];
        runtimeData[0] = serialized[12];
        runtimeData[1] = serialized[13];
        runtimeData[2] = serialized[14];
        runtimeData[3] = serialized[15];
        runtimeData[4] = serialized[16];
        runtimeData[5] = serialized[17];
        runtimeData[6] = serialized[18];
        runtimeData[7] = serialized[19];
        runtimeData[8] = serialized[20];
        runtimeData[9] = serialized[21];
        runtimeData[10] = serialized[22];
        weapon[0] = 0L;
        spriteEntry[2] = runtimeData;
        spriteEntry[3] = weapon;
        spriteEntry[1] = imageData;
        spriteRef = (Object[]) createSprite(entityType + 8, 0, GameCanvas.playerSheet, spriteEntry, 0);
        spr = (short[]) spriteRef[1];
        spr[40] = (short) palette;
        spr[41] = (short) serialized[29];
        return spriteRef;
    }

    /**
     * Returns the owner's frameData[0], the type index, or -1 for a null entry.
     */
    public static int getSpriteType(Object[] spriteEntry) {
        if(spriteEntry == null) {
            return -1;
        }

        Object[] owner = (Object[]) spriteEntry[3];
        short[] state = (short[]) owner[0];
        return state[0];
    }

    public static void hideSprite(Object[] spriteEntry) {
        short[] state = (short[]) spriteEntry[1];
        // The sprite is moved by -2 * courtEndX before it is marked hidden.
        moveWithCollision(spriteEntry, GameCanvas.courtEndX * -2, 0, 0, 0, false, false);
        state[21] |= 16;
    }

    /**
     * Slot entries are 4 shorts: x, y, width, height. entropy supplies 24 random bits, used 4 bits
     * per drop pick and 8 after the y pick.
     */
    public static void placeSprite(Object[] spriteEntry, int slotType, int drop, boolean facingUp, boolean instant, boolean ignoreItem, int flags) {
        Object[] owner = (Object[]) spriteEntry[3];
        short[] state = (short[]) owner[0];
        short[] slot = (short[]) GameCanvas.shotZones[slotType];
        int entropy = cRockTheRim.random.nextInt() & 16777215;
        int mode = 0;
        // Negative values pick the slot entry automatically.
        if(drop == -1) {
            drop = GameCanvas.nearestSlot(true, slot, slot[0], slot[1]);
        } else if(drop == -2) {
            drop = GameCanvas.nearestSlot(false, slot, slot[0], slot[1]);
        } else if(drop == -3) {
            // -3 picks entry 0-4 and -4 picks entry 1-3.
            drop = (entropy & 15) % 5;
            entropy >>= 4;
        } else if(drop == -4) {
            drop = (entropy & 15) % 3 + 1;
            entropy >>= 4;
        }

        int entry = drop << 2;
        int x = slot[entry];
        int y = slot[entry + 1];
        // Flag 16 puts y on the last row, flag 2 on the middle row (height 9 adds 4), and flag 32
        // leaves it on the first row. Otherwise y is random within the height.
        if((flags & 16) != 0) {
            y += slot[entry + 3 + 0] - 1;
        } else if((flags & 2) != 0) {
            y += slot[entry + 3 + 0] - 1 >> 1;
        } else if((flags & 32) == 0) {
            y += entropy % slot[entry + 3 + 0];
            entropy >>= 8;
        }

        // Flags 8, 1 and 4 work the same way for x, which moves leftward by up to width - 1.
        if((flags & 8) != 0) {
            x -= slot[entry + 2] - 1;
        } else if((flags & 1) != 0) {
            x -= slot[entry + 2] - 1 >> 1;
        } else if((flags & 4) == 0) {
            x -= entropy % slot[entry + 2];
        }

        // x is capped at courtEndX and y at courtSideY.
        if(x > GameCanvas.courtEndX) {
            x = GameCanvas.courtEndX;
        }
        if(y > GameCanvas.courtSideY) {
            y = GameCanvas.courtSideY;
        }

        // When the facing matches the owner's side, x is kept and mode 2 is used. Otherwise x is
        // mirrored and mode 0 is used.
        if(state[0] == 0 && facingUp || state[0] != 0 && !facingUp) {
            mode = 2;
        } else {
            x = -x;
            mode = 0;
        }

        // ignoreItem only records target x, y, slot and entry in the owner data, without moving.
        if(ignoreItem) {
            state[2] = (short) x;
            state[3] = (short) y;
            state[4] = (short) slotType;
            state[5] = (short) drop;
        } else {
            moveBy(spriteEntry, x, y, 0, 0);
            setFacing(spriteEntry, mode);
        }

        if(instant) {
            setBallOwner(spriteEntry);
            setPendingState(spriteEntry, 33);
            setPendingState(GameCanvas.ball, 0);
        }
    }

    /**
     * Advances one unit by one tick. With no transition pending (state[20] and state[19] both
     * negative), it runs the per-tick logic of the current action, split into the ranges 1–13,
     * 14–24, 25–31, 32–44, 45–57 and the rest. With state[20] at 0 or more, it runs a switch on
     * state[20] and then the setup for state[18]. When only state[19] is set, neither runs and
     * only the shared bookkeeping at the end happens.
     */
    public static void updateUnit(Object[] unit) {
        short[] state = (short[]) unit[1];
        Object[] info;
        short[] infoState = (short[]) (info = (Object[]) unit[3])[0];
        byte[] infoData = (byte[]) info[2];
        byte[] layerInfo = GameCanvas.statsOf(unit);
        short x = state[5];
        short y = state[6];
        short currentAction = state[18];
        short nextAction = state[20];
        short actionParam = state[19];
        // infoState[26] and infoState[29] count down once per tick and stop at zero. Setup case 39
        // adds 20 to infoState[29].
        infoState[26]--;
        if (infoState[26] < 0) {
            infoState[26] = 0;
        }
        // Compared at the end of the tick to find out whether infoState[27] changed during this
        // update.
        short savedFrame = infoState[27];
        infoState[29]--;
        if (infoState[29] < 0) {
            infoState[29] = 0;
        }
        // Start-of-tick position. Other units read it later in the same frame, so x minus
        // infoState[35] gives this tick's movement, and equal values mean the unit did not move.
        // The look-ahead in setup case 11 and the autoPlay check in the idle group rely on this.
        infoState[35] = state[5];
        infoState[36] = state[6];
        infoState[37] = state[7];
        // Breaking to this label skips the rest of the action logic but still runs the frame
        // bookkeeping and the key-sequence check below.
        handled: {
            if (nextAction < 0 && actionParam < 0) {
                // Actions 1–8 move the unit, 9 and 10 wait, 11 and 12 release the ball, and 13
                // waits for the release page to end.
                if (currentAction <= 13) {
                    Object[] self = unit;
                    short[] selfState = (short[]) unit[1];
                    Object[] selfInfo;
                    short[] selfInfoState = (short[]) (selfInfo = (Object[]) self[3])[0];
                    byte[] selfData = (byte[]) selfInfo[2];
                    short selfX = selfState[5];
                    short selfY = selfState[6];
                    short action;
                    switch (action = selfState[18]) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8: {
                            // Action 6 with no velocity left settles into 69. Action 5 that has
                            // reached its target point in infoState[2], infoState[3] switches to
                            // 49. Otherwise both go on to normal movement.
                            if (action == 6) {
                                if (selfState[8] == 0 && selfState[9] == 0) {
                                    setPendingState(self, 69);
                                    break;
                                }
                            } else if (action == 5 && selfInfoState[2] == selfX && selfInfoState[3] == selfY) {
                                setPendingState(self, 49);
                                break;
                            }
                            int turnAnim;
                            int turnAnimAlt;
                            int pivotAnim;
                            int pivotAnimAlt;
                            short runAnim;
                            boolean specialRun;
                            int upAnim;
                            int downAnim;
                            // Page ids differ for the ball handler and everyone else. runAnim is 0
                            // for the handler and 32 for others, and it is also the page restored
                            // when a special run or a turn ends.
                            if (GameCanvas.lastObject == self) {
                                turnAnim = 71;
                                turnAnimAlt = 72;
                                pivotAnim = 106;
                                pivotAnimAlt = 107;
                                runAnim = 0;
                                // Pages 136, 138 and 140 (135, 137 and 139 for others) are special
                                // runs. They play for [26] ticks, counted in [27], and then the
                                // run page takes over. While one plays, the unit moves in its
                                // facing direction whatever the keys or target say.
                                specialRun = selfState[1] == 136 || selfState[1] == 138 || selfState[1] == 140;
                                if (specialRun) {
                                    if (++selfState[27] < selfState[26]) {
                                        runAnim = selfState[1];
                                    } else {
                                        setPage(self, 0, 0);
                                        setHighlighted(self, true);
                                        specialRun = false;
                                    }
                                }
                                upAnim = 110;
                                downAnim = 111;
                            } else {
                                turnAnim = 74;
                                turnAnimAlt = 73;
                                pivotAnim = 108;
                                pivotAnimAlt = 109;
                                runAnim = 32;
                                specialRun = selfState[1] == 135 || selfState[1] == 137 || selfState[1] == 139;
                                if (specialRun) {
                                    if (++selfState[27] < selfState[26]) {
                                        runAnim = selfState[1];
                                    } else {
                                        setPage(self, 32, 0);
                                        setHighlighted(self, true);
                                        specialRun = false;
                                    }
                                }
                                upAnim = 133;
                                downAnim = 134;
                            }
                            // moving toward a target point instead of following the keys
                            boolean chasing = action == 8 || action == 4 || action == 3 || action == 7 || action == 5;
                            if (chasing) {
                                // Action 8 re-aims every tick at a point beside the focus unit.
                                // Example: GameCanvas.tuning[59] = 10 and half-widths 6 and 7 give
                                // reachX = 22, so a team-1 unit aims at focus x + 22 and a team-0
                                // unit at focus x - 22.
                                if (action == 8) {
                                    short focusY = GameCanvas.focusState[6];
                                    int offsetX = GameCanvas.tuning[59] - 1;
                                    int offsetY = GameCanvas.tuning[60] - 1;
                                    int reachX = offsetX + (selfData[6] + GameCanvas.focusData[6]);
                                    int targetX;
                                    if (selfInfoState[0] == 1) {
                                        targetX = GameCanvas.focusState[5] + reachX;
                                    } else {
                                        targetX = GameCanvas.focusState[5] - reachX;
                                    }
                                    int targetY;
                                    // The y target is pulled offsetY toward y = 0 from the focus
                                    // y, and a focus exactly at 0 gets -offsetY. Example: offsetY
                                    // 4 turns 30 into 26 and -30 into -26.
                                    if (focusY < 0) {
                                        targetY = focusY + offsetY;
                                    } else {
                                        targetY = focusY - offsetY;
                                    }
                                    selfInfoState[2] = (short) targetX;
                                    selfInfoState[3] = (short) targetY;
                                }
                                int dx = selfInfoState[2] - selfState[5];
                                int dy = selfInfoState[3] - selfState[6];
                                // During a special run the target is ignored and the step follows
                                // the facing bit.
                                if (specialRun) {
                                    if ((selfState[21] & 2) == 0) {
                                        dx = 1;
                                    } else {
                                        dx = -1;
                                    }
                                }
                                // A diagonal move uses three quarters of the speed in [29] on each
                                // axis. Example: speed 20 gives 20 - 5 = 15, and 5 - 20 = -15 on
                                // the negative side, so both directions match.
                                if (dx != 0 && dy != 0) {
                                    if (dx > 0) {
                                        selfState[8] = (short) (selfState[29] - (selfState[29] >> 2));
                                    } else {
                                        selfState[8] = (short) ((selfState[29] >> 2) - selfState[29]);
                                    }
                                    if (dy > 0) {
                                        selfState[9] = (short) (selfState[29] - (selfState[29] >> 2));
                                    } else {
                                        selfState[9] = (short) ((selfState[29] >> 2) - selfState[29]);
                                    }
                                } else {
                                    if (dx > 0) {
                                        selfState[8] = selfState[29];
                                    } else if (dx < 0) {
                                        selfState[8] = (short) -selfState[29];
                                    } else {
                                        selfState[8] = 0;
                                    }
                                    if (dy > 0) {
                                        selfState[9] = selfState[29];
                                    } else if (dy < 0) {
                                        selfState[9] = (short) -selfState[29];
                                    } else {
                                        selfState[9] = 0;
                                    }
                                }
                                // Clamps the step so the unit lands exactly on the target instead
                                // of overshooting it. Example: speed 15 with 4 left on x makes the
                                // step 4. An axis already on target gets 0.
                                if (!specialRun) {
                                    if (dx < 0 && selfState[8] < dx || dx > 0 && selfState[8] > dx || dx == 0) {
                                        selfState[8] = (short) dx;
                                    }
                                    if (dy < 0 && selfState[9] < dy || dy > 0 && selfState[9] > dy || dy == 0) {
                                        selfState[9] = (short) dy;
                                    }
                                }
                            } else if (action != 6) {
                                // Key-driven movement for actions 1 and 2. Action 6 takes neither
                                // branch, so its velocity only decays until it reaches zero and
                                // the unit settles into 69.
                                boolean forceLeft = false;
                                boolean forceRight = false;
                                if (specialRun) {
                                    if ((selfState[21] & 2) == 0) {
                                        forceRight = true;
                                    } else {
                                        forceLeft = true;
                                    }
                                }
                                // Example: speed 19 gives 19 * 75 / 100 = 14.
                                int diagonalSpeed = selfState[29] * 75 / 100;
                                // Horizontal step. 0x4010 or a forced left gives -speed, and it
                                // wins over 0x8040 when both are held. 0x8040 or a forced right
                                // gives +speed, and a forced right wins over everything. 0x3104 is
                                // the union of the two full-speed vertical masks below, so a pure
                                // vertical key stops x. If no mask matches, [8] keeps last tick's
                                // value and only decays.
                                if ((GameCanvas.keysHeld & 0x4010) == 0 && !forceLeft || forceRight) {
                                    if ((GameCanvas.keysHeld & 0x8040) == 0 && !forceRight) {
                                        if ((GameCanvas.keysHeld & 0x3104) != 0) {
                                            selfState[8] = 0;
                                        } else if ((GameCanvas.keysHeld & 0x82) != 0) {
                                            selfState[8] = (short) -diagonalSpeed;
                                        } else if ((GameCanvas.keysHeld & 0x208) != 0) {
                                            selfState[8] = (short) diagonalSpeed;
                                        }
                                    } else {
                                        selfState[8] = selfState[29];
                                    }
                                } else {
                                    selfState[8] = (short) -selfState[29];
                                }
                                // Vertical step, checked in this order: 0x1004 gives -speed,
                                // 0x2100 gives +speed, and 0xc050 (both horizontal masks together)
                                // gives zero. After those, 0xa and 0x280 give the reduced speed.
                                // The bits 0x2, 0x8, 0x80 and 0x200 each sit in one x mask and one
                                // y mask, so each of them moves both axes at diagonalSpeed.
                                if ((GameCanvas.keysHeld & 0x1004) != 0) {
                                    selfState[9] = (short) -selfState[29];
                                } else if ((GameCanvas.keysHeld & 0x2100) != 0) {
                                    selfState[9] = selfState[29];
                                } else if ((GameCanvas.keysHeld & 0xc050) != 0) {
                                    selfState[9] = 0;
                                } else if ((GameCanvas.keysHeld & 0xa) != 0) {
                                    selfState[9] = (short) -diagonalSpeed;
                                } else if ((GameCanvas.keysHeld & 0x280) != 0) {
                                    selfState[9] = (short) diagonalSpeed;
                                }
                            }
                            // Vertical speed loses a third every tick before the move. Example: 15
                            // becomes 10 and -15 becomes -10, since Java division truncates toward
                            // zero.
                            selfState[9] -= selfState[9] / 3;
                            selfState[10] = 0;
                            // A turn or pivot page lasts [26] ticks, set from its frame count when
                            // it starts. When it runs out, the run page returns and the facing bit
                            // flips, so the flip lands at the end of the turn, not at its start.
                            if (selfState[1] == turnAnim || selfState[1] == turnAnimAlt || selfState[1] == pivotAnim
                                    || selfState[1] == pivotAnimAlt) {
                                selfState[27]++;
                                if (selfState[27] >= selfState[26]) {
                                    setPage(self, runAnim, 0);
                                    selfState[21] ^= 2;
                                    setHighlighted(self, true);
                                }
                            }
                            short newAnim = selfState[1];
                            if (!specialRun) {
                                // A step against the current facing asks for a turn.
                                boolean turnAround = selfState[8] < 0 && (selfState[21] & 2) == 0
                                        || selfState[8] > 0 && (selfState[21] & 2) != 0;
                                boolean backpedal = false;
                                // For a defender, facing follows the ball target or focus unit
                                // instead of the step. This covers the case where the other team
                                // has the ball and infoState[8] has bit 2 or 0x8000, and autoPlay
                                // with a pass pending. A step against the facing then shows the
                                // backpedal page 132 instead of turning.
                                if (selfInfoState[0] != GameCanvas.blockHeight && GameCanvas.blockHeight != -1
                                        && ((selfInfoState[8] & 2) != 0 || (selfInfoState[8] & 0x8000) != 0)
                                        || GameCanvas.paused && GameCanvas.passPending) {
                                    backpedal = turnAround;
                                    boolean keepFacing;
                                    if (selfState[1] != upAnim && selfState[1] != downAnim || GameCanvas.paused && GameCanvas.passPending) {
                                        keepFacing = false;
                                    } else if (selfInfoState[0] == 0) {
                                        keepFacing = selfState[8] < 0 && (selfState[21] & 2) != 0;
                                    } else {
                                        keepFacing = selfState[8] > 0 && (selfState[21] & 2) == 0;
                                    }
                                    if (!keepFacing) {
                                        short lookX;
                                        // Watches the ball's target only while the ball is in
                                        // action 3 or 4 and a target exists; otherwise it watches
                                        // the focus unit. The 10-unit dead zone stops the unit
                                        // flipping back and forth when level with what it watches.
                                        if (GameCanvas.levelData[18] != 3 && GameCanvas.levelData[18] != 4 || GameCanvas.ballTarget == null) {
                                            lookX = GameCanvas.focusState[5];
                                        } else {
                                            lookX = ((short[]) ((Object[]) GameCanvas.ballTarget)[1])[5];
                                        }
                                        if ((selfState[21] & 2) == 0) {
                                            turnAround = lookX < selfState[5] - 10;
                                        } else {
                                            turnAround = lookX > selfState[5] + 10;
                                        }
                                    } else {
                                        turnAround = false;
                                    }
                                }
                                // No turn page starts during the up or down pages or during action
                                // 6. The facing bit itself flips when the turn page ends.
                                if (turnAround && selfState[1] != upAnim && selfState[1] != downAnim) {
                                    if (action != 6) {
                                        // Advances cRockTheRim.random by one draw whose value is
                                        // never used. Removing it shifts every later random
                                        // outcome.
                                        cRockTheRim.random.nextInt();
                                        boolean usePivot = false;
                                        if (usePivot) {
                                            if (selfState[1] != runAnim && selfState[1] != 132) {
                                                newAnim = (short) pivotAnim;
                                            } else {
                                                newAnim = (short) turnAnim;
                                            }
                                        } else if (selfState[1] != runAnim && selfState[1] != 132) {
                                            newAnim = (short) pivotAnimAlt;
                                        } else {
                                            newAnim = (short) turnAnimAlt;
                                        }
                                        setHighlighted(self, false);
                                    }
                                } else {
                                    // A turn requested during the up or down pages flips the
                                    // facing bit at once instead of playing a turn page.
                                    if (turnAround) {
                                        selfState[21] ^= 2;
                                    }
                                    // Straight vertical movement uses the up and down pages.
                                    // Entering the down page adds 3 to [9], or 6 in total when
                                    // coming from a page other than the up page.
                                    if (selfState[8] == 0) {
                                        if (selfState[9] > 0) {
                                            if (selfState[1] != downAnim) {
                                                if (selfState[1] != upAnim) {
                                                    selfState[9] += 3;
                                                    newAnim = (short) downAnim;
                                                } else {
                                                    newAnim = (short) downAnim;
                                                    setFacing(self, 0);
                                                }
                                                selfState[9] += 3;
                                            }
                                        } else if (selfState[9] < 0 && selfState[1] != upAnim) {
                                            newAnim = (short) upAnim;
                                            setFacing(self, 0);
                                        }
                                        setHighlighted(self, true);
                                    } else {
                                        if (backpedal) {
                                            if (selfState[1] != 132) {
                                                newAnim = 132;
                                            }
                                        } else if (selfState[1] != runAnim) {
                                            newAnim = runAnim;
                                        }
                                        setHighlighted(self, true);
                                    }
                                }
                            }
                            boolean turning = newAnim == turnAnim || newAnim == turnAnimAlt || newAnim == pivotAnim
                                    || newAnim == pivotAnimAlt;
                            // Right after entering a movement action [28] is 2, set in the setup
                            // unless state[20] was 2 or 4. The key-driven steps are then cut to a
                            // quarter on the first tick and a half on the second. Example: speed
                            // 16 moves 4, then 8, then 16.
                            if (!chasing && selfState[28] > 0) {
                                selfState[8] >>= selfState[28];
                                selfState[9] >>= selfState[28];
                                selfState[10] = 0;
                                selfState[28]--;
                            }
                            // The ball handler moves at half its horizontal step while a turn page
                            // plays.
                            if (turning && self == GameCanvas.lastObject) {
                                selfState[8] >>= 1;
                            }
                            moveBy(self, selfState[8], selfState[9], selfState[10], 1);
                            // Key-driven velocity decays to 30/41 each tick, so a released key
                            // coasts to a stop. Example: 15 becomes 10, 10 becomes 7, and 1
                            // becomes 0. Chasing actions recompute their step every tick and skip
                            // the decay.
                            if (!chasing) {
                                selfState[8] = (short) (selfState[8] * 30 / 41);
                                selfState[9] = (short) (selfState[9] * 30 / 41);
                                selfState[10] = 0;
                            }
                            // When the position in [30], [31] matches the current x, y and no turn
                            // is playing, the unit has stopped. Action 7 goes to 32, the ball
                            // handler to 33, and anyone else to 34.
                            if (selfState[30] == selfState[5] && selfState[31] == selfState[6] && !turning) {
                                if (action == 7) {
                                    setPendingState(self, 32);
                                } else if (GameCanvas.lastObject == self) {
                                    setPendingState(self, 33);
                                } else {
                                    setPendingState(self, 34);
                                }
                            } else if (selfState[1] != newAnim) {
                                setPage(self, newAnim, 0);
                                // A turn page gets a duration equal to its frame count, which the
                                // turn check above counts down.
                                if (turning) {
                                    selfState[26] = selfState[2];
                                    selfState[27] = 0;
                                }
                            }
                            // Action 8 ends here each tick. A pressed key mask keeps the unit in 8
                            // when the matching ability bit in infoState[8] is missing or the
                            // focus is on the wrong side. With none of the three masks pressed, it
                            // drops to 34. The side test wants the focus at greater x for team 0
                            // and at smaller x for team 1.
                            if (action == 8) {
                                int dxToFocus = GameCanvas.focusState[5] - selfState[5];
                                int keys;
                                // In game mode 10, a unit that is not GameCanvas.activeObject reads
                                // GameCanvas.remoteKeys.
                                if (GameCanvas.mode == 10 && GameCanvas.activeObject != self) {
                                    keys = GameCanvas.remoteKeys;
                                } else {
                                    keys = GameCanvas.keyState;
                                }
                                if ((keys & 0x10020) != 0) {
                                    if ((selfInfoState[8] & 0x2000) != 0
                                            && (selfInfoState[0] == 0 && dxToFocus > 0 || selfInfoState[0] == 1 && dxToFocus < 0)) {
                                        setPendingState(self, 49);
                                    }
                                    break;
                                }
                                if ((keys & 1) != 0) {
                                    if ((selfInfoState[8] & 0x1000) != 0 && GameCanvas.focusState[18] != 19) {
                                        setPendingState(self, 52);
                                    }
                                    break;
                                }
                                if ((keys & 0x400) != 0) {
                                    if ((selfInfoState[8] & 0x4000) != 0
                                            && (selfInfoState[0] == 0 && dxToFocus > 0 || selfInfoState[0] == 1 && dxToFocus < 0)) {
                                        setPendingState(self, 56);
                                    }
                                    break;
                                }
                                setPendingState(self, 34);
                            }
                            break;
                        }
                        case 9:
                        case 10:
                            // The counter is tested before it is incremented, so a duration of 0
                            // moves on after a single tick.
                            if (selfState[27] >= selfState[26]) {
                                if (action == 9) {
                                    setPendingState(self, 11);
                                } else {
                                    setPendingState(self, 12);
                                }
                            }
                            selfState[27]++;
                            break;
                        case 11:
                        case 12:
                            // Release happens on the last frame of the page, when [3] reaches [2]
                            // - 1. This end-of-page test recurs throughout.
                            if (selfState[3] >= selfState[2] - 1) {
                                setPendingState(self, 13);
                                int distToMarked = selfState[5] - GameCanvas.markedState[5] < 0
                                        ? -(selfState[5] - GameCanvas.markedState[5])
                                        : selfState[5] - GameCanvas.markedState[5];
                                // Page 50 with the mark 53 to 106 units away in x picks ball
                                // action 4 instead of 3 on a coin flip. Both bounds are inclusive.
                                if (selfState[1] == 50 && distToMarked >= 53 && distToMarked <= 106
                                        && (cRockTheRim.random.nextInt() & 1) == 0) {
                                    setPendingState(GameCanvas.ball, 4);
                                } else {
                                    setPendingState(GameCanvas.ball, 3);
                                }
                                if (action == 11) {
                                    GameCanvas.ballTarget = GameCanvas.passTarget;
                                } else {
                                    GameCanvas.ballTarget = (Object[]) GameCanvas.spriteTable[8 + GameCanvas.teamSize];
                                }
                                GameCanvas.ballThrower = self;
                                setBallOwner(GameCanvas.ball);
                                if (selfState[1] == 39) {
                                    GameCanvas.shotKind = 2;
                                    GameCanvas.ballPhase = 26;
                                } else {
                                    GameCanvas.ballPhase = 55;
                                }
                                GameCanvas.playIfEnabled(0);
                            }
                            break;
                        case 13:
                            if (selfState[3] >= selfState[2] - 1) {
                                setPendingState(self, 34);
                                break;
                            }
                            // Unless the page is 40, a mark still in action 66 or 67 is sent back
                            // to 34 on each tick of this action.
                            if (selfState[1] != 40 && (GameCanvas.markedState[18] == 66 || GameCanvas.markedState[18] == 67)) {
                                setPendingState(GameCanvas.markedUnit, 34);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (currentAction <= 24) {
                    Object[] self = unit;
                    short[] selfState = (short[]) unit[1];
                    short[] selfInfoState = (short[]) ((Object[]) self[3])[0];
                    byte[] selfStats = GameCanvas.statsOf(self);
                    short selfX = selfState[5];
                    short selfY = selfState[6];
                    short action;
                    switch (action = selfState[18]) {
                        case 14:
                        case 20:
                            // Action 20 reapplies the frame offset on every frame after the first.
                            if (action == 20 && selfState[3] != 0) {
                                advance(self, 0, 0, false);
                            }
                            if (selfState[3] >= selfState[2] - 1) {
                                if (action == 20) {
                                    setPendingState(self, 21);
                                    break;
                                }
                                if (selfState[1] == 116) {
                                    setPendingState(self, 16);
                                    break;
                                }
                                setPendingState(self, 15);
                                break;
                            }
                            // When GameCanvas.specialShotStep is 2, the three jump pages switch to their
                            // counterparts at the same frame and the unit enters 19. Any other
                            // page drops to 33.
                            if (GameCanvas.specialShotStep == 2 && action == 14) {
                                switch (selfState[1]) {
                                    case 27:
                                    case 92:
                                    case 116: {
                                        int specialAnim;
                                        switch (selfState[1]) {
                                            case 27:
                                                specialAnim = 152;
                                                break;
                                            case 92:
                                                specialAnim = 153;
                                                break;
                                            default:
                                                specialAnim = 154;
                                                break;
                                        }
                                        setPage(self, specialAnim, selfState[3]);
                                        setPendingState(self, 19);
                                        break;
                                    }
                                    default:
                                        setPendingState(self, 33);
                                        break;
                                }
                            }
                            break;
                        case 15:
                        case 21: {
                            // Cubic jump arc. With half = [26] / 2 and d = |half - [27]|, the
                            // wanted height is [29] - d³·[29] / half³, and lift is the move from
                            // the current height [7] to it. Example: [26] = 20 and [29] = 40 give
                            // height 0 at tick 0, 35 at tick 5 and 40 at tick 10. [26] must be at
                            // least 2, since half = 0 throws ArithmeticException.
                            int half = selfState[26] >> 1;
                            int fromPeak;
                            if ((fromPeak = half - selfState[27]) < 0) {
                                fromPeak = -fromPeak;
                            }
                            int drop = fromPeak * fromPeak * fromPeak * selfState[29] / (half * half * half);
                            int lift = selfState[29] - drop - selfState[7];
                            moveBy(self, selfState[8], selfState[9], lift, 1);
                            boolean finished;
                            if (action == 21) {
                                finished = selfState[3] >= selfState[2] - 1;
                            } else if (GameCanvas.jumpControl == 1) {
                                finished = !((GameCanvas.keyState & 1) != 0 && selfState[27] < selfState[26] - 1);
                            } else {
                                finished = selfState[3] >= selfState[2] - 1;
                            }
                            if (finished) {
                                if (action == 21) {
                                    setPendingState(self, 22);
                                } else {
                                    // The release tick, later compared with GameCanvas.releaseTime to
                                    // grade the timing.
                                    selfInfoState[30] = (short) GameCanvas.clock;
                                    setPendingState(self, 16);
                                }
                            }
                            // The rise counts one tick per update, while the following stages
                            // count two, so the same arc is crossed twice as fast after the rise.
                            selfState[27]++;
                            break;
                        }
                        case 16:
                        case 22: {
                            int half = selfState[26] >> 1;
                            // A [26] of 0, set in the setup for page 117, skips the arc and leaves
                            // the height alone. A [26] of 1 still gives half = 0 and throws.
                            if (selfState[26] != 0) {
                                int fromPeak;
                                if ((fromPeak = half - selfState[27]) < 0) {
                                    fromPeak = -fromPeak;
                                }
                                int drop = fromPeak * fromPeak * fromPeak * selfState[29] / (half * half * half);
                                int lift = selfState[29] - drop - selfState[7];
                                moveBy(self, selfState[8], selfState[9], lift, 1);
                            }
                            // Release on the page's last frame. applyAnchor(self, 4) writes the
                            // hand position into [11] to [13] before the ball is moved by those
                            // values; target and thrower are set after that.
                            if (selfState[3] >= selfState[2] - 1) {
                                Object[] player = (Object[]) GameCanvas.activeObject;
                                short[] playerInfoState = null;
                                if (player != null) {
                                    playerInfoState = (short[]) ((Object[]) player[3])[0];
                                }
                                // One 16-bit roll serves both tests below: roll >> 9 ranges 0 to
                                // 127 and roll >> 8 ranges 0 to 255.
                                int roll = cRockTheRim.random.nextInt() & 0xffff;
                                if (action == 22) {
                                    setPendingState(self, 23);
                                } else {
                                    setPendingState(self, 17);
                                }
                                if (action == 22) {
                                    setPendingState(GameCanvas.ball, 2);
                                } else {
                                    setPendingState(GameCanvas.ball, 1);
                                }
                                applyAnchor(self, 4);
                                moveBy(GameCanvas.ball, selfState[11], selfState[12], selfState[13], 0);
                                GameCanvas.ballTarget = GameCanvas.spriteTable[selfInfoState[1]];
                                GameCanvas.ballThrower = self;
                                // Point value. It is 1 for action 22 or with GameCanvas.flags[3] off.
                                // With the option on, bit 2 in infoState[8] always gives 2;
                                // otherwise it is 2 unless |x|, y lie inside one of the zones.
                                pointsDecided: {
                                    if (action != 22 && GameCanvas.flags[3]) {
                                        if ((selfInfoState[8] & 2) == 0) {
                                            byte[] zoneHeader = (byte[]) GameCanvas.shotZones[0];
                                            int absX = selfX < 0 ? -selfX : selfX;
                                            GameCanvas.shotPoints = 2;
                                            short[] zoneRects = (short[]) GameCanvas.shotZones[1];
                                            int zoneIndex = 0;
                                            while (true) {
                                                // GameCanvas.shotZones[1] holds zoneHeader[2] rectangles
                                                // of four shorts: outer |x| edge, top y, width and
                                                // height. The test is mirrored on x and accepts |x|
                                                // in (edge - width, edge] and y in [top, top +
                                                // height). Example: {120, -50, 40, 100} covers |x|
                                                // 81 to 120 and y -50 to 49. With no zones the value
                                                // stays 2.
                                                if (zoneIndex >= zoneHeader[2] << 2) {
                                                    break pointsDecided;
                                                }
                                                if (absX <= zoneRects[zoneIndex] && absX > zoneRects[zoneIndex] - zoneRects[zoneIndex + 2]
                                                        && selfY >= zoneRects[zoneIndex + 1]
                                                        && selfY < zoneRects[zoneIndex + 1] + zoneRects[zoneIndex + 3]) {
                                                    GameCanvas.shotPoints = 1;
                                                    break pointsDecided;
                                                }
                                                zoneIndex += 4;
                                            }
                                        }
                                        GameCanvas.shotPoints = 2;
                                    } else {
                                        GameCanvas.shotPoints = 1;
                                    }
                                }
                                // Game mode 8 counts attempts in stats [2] and two-point attempts
                                // in stats [4].
                                if (GameCanvas.mode == 8) {
                                    selfStats[2]++;
                                    if (GameCanvas.shotPoints == 2) {
                                        selfStats[4]++;
                                    }
                                }
                                // makeChance is out of 128 to match roll >> 9. Action 22 uses a
                                // fixed 120.
                                int makeChance;
                                if (action == 22) {
                                    makeChance = 120;
                                } else {
                                    int baseChance;
                                    // The base chance grows with v = infoState[19] inside each
                                    // infoState[6] tier. Example: tier 3 with v = 64 gives 30 + 64
                                    // * 45 / 128 = 52, and tier 2 with 64 gives 75. Bit 2 in
                                    // infoState[8] gives only 1 + 4·v / 128.
                                    if ((selfInfoState[8] & 2) != 0) {
                                        baseChance = 1 + (selfInfoState[19] << 2) / 128;
                                    } else if (selfInfoState[6] == 4) {
                                        baseChance = 1 + selfInfoState[19] * 34 / 128;
                                    } else if (selfInfoState[6] == 3) {
                                        baseChance = 30 + selfInfoState[19] * 45 / 128;
                                    } else if (selfInfoState[6] == 2) {
                                        baseChance = 60 + selfInfoState[19] * 30 / 128;
                                    } else {
                                        baseChance = 88 + selfInfoState[19] * 11 / 128;
                                    }
                                    // The player's side is scaled by GameCanvas.tuning[3] and the other
                                    // side by GameCanvas.tuning[2], in 64ths. Example: 52 * 80 >> 6 =
                                    // 65. A null GameCanvas.activeObject always takes the tuning[2] path,
                                    // so playerInfoState is never read while null.
                                    if (player != null && (player == self || playerInfoState[0] == selfInfoState[0])) {
                                        makeChance = baseChance * GameCanvas.tuning[3] >> 6;
                                    } else {
                                        makeChance = baseChance * GameCanvas.tuning[2] >> 6;
                                    }
                                    int distanceTier;
                                    if ((distanceTier = selfInfoState[19] / 32) >= 4) {
                                        distanceTier = 3;
                                    }
                                    // Release-timing factor for the player's own jump shot, except
                                    // on page 117. With diff = |releaseTime - release tick|, the
                                    // tier is 3 - 4·diff / releaseTime, so a perfect release uses
                                    // GameCanvas.tuning[82]. Example: releaseTime 20 and diff 5 give
                                    // tier 2 and tuning[81]. GameCanvas.releaseTime must be nonzero
                                    // here, and diff must stay below it for the index to stay in
                                    // 79 to 82.
                                    if (player == self && action == 16 && selfState[1] != 117) {
                                        int clockDiff;
                                        if ((clockDiff = GameCanvas.releaseTime - selfInfoState[30]) < 0) {
                                            clockDiff = -clockDiff;
                                        }
                                        int timingTier = 3 - (clockDiff << 2) / GameCanvas.releaseTime;
                                        makeChance = makeChance * GameCanvas.tuning[timingTier + 79] / 100;
                                    }
                                    // Set in the shot setup when the shooter had to turn. The
                                    // penalty is GameCanvas.tuning[83 + tier], with the tier being
                                    // infoState[19] / 32 capped at 3.
                                    if (GameCanvas.turnedForShot) {
                                        makeChance -= GameCanvas.tuning[distanceTier + 83];
                                    }
                                }
                                GameCanvas.lastShooter = self;
                                GameCanvas.popupX = selfState[23];
                                // A miss is a roll at or above makeChance, which is never tested
                                // under autoPlay. Game mode 10 with challenge 5 always misses.
                                if (!GameCanvas.paused && roll >> 9 >= makeChance || GameCanvas.mode == 10 && GameCanvas.challengeType == 5) {
                                    GameCanvas.ballPhase = 5;
                                    if (GameCanvas.mode != 10 || GameCanvas.challengeType != 5) {
                                        // Miss direction from a 7-bit roll: 1 below the low cut, 2
                                        // at or above the high cut, and 0 between them. Bit 2 or
                                        // tier 4 shooters use the cuts 64 and 100.
                                        int bounceRoll = cRockTheRim.random.nextInt() & 0x7f;
                                        if ((selfInfoState[8] & 2) != 0 || selfInfoState[6] == 4) {
                                            if (bounceRoll <= 64) {
                                                GameCanvas.missDirection = 1;
                                            } else if (bounceRoll >= 100) {
                                                GameCanvas.missDirection = 2;
                                            } else {
                                                GameCanvas.missDirection = 0;
                                            }
                                        } else {
                                            // For other shooters the cuts follow release timing.
                                            // Within a quarter of releaseTime, 1 and 2 get 7 and 6
                                            // chances in 128. A recorded tick below releaseTime
                                            // uses the cuts 50 and 115, and one above it uses 15
                                            // and 75. A zero releaseTime counts as tier 0.
                                            int clockOffset = GameCanvas.releaseTime - selfInfoState[30];
                                            int clockTier = 0;
                                            if (GameCanvas.releaseTime != 0) {
                                                clockTier = ((clockOffset < 0 ? -clockOffset : clockOffset) << 2) / GameCanvas.releaseTime;
                                            }
                                            if (clockTier == 0) {
                                                if (bounceRoll <= 6) {
                                                    GameCanvas.missDirection = 1;
                                                } else if (bounceRoll >= 122) {
                                                    GameCanvas.missDirection = 2;
                                                } else {
                                                    GameCanvas.missDirection = 0;
                                                }
                                            } else if (clockOffset > 0) {
                                                if (bounceRoll <= 50) {
                                                    GameCanvas.missDirection = 1;
                                                } else if (bounceRoll >= 115) {
                                                    GameCanvas.missDirection = 2;
                                                } else {
                                                    GameCanvas.missDirection = 0;
                                                }
                                            } else if (bounceRoll <= 15) {
                                                GameCanvas.missDirection = 1;
                                            } else if (bounceRoll >= 75) {
                                                GameCanvas.missDirection = 2;
                                            } else {
                                                GameCanvas.missDirection = 0;
                                            }
                                        }
                                    } else {
                                        GameCanvas.missDirection = 0;
                                    }
                                    if ((selfInfoState[8] & 2) == 0 && selfInfoState[6] != 4) {
                                        GameCanvas.shotQuality = 0;
                                    } else {
                                        GameCanvas.shotQuality = 0;
                                    }
                                } else {
                                    if ((selfInfoState[8] & 2) == 0 && selfInfoState[6] != 4) {
                                        if (selfInfoState[6] == 3) {
                                            GameCanvas.shotQuality = 4;
                                        } else if (selfInfoState[6] == 2) {
                                            GameCanvas.shotQuality = 3;
                                        } else {
                                            GameCanvas.shotQuality = 2;
                                        }
                                    } else {
                                        GameCanvas.shotQuality = 4;
                                    }
                                    // Reached on a passing roll and on every autoPlay shot. This
                                    // test chooses between phases 4 and 7, or 3 and 8 for action
                                    // 22.
                                    if (roll >> 8 < makeChance) {
                                        if (action == 22) {
                                            GameCanvas.ballPhase = 3;
                                        } else {
                                            GameCanvas.ballPhase = 4;
                                            if (GameCanvas.shotPoints == 2 && player != self) {
                                                GameCanvas.playIfEnabled(13);
                                            }
                                            if (selfState[1] != 117) {
                                                // Only a release on the exact tick clears the bonus
                                                // and, for the player's own two-pointer, plays sound
                                                // 13.
                                                if (GameCanvas.clock == GameCanvas.releaseTime) {
                                                    GameCanvas.timingBonus = 0;
                                                }
                                                if (GameCanvas.shotPoints == 2 && player == self && GameCanvas.clock == GameCanvas.releaseTime) {
                                                    GameCanvas.playIfEnabled(13);
                                                }
                                            }
                                        }
                                    } else if (action == 22) {
                                        GameCanvas.ballPhase = 8;
                                    } else {
                                        GameCanvas.ballPhase = 7;
                                    }
                                    GameCanvas.missDirection = 3;
                                }
                                GameCanvas.playIfEnabled(0);
                                GameCanvas.shotInFlight = true;
                                GameCanvas.resetPlay();
                            }
                            selfState[27] += 2;
                            break;
                        }
                        case 17:
                        case 23: {
                            int half = selfState[26] >> 1;
                            if (selfState[26] != 0) {
                                int fromPeak;
                                if ((fromPeak = half - selfState[27]) < 0) {
                                    fromPeak = -fromPeak;
                                }
                                int drop = fromPeak * fromPeak * fromPeak * selfState[29] / (half * half * half);
                                int lift = selfState[29] - drop - selfState[7];
                                moveBy(self, selfState[8], selfState[9], lift, 1);
                            }
                            // Lands only when the page is over and the height is at or below 0. A
                            // landing on page 118 goes straight to 34 and skips the landing
                            // action.
                            if (selfState[3] >= selfState[2] - 1 && selfState[7] <= 0) {
                                int landing;
                                if (action == 23) {
                                    landing = 24;
                                } else if (selfState[1] == 118) {
                                    landing = 34;
                                } else {
                                    landing = 18;
                                }
                                setPendingState(self, landing);
                            }
                            selfState[27] += 2;
                            break;
                        }
                        case 18:
                        case 24:
                            if (selfState[3] >= selfState[2] - 1) {
                                setPendingState(self, 34);
                            }
                            break;
                        case 19:
                            if (selfState[3] >= selfState[2] - 1) {
                                setPendingState(self, 74);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (currentAction <= 31) {
                    Object[] self = unit;
                    short[] selfState = (short[]) unit[1];
                    Object[] selfInfo;
                    short[] selfInfoState = (short[]) (selfInfo = (Object[]) self[3])[0];
                    byte[] selfData = (byte[]) selfInfo[2];
                    byte[] selfStats = GameCanvas.statsOf(self);
                    short action;
                    switch (action = selfState[18]) {
                        case 25:
                            // Run-up at a constant step. GameCanvas.shotKind is cleared before the jump
                            // starts.
                            moveBy(self, selfState[8], selfState[9], 0, 1);
                            if (selfState[3] >= selfState[2] - 1) {
                                GameCanvas.shotKind = 0;
                                setPendingState(self, 26);
                            }
                            break;
                        case 26: {
                            selfState[27]++;
                            // peakFrame = [26] - 3. While GameCanvas.zoomActive with zoomStep 1, the
                            // zoom ramps as (150·t - 3) / (peakFrame - 2) and jumps to 300 one
                            // tick after the peak. Example: peakFrame 6 gives 36 at tick 1, 74 at
                            // tick 2 and 224 at tick 6, then 300. [26] must not be 5 here.
                            int peakFrame = selfState[26] - 3;
                            if (GameCanvas.zoomActive && GameCanvas.zoomStep == 1) {
                                if (selfState[27] < peakFrame + 1) {
                                    GameCanvas.setZoom((150 * selfState[27] - 3) / (peakFrame + 1 - 3));
                                } else if (selfState[27] == peakFrame + 1) {
                                    GameCanvas.setZoom(300);
                                }
                            }
                            // Parabola that peaks at tick p = peakFrame: the height is [29] - (t -
                            // p)²·[29] / p². Example: p = 6 and [29] = 60 give 19 at tick 1 and 60
                            // at tick 6. p must be nonzero.
                            int fromPeak = selfState[27] - peakFrame;
                            int drop = fromPeak * fromPeak * selfState[29] / (peakFrame * peakFrame);
                            int lift = selfState[29] - drop - selfState[7];
                            moveBy(self, selfState[8], selfState[9], lift, 1);
                            boolean blockerNear = false;
                            boolean blocked = false;
                            // One 31-bit roll is spent in pieces. Each block attempt uses 7 bits,
                            // which are shifted off after a failed attempt. Hanging on the rim may
                            // take one bit. The miss test then uses 7 bits, and the lowest of
                            // those bits also picks rimAction.
                            int roll = cRockTheRim.random.nextInt() & 0x7fffffff;
                            if (GameCanvas.shotKind != 1) {
                                // GameCanvas.shotKind 1 skips the blocker scan. Every other-team unit
                                // from index 8 counts when it is within GameCanvas.tuning[56] on y, with
                                // a horizontal gap below GameCanvas.tuning[55], on the greater-x side
                                // for team 0 and the smaller-x side for team 1.
                                for (int index = 8; index < GameCanvas.objectCount; index++) {
                                    Object[] other;
                                    short[] otherState = (short[]) (other = (Object[]) GameCanvas.spriteTable[index])[1];
                                    Object[] otherInfo;
                                    short[] otherInfoState = (short[]) (otherInfo = (Object[]) other[3])[0];
                                    byte[] otherData = (byte[]) otherInfo[2];
                                    if (GameCanvas.spriteTable[index] != self && otherInfoState[0] != selfInfoState[0]) {
                                        int dx = otherState[5] - selfState[5];
                                        int rawDy = otherState[6] - selfState[6];
                                        int absDy = rawDy < 0 ? -rawDy : rawDy;
                                        int gapX = (dx < 0 ? -dx : dx) - otherData[6] - selfData[6];
                                        if (absDy < GameCanvas.tuning[56] && (selfInfoState[0] == 0 && dx > 0 && gapX < GameCanvas.tuning[55]
                                                || selfInfoState[0] == 1 && dx < 0 && gapX < GameCanvas.tuning[55])) {
                                            blockerNear = true;
                                            if (otherState[18] == 52) {
                                                // The shift binds after the sum, giving (128 + the
                                                // blocker's byte [4] - the dunker's infoState[20]) /
                                                // 2. Example: 60 and 40 give 74. That is then scaled
                                                // in 64ths by GameCanvas.tuning[17] for the controlled
                                                // team or [16] otherwise. Bit 0x400 in the dunker's
                                                // infoState[8] makes every block fail.
                                                int blockSkill = 128 + otherData[4] - selfInfoState[20] >> 1;
                                                int blockChance;
                                                if (GameCanvas.controlledUnit != null && (GameCanvas.controlledUnit == other
                                                        || GameCanvas.controlledInfo[0] == otherInfoState[0])) {
                                                    blockChance = blockSkill * GameCanvas.tuning[17] >> 6;
                                                } else {
                                                    blockChance = blockSkill * GameCanvas.tuning[16] >> 6;
                                                }
                                                if ((roll & 0x7f) < blockChance && (selfInfoState[8] & 0x400) == 0) {
                                                    blocked = true;
                                                    if (GameCanvas.mode == 8) {
                                                        GameCanvas.recordBlock(GameCanvas.statsOf(other), selfStats, otherInfoState[0]);
                                                    }
                                                    // Leaves the blocker scan at the first successful
                                                    // block.
                                                    break;
                                                }
                                                // A failed blocker is put into 47, and the roll
                                                // moves on to fresh bits for the next one.
                                                setPendingState(other, 47);
                                                GameCanvas.blockAttempted = true;
                                                roll >>= 7;
                                            } else if (selfState[27] >= selfState[26] >> 1 && otherState[18] != 71
                                                    && otherState[18] != 51 && otherState[18] != 52 && otherState[18] != 47
                                                    && otherState[7] <= 0 && (otherInfoState[8] & 0x400) == 0) {
                                                // Other nearby defenders past the arc's midpoint
                                                // react with 71. They must be grounded, not already
                                                // in 71, 51, 52 or 47, and without bit 0x400.
                                                setPendingState(other, 71);
                                            }
                                        }
                                    }
                                }
                            }
                            // A block ends the dunk at once: the dunker goes to 47 and the ball to
                            // action 5.
                            if (blocked) {
                                GameCanvas.showBanner(0, 1);
                                GameCanvas.bannerTimer = 5;
                                setPendingState(self, 47);
                                setPendingState(GameCanvas.ball, 5);
                                GameCanvas.ballThrower = self;
                                GameCanvas.setGameEvent(3);
                                GameCanvas.cameraMode = 3;
                                break;
                            }
                            // Bit 0x400 turns the zoom on once; zoomActive stays set until the
                            // drop from the rim ends.
                            if (!GameCanvas.zoomActive && (selfInfoState[8] & 0x400) != 0) {
                                GameCanvas.zoomActive = true;
                                GameCanvas.zoomStep = 1;
                                GameCanvas.cameraMode = 0;
                            }
                            // The dunk finishes on the tick before [26]. Slow motion starts only
                            // with the zoom off, outside autoPlay and when enabled.
                            if (selfState[27] >= selfState[26] - 1) {
                                GameCanvas.cameraMode = 3;
                                if (!GameCanvas.zoomActive && !GameCanvas.slowMotion && GameCanvas.slowMotionEnabled && !GameCanvas.paused) {
                                    GameCanvas.slowMotion = true;
                                    GameCanvas.slowMotionTimer = 0;
                                }
                                boolean hangOnRim;
                                // Pages 16, 22, 24 and 35 always hang on the rim, pages 5, 8, 9
                                // and 81 do on a coin flip, and the rest drop at once.
                                if (selfState[1] != 16 && selfState[1] != 24 && selfState[1] != 22 && selfState[1] != 35) {
                                    if (selfState[1] != 5 && selfState[1] != 8 && selfState[1] != 9 && selfState[1] != 81) {
                                        hangOnRim = false;
                                    } else {
                                        hangOnRim = (roll & 1) == 0;
                                        roll >>= 1;
                                    }
                                } else {
                                    hangOnRim = true;
                                }
                                GameCanvas.shotPoints = 1;
                                GameCanvas.lastShooter = self;
                                GameCanvas.popupX = selfState[23];
                                int rimAction;
                                // 6 chances in 128 (low bits 122 to 127) of a missed dunk, except
                                // under autoPlay or with bit 0x400.
                                if (!GameCanvas.paused && (roll & 0x7f) >= 122 && (selfInfoState[8] & 0x400) == 0) {
                                    GameCanvas.shotQuality = 0;
                                    rimAction = 5;
                                } else {
                                    if (selfState[1] == 35) {
                                        GameCanvas.shotQuality = 3;
                                    } else {
                                        GameCanvas.shotQuality = 2;
                                    }
                                    if ((roll & 1) == 0) {
                                        rimAction = 6;
                                    } else {
                                        rimAction = 2;
                                    }
                                    int soundId;
                                    if (selfState[1] == 35) {
                                        ScoreFeed.show(9, GameCanvas.popupX);
                                        soundId = 11;
                                        if (GameCanvas.mode == 8) {
                                            selfStats[7]++;
                                        }
                                    } else if (blockerNear) {
                                        ScoreFeed.show(3, GameCanvas.popupX);
                                        soundId = 12;
                                        GameCanvas.showBanner(9, 1);
                                    } else if (hangOnRim) {
                                        ScoreFeed.show(4, GameCanvas.popupX);
                                        soundId = 12;
                                    } else if (selfState[1] != 5 && selfState[1] != 2) {
                                        ScoreFeed.show(2, GameCanvas.popupX);
                                        soundId = 12;
                                    } else {
                                        ScoreFeed.show(1, GameCanvas.popupX);
                                        soundId = 11;
                                    }
                                    GameCanvas.playIfEnabled(soundId);
                                    if (GameCanvas.flags[4]) {
                                        GameCanvas.vibrate(1000);
                                    }
                                }
                                // The unit at infoState[1] gets rimAction: 5 on a miss, otherwise
                                // 6 or 2 on a coin flip.
                                setPendingState((Object[]) GameCanvas.spriteTable[selfInfoState[1]], rimAction);
                                if (hangOnRim) {
                                    setPendingState(self, 27);
                                    break;
                                }
                                setPendingState(self, 28);
                                break;
                            }
                            // Holds the dunk page before its last frames until the arc catches up.
                            // While more ticks remain than there are frames after holdFrame, [3]
                            // is pushed back each tick. Example: [2] = 10 with page 22 gives
                            // holdFrame 5, so the page waits on frame 5 until four ticks remain.
                            int holdFrame = selfState[2] - 1;
                            switch (selfState[1]) {
                                case 2:
                                    holdFrame -= 2;
                                    break;
                                case 5:
                                    holdFrame -= 2;
                                    break;
                                case 8:
                                    holdFrame--;
                                    break;
                                case 9:
                                    holdFrame -= 2;
                                    break;
                                case 16:
                                    holdFrame--;
                                    break;
                                case 22:
                                    holdFrame -= 4;
                                    break;
                                case 24:
                                    holdFrame -= 3;
                                    break;
                                case 81:
                                    holdFrame--;
                                    break;
                                case 84:
                                    holdFrame -= 2;
                                    break;
                                default:
                                    break;
                            }
                            if (selfState[3] > holdFrame && selfState[26] - selfState[27] > selfState[2] - 1 - holdFrame) {
                                selfState[3]--;
                            }
                            break;
                        }
                        case 27:
                            if (selfState[3] >= selfState[2] - 1) {
                                setPendingState(self, 28);
                            }
                            break;
                        case 28: {
                            // Drop from the rim. [39] holds the height from the setup, so the
                            // target falls by t²·[39] / ([26] - 1)² from [39] to 0 at tick [26] -
                            // 1. The setup keeps [26] at least 5.
                            int fall = selfState[27] * selfState[27] * selfState[39] / ((selfState[26] - 1) * (selfState[26] - 1));
                            int lift = selfState[39] - fall - selfState[7];
                            moveBy(self, selfState[8], 0, lift, 1);
                            // Zoom and slow motion end when the drop ends.
                            if (selfState[27] >= selfState[26] - 1) {
                                setPendingState(self, 29);
                                GameCanvas.zoomActive = false;
                                GameCanvas.slowMotion = false;
                                break;
                            }
                            selfState[27]++;
                            break;
                        }
                        case 29:
                            if (selfState[3] >= selfState[2] - 1) {
                                setPendingState(self, 34);
                            }
                            break;
                        case 30:
                            // Waits for the page to end and for the focus unit to stop being a
                            // teammate in action 11 with [17] at 0. Then, if the ball is in action
                            // 3, the unit jumps (31) once the ball has under 4 ticks left. It
                            // keeps waiting while the ball's [19] is 3 and the ball is aimed at
                            // this unit. Otherwise it goes to 34.
                            if (selfState[3] >= selfState[2] - 1 && (GameCanvas.focusState[17] != 0
                                    || GameCanvas.focusInfo[0] != selfInfoState[0] || GameCanvas.focusState[18] != 11)) {
                                if (GameCanvas.levelData[18] == 3) {
                                    if (GameCanvas.levelData[26] - GameCanvas.levelData[27] < 4) {
                                        setPendingState(self, 31);
                                    }
                                    break;
                                }
                                if (GameCanvas.levelData[19] == 3 && GameCanvas.ballTarget == self) {
                                    break;
                                }
                                setPendingState(self, 34);
                            }
                            break;
                        case 31: {
                            // Ends after [2] + 1 ticks. A ball still flying at this unit is cut
                            // loose by clearing target and thrower before the unit hangs (27).
                            if (selfState[27] >= selfState[2] + 2 - 1) {
                                short[] ballFlight = (short[]) GameCanvas.ball[1];
                                if (ballFlight[18] == 3 && GameCanvas.ballTarget == self) {
                                    GameCanvas.ballTarget = null;
                                    GameCanvas.ballThrower = null;
                                }
                                setPendingState(self, 27);
                                break;
                            }
                            selfState[27]++;
                            int peakFrame = selfState[26] - 3;
                            int fromPeak = selfState[27] - peakFrame;
                            int drop = fromPeak * fromPeak * selfState[29] / (peakFrame * peakFrame);
                            int lift = selfState[29] - drop - selfState[7];
                            moveBy(self, selfState[8], selfState[9], lift, 1);
                            break;
                        }
                        default:
                            break;
                    }
                } else if (currentAction <= 44) {
                    Object[] self = unit;
                    short[] selfState = (short[]) unit[1];
                    short[] selfInfoState = (short[]) ((Object[]) self[3])[0];
                    short action;
                    // 34 breaks to standing and goes straight to the facing logic. 32 and 33 break
                    // to waiting and run the autoPlay flag first. Cases that break to handled skip
                    // both.
                    standing: {
                        waiting: {
                            switch (action = selfState[18]) {
                                case 32: {
                                    // [39] is the partner's index, and 32 holds while the partner
                                    // is in 35 to 39.
                                    short[] partnerState = (short[]) ((Object[]) GameCanvas.spriteTable[selfState[39]])[1];
                                    if (partnerState[18] != 35 && partnerState[18] != 36 && partnerState[18] != 37
                                            && partnerState[18] != 38 && partnerState[18] != 39) {
                                        setPendingState(self, 34);
                                    }
                                    break waiting;
                                }
                                case 33:
                                    break waiting;
                                case 34:
                                    break standing;
                                case 35: {
                                    short[] partnerState = (short[]) ((Object[]) GameCanvas.spriteTable[selfState[39]])[1];
                                    // Leaves 35 when the partner is no longer in 5 or 49, or when
                                    // infoState[27] is nonzero.
                                    if (partnerState[18] != 5 && partnerState[18] != 49 || selfInfoState[27] != 0) {
                                        setPendingState(self, 36);
                                    }
                                    break handled;
                                }
                                case 36: {
                                    int firstIndex = 8;
                                    // Scans teamSize units, from index 10 on GameCanvas.firstTeam and
                                    // from 8 otherwise, and moves on to 37 only when none of them
                                    // is in action 7.
                                    if (selfInfoState[0] == GameCanvas.firstTeam) {
                                        firstIndex = 10;
                                    }
                                    int index;
                                    for (index = firstIndex; index < firstIndex + GameCanvas.teamSize; index++) {
                                        short[] otherState = (short[]) ((Object[]) GameCanvas.spriteTable[index])[1];
                                        if (otherState[18] == 7) {
                                            break;
                                        }
                                    }
                                    if (index == firstIndex + GameCanvas.teamSize) {
                                        setPendingState(self, 37);
                                    }
                                    break handled;
                                }
                                case 37:
                                    if (selfState[1] == 55) {
                                        GameCanvas.trackAlleyOop(self);
                                    }
                                    if (selfState[3] >= selfState[2] - 1) {
                                        // Page 60 passes the ball to the first other unit in
                                        // action 32: ball action 10, GameCanvas.ballPhase 46 and
                                        // GameCanvas.nextPhase 39. With no such unit, the unit goes to
                                        // 39 unless GameCanvas.alleyOopSet is already true, in which
                                        // case it stays in 37.
                                        if (selfState[1] == 60) {
                                            int index = 8;
                                            while (index < GameCanvas.objectCount) {
                                                if (GameCanvas.spriteTable[index] == self) {
                                                    index++;
                                                    continue;
                                                }
                                                Object[] other = (Object[]) GameCanvas.spriteTable[index];
                                                if (((short[]) other[1])[18] != 32) {
                                                    index++;
                                                    continue;
                                                }
                                                GameCanvas.alleyOopSet = true;
                                                setPendingState(self, 38);
                                                setPendingState(GameCanvas.ball, 10);
                                                GameCanvas.ballThrower = self;
                                                GameCanvas.ballTarget = other;
                                                GameCanvas.nextPhase = 39;
                                                GameCanvas.ballPhase = 46;
                                                GameCanvas.anchorStep = 2;
                                                // Leaves only the search loop.
                                                break;
                                            }
                                            if (!GameCanvas.alleyOopSet) {
                                                setPendingState(self, 39);
                                            }
                                            break;
                                        }
                                        if (selfState[1] == 104) {
                                            setPendingState(self, 33);
                                            break;
                                        }
                                        setPendingState(self, 38);
                                    }
                                    break;
                                case 38:
                                    break;
                                case 39:
                                    if (selfState[3] >= selfState[2] - 1) {
                                        setPendingState(self, 33);
                                    }
                                    break handled;
                                case 40:
                                    if (selfState[3] >= selfState[2] - 1) {
                                        setPendingState(self, 41);
                                    }
                                    break handled;
                                case 41: {
                                    short duration = selfState[26];
                                    int remaining = duration - selfState[27] - 1;
                                    int fall = remaining * remaining * selfState[29] / ((duration - 1) * (duration - 1));
                                    int lift = selfState[29] - fall - selfState[7];
                                    selfState[27]++;
                                    if (GameCanvas.focusUnit == GameCanvas.ball) {
                                        int stepX = GameCanvas.levelData[5] - selfState[5];
                                        int stepY = GameCanvas.levelData[6] - selfState[6];
                                        if (stepX > 2) {
                                            stepX = 2;
                                        } else if (stepX < -2) {
                                            stepX = -2;
                                        }
                                        if (stepY > 2) {
                                            stepY = 2;
                                        } else if (stepY < -2) {
                                            stepY = -2;
                                        }
                                        moveBy(self, stepX, stepY, lift, 1);
                                    } else {
                                        moveBy(self, 0, 0, lift, 1);
                                    }
                                    if (selfState[27] >= selfState[26] - 1 && selfState[7] <= 0) {
                                        setPendingState(self, 44);
                                    }
                                    if (GameCanvas.inputFlags != 0) {
                                        short[] handlerState = (short[]) ((Object[]) GameCanvas.lastObject)[1];
                                        int dxToHandler = handlerState[5] - selfState[5];
                                        if (dxToHandler < 0) {
                                            setFacing(self, 2);
                                        } else if (dxToHandler > 0) {
                                            setFacing(self, 0);
                                        }
                                    }
                                    break handled;
                                }
                                case 42: {
                                    int remaining = selfState[26] - selfState[27] - 1;
                                    int fall = remaining * remaining * selfState[29] / ((selfState[26] - 1) * (selfState[26] - 1));
                                    int lift = selfState[29] - fall - selfState[7];
                                    selfState[27]++;
                                    moveBy(self, 0, 0, lift, 1);
                                    if (selfState[3] >= selfState[2] - 1 && selfState[7] <= 0) {
                                        setPendingState(self, 43);
                                    }
                                    break handled;
                                }
                                case 43:
                                    if (selfState[3] >= selfState[2] - 1) {
                                        setPendingState(self, 33);
                                    }
                                    break handled;
                                case 44:
                                    if (selfState[3] >= selfState[2] - 1) {
                                        setPendingState(self, 34);
                                    }
                                    break handled;
                                default:
                                    break handled;
                            }
                            // The unlabelled breaks of cases 37 and 38 land here. Only pages 56,
                            // 99 and 102 keep tracking the pass, and they end in 39 when the page
                            // ends.
                            if (selfState[1] != 56 && selfState[1] != 99 && selfState[1] != 102) {
                                break handled;
                            }
                            GameCanvas.trackAlleyOop(self);
                            if (selfState[3] >= selfState[2] - 1) {
                                setPendingState(self, 39);
                            }
                            break handled;
                        }
                        // autoPlay sets bit 0x40 on an idle unit, and on its mark as well when the
                        // mark's stored [35], [36] equal its current x, y. Only actions 32 and 33
                        // reach this.
                        if (GameCanvas.paused) {
                            selfInfoState[8] |= 0x40;
                            if (GameCanvas.markedInfo[35] == GameCanvas.markedState[5] && GameCanvas.markedInfo[36] == GameCanvas.markedState[6]) {
                                GameCanvas.markedInfo[8] |= 0x40;
                            }
                        }
                    }
                    boolean defending;
                    int idleAnim;
                    int pivotAnim;
                    int pivotAnimAlt;
                    // 33 is the ball handler's stand. The others pick the defending or neutral
                    // idle page by possession; possessionTeam -1 means nobody defends, except
                    // under autoPlay.
                    if (action == 33) {
                        defending = false;
                        idleAnim = 43;
                        pivotAnim = 106;
                        pivotAnimAlt = 107;
                    } else {
                        defending = GameCanvas.paused || selfInfoState[0] != GameCanvas.blockHeight && GameCanvas.blockHeight != -1;
                        if (defending) {
                            idleAnim = 42;
                        } else {
                            idleAnim = 54;
                        }
                        pivotAnim = 108;
                        pivotAnimAlt = 109;
                    }
                    if (selfState[1] != pivotAnim && selfState[1] != pivotAnimAlt) {
                        boolean turnAround;
                        // Game mode 10 challenge 7 faces whichever of units 8 and 10 is the other
                        // one, with the same 10-unit dead zone. Challenge 2 never turns.
                        if (GameCanvas.mode == 10 && GameCanvas.challengeType == 7) {
                            int opponentIndex;
                            if (selfState[0] == 8) {
                                opponentIndex = 10;
                            } else {
                                opponentIndex = 8;
                            }
                            short[] opponentState = (short[]) ((Object[]) GameCanvas.spriteTable[opponentIndex])[1];
                            if ((selfState[21] & 2) == 0) {
                                turnAround = opponentState[5] < selfState[5] - 10;
                            } else {
                                turnAround = opponentState[5] > selfState[5] + 10;
                            }
                        } else if (GameCanvas.mode != 10 || GameCanvas.challengeType != 2) {
                            // The ball handler faces its team's direction, with bit 2 clear for
                            // team 0. When it already faces that way, each finished idle page is
                            // replaced. Page 45 hands over to the page stored in [28]. Otherwise a
                            // coin picks 43 or 44, which repeats directly if already showing, or
                            // else page 45 plays first and the choice is stored.
                            if (GameCanvas.lastObject == self && (GameCanvas.mode != 10 || GameCanvas.challengeType != 7)) {
                                if (selfInfoState[0] == 0) {
                                    turnAround = (selfState[21] & 2) != 0;
                                } else {
                                    turnAround = (selfState[21] & 2) == 0;
                                }
                                if (!turnAround && selfState[3] >= selfState[2] - 1) {
                                    if (selfState[1] == 45) {
                                        setPage(self, selfState[28], 0);
                                    } else {
                                        int idleVariant = cRockTheRim.random.nextInt() & 1;
                                        if (selfState[1] == idleVariant + 43) {
                                            setPage(self, selfState[1], 0);
                                        } else {
                                            setPage(self, 45, 0);
                                            selfState[28] = (short) (idleVariant + 43);
                                        }
                                    }
                                }
                            } else if (defending) {
                                // Defenders watch the focus unit, or the ball when there is no
                                // focus.
                                short lookX;
                                if (GameCanvas.focusState != null) {
                                    lookX = GameCanvas.focusState[5];
                                } else {
                                    lookX = GameCanvas.levelData[5];
                                }
                                if ((selfState[21] & 2) == 0) {
                                    turnAround = lookX < selfState[5] - 10;
                                } else {
                                    turnAround = lookX > selfState[5] + 10;
                                }
                            } else {
                                turnAround = false;
                            }
                        } else {
                            turnAround = false;
                        }
                        if (turnAround) {
                            // Discarded draw; it still advances cRockTheRim.random.
                            cRockTheRim.random.nextInt();
                            boolean usePivot = false;
                            if (usePivot) {
                                setPage(self, pivotAnim, 0);
                            } else {
                                setPage(self, pivotAnimAlt, 0);
                            }
                            setHighlighted(self, false);
                            selfState[27] = 0;
                            selfState[26] = selfState[2];
                        }
                    } else if (selfState[27] >= selfState[26]) {
                        // During a pivot page, after [26] ticks the idle page returns and the
                        // facing bit flips.
                        setPage(self, idleAnim, 0);
                        selfState[21] ^= 2;
                        setHighlighted(self, true);
                    } else {
                        selfState[27]++;
                    }
                } else if (currentAction <= 57) {
                    Object[] self = unit;
                    short[] selfState = (short[]) unit[1];
                    Object[] selfInfo;
                    short[] selfInfoState = (short[]) (selfInfo = (Object[]) self[3])[0];
                    byte[] selfData = (byte[]) selfInfo[2];
                    byte[] selfStats = GameCanvas.statsOf(self);
                    short action;
                    switch (action = selfState[18]) {
                        case 45:
                        case 46:
                        case 47:
                        case 48: {
                            // Knock-back arc. The target height is [28] - r²·[28] / ([26] - 1)²
                            // with r = [26] - [27] - 1, reaching [28] when [27] = [26] - 1; [28]
                            // is the height at setup time. [26] must be at least 2, and for page
                            // 75 it is [2] / 4, so that page needs at least 8 frames.
                            int remaining = selfState[26] - selfState[27] - 1;
                            int fall = remaining * remaining * selfState[28] / ((selfState[26] - 1) * (selfState[26] - 1));
                            int lift = selfState[28] - fall - selfState[7];
                            selfState[27]++;
                            // [37] counts the ticks that still carry the horizontal push: [2]
                            // ticks for 47 and 3 for the others.
                            if (selfState[37] > 0) {
                                moveBy(self, selfState[8], 0, lift, 1);
                                selfState[37]--;
                            } else {
                                moveBy(self, 0, 0, lift, 1);
                            }
                            if (selfState[3] >= selfState[2] - 1 && selfState[7] <= 0) {
                                // Page 46 continues into page 47 within the same action.
                                if (selfState[1] == 46) {
                                    setPage(self, 47, 0);
                                    break;
                                }
                                if (GameCanvas.lastObject == self) {
                                    setPendingState(self, 33);
                                    break;
                                }
                                setPendingState(self, 34);
                                if (selfState[1] == 47) {
                                    moveBy(self, 0, 0, 0, 1);
                                }
                            }
                            break;
                        }
                        case 49:
                        case 50:
                            // At most two contact attempts per steal, with [28] reset in the
                            // setup. Only an opposing focus unit with [17] at 0 counts, and the
                            // hand test also needs nothing pending in its [19], [20].
                            if (selfState[28] < 2 && GameCanvas.focusState[17] == 0 && GameCanvas.focusInfo[0] != selfInfoState[0]) {
                                if (GameCanvas.focusState[17] == 0 && GameCanvas.focusState[20] == -1 && GameCanvas.focusState[19] == -1) {
                                    // applyAnchor(self, 0) writes the hand position into [11] to
                                    // [13] before they are read.
                                    applyAnchor(self, 0);
                                    short handX = selfState[11];
                                    short handY = selfState[12];
                                    short handZ = selfState[13];
                                    short ballX = GameCanvas.levelData[5];
                                    short ballY = GameCanvas.levelData[6];
                                    short ballZ = GameCanvas.levelData[7];
                                    boolean touching = true;
                                    // Height overlap uses GameCanvas.tuning[48] around the ball's
                                    // 11-unit extent. For action 50 a height match alone counts,
                                    // and the hand is pulled onto the ball, 5 past its x.
                                    if (handZ + GameCanvas.tuning[48] <= ballZ) {
                                        touching = false;
                                    }
                                    if (handZ - GameCanvas.tuning[48] >= ballZ + 11) {
                                        touching = false;
                                    }
                                    if (action == 50 && touching) {
                                        moveBy(self, ballX + 5 - handX, ballY - handY, 0, 1);
                                    } else {
                                        if (handX + GameCanvas.tuning[46] <= ballX) {
                                            touching = false;
                                        }
                                        if (handX - GameCanvas.tuning[46] > ballX + 11) {
                                            touching = false;
                                        }
                                        if (handY + GameCanvas.tuning[47] <= ballY - 11) {
                                            touching = false;
                                        }
                                        if (handY - GameCanvas.tuning[47] > ballY + 11) {
                                            touching = false;
                                        }
                                    }
                                    if (touching) {
                                        selfState[28]++;
                                        int roll = cRockTheRim.random.nextInt() & 0xffff;
                                        // Skill is (128 + infoState[21] - the holder's stat) / 2,
                                        // the shift binding after the sum. The 7-bit roll must be
                                        // below the chance, except in action 50, which always goes
                                        // on. At difficulty 7 the attempt stops here when
                                        // GameCanvas.controlledUnit is null.
                                        int skill = 128 + selfInfoState[21] - GameCanvas.focusInfo[18] >> 1;
                                        int chance;
                                        if (GameCanvas.controlledUnit != null && (GameCanvas.controlledUnit == self
                                                || GameCanvas.controlledInfo[0] == selfInfoState[0])) {
                                            chance = skill * GameCanvas.tuning[11] >> 6;
                                        } else {
                                            chance = skill * GameCanvas.tuning[10] >> 6;
                                        }
                                        if ((roll & 0x7f) >= chance && action != 50
                                                || GameCanvas.difficulty == 7 && (GameCanvas.controlledUnit == null || GameCanvas.difficulty != 7)) {
                                            break;
                                        }
                                        short stealSkill = selfInfoState[21];
                                        int stealChance;
                                        if (GameCanvas.controlledUnit != null && (GameCanvas.controlledUnit == self
                                                || GameCanvas.controlledInfo[0] == selfInfoState[0])) {
                                            stealChance = stealSkill * GameCanvas.tuning[11] >> 6;
                                        } else {
                                            stealChance = stealSkill * GameCanvas.tuning[10] >> 6;
                                        }
                                        // A second test on the same roll, 0 to 127, against the
                                        // scaled infoState[21]. Passing takes the ball cleanly and
                                        // this unit becomes 33. Failing puts the ball in action 5
                                        // and both units in 34.
                                        if (roll >> 9 < stealChance) {
                                            if (GameCanvas.mode == 8) {
                                                selfStats[9]++;
                                                GameCanvas.advanceCountdown(selfInfoState[0], 2);
                                                GameCanvas.advanceCountdown((selfInfoState[0] + 1) % 2, 0);
                                            }
                                            GameCanvas.showBanner(1, 1);
                                            GameCanvas.bannerTimer = 5;
                                            setPendingState(GameCanvas.focusUnit, 34);
                                            setPendingState(self, 33);
                                            GameCanvas.focusInfo[8] |= 0x40;
                                            GameCanvas.playIfEnabled(1);
                                            GameCanvas.shotDelay = 1000;
                                            setBallOwner(self);
                                            break;
                                        }
                                        GameCanvas.ballThrower = GameCanvas.lastObject;
                                        setPendingState(GameCanvas.ball, 5);
                                        setPendingState(GameCanvas.focusUnit, 34);
                                        setPendingState(self, 34);
                                        break;
                                    }
                                } else if (GameCanvas.focusState[18] == 14 || GameCanvas.focusState[18] == 15
                                        || GameCanvas.focusState[18] == 25 || GameCanvas.focusState[18] == 26) {
                                    // Near a shooting focus (actions 14, 15, 25 or 26), the unit
                                    // may jump to block (52) with a chance of infoState[22] in
                                    // 128.
                                    int dx = GameCanvas.focusState[5] - selfState[5];
                                    int dy = GameCanvas.focusState[6] - selfState[6];
                                    int gapX = (dx < 0 ? -dx : dx) - GameCanvas.focusData[6] - selfData[6];
                                    int absDy = dy < 0 ? -dy : dy;
                                    if (absDy < GameCanvas.tuning[56] && gapX < GameCanvas.tuning[55]
                                            && (cRockTheRim.random.nextInt() & 0xff & 0x7f) < selfInfoState[22]) {
                                        setPendingState(self, 52);
                                        break;
                                    }
                                }
                            }
                            if (selfState[3] >= selfState[2] - 1) {
                                // Key mask 0x10020 still held by the controlling player at the end
                                // of the page goes back to chasing (8).
                                if ((GameCanvas.keyState & 0x10020) != 0 && GameCanvas.controlledUnit == self
                                        && GameCanvas.blockHeight != selfInfoState[0]) {
                                    setPendingState(self, 8);
                                    break;
                                }
                                setPendingState(self, 34);
                            }
                            break;
                        case 51:
                            if (selfState[3] >= selfState[2] - 1) {
                                setPendingState(self, 52);
                            }
                            break;
                        case 52: {
                            // Parabolic jump. With d = half - [27] - 1, the height is [29] -
                            // d²·[29] / (half - 1)². Example: [26] = 10 and [29] = 40 give 0 at
                            // tick 0, 40 at tick 4 and 0 at tick 8. [26] must be at least 4, and
                            // the setup keeps it at least 7.
                            int half = selfState[26] >> 1;
                            short height = selfState[29];
                            int fromPeak = half - selfState[27] - 1;
                            int lift = height - fromPeak * fromPeak * height / ((half - 1) * (half - 1)) - selfState[7];
                            selfState[27]++;
                            moveBy(self, 0, 0, lift, 1);
                            if (selfState[27] >= selfState[26] - 1 && selfState[7] <= 0) {
                                setPendingState(self, 54);
                            }
                            break;
                        }
                        case 53:
                            if (selfState[3] >= selfState[2] - 1) {
                                setPendingState(self, 33);
                            }
                            break;
                        case 54:
                            // While airborne the unit drops by [3]²·[10] / ([2] - 1)², with [10]
                            // the height at setup, so the fall speeds up frame by frame. The page
                            // must have at least 2 frames.
                            if (selfState[7] > 0) {
                                moveBy(self, 0, 0, -(selfState[3] * selfState[3] * selfState[10]
                                        / ((selfState[2] - 1) * (selfState[2] - 1))), 1);
                                break;
                            }
                            if (selfState[3] >= selfState[2] - 1) {
                                if ((GameCanvas.keyState & 1) != 0 && GameCanvas.controlledUnit == self
                                        && GameCanvas.blockHeight != selfInfoState[0]) {
                                    setPendingState(self, 8);
                                    break;
                                }
                                setPendingState(self, 34);
                            }
                            break;
                        case 55:
                            if (selfState[3] >= selfState[2] - 1) {
                                setPendingState(self, 33);
                            }
                            break;
                        case 56:
                            // Shove: checks opposing units until two contacts ([28]) are spent.
                            // Only targets with nothing pending in [19], [20] and in one of the
                            // listed actions can be hit. The contact box is GameCanvas.tuning[49] to
                            // [51] around the target's extent.
                            for (int index = 8; index < GameCanvas.objectCount && selfState[28] < 2; index++) {
                                if (GameCanvas.spriteTable[index] != self) {
                                    Object[] other;
                                    short[] otherState = (short[]) (other = (Object[]) GameCanvas.spriteTable[index])[1];
                                    Object[] otherInfo;
                                    short[] otherInfoState = (short[]) (otherInfo = (Object[]) other[3])[0];
                                    byte[] otherData = (byte[]) otherInfo[2];
                                    if (otherInfoState[0] != selfInfoState[0]) {
                                        if (otherState[19] == -1 && otherState[20] == -1 && (otherState[18] == 1
                                                || otherState[18] == 33 || otherState[18] == 37 || otherState[18] == 35
                                                || otherState[18] == 39 || otherState[18] == 34 || otherState[18] == 2
                                                || otherState[18] == 74)) {
                                            applyAnchor(self, 0);
                                            boolean touching = true;
                                            if (selfState[11] + GameCanvas.tuning[49] <= otherState[5] - otherData[6]) {
                                                touching = false;
                                            }
                                            if (selfState[11] - GameCanvas.tuning[49] > otherState[5] + otherData[6]) {
                                                touching = false;
                                            }
                                            if (selfState[12] + GameCanvas.tuning[50] <= otherState[6] - otherData[7]) {
                                                touching = false;
                                            }
                                            if (selfState[12] - GameCanvas.tuning[50] > otherState[6] + otherData[7]) {
                                                touching = false;
                                            }
                                            if (selfState[13] + GameCanvas.tuning[51] <= otherState[7]) {
                                                touching = false;
                                            }
                                            if (selfState[13] - GameCanvas.tuning[51] > otherState[7] + otherData[8]) {
                                                touching = false;
                                            }
                                            if (touching) {
                                                selfState[28]++;
                                                int roll = cRockTheRim.random.nextInt() & 0xffff;
                                                // power averages infoState[23] and [18], and skill
                                                // is (power + 128 - the target's power) / 2.
                                                // Example: 80 against 60 gives 74. A target that is
                                                // not the focus unit has the chance scaled by
                                                // GameCanvas.tuning[22] in 64ths.
                                                int power = selfInfoState[23] + selfInfoState[18] >> 1;
                                                int skill = power + 128 - (otherInfoState[23] + otherInfoState[18] >> 1) >> 1;
                                                int chance;
                                                if (GameCanvas.controlledUnit != null && GameCanvas.controlledInfo[0] == selfInfoState[0]) {
                                                    chance = skill * GameCanvas.tuning[21] >> 6;
                                                } else {
                                                    chance = skill * GameCanvas.tuning[20] >> 6;
                                                }
                                                if (GameCanvas.focusUnit != other) {
                                                    chance = chance * GameCanvas.tuning[22] >> 6;
                                                }
                                                if ((roll & 0x7f) < chance) {
                                                    int knockSkill = power >> 1;
                                                    int knockChance;
                                                    if (GameCanvas.controlledUnit != null && GameCanvas.controlledInfo[0] == selfInfoState[0]) {
                                                        knockChance = knockSkill * GameCanvas.tuning[21] >> 6;
                                                    } else {
                                                        knockChance = knockSkill * GameCanvas.tuning[20] >> 6;
                                                    }
                                                    // A shoved ball holder loses the ball whatever the
                                                    // next test gives. The second test on the same roll
                                                    // sends the target to 46, and otherwise to 45.
                                                    if (GameCanvas.lastObject == other) {
                                                        GameCanvas.ballThrower = other;
                                                        setPendingState(GameCanvas.ball, 5);
                                                    }
                                                    if (roll >> 9 < knockChance) {
                                                        if (GameCanvas.mode == 8) {
                                                            selfStats[11]++;
                                                            GameCanvas.advanceCountdown(selfInfoState[0], 2);
                                                            GameCanvas.advanceCountdown((selfInfoState[0] + 1) % 2, 0);
                                                        }
                                                        setPendingState(other, 46);
                                                    } else {
                                                        setPendingState(other, 45);
                                                    }
                                                    if ((selfState[21] & 2) == 0) {
                                                        setFacing(other, 2);
                                                    } else {
                                                        setFacing(other, 0);
                                                    }
                                                    // Vibrates only when the player's unit is one of the
                                                    // two. The breaks here end the whole scan.
                                                    if (GameCanvas.activeObject != other && self != GameCanvas.activeObject) {
                                                        break;
                                                    }
                                                    GameCanvas.vibrate(500);
                                                    break;
                                                }
                                            }
                                        } else if (GameCanvas.focusState[18] == 14 || GameCanvas.focusState[18] == 15
                                                || GameCanvas.focusState[18] == 25 || GameCanvas.focusState[18] == 26) {
                                            int dx = otherState[5] - selfState[5];
                                            int dy = otherState[6] - selfState[6];
                                            int gapX = (dx < 0 ? -dx : dx) - otherData[6] - selfData[6];
                                            int absDy = dy < 0 ? -dy : dy;
                                            // Tests the focus unit's action but this candidate's
                                            // position, with the same jump chance as in 49 and 50.
                                            if (absDy < GameCanvas.tuning[56] && gapX < GameCanvas.tuning[55]
                                                    && (cRockTheRim.random.nextInt() & 0xff & 0x7f) < selfInfoState[22]) {
                                                setPendingState(self, 52);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if (selfState[3] >= selfState[2] - 1) {
                                // Mask 0x400 held by the controller at page end returns to chasing
                                // (8).
                                if ((GameCanvas.keyState & 0x400) != 0 && GameCanvas.controlledUnit == self
                                        && GameCanvas.blockHeight != selfInfoState[0]) {
                                    setPendingState(self, 8);
                                    break;
                                }
                                setPendingState(self, 34);
                            }
                            break;
                        case 57:
                            if (selfState[3] >= selfState[2] - 1) {
                                setPendingState(self, 33);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    Object[] self = unit;
                    short[] selfState = (short[]) unit[1];
                    short[] selfInfoState = (short[]) ((Object[]) self[3])[0];
                    switch (selfState[18]) {
                        case 58: {
                            short[] ballFlight = (short[]) GameCanvas.ball[1];
                            // Only valid while the ball is in action 9. Each team's captain jumps:
                            // the player on mask 0x10021 once the ball's [26] is positive, and
                            // others when the ball's [27] reaches 7.
                            if (ballFlight[18] != 9) {
                                setPendingState(self, 34);
                                break handled;
                            }
                            if (self == GameCanvas.teamCaptains[selfInfoState[0]]) {
                                if (self == GameCanvas.activeObject) {
                                    if ((GameCanvas.keyState & 0x10021) != 0 && ballFlight[26] > 0) {
                                        setPendingState(self, 59);
                                    }
                                } else if (ballFlight[26] > 0 && ballFlight[27] >= 7) {
                                    setPendingState(self, 59);
                                }
                            }
                            break handled;
                        }
                        case 59:
                            if (selfState[3] >= selfState[2] - 1) {
                                setPendingState(self, 60);
                            }
                            break handled;
                        case 60: {
                            int remaining = selfState[26] - selfState[27] - 1;
                            int fall = remaining * remaining * selfState[29] / ((selfState[26] - 1) * (selfState[26] - 1));
                            moveBy(self, 0, 0, selfState[29] - fall - selfState[7], 1);
                            selfState[27]++;
                            // Lands only at height exactly 0.
                            if (selfState[3] >= selfState[2] - 1 && selfState[7] == 0) {
                                setPendingState(self, 62);
                            }
                            break handled;
                        }
                        case 61:
                            if (selfState[7] > 0) {
                                int remaining = selfState[26] - selfState[27] - 1;
                                int fall = remaining * remaining * selfState[29] / ((selfState[26] - 1) * (selfState[26] - 1));
                                moveBy(self, 0, 0, selfState[29] - fall - selfState[7], 1);
                                selfState[27]++;
                            }
                            if (selfState[3] >= selfState[2] - 1) {
                                setPendingState(self, 62);
                            }
                            break handled;
                        case 62:
                            if (selfState[7] > 0) {
                                int remaining = selfState[26] - selfState[27] - 1;
                                int fall = remaining * remaining * selfState[29] / ((selfState[26] - 1) * (selfState[26] - 1));
                                moveBy(self, 0, 0, selfState[29] - fall - selfState[7], 1);
                                break;
                            }
                            setPendingState(self, 34);
                            break handled;
                        case 63:
                            if (selfState[3] >= selfState[2] - 1) {
                                setPendingState(self, 58);
                            }
                            break handled;
                        case 64:
                        case 68:
                        case 71:
                        case 73:
                            if (selfState[3] >= selfState[2] - 1) {
                                setPendingState(self, 34);
                            }
                            break handled;
                        case 65:
                            if (selfState[3] >= selfState[2] - 1) {
                                setPendingState(self, 33);
                            }
                            break handled;
                        case 66:
                            if (selfState[3] >= selfState[2] - 1) {
                                setPendingState(self, 67);
                            }
                            break handled;
                        case 67:
                            // For the controlled team, losing possession resets the play. Without
                            // mask 0x10020, or with the focus in 11 or 13 or airborne, the unit
                            // waits for [26] ticks and then returns to 34. With the key held it
                            // goes on to the hand-off below.
                            if (GameCanvas.activeObject != null && selfInfoState[0] == GameCanvas.controlledInfo[0]) {
                                if (GameCanvas.blockHeight != GameCanvas.controlledInfo[0]) {
                                    GameCanvas.resetPlay();
                                    setPendingState(self, 34);
                                    break;
                                }
                                if ((GameCanvas.keyState & 0x10020) == 0 || GameCanvas.focusState[18] == 11 || GameCanvas.focusState[18] == 13
                                        || GameCanvas.focusState[7] != 0) {
                                    if (selfState[27] >= selfState[26]) {
                                        setPendingState(self, 34);
                                    }
                                    break;
                                }
                            } else {
                                // For other units, lost possession ends the action. Otherwise they
                                // act once [27] reaches the tick in [28], but not on the first or
                                // last tick, nor with the focus airborne or in 11 or 13.
                                if (GameCanvas.blockHeight != selfInfoState[0]) {
                                    setPendingState(self, 34);
                                    break;
                                }
                                if (selfState[27] < selfState[28]) {
                                    break;
                                }
                                if (selfState[27] == 0 || selfState[27] == selfState[26] - 1 || GameCanvas.focusState[7] > 0
                                        || GameCanvas.focusState[18] == 11 || GameCanvas.focusState[18] == 13) {
                                    setPendingState(self, 34);
                                    break;
                                }
                            }
                            // Hand-off: this unit goes to 30 and the ball handler to 11.
                            setPendingState(self, 30);
                            setPendingState((Object[]) GameCanvas.lastObject, 11);
                            break;
                        case 69:
                            selfState[27]++;
                            break handled;
                        case 72: {
                            int lift = 0;
                            int frameFlag;
                            // Frames 3 and 6 set the frame flag. Frame 3 also moves 15 on y,
                            // negated when [38] is nonzero. The key sequence stores [38]: 1 for
                            // the 0x1004 step and 0 for 0x2100.
                            if (selfState[3] != 3 && selfState[3] != 6) {
                                frameFlag = 0;
                            } else {
                                frameFlag = 1;
                                if (selfState[3] == 3) {
                                    lift = 15;
                                }
                            }
                            advance(self, 0, frameFlag, true);
                            if (selfState[38] != 0) {
                                lift = -lift;
                            }
                            moveBy(self, selfState[8], lift, 0, 1);
                            if (selfState[3] >= selfState[2] - 1) {
                                setPendingState(self, 1);
                            }
                            break handled;
                        }
                        default:
                            break handled;
                    }
                    // Only the unlabelled breaks of cases 62 and 67 reach this, so for those two
                    // actions it is the tick counter. Every other case in this group breaks to
                    // handled and skips it.
                    selfState[27]++;
                }
            } else if (nextAction >= 0) {
                // Runs for the action in state[20] before the setup for state[18].
                switch (nextAction) {
                    case 1:
                    case 2:
                        if (currentAction != 1) {
                            // A coasting step, except when state[18] is 1. actionParam 25 doubles
                            // the x step.
                            int deltaX = state[8];
                            if (actionParam == 25) {
                                deltaX <<= 1;
                            }
                            moveBy(unit, deltaX, state[9], state[10], 1);
                            state[8] = (short) (state[8] * 30 / 41);
                            state[9] = (short) (state[9] * 30 / 41);
                            state[10] = 0;
                        }
                        break;
                    case 11:
                    case 12:
                        // Shows units 6 and 7 again and sets bit 0x40 on this unit.
                        setHidden((Object[]) GameCanvas.spriteTable[6], false);
                        setHidden((Object[]) GameCanvas.spriteTable[7], false);
                        infoState[8] |= 0x40;
                        break;
                    case 18:
                    case 28:
                    case 42:
                    case 44:
                    case 47:
                    case 53:
                    case 54:
                    case 62:
                        // These actions snap the height to 0.
                        if (state[7] != 0) {
                            moveBy(unit, 0, 0, -state[7], 1);
                        }
                        break;
                    case 29:
                        if (state[1] == 15) {
                            state[21] ^= 2;
                        }
                        break;
                    case 72:
                        state[8] = 0;
                        break;
                    default:
                        break;
                }
                // Setup for the action now in state[18].
                switch (currentAction) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        if (currentAction == 5) {
                            // Action 5's target stays on the same side of the partner at [39],
                            // clamped to a reach of GameCanvas.tuning[59] or [60] plus both half-sizes.
                            // Example: partner at x 100, this unit at 40, reach 30: the offset -60
                            // clamps to -30, so the target x is 70.
                            Object[] partner;
                            short[] partnerState = (short[]) (partner = (Object[]) GameCanvas.spriteTable[state[39]])[1];
                            byte[] partnerBytes = (byte[]) ((Object[]) partner[3])[2];
                            int lookAheadX = x - partnerState[5];
                            int lookAheadY = y - partnerState[6];
                            int maxLookAheadX = GameCanvas.tuning[59] + partnerBytes[6] + infoData[6];
                            int maxLookAheadY = GameCanvas.tuning[60] + partnerBytes[7] + infoData[7];
                            if (lookAheadX > maxLookAheadX) {
                                lookAheadX = maxLookAheadX;
                            } else if (lookAheadX < -maxLookAheadX) {
                                lookAheadX = -maxLookAheadX;
                            }
                            if (lookAheadY > maxLookAheadY) {
                                lookAheadY = maxLookAheadY;
                            } else if (lookAheadY < -maxLookAheadY) {
                                lookAheadY = -maxLookAheadY;
                            }
                            infoState[2] = (short) (partnerState[5] + lookAheadX);
                            infoState[3] = (short) (partnerState[6] + lookAheadY);
                        }
                        // Units inside the 240 by 320 view at GameCanvas.viewport, tested with the
                        // screen position [23], [24], get a tuned speed in [29]. The base is 15
                        // for the ball handler and 19 for others, scaled in 64ths by the player's
                        // team set or the other set. Example: 19 * 64 >> 6 = 19. Off-screen units
                        // use 23.
                        if (state[23] + infoData[6] >= GameCanvas.viewport[0] && state[23] - infoData[6] <= GameCanvas.viewport[0] + GameCanvas.SCREEN_WIDTH
                                && state[24] >= GameCanvas.viewport[1] && state[24] - infoData[7] <= GameCanvas.viewport[1] + GameCanvas.SCREEN_HEIGHT) {
                            if (GameCanvas.lastObject == unit) {
                                if (getSpriteType((Object[]) GameCanvas.activeObject) == infoState[0]) {
                                    state[29] = (short) (15 * GameCanvas.tuning[1] >> 6);
                                } else {
                                    state[29] = (short) (15 * GameCanvas.tuning[0] >> 6);
                                }
                            } else if (getSpriteType((Object[]) GameCanvas.activeObject) == infoState[0]) {
                                state[29] = (short) (19 * GameCanvas.tuning[5] >> 6);
                            } else {
                                state[29] = (short) (19 * GameCanvas.tuning[4] >> 6);
                            }
                        } else {
                            state[29] = 23;
                        }
                        if (currentAction == 3 || currentAction == 1) {
                            setBallOwner(unit);
                        }
                        // [28] = 2 makes the first two ticks move at a quarter and then a half of
                        // the speed. A state[20] of 2 or 4 skips that.
                        if (nextAction != 2 && nextAction != 4) {
                            state[28] = 2;
                        } else {
                            state[28] = 0;
                        }
                        commitPendingState(unit);
                        // Runs the first tick at once. It reaches the movement logic only if
                        // state[20] and state[19] are both negative by now; otherwise the setup
                        // part runs again.
                        updateUnit(unit);
                        break;
                    case 9:
                    case 10:
                        setPage(unit, 43, 0);
                        setHighlighted(unit, true);
                        state[27] = 0;
                        // The controlled team's duration is 0, so it moves on after one tick;
                        // others wait GameCanvas.tuning[42] ticks.
                        if (GameCanvas.activeObject != null && infoState[0] == GameCanvas.controlledInfo[0]) {
                            state[26] = 0;
                            break;
                        }
                        state[26] = GameCanvas.tuning[42];
                        break;
                    case 11: {
                        setHighlighted(unit, false);
                        setBallOwner(unit);
                        // A state[20] of 70 picks page 87 and skips the rest.
                        if (state[20] == 70) {
                            setPage(unit, 87, 0);
                            break;
                        }
                        // Picks the page by whether the mark is close now and after 7 more ticks
                        // at its current speed. Example: a mark at 100 that was at 97 predicts
                        // 121; this unit at 90 facing +x sees gaps of 10 and 31, which is not
                        // close, so it picks page 50. A mark in 66 or 67 is sent to 34 first.
                        if (GameCanvas.markedState[18] != 30 && GameCanvas.markedState[18] != 31 && !GameCanvas.paused) {
                            if (GameCanvas.markedState[18] == 66 || GameCanvas.markedState[18] == 67) {
                                setPendingState(GameCanvas.markedUnit, 34);
                            }
                            short markedX = GameCanvas.markedState[5];
                            int predictedX = markedX + 7 * (markedX - GameCanvas.markedInfo[35]);
                            int gapNow = markedX - x;
                            int gapPredicted = predictedX - x;
                            boolean close;
                            if ((state[21] & 2) == 0) {
                                close = !(gapNow > 5 && gapPredicted > 5);
                            } else {
                                close = !(gapNow < -5 && gapPredicted < -5);
                            }
                            int nextSprite;
                            if (close) {
                                nextSprite = 52;
                            } else {
                                nextSprite = 50;
                            }
                            setPage(unit, nextSprite, 0);
                            break;
                        }
                        setPage(unit, 39, 0);
                        if (state[5] <= GameCanvas.markedState[5]) {
                            setFacing(unit, 0);
                        } else {
                            setFacing(unit, 2);
                        }
                        // Otherwise page 39 faces the mark. canKickRatio starts at 128, which
                        // every 7-bit roll passes, and it is kept when GameCanvas.clock equals half of
                        // GameCanvas.clockPeriod.
                        int canKickRatio = 128;
                        int randVal = cRockTheRim.random.nextInt() & 0x7f;
                        int distToGoal = GameCanvas.clockPeriod >> 1;
                        int clockNow;
                        if ((clockNow = GameCanvas.clock) != distToGoal) {
                            // angleValue peaks at half the period: half - |half - clock| + 1.
                            // Example: period 40 and clock 10 give 11. A ratio of (stat average +
                            // tuning) / 2 of 70 then becomes 70 * 11 / 20 = 38, for GameCanvas.firstTeam
                            // only. half must be nonzero for that team.
                            int angleValue = distToGoal - (distToGoal - clockNow < 0 ? -(distToGoal - clockNow) : distToGoal - clockNow) + 1;
                            int skill = GameCanvas.markedInfo[20] + infoState[18] >> 1;
                            if (infoState[0] == GameCanvas.firstTeam) {
                                canKickRatio = skill + GameCanvas.tuning[97] >> 1;
                            } else {
                                canKickRatio = skill + GameCanvas.tuning[96] >> 1;
                            }
                            if (infoState[0] == GameCanvas.firstTeam) {
                                canKickRatio = canKickRatio * angleValue / distToGoal;
                            }
                        }
                        // markedState[38] records the outcome: 0 on a failed roll, and 1
                        // otherwise, which is always the case under autoPlay.
                        if (!GameCanvas.paused && randVal >= canKickRatio) {
                            GameCanvas.markedState[38] = 0;
                            break;
                        }
                        GameCanvas.markedState[38] = 1;
                        break;
                    }
                    case 12: {
                        setHighlighted(unit, false);
                        setBallOwner(unit);
                        // The unit at 8 + teamSize sets the side; page 52 or 50 follows from that
                        // side and the facing bit.
                        short[] defState = (short[]) ((Object[]) GameCanvas.spriteTable[8 + GameCanvas.teamSize])[1];
                        if (state[5] <= defState[5]) {
                            if ((state[21] & 2) != 0) {
                                setPage(unit, 52, 0);
                                break;
                            }
                            setPage(unit, 50, 0);
                            break;
                        }
                        if ((state[21] & 2) == 0) {
                            setPage(unit, 52, 0);
                            break;
                        }
                        setPage(unit, 50, 0);
                        break;
                    }
                    case 13:
                        // Each release page maps to its follow-through page, and any other page
                        // stays as it is.
                        if (state[1] == 50) {
                            setPage(unit, 51, 0);
                        } else if (state[1] == 39) {
                            setPage(unit, 40, 0);
                        } else if (state[1] == 52) {
                            setPage(unit, 53, 0);
                        } else if (state[1] == 87) {
                            setPage(unit, 88, 0);
                        }
                        setHighlighted(unit, false);
                        // While the controlled team lacks the ball, control may move to the
                        // teammate closer to the mark.
                        if (GameCanvas.activeObject != null && GameCanvas.blockHeight != GameCanvas.controlledInfo[0]) {
                            switchToCloserTeammate(GameCanvas.markedUnit);
                        }
                        break;
                    case 14:
                    case 20: {
                        int shotPage;
                        // Page choice: 63 for action 20; 116 with bit 2 in infoState[8]; the
                        // corner pages 144 or 148 within 30 of the end and 20 of the side; 92 for
                        // y above 10; otherwise 27.
                        if (currentAction == 20) {
                            shotPage = 63;
                        } else if ((infoState[8] & 2) != 0) {
                            shotPage = 116;
                        } else {
                            int distX;
                            if (state[5] < 0) {
                                distX = GameCanvas.courtEndX + state[5];
                            } else {
                                distX = GameCanvas.courtEndX - state[5];
                            }
                            int distY;
                            if (state[6] < 0) {
                                distY = GameCanvas.courtSideY + state[6];
                            } else {
                                distY = GameCanvas.courtSideY - state[6];
                            }
                            if (distX <= 30 && distY <= 20) {
                                if (state[6] > 0) {
                                    shotPage = 144;
                                } else {
                                    shotPage = 148;
                                }
                            } else if (state[6] > 10) {
                                shotPage = 92;
                            } else {
                                shotPage = 27;
                            }
                            // [38] = -1 means there is no unit to jump into. With page 27, a roll
                            // under infoData[1] in 128 searches the range from 10, or from 8 for
                            // GameCanvas.secondTeam. It stores the [0] of the first unit that is in
                            // reach and ahead for this unit's team.
                            state[38] = -1;
                            // look for a defender close enough to jump into
                            if (shotPage == 27 && (cRockTheRim.random.nextInt() & 0x7f) < infoData[1]) {
                                int startIdx = 10;
                                if (infoState[0] == GameCanvas.secondTeam) {
                                    startIdx = 8;
                                }
                                for (int i = 0; i < GameCanvas.teamSize; i++) {
                                    Object[] otherUnit;
                                    short[] otherState = (short[]) (otherUnit = (Object[]) GameCanvas.spriteTable[startIdx + i])[1];
                                    byte[] otherData = (byte[]) ((Object[]) otherUnit[3])[2];
                                    int dx = otherState[5] - state[5];
                                    int dy = otherState[6] - state[6];
                                    int absDx = dx < 0 ? -dx : dx;
                                    int absDy = dy < 0 ? -dy : dy;
                                    int distance;
                                    if ((distance = absDx - otherData[6] - infoData[6]) < 0) {
                                        distance = 0;
                                    }
                                    if (absDy < GameCanvas.tuning[56] && distance < GameCanvas.tuning[55]
                                            && (infoState[0] == 0 && dx >= 0 || infoState[0] == 1 && dx <= 0)) {
                                        state[38] = otherState[0];
                                        shotPage = 27;
                                        break;
                                    }
                                }
                            }
                        }
                        setPage(unit, shotPage, 0);
                        setHighlighted(unit, false);
                        setBallOwner(unit);
                        // Faces side 0 when infoState[1] is 7 and side 2 otherwise, recording
                        // whether that needed a turn.
                        if (infoState[1] == 7) {
                            GameCanvas.turnedForShot = getFacing(unit) != 0;
                            setFacing(unit, 0);
                        } else {
                            GameCanvas.turnedForShot = getFacing(unit) != 2;
                            setFacing(unit, 2);
                        }
                        // A new key mask 1 in game mode 10 turns action 14 into 19 at once.
                        if ((GameCanvas.inputFlags & 1) != 0 && currentAction == 14 && !GameCanvas.paused && GameCanvas.mode == 10
                                && GameCanvas.activeObject != null) {
                            setPendingState(unit, 19);
                        }
                        // Action 20 with y from -10 up to just below 0 spawns an effect at the
                        // unit.
                        if (currentAction == 20 && state[6] >= -10 && state[6] < 0) {
                            moveWithCollision(unit, state[5], 1, state[7], 0, false, false);
                        }
                        break;
                    }
                    case 15:
                    case 21: {
                        // Default rise duration; action 21 overrides it.
                        state[26] = GameCanvas.tuning[87];
                        int extraX;
                        if (currentAction == 21) {
                            setPage(unit, 64, 0);
                            applyAnchor(unit, 0);
                            // extraX is the shift of anchor 0 between page 64 and frame 2 of page
                            // 63, and it is added to the first step only.
                            short anchorX = state[11];
                            switchPage(unit, 0, (short) 63, (short) 2, false);
                            extraX = state[11] - anchorX;
                            // Run toward the unit at infoState[1], offset by +16 for unit 6 and
                            // -16 otherwise, then divided by 7. Example: 30 gives 4, capped to 2;
                            // -30 gives -4, which is not capped. [26] then becomes 2·[2] + 11.
                            int runX = getX((Object[]) GameCanvas.spriteTable[infoState[1]], 0) - x - extraX;
                            if (infoState[1] == 6) {
                                runX += 16;
                            } else {
                                runX -= 16;
                            }
                            state[8] = (short) (runX / 7);
                            if (state[8] > 2) {
                                state[8] = 2;
                            }
                            state[26] = (short) ((state[2] << 1) + 10 + 1);
                        } else {
                            extraX = 0;
                            short blockerIndex;
                            int currentSprite;
                            // With a unit to jump into, the step spreads the offset from that unit
                            // over [26] ticks, pointing away from it. [26] must be nonzero.
                            if ((blockerIndex = state[38]) != -1) {
                                short[] shooterState = (short[]) ((Object[]) GameCanvas.spriteTable[blockerIndex])[1];
                                currentSprite = 112;
                                state[8] = (short) ((state[5] - shooterState[5]) / state[26]);
                                state[9] = (short) ((state[6] - shooterState[6]) / state[26]);
                            } else {
                                switch (state[1]) {
                                    case 92:
                                        currentSprite = 93;
                                        break;
                                    case 144:
                                        currentSprite = 145;
                                        break;
                                    case 148:
                                        currentSprite = 149;
                                        break;
                                    default:
                                        currentSprite = 28;
                                        break;
                                }
                                state[8] = 0;
                                state[9] = 0;
                            }
                            setPage(unit, currentSprite, 0);
                            // The meter only runs for the player's unit or in game mode 10.
                            if (GameCanvas.activeObject == unit || GameCanvas.mode == 10) {
                                GameCanvas.startMeter(unit, 1, state[26]);
                            }
                        }
                        // Jump height is 80% of infoData[10], so 50 gives 40. The first arc tick
                        // ([27] = 1) moves at once.
                        state[29] = (short) (infoData[10] * 80 / 100);
                        setHighlighted(unit, false);
                        setBallOwner(unit);
                        int half = state[26] >> 1;
                        state[27] = 1;
                        int fromPeak;
                        if ((fromPeak = half - state[27]) < 0) {
                            fromPeak = -fromPeak;
                        }
                        int drop = fromPeak * fromPeak * fromPeak * state[29] / (half * half * half);
                        int lift = state[29] - drop - state[7];
                        moveBy(unit, state[8] + extraX, state[9], lift, 1);
                        break;
                    }
                    case 16:
                    case 22: {
                        int currentSprite;
                        if (currentAction == 22) {
                            currentSprite = 65;
                        } else {
                            switch (state[1]) {
                                case 93:
                                    currentSprite = 94;
                                    break;
                                case 112:
                                    currentSprite = 113;
                                    break;
                                case 116:
                                    currentSprite = 117;
                                    // [26] = 0 makes case 16 skip the arc.
                                    state[26] = 0;
                                    break;
                                case 145:
                                    currentSprite = 146;
                                    break;
                                case 149:
                                    currentSprite = 150;
                                    break;
                                default:
                                    currentSprite = 29;
                                    break;
                            }
                        }
                        setPage(unit, currentSprite, 0);
                        setHighlighted(unit, false);
                        setBallOwner(unit);
                        // Control may move to the teammate closer to the unit at infoState[1].
                        if (GameCanvas.activeObject != null) {
                            switchToCloserTeammate((Object[]) GameCanvas.spriteTable[infoState[1]]);
                        }
                        break;
                    }
                    case 17:
                    case 23: {
                        int currentSprite;
                        if (currentAction == 23) {
                            currentSprite = 66;
                        } else {
                            switch (state[1]) {
                                case 94:
                                    currentSprite = 95;
                                    break;
                                case 113:
                                    currentSprite = 114;
                                    break;
                                case 117:
                                    currentSprite = 118;
                                    break;
                                case 146:
                                    currentSprite = 147;
                                    break;
                                case 150:
                                    currentSprite = 151;
                                    break;
                                default:
                                    currentSprite = 30;
                                    break;
                            }
                        }
                        setPage(unit, currentSprite, 0);
                        setHighlighted(unit, false);
                        // An early fall, before the arc's midpoint, rebuilds the arc so the unit
                        // falls from its current height: [27] is at least [2], [26] becomes twice
                        // that, and [29] becomes the current height. Example: [27] 3, [26] 20 and
                        // [2] 6 give [27] 6, [26] 12 and half 6, so the next tick starts at the
                        // top.
                        if (state[27] < state[26] >> 1) {
                            if (state[27] < state[2]) {
                                state[27] = state[2];
                            }
                            state[26] = (short) (state[27] << 1);
                            state[29] = state[7];
                        }
                        break;
                    }
                    case 18:
                    case 24: {
                        int currentSprite;
                        if (currentAction == 24) {
                            currentSprite = 67;
                        } else {
                            switch (state[1]) {
                                case 95:
                                    currentSprite = 96;
                                    break;
                                case 114:
                                    currentSprite = 115;
                                    break;
                                default:
                                    currentSprite = 31;
                                    break;
                            }
                        }
                        setPage(unit, currentSprite, 0);
                        setHighlighted(unit, false);
                        break;
                    }
                    case 19:
                        // Only GameCanvas.secondTeam plays page 152 here; otherwise GameCanvas.specialShotStep
                        // resets.
                        if (infoState[0] == GameCanvas.secondTeam) {
                            setPage(unit, 152, 0);
                            setHighlighted(unit, false);
                            setBallOwner(unit);
                            if (infoState[1] == 7) {
                                GameCanvas.turnedForShot = getFacing(unit) != 0;
                                setFacing(unit, 0);
                                break;
                            }
                            GameCanvas.turnedForShot = getFacing(unit) != 2;
                            setFacing(unit, 2);
                            break;
                        }
                        GameCanvas.specialShotStep = 0;
                        break;
                    case 25: {
                        int runUpPage;
                        // infoState[7] of 0 or 4 picks the run-up page by the sign of y; any other
                        // value uses GameCanvas.dunkStyle.
                        if (infoState[7] != 0 && infoState[7] != 4) {
                            if (GameCanvas.dunkStyle == 4) {
                                runUpPage = 21;
                            } else if (GameCanvas.dunkStyle == 5) {
                                runUpPage = 23;
                            } else {
                                runUpPage = 1;
                            }
                        } else if (state[6] >= 0) {
                            runUpPage = 126;
                        } else {
                            runUpPage = 129;
                        }
                        setPage(unit, runUpPage, 0);
                        setHighlighted(unit, false);
                        setBallOwner(unit);
                        if (infoState[1] == 7) {
                            setFacing(unit, 0);
                            break;
                        }
                        setFacing(unit, 2);
                        break;
                    }
                    case 26: {
                        if (infoState[1] == 7) {
                            setFacing(unit, 0);
                        } else {
                            setFacing(unit, 2);
                        }
                        int dunkPage;
                        // A state[20] of 31 continues the arc on page 35, and 41 picks 84 or 81 on
                        // a coin flip.
                        if (nextAction == 31) {
                            dunkPage = 35;
                        } else if (nextAction == 41) {
                            if ((cRockTheRim.random.nextInt() & 1) == 0) {
                                dunkPage = 84;
                            } else {
                                dunkPage = 81;
                            }
                        } else if (state[1] == 129) {
                            dunkPage = 130;
                        } else if (state[1] == 126) {
                            dunkPage = 127;
                        } else if (state[1] == 21) {
                            dunkPage = 22;
                        } else if (state[1] == 23) {
                            dunkPage = 24;
                        } else if (GameCanvas.dunkStyle == 2) {
                            dunkPage = 5;
                        } else if (GameCanvas.dunkStyle == 3) {
                            dunkPage = 8;
                        } else if (GameCanvas.dunkStyle == 6) {
                            dunkPage = 9;
                        } else if (GameCanvas.dunkStyle == 7) {
                            dunkPage = 16;
                        } else {
                            dunkPage = 2;
                        }
                        setPage(unit, dunkPage, 0);
                        setHighlighted(unit, false);
                        GameCanvas.blockAttempted = false;
                        setBallOwner(unit);
                        if (nextAction == 31) {
                            state[27]++;
                            int peakFrame = state[26] - 3;
                            int fromPeak = state[27] - peakFrame;
                            int drop = fromPeak * fromPeak * state[29] / (peakFrame * peakFrame);
                            int lift = state[29] - drop - state[7];
                            moveBy(unit, state[8], state[9], lift, 1);
                        } else {
                            // Shows the last frame of the page to read where the hand anchor ends
                            // up, then aims the arc at anchor 0 of the unit at infoState[1]. y
                            // aims at 1, or at -1 for page 130.
                            switchPage(unit, 0, (short) dunkPage, (short) (state[2] - 1), true);
                            short anchorX = state[11];
                            short anchorY = state[12];
                            short anchorZ = state[13];
                            applyAnchor((Object[]) GameCanvas.spriteTable[infoState[1]], 0);
                            int rimX = getDrawX((Object[]) GameCanvas.spriteTable[infoState[1]], 0);
                            int rimZ = getDrawOffset((Object[]) GameCanvas.spriteTable[infoState[1]], 0);
                            int dx = rimX - anchorX;
                            int dz = rimZ - anchorZ;
                            int dy = 1 - anchorY;
                            if (dunkPage == 130) {
                                dy = -1 - anchorY;
                            }
                            // At least 9 ticks, so peakFrame is at least 6. The remainder of each
                            // division is added to the first step.
                            state[26] = (short) (state[2] + 1);
                            if (state[26] < 9) {
                                state[26] = 9;
                            }
                            state[27] = 1;
                            state[8] = (short) (dx / state[26]);
                            state[9] = (short) (dy / state[26]);
                            short peakFrame = (short) (state[26] - 3);
                            // scale the jump height so the arc reaches the rim at its peak
                            int curve = 1024 - 4096 / (peakFrame * peakFrame);
                            // For GameCanvas.shotKind 1, a height gap below 20 has the current height
                            // added to it.
                            if (GameCanvas.shotKind == 1 && dz < 20) {
                                dz += state[7];
                            }
                            // With p = peakFrame, the arc height at tick p + 2 is H·(1 - 4 / p²),
                            // and 1024 - 4096 / p² is that factor in 1024ths. Dividing dz by it
                            // sets H so the height equals dz at tick p + 2 = [26] - 1, the tick on
                            // which the dunk finishes. Example: p = 6 gives curve 911, and dz 60
                            // gives H = 67. p must be at least 3 for curve to be positive; the
                            // minimum of 9 ticks gives 6.
                            state[29] = (short) ((dz << 10) / curve);
                            state[28] = 0;
                            int fromPeak = state[27] - peakFrame;
                            int drop = fromPeak * fromPeak * state[29] / (peakFrame * peakFrame);
                            int lift = state[29] - drop - state[7];
                            moveBy(unit, dx % state[26] + state[8], dy % state[26] + state[9], lift, 1);
                        }
                        // Game mode 8 counts the dunk in stats [2].
                        if (GameCanvas.mode == 8) {
                            layerInfo[2]++;
                        }
                        GameCanvas.dunkStarted = true;
                        break;
                    }
                    case 27: {
                        int currentSprite;
                        switch (state[1]) {
                            case 5:
                            case 81:
                                currentSprite = 11;
                                break;
                            case 8:
                            case 9:
                            case 22:
                                currentSprite = 13;
                                break;
                            case 24:
                                currentSprite = 25;
                                break;
                            case 34:
                            case 35:
                                // Pages 34 and 35 pick 11 or 36 on a coin flip.
                                if ((cRockTheRim.random.nextInt() & 1) == 0) {
                                    currentSprite = 11;
                                    break;
                                }
                                currentSprite = 36;
                                break;
                            default:
                                currentSprite = 17;
                                break;
                        }
                        setPage(unit, currentSprite, 0);
                        setHighlighted(unit, false);
                        applyAnchor(unit, 0);
                        short anchorX = state[11];
                        short anchorY = state[12];
                        short anchorZ = state[13];
                        Object[] defender;
                        short[] defenderState = (short[]) (defender = (Object[]) GameCanvas.spriteTable[infoState[1]])[1];
                        // The unit at infoState[1] records the chosen page in its [28]: 1 for page
                        // 11, 2 for page 13, else 0. It then shows page 10, and this unit's hand
                        // anchor is moved onto its anchor 0.
                        if (currentSprite == 11) {
                            defenderState[28] = 1;
                        } else if (currentSprite == 13) {
                            defenderState[28] = 2;
                        } else {
                            defenderState[28] = 0;
                        }
                        switchPage(defender, 0, (short) 10, (short) 0, true);
                        moveBy(unit, getDrawX(defender, 0) - anchorX, getDrawY(defender, 0) - anchorY,
                                getDrawOffset(defender, 0) - anchorZ, 1);
                        break;
                    }
                    case 28: {
                        int roll = cRockTheRim.random.nextInt() & 0x7fffffff;
                        int currentSprite;
                        switch (state[1]) {
                            case 5:
                                currentSprite = 6;
                                break;
                            case 8:
                            case 9:
                            case 84:
                                currentSprite = 20;
                                break;
                            case 11:
                                if ((roll & 1) == 0) {
                                    currentSprite = 12;
                                    break;
                                }
                                currentSprite = 20;
                                break;
                            case 13:
                                currentSprite = 14;
                                break;
                            case 17:
                                currentSprite = 18;
                                break;
                            case 25:
                                currentSprite = 26;
                                break;
                            case 36:
                                currentSprite = 37;
                                break;
                            case 81:
                                currentSprite = 82;
                                break;
                            case 127:
                                currentSprite = 128;
                                break;
                            case 130:
                                currentSprite = 131;
                                break;
                            default:
                                currentSprite = 3;
                                break;
                        }
                        // Clears that unit's [28] unless state[20] is 27; coming from 27 it keeps
                        // the value set there.
                        if (nextAction != 27) {
                            ((short[]) ((Object[]) GameCanvas.spriteTable[infoState[1]])[1])[28] = 0;
                        }
                        setPage(unit, currentSprite, 0);
                        setHighlighted(unit, false);
                        applyAnchor(unit, 0);
                        short anchorX = state[11];
                        short anchorY = state[12];
                        short anchorZ = state[13];
                        Object[] defender = (Object[]) GameCanvas.spriteTable[infoState[1]];
                        int rimFrame;
                        if (currentSprite == 131) {
                            rimFrame = 12;
                        } else if (currentSprite == 128) {
                            rimFrame = 11;
                        } else if (currentSprite == 14) {
                            rimFrame = 11;
                        } else {
                            rimFrame = 10;
                        }
                        switchPage(defender, 0, (short) rimFrame, (short) 0, true);
                        moveBy(unit, getDrawX(defender, 0) - anchorX, getDrawY(defender, 0) - anchorY,
                                getDrawOffset(defender, 0) - anchorZ, 1);
                        // [26] is at least 5, and [39] keeps the starting height for the drop. The
                        // x step is +3 when infoState[1] is 7 and -3 otherwise.
                        state[26] = state[2];
                        if (state[26] < 5) {
                            state[26] = 5;
                        }
                        state[27] = 0;
                        state[39] = state[7];
                        if (infoState[1] == 7) {
                            state[8] = 3;
                            break;
                        }
                        state[8] = -3;
                        break;
                    }
                    case 29: {
                        int currentSprite;
                        switch (state[1]) {
                            case 6:
                                currentSprite = 7;
                                break;
                            case 14:
                                currentSprite = 15;
                                break;
                            case 20:
                                currentSprite = 10;
                                break;
                            case 26:
                                // There is no break here. Case 26 flips the facing bit and then
                                // takes default's page 4; the cases listed after default are still
                                // reached by their labels.
                                state[21] ^= 2;
                            default:
                                currentSprite = 4;
                                break;
                            case 37:
                                currentSprite = 38;
                                break;
                            case 82:
                                currentSprite = 83;
                                break;
                        }
                        setPage(unit, currentSprite, 0);
                        setHighlighted(unit, false);
                        break;
                    }
                    case 30:
                        setPage(unit, 33, 0);
                        setHighlighted(unit, false);
                        if (infoState[1] == 7) {
                            setFacing(unit, 0);
                            break;
                        }
                        setFacing(unit, 2);
                        break;
                    case 31: {
                        // Entering 31 ends autoPlay.
                        if (GameCanvas.paused) {
                            GameCanvas.endAutoPlay();
                        }
                        if (infoState[1] == 7) {
                            setFacing(unit, 0);
                        } else {
                            setFacing(unit, 2);
                        }
                        // Reads this unit's anchor 4 on frame 4 of page 35 before switching to
                        // page 34, then anchor 3 of the unit at infoState[1] on page 1, frame 0.
                        // The gap is spread over [2] + 7 ticks with the remainders in the first
                        // step, and [29] keeps the full height gap.
                        switchPage(unit, 4, (short) 35, (short) 4, true);
                        short anchorX = state[11];
                        short anchorY = state[12];
                        short anchorZ = state[13];
                        setPage(unit, 34, 0);
                        setHighlighted(unit, false);
                        switchPage((Object[]) GameCanvas.spriteTable[infoState[1]], 3, (short) 1, (short) 0, true);
                        short[] shooterState = (short[]) ((Object[]) GameCanvas.spriteTable[infoState[1]])[1];
                        int dx = shooterState[11] - anchorX;
                        int dy = shooterState[12] - anchorY;
                        int dz = shooterState[13] - anchorZ;
                        state[26] = (short) (state[2] + 2 + 5);
                        state[27] = 0;
                        state[8] = (short) (dx / state[26]);
                        state[9] = (short) (dy / state[26]);
                        state[10] = (short) (dz / state[26]);
                        moveBy(unit, dx % state[26] + state[8], dy % state[26] + state[9], dz % state[26] + state[10], 1);
                        state[29] = (short) dz;
                        state[27]++;
                        break;
                    }
                    case 32:
                    case 33:
                    case 34: {
                        int currentSprite;
                        // Action 33 stops motion and uses page 43; 32 and 34 pick 42 or 54 by
                        // possession. The height is zeroed, and the page is only reset when it
                        // differs, so an idle page already playing goes on.
                        if (currentAction == 33) {
                            currentSprite = 43;
                            setBallOwner(unit);
                        } else if (infoState[0] != GameCanvas.blockHeight && GameCanvas.blockHeight != -1) {
                            currentSprite = 42;
                        } else {
                            currentSprite = 54;
                        }
                        moveBy(unit, 0, 0, -state[7], 1);
                        if (state[1] != currentSprite) {
                            setPage(unit, currentSprite, 0);
                            setHighlighted(unit, true);
                        }
                        break;
                    }
                    case 35: {
                        setPage(unit, 43, 0);
                        setHighlighted(unit, true);
                        // Looks for the closest grounded unit in the range from 10
                        // (GameCanvas.firstTeam) or 8 that is within GameCanvas.tuning[64] on y and ahead in
                        // the facing direction by less than GameCanvas.tuning[63]. [39] keeps its index,
                        // or -1 when none is found. A found unit not in 45 or 46 gets this unit's
                        // index in its [39]; a coin flip then sends this unit to 36 or that unit
                        // to 5.
                        int scanStart = 8;
                        if (infoState[0] == GameCanvas.firstTeam) {
                            scanStart = 10;
                        }
                        int nearestIdx = -1;
                        int shortestDistance = -1;
                        for (int shooterIdx = scanStart; shooterIdx < scanStart + GameCanvas.teamSize; shooterIdx++) {
                            short[] shooterState = (short[]) ((Object[]) GameCanvas.spriteTable[shooterIdx])[1];
                            int shooterDx = shooterState[5] - state[5];
                            int distZ = shooterState[6] - state[6];
                            if (shooterState[7] <= 0 && distZ > -GameCanvas.tuning[64] && distZ < GameCanvas.tuning[64]
                                    && ((state[21] & 2) == 0 && shooterDx > 0 && shooterDx < GameCanvas.tuning[63]
                                    || (state[21] & 2) != 0 && shooterDx < 0 && shooterDx > -GameCanvas.tuning[63])) {
                                int distance = GameCanvas.maxAbs(shooterDx, distZ);
                                if (nearestIdx == -1 || distance < shortestDistance) {
                                    nearestIdx = shooterIdx;
                                    shortestDistance = distance;
                                }
                            }
                        }
                        state[39] = (short) nearestIdx;
                        if (nearestIdx == -1) {
                            setPendingState(unit, 36);
                            break;
                        }
                        Object[] shooterUnit;
                        short[] shooterState = (short[]) (shooterUnit = (Object[]) GameCanvas.spriteTable[nearestIdx])[1];
                        if (!isFalling(shooterUnit)) {
                            shooterState[39] = state[0];
                            if ((cRockTheRim.random.nextInt() & 1) == 0) {
                                setPendingState(unit, 36);
                                break;
                            }
                            setPendingState(shooterUnit, 5);
                        }
                        break;
                    }
                    case 36:
                        setPage(unit, 43, 0);
                        setHighlighted(unit, true);
                        // Sends the partner to 7 with a target beside this unit: at least 40 away
                        // on its current side in x and within 5 in y. Example: 12 becomes 40, and
                        // -70 stays -70. The partner's infoState[2], [3] are the point the chasing
                        // step steers to.
                        if (state[39] != -1) {
                            Object[] shooterUnit;
                            short[] shooterState = (short[]) (shooterUnit = (Object[]) GameCanvas.spriteTable[state[39]])[1];
                            short[] ghostState = (short[]) ((Object[]) shooterUnit[3])[0];
                            if (!isFalling(shooterUnit)) {
                                setPendingState(shooterUnit, 7);
                                int dxLeft = shooterState[5] - state[5];
                                int dyDiff = shooterState[6] - state[6];
                                if (dxLeft < 40 && dxLeft > -40) {
                                    if (dxLeft < 0) {
                                        dxLeft = -40;
                                    } else {
                                        dxLeft = 40;
                                    }
                                }
                                if (dyDiff > 5 || dyDiff < -5) {
                                    if (dyDiff < 0) {
                                        dyDiff = -5;
                                    } else {
                                        dyDiff = 5;
                                    }
                                }
                                ghostState[2] = (short) (state[5] + dxLeft);
                                ghostState[3] = (short) (state[6] + dyDiff);
                            }
                        }
                        break;
                    case 37: {
                        // Page 104 when no unit of the range is in 32, and 60 when the first one
                        // found is more than 45 away in x. Otherwise a random 55, 98 or 101:
                        // (nextInt & 0xf) % 3 gives 0 in 6 of 16 cases and 1 or 2 in 5 each.
                        state[28] = 0;
                        boolean noShooters = true;
                        boolean shootersFar = false;
                        int scanStart = 8;
                        if (infoState[0] == GameCanvas.firstTeam) {
                            scanStart = 10;
                        }
                        for (int shooterIdx = scanStart; shooterIdx < scanStart + GameCanvas.teamSize; shooterIdx++) {
                            short[] shooterState = (short[]) ((Object[]) GameCanvas.spriteTable[shooterIdx])[1];
                            if (shooterState[18] == 32) {
                                noShooters = false;
                                int dxLeft = shooterState[5] - state[5];
                                shootersFar = !(dxLeft <= 45 && dxLeft >= -45);
                                break;
                            }
                        }
                        int currentSprite;
                        if (noShooters) {
                            currentSprite = 104;
                        } else if (shootersFar) {
                            currentSprite = 60;
                        } else {
                            switch ((cRockTheRim.random.nextInt() & 0xf) % 3) {
                                case 1:
                                    currentSprite = 98;
                                    break;
                                case 2:
                                    currentSprite = 101;
                                    break;
                                default:
                                    currentSprite = 55;
                                    break;
                            }
                        }
                        setPage(unit, currentSprite, 0);
                        setHighlighted(unit, false);
                        setBallOwner(unit);
                        GameCanvas.alleyOopSet = false;
                        break;
                    }
                    case 38: {
                        int currentSprite = 56;
                        switch (state[1]) {
                            case 60:
                                currentSprite = 61;
                                break;
                            case 98:
                                currentSprite = 99;
                                break;
                            case 101:
                                currentSprite = 102;
                                break;
                            default:
                                break;
                        }
                        setPage(unit, currentSprite, 0);
                        setHighlighted(unit, false);
                        if (currentSprite != 61) {
                            setBallOwner(unit);
                        }
                        break;
                    }
                    case 39: {
                        // Adds 20 ticks to the infoState[29] countdown.
                        infoState[29] += 20;
                        if (GameCanvas.alleyOopSet) {
                            GameCanvas.showBanner(9, 1);
                            if (GameCanvas.mode == 8) {
                                layerInfo[6]++;
                            }
                            GameCanvas.advanceCountdown(infoState[0], 2);
                        } else {
                            GameCanvas.advanceCountdown(infoState[0], 0);
                        }
                        int currentSprite = 57;
                        switch (state[1]) {
                            case 60:
                            case 61:
                                currentSprite = 62;
                                break;
                            case 98:
                            case 99:
                                currentSprite = 100;
                                break;
                            case 101:
                            case 102:
                                currentSprite = 103;
                                break;
                            default:
                                break;
                        }
                        setPage(unit, currentSprite, 0);
                        setHighlighted(unit, false);
                        setBallOwner(unit);
                        break;
                    }
                    case 40: {
                        setPage(unit, 68, 0);
                        setHighlighted(unit, false);
                        int refDx = ((short[]) ((Object[]) GameCanvas.lastObject)[1])[5] - state[5];
                        if (refDx < 0) {
                            setFacing(unit, 2);
                            break;
                        }
                        if (refDx > 0) {
                            setFacing(unit, 0);
                        }
                        break;
                    }
                    case 41:
                        setPage(unit, 69, 0);
                        setHighlighted(unit, false);
                        state[26] = state[2];
                        if (state[26] < 7) {
                            state[26] = 7;
                        }
                        state[27] = 0;
                        state[29] = (short) (infoData[10] * 90 / 100);
                        break;
                    case 42:
                        setPage(unit, 79, 0);
                        setHighlighted(unit, false);
                        setBallOwner(unit);
                        break;
                    case 43:
                        setPage(unit, 80, 0);
                        setHighlighted(unit, false);
                        setBallOwner(unit);
                        break;
                    case 44:
                        setPage(unit, 70, 0);
                        setHighlighted(unit, false);
                        break;
                    case 45:
                    case 46:
                    case 47:
                    case 48: {
                        // Sound 3 plays only when GameCanvas.flags[4] is off.
                        if (!GameCanvas.flags[4]) {
                            GameCanvas.playIfEnabled(3);
                        }
                        // 47 pushes 5 per tick away from the unit at infoState[25] for [2] ticks
                        // and starts the arc at its end. 45, 46 and 48 shorten the arc to a half
                        // or a quarter of the page.
                        if (currentAction == 47) {
                            setPage(unit, 46, 0);
                            state[26] = state[2];
                            state[27] = state[2];
                            state[37] = state[2];
                            short[] attackerState = (short[]) ((Object[]) GameCanvas.spriteTable[infoState[25]])[1];
                            if (attackerState[5] > state[5]) {
                                state[8] = -5;
                            } else {
                                state[8] = 5;
                            }
                        } else {
                            if (currentAction == 48) {
                                setPage(unit, 142, 0);
                                state[26] = (short) (state[2] >> 1);
                            } else {
                                if (currentAction == 46) {
                                    setPage(unit, 75, 0);
                                    state[26] = (short) (state[2] >> 2);
                                } else if (currentAction == 45) {
                                    setPage(unit, 105, 0);
                                    state[26] = (short) (state[2] >> 1);
                                }
                                // If this unit or the ball is the handler and the ball is in
                                // action 0, the ball goes to 5 with no thrower.
                                if (GameCanvas.lastObject == unit || GameCanvas.lastObject == GameCanvas.ball) {
                                    if (GameCanvas.levelData[18] == 0) {
                                        setPendingState(GameCanvas.ball, 5);
                                        GameCanvas.ballThrower = null;
                                    }
                                    setBallOwner(GameCanvas.ball);
                                }
                            }
                            state[37] = 3;
                        }
                        setHighlighted(unit, false);
                        // The knock-back arc starts from the current height.
                        state[28] = state[7];
                        Object[] attackerUnit;
                        // The player's own unit in 45 or 46 hands control to a teammate that is
                        // not itself in 45 or 46. This happens outside game mode 10 and only with
                        // GameCanvas.flags[6].
                        if (GameCanvas.mode != 10 && GameCanvas.activeObject == unit && (currentAction == 46 || currentAction == 45)
                                && GameCanvas.flags[6] && !isFalling(attackerUnit = findTeammate(unit))) {
                            takeControl(attackerUnit);
                        }
                        break;
                    }
                    case 49:
                    case 50:
                        setPage(unit, 41, 0);
                        setHighlighted(unit, false);
                        // Faces the focus unit unless the ball, unit 6 or unit 7 is the handler.
                        // [28] counts contact attempts during the action.
                        if (GameCanvas.lastObject != GameCanvas.ball && GameCanvas.lastObject != GameCanvas.spriteTable[6]
                                && GameCanvas.lastObject != GameCanvas.spriteTable[7]) {
                            int refDx = 0;
                            if (GameCanvas.focusState != null) {
                                refDx = GameCanvas.focusState[5] - state[5];
                            }
                            if (refDx < 0) {
                                setFacing(unit, 2);
                            } else if (refDx > 0) {
                                setFacing(unit, 0);
                            }
                        }
                        state[28] = 0;
                        break;
                    case 51: {
                        setPage(unit, 68, 0);
                        setHighlighted(unit, false);
                        int refDx = ((short[]) ((Object[]) GameCanvas.lastObject)[1])[5] - state[5];
                        if (refDx < 0) {
                            setFacing(unit, 2);
                            break;
                        }
                        if (refDx > 0) {
                            setFacing(unit, 0);
                        }
                        break;
                    }
                    case 52: {
                        int currentSprite = 69;
                        int dx = GameCanvas.focusState[5] - state[5];
                        int dy = GameCanvas.focusState[6] - state[6];
                        int distance = (dx < 0 ? -dx : dx) - GameCanvas.focusData[6] - infoData[6];
                        int absDy = dy < 0 ? -dy : dy;
                        // Close to a focus unit with [17] at 0, page 69 is used when that unit
                        // faces this one and 77 otherwise, and this unit turns toward it.
                        // Otherwise it faces by team.
                        if (GameCanvas.focusState[17] == 0 && absDy < GameCanvas.tuning[56] && distance < GameCanvas.tuning[55]) {
                            if (dx > 0 && (GameCanvas.focusState[21] & 2) != 0 || dx < 0 && (GameCanvas.focusState[21] & 2) == 0) {
                                currentSprite = 69;
                            } else {
                                currentSprite = 77;
                            }
                            if (dx >= 0) {
                                if (dx > 0) {
                                    setFacing(unit, 0);
                                }
                            } else {
                                setFacing(unit, 2);
                            }
                        } else if (infoState[0] == 0) {
                            setFacing(unit, 0);
                        } else {
                            setFacing(unit, 2);
                        }
                        setPage(unit, currentSprite, 0);
                        setHighlighted(unit, false);
                        state[27] = 0;
                        // The duration is GameCanvas.tuning[89] when the focus is in 14 or 15 and [88]
                        // otherwise, never below 7. The height is 90% of infoData[10].
                        if (GameCanvas.focusState[18] != 15 && GameCanvas.focusState[18] != 14) {
                            state[26] = GameCanvas.tuning[88];
                        } else {
                            state[26] = GameCanvas.tuning[89];
                        }
                        if (state[26] < 7) {
                            state[26] = 7;
                        }
                        state[29] = (short) (infoData[10] * 90 / 100);
                        break;
                    }
                    case 53:
                        setPage(unit, 43, 0);
                        setHighlighted(unit, false);
                        setBallOwner(unit);
                        break;
                    case 54:
                        setPage(unit, 70, 0);
                        setHighlighted(unit, false);
                        state[10] = state[7];
                        break;
                    case 55:
                        if (state[1] != 49) {
                            setPage(unit, 49, 0);
                        }
                        setHighlighted(unit, false);
                        setBallOwner(unit);
                        GameCanvas.passPending = false;
                        GameCanvas.controlLocked = false;
                        break;
                    case 56:
                        setPage(unit, 76, 0);
                        setHighlighted(unit, false);
                        if (GameCanvas.lastObject != GameCanvas.ball && GameCanvas.lastObject != GameCanvas.spriteTable[6]
                                && GameCanvas.lastObject != GameCanvas.spriteTable[7]) {
                            int refDx = 0;
                            if (GameCanvas.focusState != null) {
                                refDx = GameCanvas.focusState[5] - state[5];
                            }
                            if (refDx < 0) {
                                setFacing(unit, 2);
                            } else if (refDx > 0) {
                                setFacing(unit, 0);
                            }
                        }
                        state[28] = 0;
                        break;
                    case 58: {
                        setFacing(unit, x < 0 ? 0 : 2);
                        setPage(unit, 54, 0);
                        setHighlighted(unit, true);
                        // Random start frame: the remainder lies in -([2] - 1) to [2] - 1, and its
                        // absolute value is a valid frame. [2] must be nonzero.
                        int roll = cRockTheRim.random.nextInt() % state[2];
                        state[3] = (short) (roll < 0 ? -roll : roll);
                        break;
                    }
                    case 59:
                        setPage(unit, 59, 0);
                        setHighlighted(unit, false);
                        break;
                    case 60:
                        setPage(unit, 119, 0);
                        setHighlighted(unit, false);
                        state[27] = 0;
                        state[26] = state[2];
                        // The full infoData[10] is the jump height.
                        state[29] = (short) (infoData[10] * 100 / 100);
                        break;
                    case 61: {
                        setBallOwner(unit);
                        setPage(unit, 120, 0);
                        setHighlighted(unit, false);
                        // The ball is placed at hand anchor 4 and thrown at GameCanvas.passTarget with this
                        // unit as thrower. The first arc tick moves at once.
                        applyAnchor(unit, 4);
                        GameCanvas.levelData[5] = state[11];
                        GameCanvas.levelData[6] = state[12];
                        GameCanvas.levelData[7] = state[13];
                        int remaining = state[26] - state[27] - 1;
                        int fall = remaining * remaining * state[29] / ((state[26] - 1) * (state[26] - 1));
                        moveBy(unit, 0, 0, state[29] - fall - state[7], 1);
                        state[27]++;
                        setPendingState(GameCanvas.ball, 1);
                        GameCanvas.ballTarget = GameCanvas.passTarget;
                        GameCanvas.ballThrower = unit;
                        GameCanvas.ballPhase = 55;
                        break;
                    }
                    case 62: {
                        setPage(unit, 121, 0);
                        setHighlighted(unit, false);
                        int remaining = state[26] - state[27] - 1;
                        int fall = remaining * remaining * state[29] / ((state[26] - 1) * (state[26] - 1));
                        moveBy(unit, 0, 0, state[29] - fall - state[7], 1);
                        state[27]++;
                        break;
                    }
                    case 63:
                        setPage(unit, 122, 0);
                        setHighlighted(unit, false);
                        break;
                    case 64:
                        setPage(unit, 42, 0);
                        setHighlighted(unit, false);
                        break;
                    case 65:
                        setPage(unit, 58, 0);
                        setHighlighted(unit, false);
                        setBallOwner(unit);
                        break;
                    case 66:
                        setPage(unit, 90, 0);
                        setHighlighted(unit, false);
                        if (infoState[1] == 7) {
                            setFacing(unit, 0);
                            break;
                        }
                        setFacing(unit, 2);
                        break;
                    case 67: {
                        setPage(unit, 91, 0);
                        setHighlighted(unit, true);
                        state[27] = 0;
                        Object[] teammate = findTeammate(unit);
                        short[] teammateInfoState = (short[]) ((Object[]) teammate[3])[0];
                        // The duration is 10 plus up to 9: the average of the two stats times 10 /
                        // 128. Example: an average of 100 gives 17. Under autoPlay no meter
                        // starts.
                        state[26] = (short) (10 + ((infoState[20] + teammateInfoState[18] >> 1) * 10 >> 7));
                        if (!GameCanvas.paused) {
                            GameCanvas.startMeter(GameCanvas.focusUnit, 2, state[26]);
                        }
                        if ((GameCanvas.activeObject == null || infoState[0] != GameCanvas.controlledInfo[0]) && GameCanvas.mode != 10) {
                            // Trigger tick for other units. The remainder keeps nextInt's sign, so
                            // it can be negative, and then the wait in case 67 is already over on
                            // the first tick.
                            state[28] = (short) (cRockTheRim.random.nextInt() % 65535 % state[26]);
                        }
                        state[27]++;
                        break;
                    }
                    case 68:
                    case 73:
                        if (currentAction == 68) {
                            setPage(unit, 123, 0);
                        } else {
                            setPage(unit, 143, 0);
                        }
                        setHighlighted(unit, false);
                        break;
                    case 69:
                        if (GameCanvas.lastObject == unit) {
                            setPage(unit, 43, 0);
                            setBallOwner(unit);
                        } else {
                            setPage(unit, 54, 0);
                        }
                        setHighlighted(unit, true);
                        state[27] = 0;
                        break;
                    case 70:
                    case 74:
                        setPage(unit, 86, 0);
                        setHighlighted(unit, true);
                        setBallOwner(unit);
                        if (currentAction == 70) {
                            if (infoState[0] == 0) {
                                setFacing(unit, 0);
                            } else {
                                setFacing(unit, 2);
                            }
                        }
                        if (currentAction == 74) {
                            // Action 74 sets bit 0x40 of infoState[8].
                            infoState[8] |= 0x40;
                        }
                        break;
                    case 71:
                        setPage(unit, 89, 0);
                        setHighlighted(unit, false);
                        break;
                    case 72:
                        setPage(unit, 85, 0);
                        setHighlighted(unit, false);
                        if (infoState[1] == 7) {
                            setFacing(unit, 0);
                            break;
                        }
                        setFacing(unit, 2);
                        break;
                    default:
                        break;
                }
            }
        }

        // Counts the ticks in which infoState[27] did not change. After six such ticks in a row,
        // infoState[27] is cleared on every further unchanged tick. infoState[28] is never reset
        // here.
        if (savedFrame == infoState[27]) {
            if (5 < infoState[28]) {
                infoState[27] = 0;
            } else {
                infoState[28]++;
            }
        }
        // back, side, back key sequence triggers the special move
        if (unit == GameCanvas.controlledUnit && unit == GameCanvas.focusUnit && (currentAction == 1 || currentAction == 33)
                && !GameCanvas.controlLocked) {
            // The first step takes any held key of newPressedMask: 0x8040 when infoState[1] is 7,
            // else 0x4010. The second takes a new 0x1004 or 0x2100 key and stores 1 or 0 in [38]
            // of the controlled unit. The last needs a new newPressedMask key within 500 ms of the
            // second. Any other new key resets the sequence.
            boolean comboAdvanced = false;
            int newPressedMask;
            if (infoState[1] == 7) {
                newPressedMask = 32832;
            } else {
                newPressedMask = 16400;
            }
            if (GameCanvas.comboKeys == 0) {
                if ((GameCanvas.keyState & newPressedMask) != 0) {
                    GameCanvas.comboKeys = newPressedMask;
                    comboAdvanced = true;
                }
            } else if (GameCanvas.comboKeys == newPressedMask) {
                if ((GameCanvas.inputFlags & 0x1004) != 0) {
                    GameCanvas.comboKeys = 4100;
                    comboAdvanced = true;
                    GameCanvas.controlledState[38] = 1;
                    GameCanvas.comboTime = GameCanvas.frameTime;
                } else if ((GameCanvas.inputFlags & 0x2100) != 0) {
                    GameCanvas.comboKeys = 8448;
                    comboAdvanced = true;
                    GameCanvas.controlledState[38] = 0;
                    GameCanvas.comboTime = GameCanvas.frameTime;
                }
            } else if ((GameCanvas.comboKeys == 4100 || GameCanvas.comboKeys == 8448) && (GameCanvas.inputFlags & newPressedMask) != 0
                    && GameCanvas.frameTime - GameCanvas.comboTime <= 500L) {
                setPendingState(unit, 72);
                GameCanvas.comboKeys = 0;
                comboAdvanced = true;
            }
            if (!comboAdvanced && GameCanvas.inputFlags != 0) {
                GameCanvas.comboKeys = 0;
            }
        }
    }

    /**
     * True for actions 45 and 46 only.
     */
    public static boolean isFalling(Object[] unit) {
        short[] state = (short[]) unit[1];
        if (state[18] != 46 && state[18] != 45) {
            return false;
        }
        return true;
    }

    // returns the first other unit of the same team, or the last unit checked when none matches
    public static Object[] findTeammate(Object[] unit) {
        short[] infoState = (short[]) ((Object[]) unit[3])[0];
        Object[] candidate = null;
        // Scans the 2·teamSize units from index 8. The result is null when no other unit is in
        // that range, and callers in this class use it without a null check.
        for (int i = 0; i < GameCanvas.teamSize << 1; i++) {
            if (GameCanvas.spriteTable[i + 8] != unit) {
                candidate = (Object[]) GameCanvas.spriteTable[i + 8];
                short[] candidateInfoState = (short[]) ((Object[]) candidate[3])[0];
                if (infoState[0] == candidateInfoState[0]) {
                    return candidate;
                }
            }
        }
        return candidate;
    }

    /**
     * Hands control to the teammate of GameCanvas.controlledUnit when that teammate is nearer to target,
     * by squared screen distance over [23], [24]; ties keep the current unit. Nothing happens when
     * control is locked, under autoPlay, without a player, in game mode 10, with GameCanvas.flags[6]
     * off, or when the teammate is in 45 or 46.
     */
    public static void switchToCloserTeammate(Object[] target) {
        if (!GameCanvas.controlLocked && !GameCanvas.paused && GameCanvas.activeObject != null && GameCanvas.mode != 10 && GameCanvas.flags[6]) {
            Object[] teammate;
            short[] teammateState = (short[]) (teammate = findTeammate(GameCanvas.controlledUnit))[1];
            short[] targetState = (short[]) target[1];
            if (!isFalling(teammate)) {
                int controlledDx = GameCanvas.controlledState[23] - targetState[23];
                int controlledDy = GameCanvas.controlledState[24] - targetState[24];
                int controlledDistance = controlledDx * controlledDx + controlledDy * controlledDy;
                int teammateDx = teammateState[23] - targetState[23];
                int teammateDy = teammateState[24] - targetState[24];
                int teammateDistance = teammateDx * teammateDx + teammateDy * teammateDy;
                if (teammateDistance < controlledDistance) {
                    takeControl(teammate);
                }
            }
        }
    }

}
