/**
 * Per-frame update and state entry for moving objects. Each object's speeds, counters and carries
 * are kept in its own short array.
 */
public final class ActiveObjectController {

    private static int[][] animFrameRanges = {
        {172, 180}, {182, 190}, {191, 199}, {200, 208}, {209, 217}, {218, 226}, {227, 235},
        {236, 244}, {245, 253}, {254, 262}, {263, 271}, {272, 280}, {281, 289}, {299, 307},
        {290, 298}
    };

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
                updatePlayer(entity);
                return;

            case 1: {
                Object[] state = entity;
                short[] stateInfo = (short[]) state[1];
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
                                moveBy(state, stateInfo[8], stateInfo[9], stateInfo[10], 1);
                                // Bounce handling runs only on steps that end with height exactly
                                // 0.
                                if (stateInfo[7] == 0) {
                                    if (animType == 8) {
                                        // Type 8 steers toward Game.hoverItem, which entering type
                                        // 8 leaves set, so it must not be null here.
                                        short[] charInfo = (short[]) ((Object[]) Game.hoverItem)[1];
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
                                    stateInfo[10] = (short) (-((short) (stateInfo[10])));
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

                                // Walls on x sit exactly at ±Game.cameraOffset. Only a speed still
                                // pointing outward is negated.
                                if (stateInfo[5] == Game.cameraOffset) {
                                    if (stateInfo[8] > 0) {
                                        stateInfo[8] = (short) -stateInfo[8]; // update x movement
                                    }
                                    applyPenalty = true;
                                } else if (stateInfo[5] == -Game.cameraOffset) {
                                    if (stateInfo[8] < 0) {
                                        stateInfo[8] = (short) -stateInfo[8]; // update x movement
                                    }
                                    applyPenalty = true;
                                }
                                // The y speed is negated whenever the y position sits exactly on
                                // ±Game.amplitude.
                                if (stateInfo[6] == Game.amplitude || stateInfo[6] == -Game.amplitude) {
                                    stateInfo[9] = (short) -stateInfo[9]; // update y movement
                                    applyPenalty = true;
                                }
                                // Only type 6 reacts to touching a wall, by switching to pending
                                // state 7.
                                if (applyPenalty) {
                                    if (animType == 6) {
                                        setPendingState(state, 7);
                                    }
                                }

                                // The post-decrement compares before counting down. Entry sets
                                // Game.gridY to 10, so the scan is skipped for ten running steps
                                // and runs on every step from the eleventh on.
                                if (Game.gridY-- <= 0) {
                                    // Collision check
                                    for (int idx = 8; idx < Game.objectCount; idx++) {
                                        Object[] other = (Object[]) Game.spriteTable[idx];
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
                                                    setPendingState(state, 0);
                                                    if (otherInfo[18] == 41) {
                                                        if (Game.mode == 8) {
                                                            Game.getImageData(other)[10]++;
                                                        }
                                                        setPendingState((Object[]) other, 42);
                                                        return;
                                                    }
                                                    setPendingState((Object[]) other, 65);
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
                                Game.tipOffStarted = true;
                                Game.musicTrack = 1;
                                Game.lastPick = 0;
                            }
                            if (stateInfo[26] > 0) {
                                int stepsLeft = stateInfo[26] - stateInfo[27] - 1;
                                // Target height is difficulty * (1 - ((n - 1 - k) / (n - 1))^2).
                                // It rises from 0 at k = 0 to difficulty at k = n - 1 and then
                                // falls again once stepsLeft goes negative. Example: n = 10, k = 0
                                // gives stepsLeft 9 and drop = 81 * D / 81 = D, so the target is
                                // 0. [26] must never be 1 here, or the divisor is 0.
                                int drop = (stepsLeft * stepsLeft * Game.difficulty) / ((stateInfo[26] - 1) * (stateInfo[26] - 1));
                                int moveZ = (Game.difficulty - drop) - stateInfo[7];
                                // moveZ turns negative once the object is above the target curve,
                                // which happens on the falling side past k = n - 1. Only then may
                                // the two objects in Game.dialogList claim it.
                                if (moveZ < 0) {
                                    int roll = cRockTheRim.random.nextInt() & 127;
                                    short bonusA = 0;
                                    short bonusB = 0;

                                    Object[] first = (Object[]) Game.dialogList[0];
                                    short[] firstInfo = (short[]) first[1];
                                    Object[] firstData = (Object[]) first[3];
                                    short[] firstStats = (short[]) firstData[0];
                                    applyAnchor(first, 0);

                                    Object[] second = (Object[]) Game.dialogList[1];
                                    short[] secondInfo = (short[]) second[1];
                                    Object[] secondData = (Object[]) second[3];
                                    short[] secondStats = (short[]) secondData[0];
                                    applyAnchor(second, 0);
                                    if ((stateInfo[7] - 11) <= (firstInfo[13] + Game.activeTable[54])) {
                                        bonusA = firstStats[22];
                                    }
                                    if ((stateInfo[7] - 11) <= (secondInfo[13] + Game.activeTable[54])) {
                                        bonusB = secondStats[22];
                                    }

                                    if (bonusA == 0 && bonusB == 0) {
                                        moveBy(state, 0, 0, moveZ, 1);
                                    } else {
                                        // share is the first contender's part of 128. Example: 30
                                        // and 10 give share 96. With Game.activeTable[27] = 64 the
                                        // threshold is also 96, so the first contender wins about
                                        // 96 of 128 rolls. If only the second contender is in
                                        // reach, share is 0 and the second always wins.
                                        int share = bonusA * 128 / (bonusA + bonusB);
                                        int threshold;
                                        if (Game.activeObject == Game.dialogList[0]) {
                                            threshold = (share * Game.activeTable[27]) >> 6;
                                        } else {
                                            threshold = (share * (127 - Game.activeTable[27])) >> 6;
                                        }
                                        if (roll < threshold) {
                                            setPendingState((Object[]) first, 61);
                                        } else {
                                            setPendingState((Object[]) second, 61);
                                        }
                                        setPendingState(state, 0);
                                        Game.rowOffset = 5;
                                    }
                                } else {
                                    moveBy(state, 0, 0, moveZ, 1);
                                }
                            } else if (stateInfo[27] >= 20) {
                                Game.lastPick = 3;
                                stateInfo[26] = 10;
                                stateInfo[27] = 0;
                                Game.needsRedraw = true;
                            }
                            stateInfo[27]++;
                            break;
                        case 10:
                        case 3:
                        case 4:
                            {
                                Object[] target = null;
                                short[] targetInfo = null;
                                if (Game.hoverItem != null) {
                                    target = (Object[]) Game.hoverItem;
                                    targetInfo = (short[]) target[1];
                                }
                                // Two steps before arrival, type 3 starts the target's page so it
                                // runs alongside the arrival. The target's [26] becomes [2] + 1.
                                if (stateInfo[27] + 2 == stateInfo[26] && Game.hoverItem != null && animType == 3) {
                                    short targetType = targetInfo[18];
                                    if (targetType == 2 || targetType == 4) {
                                        short frame = Game.chooseSpriteFrame(target, false);
                                        // For these four [1] values, bit 2 of the target's flags
                                        // is toggled.
                                        if (targetInfo[1] == 74 || targetInfo[1] == 73 || targetInfo[1] == 108 || targetInfo[1] == 109) {
                                            targetInfo[21] ^= 2;
                                        }
                                        if (frame != 49) {
                                            targetInfo[38] = 141;
                                            targetInfo[39] = targetInfo[3];
                                            setPage((Object[]) Game.hoverItem, frame, 0);
                                            targetInfo[27] = 0;
                                            targetInfo[26] = (short) (targetInfo[2] + 1);
                                        }
                                    }
                                }

                                // End of the move. Type 4 is always followed by type 3, and type 3
                                // without a target goes to 6, or to 8 in mode 10.
                                if (stateInfo[27] >= stateInfo[26]) {
                                    if (Game.hoverItem == null) {
                                        if (Game.mode == 10) {
                                            setPendingState(state, 8);
                                            Game.hoverItem = (Object[]) Game.spriteTable[8];
                                        } else {
                                            setPendingState(state, 6);
                                        }
                                    } else if (animType == 4) {
                                        setPendingState(state, 3);
                                    } else if (animType == 3) {
                                        boolean handedOver = false;
                                        short targetType = targetInfo[18];
                                        if (targetType != 2 && targetType != 4 && targetType != 30 && targetType != 31 && targetType != 34 && targetType != 66 && targetType != 67) {
                                            setPendingState(state, 7);
                                        } else {
                                            // Type 31 skips the frame choice and hiding and does
                                            // not get bit 16.
                                            if (targetType != 31) {
                                                short frame = Game.chooseSpriteFrame(target, true);
                                                if (frame == 49) {
                                                    // Facing bit 2 is set when controlledState x is less
                                                    // than the target's x and cleared when greater;
                                                    // equal values leave it alone. -3 is the mask that
                                                    // clears bit 2.
                                                    if (Game.controlledState[5] < targetInfo[5]) {
                                                        targetInfo[21] |= 2;
                                                    } else if (Game.controlledState[5] > targetInfo[5]) {
                                                        targetInfo[21] &= -3;
                                                    }
                                                    setPage((Object[]) Game.hoverItem, frame, 0);
                                                } else {
                                                    targetInfo[38] = 141;
                                                    if (targetInfo[1] == 32) {
                                                        targetInfo[39] = targetInfo[3];
                                                    }
                                                    setPage((Object[]) Game.hoverItem, frame, 0);
                                                    setPendingState((Object[]) Game.hoverItem, 1);
                                                    handedOver = true;
                                                    targetInfo[27] = 0;
                                                    targetInfo[26] = targetInfo[2];
                                                    setHidden(state, true);
                                                }
                                            }
                                            setPendingState(state, 0);
                                            if (targetType != 31) {
                                                // Scans in this method skip objects carrying bit 16
                                                // in [21].
                                                stateInfo[21] |= 16;
                                            }
                                            if (!handedOver) {
                                                setPendingState((Object[]) Game.hoverItem, Game.gridWidth);
                                            }
                                            // When Game.gridWidth is 1, the holder's pending state
                                            // is committed at once instead of waiting.
                                            if (Game.gridWidth == 1) {
                                                commitPendingState((Object[]) Game.hoverItem);
                                            }
                                        }
                                    } else {
                                        // The focus position is copied before hoverItem and
                                        // focusItem are swapped. Game.focusItem must not be null
                                        // here.
                                        setPendingState((Object[]) Game.hoverItem, Game.gridWidth);
                                        Game.gridWidth = Game.gridHeight;
                                        short[] focusInfo = (short[]) ((Object[]) Game.focusItem)[1];
                                        Game.cursorRow = focusInfo[5]; // update focus
                                        Game.fontHeight = focusInfo[6]; // update focus
                                        Game.fontSpacing = focusInfo[7]; // update focus
                                        setPendingState(state, 11);
                                        Object previous = Game.hoverItem;
                                        Game.hoverItem = Game.focusItem;
                                        Game.focusItem = previous;
                                    }
                                    return;
                                }

                                // Still in the moving action
                                moveBy(state, stateInfo[8], stateInfo[9], stateInfo[10], 1);
                                stateInfo[27]++; // add steps counter

                                if ((animType == 3 || animType == 4) && Game.hoverItem != null) {
                                    // At most two contest hits per move, because [28] is reset to
                                    // 0 when the move starts.
                                    for (int idx = 8; idx < Game.objectCount && stateInfo[28] < 2; idx++) {
                                        Object[] other = (Object[]) Game.spriteTable[idx];
                                        if (other != Game.hoverItem && other != Game.focusItem && !isAttackState(other)) {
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
                                                if (Game.focusItem != null) {
                                                    Object[] focus = (Object[]) Game.focusItem;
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
                                                if (Game.enemyList != null && Game.homeBase[0] == otherStats[0]) {
                                                    threshold = (chance * Game.activeTable[13]) >> 6;
                                                } else {
                                                    threshold = (chance * Game.activeTable[12]) >> 6;
                                                }
                                                if (roll < threshold) {
                                                    Game.postCommand(10, 1);
                                                    setPendingState(state, 0);
                                                    if (otherInfo[18] == 41) {
                                                        setPendingState((Object[]) other, 42);
                                                    } else {
                                                        setPendingState((Object[]) other, 55);
                                                    }
                                                    if (Game.mode == 8) {
                                                        Game.getImageData(other)[9]++;
                                                        Game.advanceCountdown(otherStats[0], 0);
                                                    }
                                                    Game.bonusX = 1000;
                                                    Game.bonusY = 1000;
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
                                // Arc height is gridX * (1 - ((k - h) / h)^2) at step k, with h =
                                // n / 2. Because n is always odd, the arc is 0 at k = 0 and k = n
                                // - 1 and peaks at gridX when k = h. Example: n = 11 gives h = 5,
                                // so height is gridX at k = 5 and 0 at k = 10. The entry code
                                // makes n at least 5, so h is never 0.
                                int half = stateInfo[26] >> 1;
                                int offset = stateInfo[27] - half;
                                int dip = (offset * offset) * Game.gridX / (half * half);
                                int height = Game.gridX - dip;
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
                                moveWithCollision(state, moveX, moveY, moveZ + (height - stateInfo[28]), 1, false, false);
                                stateInfo[28] = (short) height;

                                stateInfo[27]++; // add steps counter

                                if (stateInfo[27] >= stateInfo[26]) {
                                    if (Game.bonusValue == 1 && animType != 11) {
                                        Game.postCommand(8, 1);
                                        if (Game.mode == 10 && (Game.selectedIndex == 1 || Game.selectedIndex == 6 || Game.selectedIndex == 7 || Game.selectedIndex == 2)) {
                                            setPendingState(state, 8);
                                            Game.hoverItem = Game.spriteTable[8];
                                        } else {
                                            setPendingState(state, 6);
                                        }
                                    } else {
                                        setPendingState(state, 0);
                                        setPendingState((Object[]) Game.hoverItem, Game.gridWidth);
                                    }
                                    return;
                                }

                                if (animType != 1 && animType != 2) {
                                    return;
                                }
                                short[] holderInfo;
                                if (Game.hoverItem != null) {
                                    holderInfo = (short[]) ((Object[]) Game.hoverItem)[1];
                                } else {
                                    holderInfo = null;
                                }
                                if (holderInfo != null && holderInfo[17] != 2) {
                                    return;
                                }

                                Object[] shooterData = (Object[]) Game.pendingLayout[3];
                                short[] shooterStats = (short[]) shooterData[0];
                                for (int idx = 8; idx < Game.objectCount; idx++) {
                                    Object[] other = (Object[]) Game.spriteTable[idx];
                                    if (other != Game.focusItem) {
                                        short[] otherInfo = (short[]) other[1];
                                        Object[] otherData = (Object[]) other[3];
                                        short[] otherStats = (short[]) otherData[0];
                                        // && binds tighter than ||, so the side check on stats[0]
                                        // applies to type 41 only. Type 52 is a candidate for
                                        // either side.
                                        if (otherInfo[17] == 0 && (otherInfo[18] == 52 || otherInfo[18] == 41 && otherStats[0] != shooterStats[0])) {
                                            applyAnchor((Object[]) Game.spriteTable[idx], 0);
                                            short hitX = otherInfo[11];
                                            short hitY = otherInfo[12];
                                            short hitZ = otherInfo[13];

                                            boolean collided = true;
                                            // The box is [x, x + 11] on x and [y - 11, y] on y. On
                                            // z, hitZ must lie between this object's height and
                                            // that height plus 11 plus Game.activeTable[45].
                                            if (hitX + Game.activeTable[43] <= stateInfo[5]) {
                                                collided = false;
                                            }
                                            if (hitX - Game.activeTable[43] > stateInfo[5] + 11) {
                                                collided = false;
                                            }
                                            if (hitY + Game.activeTable[44] <= stateInfo[6] - 11) {
                                                collided = false;
                                            }
                                            if (hitY - Game.activeTable[44] > stateInfo[6]) {
                                                collided = false;
                                            }
                                            if (hitZ < stateInfo[7]) {
                                                collided = false;
                                            }

                                            if (hitZ - Game.activeTable[45] > stateInfo[7] + 11) {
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
                                                if (Game.enemyList != null && (Game.enemyList == other || Game.homeBase[0] == otherStats[0])) {
                                                    threshold = (chance * Game.activeTable[17]) >> 6;
                                                } else {
                                                    threshold = (chance * Game.activeTable[16]) >> 6;
                                                }

                                                if (roll < threshold) {
                                                    Game.focusItem = null;
                                                    setPendingState(state, 5);
                                                    // When bit 2 of the other's [21] is set, the object
                                                    // is placed 11 to the left of the hit point.
                                                    int shiftX = (otherInfo[21] & 2) == 0 ? 0 : -11;
                                                    moveBy(state, hitX + shiftX, hitY, stateInfo[7], 0);
                                                    // Scoring happens only in mode 8 with Game.flags[2]
                                                    // set, height below [32] and game state 1.
                                                    // Game.gridZ points go to the side other than the
                                                    // other object's stats[0].
                                                    if (Game.mode == 8 && Game.flags[2] && stateInfo[7] < stateInfo[32] && Game.gameState == 1) {
                                                        if (otherStats[0] == 0) {
                                                            Game.scoreTable[1] += Game.gridZ;
                                                        } else {
                                                            Game.scoreTable[0] += Game.gridZ;
                                                        }
                                                        byte[] shooterRecord = Game.getImageData(Game.pendingLayout);
                                                        shooterRecord[1]++;
                                                        shooterRecord[0]++;
                                                        // When Game.gridZ is 2, record [3] is incremented
                                                        // and [0] gains a second increment.
                                                        if (Game.gridZ == 2) {
                                                            shooterRecord[3]++;
                                                            ++shooterRecord[0];
                                                        }
                                                        Game.postCommand(3, 1);
                                                        // The current side is tested before the other side.
                                                        // Either test needs a score of at least baseStats[2]
                                                        // and a lead of at least baseStats[3].
                                                        if (Game.baseStats[1] == 0 && Game.scoreTable[Game.currentIndex] >= Game.baseStats[2] && Game.baseStats[3] <= (Game.scoreTable[Game.currentIndex] - Game.scoreTable[Game.altIndex])) {
                                                            Game.nextRound();
                                                            return;
                                                        }
                                                        if (Game.baseStats[1] == 0 && Game.scoreTable[Game.altIndex] >= Game.baseStats[2] && Game.baseStats[3] <= (Game.scoreTable[Game.altIndex] - Game.scoreTable[Game.currentIndex])) {
                                                            Game.endRound();
                                                            return;
                                                        }
                                                        Game.gameState = 8;
                                                        Game.animStep2 = 0;
                                                        return;
                                                    } else {
                                                        if (Game.mode == 8 && (animType == 1 || animType == 2)) {
                                                            Game.advanceState(Game.getImageData(other), Game.getImageData(Game.pendingLayout), otherStats[0]);
                                                        }
                                                        int command;
                                                        // The low bit of the roll picks command 9 or 0.
                                                        if ((roll & 1) == 0) {
                                                            command = 9;
                                                        } else {
                                                            command = 0;
                                                        }

                                                        Game.postCommand(command, 1);
                                                        Game.rowOffset = 5;
                                                        Game.stopAll();
                                                        Game.playIfEnabled(3);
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
                            moveWithCollision(state, 0, 0, 0, 0, false, true);
                            return;
                        default:
                            break;
                    }
                } else if (facingInfo >= 0) { // Entering a new state
                    switch (facingInfo) {
                        case 0:
                            setHidden(state, false);
                            break;
                        case 9:
                            Game.lastTile = -1;
                            break;
                        case 11:
                            Game.gridDepth = 0;
                            break;
                        default:
                            break;
                    }
                    // Every entry resets the object's page to 0 before the per-type setup.
                    setPage(state, 0, 0);
                    switch (animType) {
                        case 0:
                            Game.hoverItem = null; // Remove focus on the item
                            setHidden(state, true);
                            break;
                        case 1:
                        case 2:
                            // Sets bit 64 in stats[8] of the Game.teamSize * 2 objects starting at
                            // index 8, then continues into the type 11 setup.
                            Game.blockHeight = -1;
                            for (int idx = 8; idx < 8 + (Game.teamSize << 1); idx++) {
                                Object[] player = (Object[]) Game.spriteTable[idx];
                                Object[] playerData = (Object[]) player[3];
                                short[] playerStats = (short[]) playerData[0];
                                playerStats[8] |= 64;
                            }
                            // fall through
                        case 11:
                            {
                                // Game.hoverItem and Game.focusItem must both be set when entering
                                // types 1, 2 and 11.
                                Object[] target = (Object[]) Game.hoverItem;
                                short[] targetInfo = (short[]) target[1];
                                Object[] focus = (Object[]) Game.focusItem;
                                short[] focusInfo = (short[]) focus[1];

                                short startX = stateInfo[5];
                                short startY = stateInfo[6];
                                short startZ = stateInfo[7];
                                if (targetInfo[17] != 2 || (Game.gridWidth == 5 && Game.bonusValue == 1)) {
                                    applyAnchor((Object[]) Game.hoverItem, 0);
                                } else {
                                    // Game.gridWidth 5 with Game.bonusValue 1 never reaches this
                                    // point, so pose 2 appears only for bonus values other than 1
                                    // and 2.
                                    short pose = Game.gridWidth != 5 ? (Game.gridWidth == 7 || Game.gridWidth == 8) ? (short) 6 : (short) 1 : (short) (Game.bonusValue != 2 ? 2 : 3);
                                    switchPage((Object[]) Game.hoverItem, 3, pose, (short) 0, false);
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
                                    if (Game.gridWidth == 5 && Game.bonusValue == 1) {
                                        Game.hoverItem = null;
                                        Game.focusItem = state;
                                        int nextInt = cRockTheRim.random.nextInt();
                                        // Jitter: dx and dy each shift by -3..4, and dz drops by
                                        // 10..17.
                                        dx += (nextInt & 7) - 3;
                                        int rest = nextInt >> 3;
                                        dy += (rest & 7) - 3;
                                        dz -= (rest >> 3 & 7) + 10;
                                        Game.cursorRow = targetInfo[5];
                                        Game.fontHeight = targetInfo[6];
                                        Game.fontSpacing = targetInfo[7];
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
                                // distX 100 and cameraOffset 100 give 29 + 29 * 100 / 200 = 43.
                                // Game.cameraOffset must not be 0.
                                Game.gridX = peakHigh - peakLow;
                                Game.gridX = peakLow + Game.gridX * distX / (Game.cameraOffset << 1);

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
                                moveWithCollision(state, stateInfo[8], stateInfo[9], stateInfo[10], 1, false, false);
                                setActiveObject(state);
                                break;
                            }
                        case 3:
                        case 4:
                        case 10:
                            {
                                if (Game.hoverItem == null) {
                                    if (Game.mode == 10) {
                                        setPendingState(state, 8);
                                        Game.hoverItem = (Object[]) Game.spriteTable[8];
                                    } else {
                                        setPendingState(state, 6);
                                    }
                                } else {
                                    short startX = stateInfo[5];
                                    short startY = stateInfo[6];
                                    short startZ = stateInfo[7];
                                    Object[] target = (Object[]) Game.hoverItem;
                                    short[] targetInfo = (short[]) target[1];
                                    if (!(animType == 3 || animType == 4)) {
                                        applyAnchor(target, Game.gridDepth);
                                    } else if (targetInfo[18] == 30 || targetInfo[18] == 31) {
                                        switchPage(target, 4, (short) 35, (short) 0, false);
                                    } else {
                                        short frame = Game.chooseSpriteFrame(target, true);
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

                                    // With Game.gridWidth 26 and target [17] and [38] both 0, the
                                    // target is released and this object becomes the focus.
                                    if (targetInfo[17] == 0 && Game.gridWidth == 26 && targetInfo[38] == 0) {
                                        Game.hoverItem = null;
                                        Game.focusItem = state;
                                        Game.cursorRow = targetInfo[5];
                                        Game.fontHeight = targetInfo[6];
                                        Game.fontSpacing = targetInfo[7];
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
                                    moveBy(state, ((startX + stateInfo[8]) + (dx % stateInfo[26])), ((startY + stateInfo[9]) + (dy % stateInfo[26])), ((startZ + stateInfo[10]) + (dz % stateInfo[26])), 0);
                                    setActiveObject(state);
                                    stateInfo[28] = 0;
                                }
                                break;
                            }
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            Game.blockHeight = -1;
                            for (int idx = 0; idx < (Game.teamSize << 1); idx++) {
                                Object[] player = (Object[]) Game.spriteTable[idx + 8];
                                Object[] playerData = (Object[]) player[3];
                                short[] playerStats = (short[]) playerData[0];
                                playerStats[8] |= 64;
                            }

                            stateInfo[28] = 0;
                            // Type 8 keeps Game.hoverItem as its steering target.
                            if (animType != 8) {
                                Game.hoverItem = null;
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
                                moveBy(state, stateInfo[8], stateInfo[9], stateInfo[10], 1);
                            }
                            setActiveObject(state);
                            // Delays the collision scan of the running branch by ten steps.
                            Game.gridY = 10;
                            if (Game.activeObject != null) {
                                checkNearerTarget(state);
                            }
                            break;
                        case 9:
                            {
                                Game.cameraDirection = null;
                                stateInfo[27] = 0; // update current step
                                stateInfo[26] = 0; // update steps
                                moveWithCollision(state, 0, 0, 0, 0, false, true);
                                setActiveObject(state);
                                Game.blockHeight = -1;
                                Game.currentBlock = null;
                                // Yields a value in 120..199; the mask keeps the remainder
                                // non-negative.
                                Game.difficulty = ((cRockTheRim.random.nextInt() & Integer.MAX_VALUE) % 80) + 120;

                                int command = 6;
                                // Command 40 is used only when exactly 60000 remains; otherwise
                                // command 6.
                                if (Game.remainingMillis == 60000) {
                                    command = 40;
                                }
                                Game.postCommand(command, 1);
                                if (Game.activeLayout != null) {
                                    Game.gameState = 6;
                                    Game.animStep2 = 0;
                                    Game.scrollSpeed = 0;
                                    Game.pageCount = -1;
                                }
                                break;
                            }
                        default:
                            break;
                    }

                    // Update cursor position
                    if (Game.hoverItem != null) {
                        short[] hoverInfo = (short[]) ((Object[]) Game.hoverItem)[1];
                        // Type 3 places the cursor at the target's [11..13]; other types use its
                        // [5..7].
                        if (animType == 3) {
                            Game.cursorRow = hoverInfo[11];
                            Game.fontHeight = hoverInfo[12];
                            Game.fontSpacing = hoverInfo[13];
                        } else {
                            Game.cursorRow = hoverInfo[5];
                            Game.fontHeight = hoverInfo[6];
                            Game.fontSpacing = hoverInfo[7];
                        }
                    }
                    return;
                }
                return;
            }
            case 2:
                UnitController.updateUnit(entity);
                return;
            case 3:
                Game.updateSprite(entity);
                return;
            // Unknown types are left unchanged.
            default:
                return;
        }
    }
}
