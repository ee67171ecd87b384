/**
 * Per-tick behaviour for court units. A unit is an Object[] whose [1] is its short[] state and
 * whose [3] is an Object[] holding a short[] at [0] and a byte[] at [2]. In the state, [18] is the
 * current action and [5], [6], [7] are x, y and height. [8] to [10] are per-tick steps, [1] is the
 * current page, [2] its frame count and [3] the frame shown. [26] and [27] hold a duration and a
 * tick counter. Bit 2 of [21] is the facing flag, clear meaning +x. [0] holds the unit's own index
 * into Game.units, as the lookups through [38] and [39] show.
 */
public final class ActiveObjectController {
    private static int currentMode;
    private static int[][] frameRanges = {
            { 172, 180 }, { 182, 190 }, { 191, 199 }, { 200, 208 }, { 209, 217 },
            { 218, 226 }, { 227, 235 }, { 236, 244 }, { 245, 253 }, { 254, 262 },
            { 263, 271 }, { 272, 280 }, { 281, 289 }, { 299, 307 }, { 290, 298 }
    };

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
        byte[] layerInfo = Game.statsOf(unit);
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
                                    setState(self, 69);
                                    break;
                                }
                            } else if (action == 5 && selfInfoState[2] == selfX && selfInfoState[3] == selfY) {
                                setState(self, 49);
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
                            if (Game.ballHandler == self) {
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
                                // Example: Game.tuning[59] = 10 and half-widths 6 and 7 give
                                // reachX = 22, so a team-1 unit aims at focus x + 22 and a team-0
                                // unit at focus x - 22.
                                if (action == 8) {
                                    short focusY = Game.focusState[6];
                                    int offsetX = Game.tuning[59] - 1;
                                    int offsetY = Game.tuning[60] - 1;
                                    int reachX = offsetX + (selfData[6] + Game.focusData[6]);
                                    int targetX;
                                    if (selfInfoState[0] == 1) {
                                        targetX = Game.focusState[5] + reachX;
                                    } else {
                                        targetX = Game.focusState[5] - reachX;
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
                                if ((Game.keysHeld & 0x4010) == 0 && !forceLeft || forceRight) {
                                    if ((Game.keysHeld & 0x8040) == 0 && !forceRight) {
                                        if ((Game.keysHeld & 0x3104) != 0) {
                                            selfState[8] = 0;
                                        } else if ((Game.keysHeld & 0x82) != 0) {
                                            selfState[8] = (short) -diagonalSpeed;
                                        } else if ((Game.keysHeld & 0x208) != 0) {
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
                                if ((Game.keysHeld & 0x1004) != 0) {
                                    selfState[9] = (short) -selfState[29];
                                } else if ((Game.keysHeld & 0x2100) != 0) {
                                    selfState[9] = selfState[29];
                                } else if ((Game.keysHeld & 0xc050) != 0) {
                                    selfState[9] = 0;
                                } else if ((Game.keysHeld & 0xa) != 0) {
                                    selfState[9] = (short) -diagonalSpeed;
                                } else if ((Game.keysHeld & 0x280) != 0) {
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
                                if (selfInfoState[0] != Game.possessionTeam && Game.possessionTeam != -1
                                        && ((selfInfoState[8] & 2) != 0 || (selfInfoState[8] & 0x8000) != 0)
                                        || Game.autoPlay && Game.passPending) {
                                    backpedal = turnAround;
                                    boolean keepFacing;
                                    if (selfState[1] != upAnim && selfState[1] != downAnim || Game.autoPlay && Game.passPending) {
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
                                        if (Game.ballState[18] != 3 && Game.ballState[18] != 4 || Game.ballTarget == null) {
                                            lookX = Game.focusState[5];
                                        } else {
                                            lookX = ((short[]) ((Object[]) Game.ballTarget)[1])[5];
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
                            if (turning && self == Game.ballHandler) {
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
                                    setState(self, 32);
                                } else if (Game.ballHandler == self) {
                                    setState(self, 33);
                                } else {
                                    setState(self, 34);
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
                                int dxToFocus = Game.focusState[5] - selfState[5];
                                int keys;
                                // In game mode 10, a unit that is not Game.playerUnit reads
                                // Game.remoteKeys.
                                if (Game.gameMode == 10 && Game.playerUnit != self) {
                                    keys = Game.remoteKeys;
                                } else {
                                    keys = Game.keysPressed;
                                }
                                if ((keys & 0x10020) != 0) {
                                    if ((selfInfoState[8] & 0x2000) != 0
                                            && (selfInfoState[0] == 0 && dxToFocus > 0 || selfInfoState[0] == 1 && dxToFocus < 0)) {
                                        setState(self, 49);
                                    }
                                    break;
                                }
                                if ((keys & 1) != 0) {
                                    if ((selfInfoState[8] & 0x1000) != 0 && Game.focusState[18] != 19) {
                                        setState(self, 52);
                                    }
                                    break;
                                }
                                if ((keys & 0x400) != 0) {
                                    if ((selfInfoState[8] & 0x4000) != 0
                                            && (selfInfoState[0] == 0 && dxToFocus > 0 || selfInfoState[0] == 1 && dxToFocus < 0)) {
                                        setState(self, 56);
                                    }
                                    break;
                                }
                                setState(self, 34);
                            }
                            break;
                        }
                        case 9:
                        case 10:
                            // The counter is tested before it is incremented, so a duration of 0
                            // moves on after a single tick.
                            if (selfState[27] >= selfState[26]) {
                                if (action == 9) {
                                    setState(self, 11);
                                } else {
                                    setState(self, 12);
                                }
                            }
                            selfState[27]++;
                            break;
                        case 11:
                        case 12:
                            // Release happens on the last frame of the page, when [3] reaches [2]
                            // - 1. This end-of-page test recurs throughout.
                            if (selfState[3] >= selfState[2] - 1) {
                                setState(self, 13);
                                int distToMarked = selfState[5] - Game.markedState[5] < 0
                                        ? -(selfState[5] - Game.markedState[5])
                                        : selfState[5] - Game.markedState[5];
                                // Page 50 with the mark 53 to 106 units away in x picks ball
                                // action 4 instead of 3 on a coin flip. Both bounds are inclusive.
                                if (selfState[1] == 50 && distToMarked >= 53 && distToMarked <= 106
                                        && (cRockTheRim.random.nextInt() & 1) == 0) {
                                    setState((Object[]) Game.ball, 4);
                                } else {
                                    setState((Object[]) Game.ball, 3);
                                }
                                if (action == 11) {
                                    Game.ballTarget = Game.basket;
                                } else {
                                    Game.ballTarget = (Object[]) Game.units[8 + Game.teamSize];
                                }
                                Game.ballThrower = self;
                                stopMotion((Object[]) Game.ball);
                                if (selfState[1] == 39) {
                                    Game.shotKind = 2;
                                    Game.ballPhase = 26;
                                } else {
                                    Game.ballPhase = 55;
                                }
                                Game.playSound(0);
                            }
                            break;
                        case 13:
                            if (selfState[3] >= selfState[2] - 1) {
                                setState(self, 34);
                                break;
                            }
                            // Unless the page is 40, a mark still in action 66 or 67 is sent back
                            // to 34 on each tick of this action.
                            if (selfState[1] != 40 && (Game.markedState[18] == 66 || Game.markedState[18] == 67)) {
                                setState(Game.markedUnit, 34);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (currentAction <= 24) {
                    Object[] self = unit;
                    short[] selfState = (short[]) unit[1];
                    short[] selfInfoState = (short[]) ((Object[]) self[3])[0];
                    byte[] selfStats = Game.statsOf(self);
                    short selfX = selfState[5];
                    short selfY = selfState[6];
                    short action;
                    switch (action = selfState[18]) {
                        case 14:
                        case 20:
                            // Action 20 reapplies the frame offset on every frame after the first.
                            if (action == 20 && selfState[3] != 0) {
                                setFrameOffset(self, 0, 0, false);
                            }
                            if (selfState[3] >= selfState[2] - 1) {
                                if (action == 20) {
                                    setState(self, 21);
                                    break;
                                }
                                if (selfState[1] == 116) {
                                    setState(self, 16);
                                    break;
                                }
                                setState(self, 15);
                                break;
                            }
                            // When Game.specialShotStep is 2, the three jump pages switch to their
                            // counterparts at the same frame and the unit enters 19. Any other
                            // page drops to 33.
                            if (Game.specialShotStep == 2 && action == 14) {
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
                                        setState(self, 19);
                                        break;
                                    }
                                    default:
                                        setState(self, 33);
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
                            } else if (Game.jumpControl == 1) {
                                finished = !((Game.keysPressed & 1) != 0 && selfState[27] < selfState[26] - 1);
                            } else {
                                finished = selfState[3] >= selfState[2] - 1;
                            }
                            if (finished) {
                                if (action == 21) {
                                    setState(self, 22);
                                } else {
                                    // The release tick, later compared with Game.releaseTime to
                                    // grade the timing.
                                    selfInfoState[30] = (short) Game.clock;
                                    setState(self, 16);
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
                                Object[] player = (Object[]) Game.playerUnit;
                                short[] playerInfoState = null;
                                if (player != null) {
                                    playerInfoState = (short[]) ((Object[]) player[3])[0];
                                }
                                // One 16-bit roll serves both tests below: roll >> 9 ranges 0 to
                                // 127 and roll >> 8 ranges 0 to 255.
                                int roll = cRockTheRim.random.nextInt() & 0xffff;
                                if (action == 22) {
                                    setState(self, 23);
                                } else {
                                    setState(self, 17);
                                }
                                if (action == 22) {
                                    setState(Game.ball, 2);
                                } else {
                                    setState(Game.ball, 1);
                                }
                                applyAnchor(self, 4);
                                moveBy(Game.ball, selfState[11], selfState[12], selfState[13], 0);
                                Game.ballTarget = Game.units[selfInfoState[1]];
                                Game.ballThrower = self;
                                // Point value. It is 1 for action 22 or with Game.options[3] off.
                                // With the option on, bit 2 in infoState[8] always gives 2;
                                // otherwise it is 2 unless |x|, y lie inside one of the zones.
                                pointsDecided: {
                                    if (action != 22 && Game.options[3]) {
                                        if ((selfInfoState[8] & 2) == 0) {
                                            byte[] zoneHeader = (byte[]) Game.shotZones[0];
                                            int absX = selfX < 0 ? -selfX : (int) selfX;
                                            Game.shotPoints = 2;
                                            short[] zoneRects = (short[]) Game.shotZones[1];
                                            int zoneIndex = 0;
                                            while (true) {
                                                // Game.shotZones[1] holds zoneHeader[2] rectangles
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
                                                    Game.shotPoints = 1;
                                                    break pointsDecided;
                                                }
                                                zoneIndex += 4;
                                            }
                                        }
                                        Game.shotPoints = 2;
                                    } else {
                                        Game.shotPoints = 1;
                                    }
                                }
                                // Game mode 8 counts attempts in stats [2] and two-point attempts
                                // in stats [4].
                                if (Game.gameMode == 8) {
                                    selfStats[2]++;
                                    if (Game.shotPoints == 2) {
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
                                    // The player's side is scaled by Game.tuning[3] and the other
                                    // side by Game.tuning[2], in 64ths. Example: 52 * 80 >> 6 =
                                    // 65. A null Game.playerUnit always takes the tuning[2] path,
                                    // so playerInfoState is never read while null.
                                    if (player != null && (player == self || playerInfoState[0] == selfInfoState[0])) {
                                        makeChance = baseChance * Game.tuning[3] >> 6;
                                    } else {
                                        makeChance = baseChance * Game.tuning[2] >> 6;
                                    }
                                    int distanceTier;
                                    if ((distanceTier = selfInfoState[19] / 32) >= 4) {
                                        distanceTier = 3;
                                    }
                                    // Release-timing factor for the player's own jump shot, except
                                    // on page 117. With diff = |releaseTime - release tick|, the
                                    // tier is 3 - 4·diff / releaseTime, so a perfect release uses
                                    // Game.tuning[82]. Example: releaseTime 20 and diff 5 give
                                    // tier 2 and tuning[81]. Game.releaseTime must be nonzero
                                    // here, and diff must stay below it for the index to stay in
                                    // 79 to 82.
                                    if (player == self && action == 16 && selfState[1] != 117) {
                                        int clockDiff;
                                        if ((clockDiff = Game.releaseTime - selfInfoState[30]) < 0) {
                                            clockDiff = -clockDiff;
                                        }
                                        int timingTier = 3 - (clockDiff << 2) / Game.releaseTime;
                                        makeChance = makeChance * Game.tuning[timingTier + 79] / 100;
                                    }
                                    // Set in the shot setup when the shooter had to turn. The
                                    // penalty is Game.tuning[83 + tier], with the tier being
                                    // infoState[19] / 32 capped at 3.
                                    if (Game.turnedForShot) {
                                        makeChance -= Game.tuning[distanceTier + 83];
                                    }
                                }
                                Game.lastShooter = self;
                                Game.popupX = selfState[23];
                                // A miss is a roll at or above makeChance, which is never tested
                                // under autoPlay. Game mode 10 with challenge 5 always misses.
                                if (!Game.autoPlay && roll >> 9 >= makeChance || Game.gameMode == 10 && Game.challengeType == 5) {
                                    Game.ballPhase = 5;
                                    if (Game.gameMode != 10 || Game.challengeType != 5) {
                                        // Miss direction from a 7-bit roll: 1 below the low cut, 2
                                        // at or above the high cut, and 0 between them. Bit 2 or
                                        // tier 4 shooters use the cuts 64 and 100.
                                        int bounceRoll = cRockTheRim.random.nextInt() & 0x7f;
                                        if ((selfInfoState[8] & 2) != 0 || selfInfoState[6] == 4) {
                                            if (bounceRoll <= 64) {
                                                Game.missDirection = 1;
                                            } else if (bounceRoll >= 100) {
                                                Game.missDirection = 2;
                                            } else {
                                                Game.missDirection = 0;
                                            }
                                        } else {
                                            // For other shooters the cuts follow release timing.
                                            // Within a quarter of releaseTime, 1 and 2 get 7 and 6
                                            // chances in 128. A recorded tick below releaseTime
                                            // uses the cuts 50 and 115, and one above it uses 15
                                            // and 75. A zero releaseTime counts as tier 0.
                                            int clockOffset = Game.releaseTime - selfInfoState[30];
                                            int clockTier = 0;
                                            if (Game.releaseTime != 0) {
                                                clockTier = ((clockOffset < 0 ? -clockOffset : clockOffset) << 2) / Game.releaseTime;
                                            }
                                            if (clockTier == 0) {
                                                if (bounceRoll <= 6) {
                                                    Game.missDirection = 1;
                                                } else if (bounceRoll >= 122) {
                                                    Game.missDirection = 2;
                                                } else {
                                                    Game.missDirection = 0;
                                                }
                                            } else if (clockOffset > 0) {
                                                if (bounceRoll <= 50) {
                                                    Game.missDirection = 1;
                                                } else if (bounceRoll >= 115) {
                                                    Game.missDirection = 2;
                                                } else {
                                                    Game.missDirection = 0;
                                                }
                                            } else if (bounceRoll <= 15) {
                                                Game.missDirection = 1;
                                            } else if (bounceRoll >= 75) {
                                                Game.missDirection = 2;
                                            } else {
                                                Game.missDirection = 0;
                                            }
                                        }
                                    } else {
                                        Game.missDirection = 0;
                                    }
                                    if ((selfInfoState[8] & 2) == 0 && selfInfoState[6] != 4) {
                                        Game.shotQuality = 0;
                                    } else {
                                        Game.shotQuality = 0;
                                    }
                                } else {
                                    if ((selfInfoState[8] & 2) == 0 && selfInfoState[6] != 4) {
                                        if (selfInfoState[6] == 3) {
                                            Game.shotQuality = 4;
                                        } else if (selfInfoState[6] == 2) {
                                            Game.shotQuality = 3;
                                        } else {
                                            Game.shotQuality = 2;
                                        }
                                    } else {
                                        Game.shotQuality = 4;
                                    }
                                    // Reached on a passing roll and on every autoPlay shot. This
                                    // test chooses between phases 4 and 7, or 3 and 8 for action
                                    // 22.
                                    if (roll >> 8 < makeChance) {
                                        if (action == 22) {
                                            Game.ballPhase = 3;
                                        } else {
                                            Game.ballPhase = 4;
                                            if (Game.shotPoints == 2 && player != self) {
                                                Game.playSound(13);
                                            }
                                            if (selfState[1] != 117) {
                                                // Only a release on the exact tick clears the bonus
                                                // and, for the player's own two-pointer, plays sound
                                                // 13.
                                                if (Game.clock == Game.releaseTime) {
                                                    Game.timingBonus = 0;
                                                }
                                                if (Game.shotPoints == 2 && player == self && Game.clock == Game.releaseTime) {
                                                    Game.playSound(13);
                                                }
                                            }
                                        }
                                    } else if (action == 22) {
                                        Game.ballPhase = 8;
                                    } else {
                                        Game.ballPhase = 7;
                                    }
                                    Game.missDirection = 3;
                                }
                                Game.playSound(0);
                                Game.shotInFlight = true;
                                Game.resetPlay();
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
                                setState(self, landing);
                            }
                            selfState[27] += 2;
                            break;
                        }
                        case 18:
                        case 24:
                            if (selfState[3] >= selfState[2] - 1) {
                                setState(self, 34);
                            }
                            break;
                        case 19:
                            if (selfState[3] >= selfState[2] - 1) {
                                setState(self, 74);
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
                    byte[] selfStats = Game.statsOf(self);
                    short action;
                    switch (action = selfState[18]) {
                        case 25:
                            // Run-up at a constant step. Game.shotKind is cleared before the jump
                            // starts.
                            moveBy(self, selfState[8], selfState[9], 0, 1);
                            if (selfState[3] >= selfState[2] - 1) {
                                Game.shotKind = 0;
                                setState(self, 26);
                            }
                            break;
                        case 26: {
                            selfState[27]++;
                            // peakFrame = [26] - 3. While Game.zoomActive with zoomStep 1, the
                            // zoom ramps as (150·t - 3) / (peakFrame - 2) and jumps to 300 one
                            // tick after the peak. Example: peakFrame 6 gives 36 at tick 1, 74 at
                            // tick 2 and 224 at tick 6, then 300. [26] must not be 5 here.
                            int peakFrame = selfState[26] - 3;
                            if (Game.zoomActive && Game.zoomStep == 1) {
                                if (selfState[27] < peakFrame + 1) {
                                    Game.setZoom((150 * selfState[27] - 3) / (peakFrame + 1 - 3));
                                } else if (selfState[27] == peakFrame + 1) {
                                    Game.setZoom(300);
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
                            if (Game.shotKind != 1) {
                                // Game.shotKind 1 skips the blocker scan. Every other-team unit
                                // from index 8 counts when it is within Game.tuning[56] on y, with
                                // a horizontal gap below Game.tuning[55], on the greater-x side
                                // for team 0 and the smaller-x side for team 1.
                                for (int index = 8; index < Game.unitCount; index++) {
                                    Object[] other;
                                    short[] otherState = (short[]) (other = (Object[]) Game.units[index])[1];
                                    Object[] otherInfo;
                                    short[] otherInfoState = (short[]) (otherInfo = (Object[]) other[3])[0];
                                    byte[] otherData = (byte[]) otherInfo[2];
                                    if (Game.units[index] != self && otherInfoState[0] != selfInfoState[0]) {
                                        int dx = otherState[5] - selfState[5];
                                        int rawDy = otherState[6] - selfState[6];
                                        int absDy = rawDy < 0 ? -rawDy : rawDy;
                                        int gapX = (dx < 0 ? -dx : dx) - otherData[6] - selfData[6];
                                        if (absDy < Game.tuning[56] && (selfInfoState[0] == 0 && dx > 0 && gapX < Game.tuning[55]
                                                || selfInfoState[0] == 1 && dx < 0 && gapX < Game.tuning[55])) {
                                            blockerNear = true;
                                            if (otherState[18] == 52) {
                                                // The shift binds after the sum, giving (128 + the
                                                // blocker's byte [4] - the dunker's infoState[20]) /
                                                // 2. Example: 60 and 40 give 74. That is then scaled
                                                // in 64ths by Game.tuning[17] for the controlled
                                                // team or [16] otherwise. Bit 0x400 in the dunker's
                                                // infoState[8] makes every block fail.
                                                int blockSkill = 128 + otherData[4] - selfInfoState[20] >> 1;
                                                int blockChance;
                                                if (Game.controlledUnit != null && (Game.controlledUnit == other
                                                        || Game.controlledInfo[0] == otherInfoState[0])) {
                                                    blockChance = blockSkill * Game.tuning[17] >> 6;
                                                } else {
                                                    blockChance = blockSkill * Game.tuning[16] >> 6;
                                                }
                                                if ((roll & 0x7f) < blockChance && (selfInfoState[8] & 0x400) == 0) {
                                                    blocked = true;
                                                    if (Game.gameMode == 8) {
                                                        Game.recordBlock(Game.statsOf(other), selfStats, otherInfoState[0]);
                                                    }
                                                    // Leaves the blocker scan at the first successful
                                                    // block.
                                                    break;
                                                }
                                                // A failed blocker is put into 47, and the roll
                                                // moves on to fresh bits for the next one.
                                                setState(other, 47);
                                                Game.blockAttempted = true;
                                                roll >>= 7;
                                            } else if (selfState[27] >= selfState[26] >> 1 && otherState[18] != 71
                                                    && otherState[18] != 51 && otherState[18] != 52 && otherState[18] != 47
                                                    && otherState[7] <= 0 && (otherInfoState[8] & 0x400) == 0) {
                                                // Other nearby defenders past the arc's midpoint
                                                // react with 71. They must be grounded, not already
                                                // in 71, 51, 52 or 47, and without bit 0x400.
                                                setState(other, 71);
                                            }
                                        }
                                    }
                                }
                            }
                            // A block ends the dunk at once: the dunker goes to 47 and the ball to
                            // action 5.
                            if (blocked) {
                                Game.showBanner(0, 1);
                                Game.bannerTimer = 5;
                                setState(self, 47);
                                setState((Object[]) Game.ball, 5);
                                Game.ballThrower = self;
                                Game.setGameEvent(3);
                                Game.cameraMode = 3;
                                break;
                            }
                            // Bit 0x400 turns the zoom on once; zoomActive stays set until the
                            // drop from the rim ends.
                            if (!Game.zoomActive && (selfInfoState[8] & 0x400) != 0) {
                                Game.zoomActive = true;
                                Game.zoomStep = 1;
                                Game.cameraMode = 0;
                            }
                            // The dunk finishes on the tick before [26]. Slow motion starts only
                            // with the zoom off, outside autoPlay and when enabled.
                            if (selfState[27] >= selfState[26] - 1) {
                                Game.cameraMode = 3;
                                if (!Game.zoomActive && !Game.slowMotion && Game.slowMotionEnabled && !Game.autoPlay) {
                                    Game.slowMotion = true;
                                    Game.slowMotionTimer = 0;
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
                                Game.shotPoints = 1;
                                Game.lastShooter = self;
                                Game.popupX = selfState[23];
                                int rimAction;
                                // 6 chances in 128 (low bits 122 to 127) of a missed dunk, except
                                // under autoPlay or with bit 0x400.
                                if (!Game.autoPlay && (roll & 0x7f) >= 122 && (selfInfoState[8] & 0x400) == 0) {
                                    Game.shotQuality = 0;
                                    rimAction = 5;
                                } else {
                                    if (selfState[1] == 35) {
                                        Game.shotQuality = 3;
                                    } else {
                                        Game.shotQuality = 2;
                                    }
                                    if ((roll & 1) == 0) {
                                        rimAction = 6;
                                    } else {
                                        rimAction = 2;
                                    }
                                    int soundId;
                                    if (selfState[1] == 35) {
                                        ScoreFeed.show(9, Game.popupX);
                                        soundId = 11;
                                        if (Game.gameMode == 8) {
                                            selfStats[7]++;
                                        }
                                    } else if (blockerNear) {
                                        ScoreFeed.show(3, Game.popupX);
                                        soundId = 12;
                                        Game.showBanner(9, 1);
                                    } else if (hangOnRim) {
                                        ScoreFeed.show(4, Game.popupX);
                                        soundId = 12;
                                    } else if (selfState[1] != 5 && selfState[1] != 2) {
                                        ScoreFeed.show(2, Game.popupX);
                                        soundId = 12;
                                    } else {
                                        ScoreFeed.show(1, Game.popupX);
                                        soundId = 11;
                                    }
                                    Game.playSound(soundId);
                                    if (Game.options[4]) {
                                        Game.vibrate(1000);
                                    }
                                }
                                // The unit at infoState[1] gets rimAction: 5 on a miss, otherwise
                                // 6 or 2 on a coin flip.
                                setState((Object[]) Game.units[selfInfoState[1]], rimAction);
                                if (hangOnRim) {
                                    setState(self, 27);
                                    break;
                                }
                                setState(self, 28);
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
                                setState(self, 28);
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
                                setState(self, 29);
                                Game.zoomActive = false;
                                Game.slowMotion = false;
                                break;
                            }
                            selfState[27]++;
                            break;
                        }
                        case 29:
                            if (selfState[3] >= selfState[2] - 1) {
                                setState(self, 34);
                            }
                            break;
                        case 30:
                            // Waits for the page to end and for the focus unit to stop being a
                            // teammate in action 11 with [17] at 0. Then, if the ball is in action
                            // 3, the unit jumps (31) once the ball has under 4 ticks left. It
                            // keeps waiting while the ball's [19] is 3 and the ball is aimed at
                            // this unit. Otherwise it goes to 34.
                            if (selfState[3] >= selfState[2] - 1 && (Game.focusState[17] != 0
                                    || Game.focusInfo[0] != selfInfoState[0] || Game.focusState[18] != 11)) {
                                if (Game.ballState[18] == 3) {
                                    if (Game.ballState[26] - Game.ballState[27] < 4) {
                                        setState(self, 31);
                                    }
                                    break;
                                }
                                if (Game.ballState[19] == 3 && Game.ballTarget == self) {
                                    break;
                                }
                                setState(self, 34);
                            }
                            break;
                        case 31: {
                            // Ends after [2] + 1 ticks. A ball still flying at this unit is cut
                            // loose by clearing target and thrower before the unit hangs (27).
                            if (selfState[27] >= selfState[2] + 2 - 1) {
                                short[] ballFlight = (short[]) ((Object[]) Game.ball)[1];
                                if (ballFlight[18] == 3 && Game.ballTarget == self) {
                                    Game.ballTarget = null;
                                    Game.ballThrower = null;
                                }
                                setState(self, 27);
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
                                    short[] partnerState = (short[]) ((Object[]) Game.units[selfState[39]])[1];
                                    if (partnerState[18] != 35 && partnerState[18] != 36 && partnerState[18] != 37
                                            && partnerState[18] != 38 && partnerState[18] != 39) {
                                        setState(self, 34);
                                    }
                                    break waiting;
                                }
                                case 33:
                                    break waiting;
                                case 34:
                                    break standing;
                                case 35: {
                                    short[] partnerState = (short[]) ((Object[]) Game.units[selfState[39]])[1];
                                    // Leaves 35 when the partner is no longer in 5 or 49, or when
                                    // infoState[27] is nonzero.
                                    if (partnerState[18] != 5 && partnerState[18] != 49 || selfInfoState[27] != 0) {
                                        setState(self, 36);
                                    }
                                    break handled;
                                }
                                case 36: {
                                    int firstIndex = 8;
                                    // Scans teamSize units, from index 10 on Game.firstTeam and
                                    // from 8 otherwise, and moves on to 37 only when none of them
                                    // is in action 7.
                                    if (selfInfoState[0] == Game.firstTeam) {
                                        firstIndex = 10;
                                    }
                                    int index;
                                    for (index = firstIndex; index < firstIndex + Game.teamSize; index++) {
                                        short[] otherState = (short[]) ((Object[]) Game.units[index])[1];
                                        if (otherState[18] == 7) {
                                            break;
                                        }
                                    }
                                    if (index == firstIndex + Game.teamSize) {
                                        setState(self, 37);
                                    }
                                    break handled;
                                }
                                case 37:
                                    if (selfState[1] == 55) {
                                        Game.trackAlleyOop(self);
                                    }
                                    if (selfState[3] >= selfState[2] - 1) {
                                        // Page 60 passes the ball to the first other unit in
                                        // action 32: ball action 10, Game.ballPhase 46 and
                                        // Game.nextPhase 39. With no such unit, the unit goes to
                                        // 39 unless Game.alleyOopSet is already true, in which
                                        // case it stays in 37.
                                        if (selfState[1] == 60) {
                                            int index = 8;
                                            while (index < Game.unitCount) {
                                                if (Game.units[index] == self) {
                                                    index++;
                                                    continue;
                                                }
                                                Object[] other = (Object[]) Game.units[index];
                                                if (((short[]) other[1])[18] != 32) {
                                                    index++;
                                                    continue;
                                                }
                                                Game.alleyOopSet = true;
                                                setState(self, 38);
                                                setState((Object[]) Game.ball, 10);
                                                Game.ballThrower = self;
                                                Game.ballTarget = other;
                                                Game.nextPhase = 39;
                                                Game.ballPhase = 46;
                                                Game.phaseDelay = 2;
                                                // Leaves only the search loop.
                                                break;
                                            }
                                            if (!Game.alleyOopSet) {
                                                setState(self, 39);
                                            }
                                            break;
                                        }
                                        if (selfState[1] == 104) {
                                            setState(self, 33);
                                            break;
                                        }
                                        setState(self, 38);
                                    }
                                    break;
                                case 38:
                                    break;
                                case 39:
                                    if (selfState[3] >= selfState[2] - 1) {
                                        setState(self, 33);
                                    }
                                    break handled;
                                case 40:
                                    if (selfState[3] >= selfState[2] - 1) {
                                        setState(self, 41);
                                    }
                                    break handled;
                                case 41: {
                                    short duration = selfState[26];
                                    int remaining = duration - selfState[27] - 1;
                                    int fall = remaining * remaining * selfState[29] / ((duration - 1) * (duration - 1));
                                    int lift = selfState[29] - fall - selfState[7];
                                    selfState[27]++;
                                    if (Game.focusUnit == Game.ball) {
                                        int stepX = Game.ballState[5] - selfState[5];
                                        int stepY = Game.ballState[6] - selfState[6];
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
                                        setState(self, 44);
                                    }
                                    if (Game.keysNew != 0) {
                                        short[] handlerState = (short[]) ((Object[]) Game.ballHandler)[1];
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
                                        setState(self, 43);
                                    }
                                    break handled;
                                }
                                case 43:
                                    if (selfState[3] >= selfState[2] - 1) {
                                        setState(self, 33);
                                    }
                                    break handled;
                                case 44:
                                    if (selfState[3] >= selfState[2] - 1) {
                                        setState(self, 34);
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
                            Game.trackAlleyOop(self);
                            if (selfState[3] >= selfState[2] - 1) {
                                setState(self, 39);
                            }
                            break handled;
                        }
                        // autoPlay sets bit 0x40 on an idle unit, and on its mark as well when the
                        // mark's stored [35], [36] equal its current x, y. Only actions 32 and 33
                        // reach this.
                        if (Game.autoPlay) {
                            selfInfoState[8] |= 0x40;
                            if (Game.markedInfo[35] == Game.markedState[5] && Game.markedInfo[36] == Game.markedState[6]) {
                                Game.markedInfo[8] |= 0x40;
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
                        defending = Game.autoPlay || selfInfoState[0] != Game.possessionTeam && Game.possessionTeam != -1;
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
                        if (Game.gameMode == 10 && Game.challengeType == 7) {
                            int opponentIndex;
                            if (selfState[0] == 8) {
                                opponentIndex = 10;
                            } else {
                                opponentIndex = 8;
                            }
                            short[] opponentState = (short[]) ((Object[]) Game.units[opponentIndex])[1];
                            if ((selfState[21] & 2) == 0) {
                                turnAround = opponentState[5] < selfState[5] - 10;
                            } else {
                                turnAround = opponentState[5] > selfState[5] + 10;
                            }
                        } else if (Game.gameMode != 10 || Game.challengeType != 2) {
                            // The ball handler faces its team's direction, with bit 2 clear for
                            // team 0. When it already faces that way, each finished idle page is
                            // replaced. Page 45 hands over to the page stored in [28]. Otherwise a
                            // coin picks 43 or 44, which repeats directly if already showing, or
                            // else page 45 plays first and the choice is stored.
                            if (Game.ballHandler == self && (Game.gameMode != 10 || Game.challengeType != 7)) {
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
                                if (Game.focusState != null) {
                                    lookX = Game.focusState[5];
                                } else {
                                    lookX = Game.ballState[5];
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
                    byte[] selfStats = Game.statsOf(self);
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
                                if (Game.ballHandler == self) {
                                    setState(self, 33);
                                    break;
                                }
                                setState(self, 34);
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
                            if (selfState[28] < 2 && Game.focusState[17] == 0 && Game.focusInfo[0] != selfInfoState[0]) {
                                if (Game.focusState[17] == 0 && Game.focusState[20] == -1 && Game.focusState[19] == -1) {
                                    // applyAnchor(self, 0) writes the hand position into [11] to
                                    // [13] before they are read.
                                    applyAnchor(self, 0);
                                    short handX = selfState[11];
                                    short handY = selfState[12];
                                    short handZ = selfState[13];
                                    short ballX = Game.ballState[5];
                                    short ballY = Game.ballState[6];
                                    short ballZ = Game.ballState[7];
                                    boolean touching = true;
                                    // Height overlap uses Game.tuning[48] around the ball's
                                    // 11-unit extent. For action 50 a height match alone counts,
                                    // and the hand is pulled onto the ball, 5 past its x.
                                    if (handZ + Game.tuning[48] <= ballZ) {
                                        touching = false;
                                    }
                                    if (handZ - Game.tuning[48] >= ballZ + 11) {
                                        touching = false;
                                    }
                                    if (action == 50 && touching) {
                                        moveBy(self, ballX + 5 - handX, ballY - handY, 0, 1);
                                    } else {
                                        if (handX + Game.tuning[46] <= ballX) {
                                            touching = false;
                                        }
                                        if (handX - Game.tuning[46] > ballX + 11) {
                                            touching = false;
                                        }
                                        if (handY + Game.tuning[47] <= ballY - 11) {
                                            touching = false;
                                        }
                                        if (handY - Game.tuning[47] > ballY + 11) {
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
                                        // Game.controlledUnit is null.
                                        int skill = 128 + selfInfoState[21] - Game.focusInfo[18] >> 1;
                                        int chance;
                                        if (Game.controlledUnit != null && (Game.controlledUnit == self
                                                || Game.controlledInfo[0] == selfInfoState[0])) {
                                            chance = skill * Game.tuning[11] >> 6;
                                        } else {
                                            chance = skill * Game.tuning[10] >> 6;
                                        }
                                        if ((roll & 0x7f) >= chance && action != 50
                                                || Game.difficulty == 7 && (Game.controlledUnit == null || Game.difficulty != 7)) {
                                            break;
                                        }
                                        short stealSkill = selfInfoState[21];
                                        int stealChance;
                                        if (Game.controlledUnit != null && (Game.controlledUnit == self
                                                || Game.controlledInfo[0] == selfInfoState[0])) {
                                            stealChance = stealSkill * Game.tuning[11] >> 6;
                                        } else {
                                            stealChance = stealSkill * Game.tuning[10] >> 6;
                                        }
                                        // A second test on the same roll, 0 to 127, against the
                                        // scaled infoState[21]. Passing takes the ball cleanly and
                                        // this unit becomes 33. Failing puts the ball in action 5
                                        // and both units in 34.
                                        if (roll >> 9 < stealChance) {
                                            if (Game.gameMode == 8) {
                                                selfStats[9]++;
                                                Game.setTeamReaction(selfInfoState[0], 2);
                                                Game.setTeamReaction((selfInfoState[0] + 1) % 2, 0);
                                            }
                                            Game.showBanner(1, 1);
                                            Game.bannerTimer = 5;
                                            setState(Game.focusUnit, 34);
                                            setState(self, 33);
                                            Game.focusInfo[8] |= 0x40;
                                            Game.playSound(1);
                                            Game.flashTime = 1000;
                                            stopMotion(self);
                                            break;
                                        }
                                        Game.ballThrower = Game.ballHandler;
                                        setState((Object[]) Game.ball, 5);
                                        setState(Game.focusUnit, 34);
                                        setState(self, 34);
                                        break;
                                    }
                                } else if (Game.focusState[18] == 14 || Game.focusState[18] == 15
                                        || Game.focusState[18] == 25 || Game.focusState[18] == 26) {
                                    // Near a shooting focus (actions 14, 15, 25 or 26), the unit
                                    // may jump to block (52) with a chance of infoState[22] in
                                    // 128.
                                    int dx = Game.focusState[5] - selfState[5];
                                    int dy = Game.focusState[6] - selfState[6];
                                    int gapX = (dx < 0 ? -dx : dx) - Game.focusData[6] - selfData[6];
                                    int absDy = dy < 0 ? -dy : dy;
                                    if (absDy < Game.tuning[56] && gapX < Game.tuning[55]
                                            && (cRockTheRim.random.nextInt() & 0xff & 0x7f) < selfInfoState[22]) {
                                        setState(self, 52);
                                        break;
                                    }
                                }
                            }
                            if (selfState[3] >= selfState[2] - 1) {
                                // Key mask 0x10020 still held by the controlling player at the end
                                // of the page goes back to chasing (8).
                                if ((Game.keysPressed & 0x10020) != 0 && Game.controlledUnit == self
                                        && Game.possessionTeam != selfInfoState[0]) {
                                    setState(self, 8);
                                    break;
                                }
                                setState(self, 34);
                            }
                            break;
                        case 51:
                            if (selfState[3] >= selfState[2] - 1) {
                                setState(self, 52);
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
                                setState(self, 54);
                            }
                            break;
                        }
                        case 53:
                            if (selfState[3] >= selfState[2] - 1) {
                                setState(self, 33);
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
                                if ((Game.keysPressed & 1) != 0 && Game.controlledUnit == self
                                        && Game.possessionTeam != selfInfoState[0]) {
                                    setState(self, 8);
                                    break;
                                }
                                setState(self, 34);
                            }
                            break;
                        case 55:
                            if (selfState[3] >= selfState[2] - 1) {
                                setState(self, 33);
                            }
                            break;
                        case 56:
                            // Shove: checks opposing units until two contacts ([28]) are spent.
                            // Only targets with nothing pending in [19], [20] and in one of the
                            // listed actions can be hit. The contact box is Game.tuning[49] to
                            // [51] around the target's extent.
                            for (int index = 8; index < Game.unitCount && selfState[28] < 2; index++) {
                                if (Game.units[index] != self) {
                                    Object[] other;
                                    short[] otherState = (short[]) (other = (Object[]) Game.units[index])[1];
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
                                            if (selfState[11] + Game.tuning[49] <= otherState[5] - otherData[6]) {
                                                touching = false;
                                            }
                                            if (selfState[11] - Game.tuning[49] > otherState[5] + otherData[6]) {
                                                touching = false;
                                            }
                                            if (selfState[12] + Game.tuning[50] <= otherState[6] - otherData[7]) {
                                                touching = false;
                                            }
                                            if (selfState[12] - Game.tuning[50] > otherState[6] + otherData[7]) {
                                                touching = false;
                                            }
                                            if (selfState[13] + Game.tuning[51] <= otherState[7]) {
                                                touching = false;
                                            }
                                            if (selfState[13] - Game.tuning[51] > otherState[7] + otherData[8]) {
                                                touching = false;
                                            }
                                            if (touching) {
                                                selfState[28]++;
                                                int roll = cRockTheRim.random.nextInt() & 0xffff;
                                                // power averages infoState[23] and [18], and skill
                                                // is (power + 128 - the target's power) / 2.
                                                // Example: 80 against 60 gives 74. A target that is
                                                // not the focus unit has the chance scaled by
                                                // Game.tuning[22] in 64ths.
                                                int power = selfInfoState[23] + selfInfoState[18] >> 1;
                                                int skill = power + 128 - (otherInfoState[23] + otherInfoState[18] >> 1) >> 1;
                                                int chance;
                                                if (Game.controlledUnit != null && Game.controlledInfo[0] == selfInfoState[0]) {
                                                    chance = skill * Game.tuning[21] >> 6;
                                                } else {
                                                    chance = skill * Game.tuning[20] >> 6;
                                                }
                                                if (Game.focusUnit != other) {
                                                    chance = chance * Game.tuning[22] >> 6;
                                                }
                                                if ((roll & 0x7f) < chance) {
                                                    int knockSkill = power >> 1;
                                                    int knockChance;
                                                    if (Game.controlledUnit != null && Game.controlledInfo[0] == selfInfoState[0]) {
                                                        knockChance = knockSkill * Game.tuning[21] >> 6;
                                                    } else {
                                                        knockChance = knockSkill * Game.tuning[20] >> 6;
                                                    }
                                                    // A shoved ball holder loses the ball whatever the
                                                    // next test gives. The second test on the same roll
                                                    // sends the target to 46, and otherwise to 45.
                                                    if (Game.ballHandler == other) {
                                                        Game.ballThrower = other;
                                                        setState((Object[]) Game.ball, 5);
                                                    }
                                                    if (roll >> 9 < knockChance) {
                                                        if (Game.gameMode == 8) {
                                                            selfStats[11]++;
                                                            Game.setTeamReaction(selfInfoState[0], 2);
                                                            Game.setTeamReaction((selfInfoState[0] + 1) % 2, 0);
                                                        }
                                                        setState((Object[]) other, 46);
                                                    } else {
                                                        setState((Object[]) other, 45);
                                                    }
                                                    if ((selfState[21] & 2) == 0) {
                                                        setFacing(other, 2);
                                                    } else {
                                                        setFacing(other, 0);
                                                    }
                                                    // Vibrates only when the player's unit is one of the
                                                    // two. The breaks here end the whole scan.
                                                    if (Game.playerUnit != other && self != Game.playerUnit) {
                                                        break;
                                                    }
                                                    Game.vibrate(500);
                                                    break;
                                                }
                                            }
                                        } else if (Game.focusState[18] == 14 || Game.focusState[18] == 15
                                                || Game.focusState[18] == 25 || Game.focusState[18] == 26) {
                                            int dx = otherState[5] - selfState[5];
                                            int dy = otherState[6] - selfState[6];
                                            int gapX = (dx < 0 ? -dx : dx) - otherData[6] - selfData[6];
                                            int absDy = dy < 0 ? -dy : dy;
                                            // Tests the focus unit's action but this candidate's
                                            // position, with the same jump chance as in 49 and 50.
                                            if (absDy < Game.tuning[56] && gapX < Game.tuning[55]
                                                    && (cRockTheRim.random.nextInt() & 0xff & 0x7f) < selfInfoState[22]) {
                                                setState(self, 52);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if (selfState[3] >= selfState[2] - 1) {
                                // Mask 0x400 held by the controller at page end returns to chasing
                                // (8).
                                if ((Game.keysPressed & 0x400) != 0 && Game.controlledUnit == self
                                        && Game.possessionTeam != selfInfoState[0]) {
                                    setState(self, 8);
                                    break;
                                }
                                setState(self, 34);
                            }
                            break;
                        case 57:
                            if (selfState[3] >= selfState[2] - 1) {
                                setState(self, 33);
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
                            short[] ballFlight = (short[]) ((Object[]) Game.ball)[1];
                            // Only valid while the ball is in action 9. Each team's captain jumps:
                            // the player on mask 0x10021 once the ball's [26] is positive, and
                            // others when the ball's [27] reaches 7.
                            if (ballFlight[18] != 9) {
                                setState(self, 34);
                                break handled;
                            }
                            if (self == Game.teamCaptains[selfInfoState[0]]) {
                                if (self == Game.playerUnit) {
                                    if ((Game.keysPressed & 0x10021) != 0 && ballFlight[26] > 0) {
                                        setState(self, 59);
                                    }
                                } else if (ballFlight[26] > 0 && ballFlight[27] >= 7) {
                                    setState(self, 59);
                                }
                            }
                            break handled;
                        }
                        case 59:
                            if (selfState[3] >= selfState[2] - 1) {
                                setState(self, 60);
                            }
                            break handled;
                        case 60: {
                            int remaining = selfState[26] - selfState[27] - 1;
                            int fall = remaining * remaining * selfState[29] / ((selfState[26] - 1) * (selfState[26] - 1));
                            moveBy(self, 0, 0, selfState[29] - fall - selfState[7], 1);
                            selfState[27]++;
                            // Lands only at height exactly 0.
                            if (selfState[3] >= selfState[2] - 1 && selfState[7] == 0) {
                                setState(self, 62);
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
                                setState(self, 62);
                            }
                            break handled;
                        case 62:
                            if (selfState[7] > 0) {
                                int remaining = selfState[26] - selfState[27] - 1;
                                int fall = remaining * remaining * selfState[29] / ((selfState[26] - 1) * (selfState[26] - 1));
                                moveBy(self, 0, 0, selfState[29] - fall - selfState[7], 1);
                                break;
                            }
                            setState(self, 34);
                            break handled;
                        case 63:
                            if (selfState[3] >= selfState[2] - 1) {
                                setState(self, 58);
                            }
                            break handled;
                        case 64:
                        case 68:
                        case 71:
                        case 73:
                            if (selfState[3] >= selfState[2] - 1) {
                                setState(self, 34);
                            }
                            break handled;
                        case 65:
                            if (selfState[3] >= selfState[2] - 1) {
                                setState(self, 33);
                            }
                            break handled;
                        case 66:
                            if (selfState[3] >= selfState[2] - 1) {
                                setState(self, 67);
                            }
                            break handled;
                        case 67:
                            // For the controlled team, losing possession resets the play. Without
                            // mask 0x10020, or with the focus in 11 or 13 or airborne, the unit
                            // waits for [26] ticks and then returns to 34. With the key held it
                            // goes on to the hand-off below.
                            if (Game.playerUnit != null && selfInfoState[0] == Game.controlledInfo[0]) {
                                if (Game.possessionTeam != Game.controlledInfo[0]) {
                                    Game.resetPlay();
                                    setState(self, 34);
                                    break;
                                }
                                if ((Game.keysPressed & 0x10020) == 0 || Game.focusState[18] == 11 || Game.focusState[18] == 13
                                        || Game.focusState[7] != 0) {
                                    if (selfState[27] >= selfState[26]) {
                                        setState(self, 34);
                                    }
                                    break;
                                }
                            } else {
                                // For other units, lost possession ends the action. Otherwise they
                                // act once [27] reaches the tick in [28], but not on the first or
                                // last tick, nor with the focus airborne or in 11 or 13.
                                if (Game.possessionTeam != selfInfoState[0]) {
                                    setState(self, 34);
                                    break;
                                }
                                if (selfState[27] < selfState[28]) {
                                    break;
                                }
                                if (selfState[27] == 0 || selfState[27] == selfState[26] - 1 || Game.focusState[7] > 0
                                        || Game.focusState[18] == 11 || Game.focusState[18] == 13) {
                                    setState(self, 34);
                                    break;
                                }
                            }
                            // Hand-off: this unit goes to 30 and the ball handler to 11.
                            setState(self, 30);
                            setState((Object[]) Game.ballHandler, 11);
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
                            setFrameOffset(self, 0, frameFlag, true);
                            if (selfState[38] != 0) {
                                lift = -lift;
                            }
                            moveBy(self, selfState[8], lift, 0, 1);
                            if (selfState[3] >= selfState[2] - 1) {
                                setState(self, 1);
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
                        setHidden((Object[]) Game.units[6], false);
                        setHidden((Object[]) Game.units[7], false);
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
                            // clamped to a reach of Game.tuning[59] or [60] plus both half-sizes.
                            // Example: partner at x 100, this unit at 40, reach 30: the offset -60
                            // clamps to -30, so the target x is 70.
                            Object[] unit1;
                            short[] state1 = (short[]) (unit1 = (Object[]) Game.units[state[39]])[1];
                            byte[] data2 = (byte[]) ((Object[]) unit1[3])[2];
                            int lookAheadX = x - state1[5];
                            int lookAheadY = y - state1[6];
                            int maxLookAheadX = Game.tuning[59] + data2[6] + infoData[6];
                            int maxLookAheadY = Game.tuning[60] + data2[7] + infoData[7];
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
                            infoState[2] = (short) (state1[5] + lookAheadX);
                            infoState[3] = (short) (state1[6] + lookAheadY);
                        }
                        // Units inside the 240 by 320 view at Game.viewport, tested with the
                        // screen position [23], [24], get a tuned speed in [29]. The base is 15
                        // for the ball handler and 19 for others, scaled in 64ths by the player's
                        // team set or the other set. Example: 19 * 64 >> 6 = 19. Off-screen units
                        // use 23.
                        if (state[23] + infoData[6] >= Game.viewport[0] && state[23] - infoData[6] <= Game.viewport[0] + 240
                                && state[24] >= Game.viewport[1] && state[24] - infoData[7] <= Game.viewport[1] + 320) {
                            if (Game.ballHandler == unit) {
                                if (getTeam((Object[]) Game.playerUnit) == infoState[0]) {
                                    state[29] = (short) (15 * Game.tuning[1] >> 6);
                                } else {
                                    state[29] = (short) (15 * Game.tuning[0] >> 6);
                                }
                            } else if (getTeam((Object[]) Game.playerUnit) == infoState[0]) {
                                state[29] = (short) (19 * Game.tuning[5] >> 6);
                            } else {
                                state[29] = (short) (19 * Game.tuning[4] >> 6);
                            }
                        } else {
                            state[29] = 23;
                        }
                        if (currentAction == 3 || currentAction == 1) {
                            stopMotion(unit);
                        }
                        // [28] = 2 makes the first two ticks move at a quarter and then a half of
                        // the speed. A state[20] of 2 or 4 skips that.
                        if (nextAction != 2 && nextAction != 4) {
                            state[28] = 2;
                        } else {
                            state[28] = 0;
                        }
                        prepareMove(unit);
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
                        // others wait Game.tuning[42] ticks.
                        if (Game.playerUnit != null && infoState[0] == Game.controlledInfo[0]) {
                            state[26] = 0;
                            break;
                        }
                        state[26] = Game.tuning[42];
                        break;
                    case 11: {
                        setHighlighted(unit, false);
                        stopMotion(unit);
                        // A state[20] of 70 picks page 87 and skips the rest.
                        if (state[20] == 70) {
                            setPage(unit, 87, 0);
                            break;
                        }
                        // Picks the page by whether the mark is close now and after 7 more ticks
                        // at its current speed. Example: a mark at 100 that was at 97 predicts
                        // 121; this unit at 90 facing +x sees gaps of 10 and 31, which is not
                        // close, so it picks page 50. A mark in 66 or 67 is sent to 34 first.
                        if (Game.markedState[18] != 30 && Game.markedState[18] != 31 && !Game.autoPlay) {
                            if (Game.markedState[18] == 66 || Game.markedState[18] == 67) {
                                setState(Game.markedUnit, 34);
                            }
                            short markedX = Game.markedState[5];
                            int predictedX = markedX + 7 * (markedX - Game.markedInfo[35]);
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
                        if (state[5] <= Game.markedState[5]) {
                            setFacing(unit, 0);
                        } else {
                            setFacing(unit, 2);
                        }
                        // Otherwise page 39 faces the mark. canKickRatio starts at 128, which
                        // every 7-bit roll passes, and it is kept when Game.clock equals half of
                        // Game.clockPeriod.
                        int canKickRatio = 128;
                        int randVal = cRockTheRim.random.nextInt() & 0x7f;
                        int distToGoal = Game.clockPeriod >> 1;
                        int clockNow;
                        if ((clockNow = Game.clock) != distToGoal) {
                            // angleValue peaks at half the period: half - |half - clock| + 1.
                            // Example: period 40 and clock 10 give 11. A ratio of (stat average +
                            // tuning) / 2 of 70 then becomes 70 * 11 / 20 = 38, for Game.firstTeam
                            // only. half must be nonzero for that team.
                            int angleValue = distToGoal - (distToGoal - clockNow < 0 ? -(distToGoal - clockNow) : distToGoal - clockNow) + 1;
                            int skill = Game.markedInfo[20] + infoState[18] >> 1;
                            if (infoState[0] == Game.firstTeam) {
                                canKickRatio = skill + Game.tuning[97] >> 1;
                            } else {
                                canKickRatio = skill + Game.tuning[96] >> 1;
                            }
                            if (infoState[0] == Game.firstTeam) {
                                canKickRatio = canKickRatio * angleValue / distToGoal;
                            }
                        }
                        // markedState[38] records the outcome: 0 on a failed roll, and 1
                        // otherwise, which is always the case under autoPlay.
                        if (!Game.autoPlay && randVal >= canKickRatio) {
                            Game.markedState[38] = 0;
                            break;
                        }
                        Game.markedState[38] = 1;
                        break;
                    }
                    case 12: {
                        setHighlighted(unit, false);
                        stopMotion(unit);
                        // The unit at 8 + teamSize sets the side; page 52 or 50 follows from that
                        // side and the facing bit.
                        short[] defState = (short[]) ((Object[]) Game.units[8 + Game.teamSize])[1];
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
                        if (Game.playerUnit != null && Game.possessionTeam != Game.controlledInfo[0]) {
                            switchToCloserTeammate(Game.markedUnit);
                        }
                        break;
                    case 14:
                    case 20: {
                        int nextSprite2;
                        // Page choice: 63 for action 20; 116 with bit 2 in infoState[8]; the
                        // corner pages 144 or 148 within 30 of the end and 20 of the side; 92 for
                        // y above 10; otherwise 27.
                        if (currentAction == 20) {
                            nextSprite2 = 63;
                        } else if ((infoState[8] & 2) != 0) {
                            nextSprite2 = 116;
                        } else {
                            int distX;
                            if (state[5] < 0) {
                                distX = Game.courtEndX + state[5];
                            } else {
                                distX = Game.courtEndX - state[5];
                            }
                            int distY;
                            if (state[6] < 0) {
                                distY = Game.courtSideY + state[6];
                            } else {
                                distY = Game.courtSideY - state[6];
                            }
                            if (distX <= 30 && distY <= 20) {
                                if (state[6] > 0) {
                                    nextSprite2 = 144;
                                } else {
                                    nextSprite2 = 148;
                                }
                            } else if (state[6] > 10) {
                                nextSprite2 = 92;
                            } else {
                                nextSprite2 = 27;
                            }
                            // [38] = -1 means there is no unit to jump into. With page 27, a roll
                            // under infoData[1] in 128 searches the range from 10, or from 8 for
                            // Game.secondTeam. It stores the [0] of the first unit that is in
                            // reach and ahead for this unit's team.
                            state[38] = -1;
                            // look for a defender close enough to jump into
                            if (nextSprite2 == 27 && (cRockTheRim.random.nextInt() & 0x7f) < infoData[1]) {
                                int startIdx = 10;
                                if (infoState[0] == Game.secondTeam) {
                                    startIdx = 8;
                                }
                                for (int i = 0; i < Game.teamSize; i++) {
                                    Object[] otherUnit;
                                    short[] otherState = (short[]) (otherUnit = (Object[]) Game.units[startIdx + i])[1];
                                    byte[] otherData = (byte[]) ((Object[]) otherUnit[3])[2];
                                    int dx = otherState[5] - state[5];
                                    int dy = otherState[6] - state[6];
                                    int absDx = dx < 0 ? -dx : dx;
                                    int absDy = dy < 0 ? -dy : dy;
                                    int distance;
                                    if ((distance = absDx - otherData[6] - infoData[6]) < 0) {
                                        distance = 0;
                                    }
                                    if (absDy < Game.tuning[56] && distance < Game.tuning[55]
                                            && (infoState[0] == 0 && dx >= 0 || infoState[0] == 1 && dx <= 0)) {
                                        state[38] = otherState[0];
                                        nextSprite2 = 27;
                                        break;
                                    }
                                }
                            }
                        }
                        setPage(unit, nextSprite2, 0);
                        setHighlighted(unit, false);
                        stopMotion(unit);
                        // Faces side 0 when infoState[1] is 7 and side 2 otherwise, recording
                        // whether that needed a turn.
                        if (infoState[1] == 7) {
                            Game.turnedForShot = getFacing(unit) != 0;
                            setFacing(unit, 0);
                        } else {
                            Game.turnedForShot = getFacing(unit) != 2;
                            setFacing(unit, 2);
                        }
                        // A new key mask 1 in game mode 10 turns action 14 into 19 at once.
                        if ((Game.keysNew & 1) != 0 && currentAction == 14 && !Game.autoPlay && Game.gameMode == 10
                                && Game.playerUnit != null) {
                            setState(unit, 19);
                        }
                        // Action 20 with y from -10 up to just below 0 spawns an effect at the
                        // unit.
                        if (currentAction == 20 && state[6] >= -10 && state[6] < 0) {
                            spawnEffect(unit, state[5], 1, state[7], 0, false, false);
                        }
                        break;
                    }
                    case 15:
                    case 21: {
                        // Default rise duration; action 21 overrides it.
                        state[26] = Game.tuning[87];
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
                            int runX = getX((Object[]) Game.units[infoState[1]], 0) - x - extraX;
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
                                short[] shooterState = (short[]) ((Object[]) Game.units[blockerIndex])[1];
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
                            if (Game.playerUnit == unit || Game.gameMode == 10) {
                                Game.startMeter(unit, 1, state[26]);
                            }
                        }
                        // Jump height is 80% of infoData[10], so 50 gives 40. The first arc tick
                        // ([27] = 1) moves at once.
                        state[29] = (short) (infoData[10] * 80 / 100);
                        setHighlighted(unit, false);
                        stopMotion(unit);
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
                        stopMotion(unit);
                        // Control may move to the teammate closer to the unit at infoState[1].
                        if (Game.playerUnit != null) {
                            switchToCloserTeammate((Object[]) Game.units[infoState[1]]);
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
                        // Only Game.secondTeam plays page 152 here; otherwise Game.specialShotStep
                        // resets.
                        if (infoState[0] == Game.secondTeam) {
                            setPage(unit, 152, 0);
                            setHighlighted(unit, false);
                            stopMotion(unit);
                            if (infoState[1] == 7) {
                                Game.turnedForShot = getFacing(unit) != 0;
                                setFacing(unit, 0);
                                break;
                            }
                            Game.turnedForShot = getFacing(unit) != 2;
                            setFacing(unit, 2);
                            break;
                        }
                        Game.specialShotStep = 0;
                        break;
                    case 25: {
                        int currentSprite2;
                        // infoState[7] of 0 or 4 picks the run-up page by the sign of y; any other
                        // value uses Game.dunkStyle.
                        if (infoState[7] != 0 && infoState[7] != 4) {
                            if (Game.dunkStyle == 4) {
                                currentSprite2 = 21;
                            } else if (Game.dunkStyle == 5) {
                                currentSprite2 = 23;
                            } else {
                                currentSprite2 = 1;
                            }
                        } else if (state[6] >= 0) {
                            currentSprite2 = 126;
                        } else {
                            currentSprite2 = 129;
                        }
                        setPage(unit, currentSprite2, 0);
                        setHighlighted(unit, false);
                        stopMotion(unit);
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
                        int currentSprite3;
                        // A state[20] of 31 continues the arc on page 35, and 41 picks 84 or 81 on
                        // a coin flip.
                        if (nextAction == 31) {
                            currentSprite3 = 35;
                        } else if (nextAction == 41) {
                            if ((cRockTheRim.random.nextInt() & 1) == 0) {
                                currentSprite3 = 84;
                            } else {
                                currentSprite3 = 81;
                            }
                        } else if (state[1] == 129) {
                            currentSprite3 = 130;
                        } else if (state[1] == 126) {
                            currentSprite3 = 127;
                        } else if (state[1] == 21) {
                            currentSprite3 = 22;
                        } else if (state[1] == 23) {
                            currentSprite3 = 24;
                        } else if (Game.dunkStyle == 2) {
                            currentSprite3 = 5;
                        } else if (Game.dunkStyle == 3) {
                            currentSprite3 = 8;
                        } else if (Game.dunkStyle == 6) {
                            currentSprite3 = 9;
                        } else if (Game.dunkStyle == 7) {
                            currentSprite3 = 16;
                        } else {
                            currentSprite3 = 2;
                        }
                        setPage(unit, currentSprite3, 0);
                        setHighlighted(unit, false);
                        Game.blockAttempted = false;
                        stopMotion(unit);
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
                            switchPage(unit, 0, (short) currentSprite3, (short) (state[2] - 1), true);
                            short anchorX = state[11];
                            short anchorY = state[12];
                            short anchorZ = state[13];
                            applyAnchor((Object[]) Game.units[infoState[1]], 0);
                            int rimX = getAnchorX((Object[]) Game.units[infoState[1]], 0);
                            int rimZ = getAnchorZ((Object[]) Game.units[infoState[1]], 0);
                            int dx = rimX - anchorX;
                            int dz = rimZ - anchorZ;
                            int dy = 1 - anchorY;
                            if (currentSprite3 == 130) {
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
                            // For Game.shotKind 1, a height gap below 20 has the current height
                            // added to it.
                            if (Game.shotKind == 1 && dz < 20) {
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
                        if (Game.gameMode == 8) {
                            layerInfo[2]++;
                        }
                        Game.dunkStarted = true;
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
                        short[] defenderState = (short[]) (defender = (Object[]) Game.units[infoState[1]])[1];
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
                        moveBy(unit, getAnchorX(defender, 0) - anchorX, getAnchorY(defender, 0) - anchorY,
                                getAnchorZ(defender, 0) - anchorZ, 1);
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
                            ((short[]) ((Object[]) Game.units[infoState[1]])[1])[28] = 0;
                        }
                        setPage(unit, currentSprite, 0);
                        setHighlighted(unit, false);
                        applyAnchor(unit, 0);
                        short anchorX = state[11];
                        short anchorY = state[12];
                        short anchorZ = state[13];
                        Object[] defender = (Object[]) Game.units[infoState[1]];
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
                        moveBy(unit, getAnchorX(defender, 0) - anchorX, getAnchorY(defender, 0) - anchorY,
                                getAnchorZ(defender, 0) - anchorZ, 1);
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
                        if (Game.autoPlay) {
                            Game.endAutoPlay();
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
                        switchPage((Object[]) Game.units[infoState[1]], 3, (short) 1, (short) 0, true);
                        short[] shooterState = (short[]) ((Object[]) Game.units[infoState[1]])[1];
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
                            stopMotion(unit);
                        } else if (infoState[0] != Game.possessionTeam && Game.possessionTeam != -1) {
                            currentSprite = 42;
                        } else {
                            currentSprite = 54;
                        }
                        moveBy(unit, 0, 0, -state[7], 1);
                        if (state[1] != currentSprite) {
                            setPage(unit, currentSprite, state[29]);
                            setHighlighted(unit, true);
                        }
                        break;
                    }
                    case 35: {
                        setPage(unit, 43, 0);
                        setHighlighted(unit, true);
                        // Looks for the closest grounded unit in the range from 10
                        // (Game.firstTeam) or 8 that is within Game.tuning[64] on y and ahead in
                        // the facing direction by less than Game.tuning[63]. [39] keeps its index,
                        // or -1 when none is found. A found unit not in 45 or 46 gets this unit's
                        // index in its [39]; a coin flip then sends this unit to 36 or that unit
                        // to 5.
                        int type = 8;
                        if (infoState[0] == Game.firstTeam) {
                            type = 10;
                        }
                        int shooterStartIdx = -1;
                        int shortestDistance = -1;
                        for (int shooterIdx = type; shooterIdx < type + Game.teamSize; shooterIdx++) {
                            short[] shooterState = (short[]) ((Object[]) Game.units[shooterIdx])[1];
                            int dl = shooterState[5] - state[5];
                            int distZ = shooterState[6] - state[6];
                            if (shooterState[7] <= 0 && distZ > -Game.tuning[64] && distZ < Game.tuning[64]
                                    && ((state[21] & 2) == 0 && dl > 0 && dl < Game.tuning[63]
                                    || (state[21] & 2) != 0 && dl < 0 && dl > -Game.tuning[63])) {
                                int distance = Game.distance(dl, distZ);
                                if (shooterStartIdx == -1 || distance < shortestDistance) {
                                    shooterStartIdx = shooterIdx;
                                    shortestDistance = distance;
                                }
                            }
                        }
                        state[39] = (short) shooterStartIdx;
                        if (shooterStartIdx == -1) {
                            setState(unit, 36);
                            break;
                        }
                        Object[] shooterUnit;
                        short[] shooterState = (short[]) (shooterUnit = (Object[]) Game.units[shooterStartIdx])[1];
                        if (!isFalling(shooterUnit)) {
                            shooterState[39] = state[0];
                            if ((cRockTheRim.random.nextInt() & 1) == 0) {
                                setState(unit, 36);
                                break;
                            }
                            setState(shooterUnit, 5);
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
                            short[] shooterState = (short[]) (shooterUnit = (Object[]) Game.units[state[39]])[1];
                            short[] ghostState = (short[]) ((Object[]) shooterUnit[3])[0];
                            if (!isFalling(shooterUnit)) {
                                setState(shooterUnit, 7);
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
                        int shooterStartIdx2 = 8;
                        if (infoState[0] == Game.firstTeam) {
                            shooterStartIdx2 = 10;
                        }
                        for (int shooterIdx = shooterStartIdx2; shooterIdx < shooterStartIdx2 + Game.teamSize; shooterIdx++) {
                            short[] shooterState = (short[]) ((Object[]) Game.units[shooterIdx])[1];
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
                        stopMotion(unit);
                        Game.alleyOopSet = false;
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
                            stopMotion(unit);
                        }
                        break;
                    }
                    case 39: {
                        // Adds 20 ticks to the infoState[29] countdown.
                        infoState[29] += 20;
                        if (Game.alleyOopSet) {
                            Game.showBanner(9, 1);
                            if (Game.gameMode == 8) {
                                layerInfo[6]++;
                            }
                            Game.setTeamReaction(infoState[0], 2);
                        } else {
                            Game.setTeamReaction(infoState[0], 0);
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
                        stopMotion(unit);
                        break;
                    }
                    case 40: {
                        setPage(unit, 68, 0);
                        setHighlighted(unit, false);
                        int refDx = ((short[]) ((Object[]) Game.ballHandler)[1])[5] - state[5];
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
                        stopMotion(unit);
                        break;
                    case 43:
                        setPage(unit, 80, 0);
                        setHighlighted(unit, false);
                        stopMotion(unit);
                        break;
                    case 44:
                        setPage(unit, 70, 0);
                        setHighlighted(unit, false);
                        break;
                    case 45:
                    case 46:
                    case 47:
                    case 48: {
                        // Sound 3 plays only when Game.options[4] is off.
                        if (!Game.options[4]) {
                            Game.playSound(3);
                        }
                        // 47 pushes 5 per tick away from the unit at infoState[25] for [2] ticks
                        // and starts the arc at its end. 45, 46 and 48 shorten the arc to a half
                        // or a quarter of the page.
                        if (currentAction == 47) {
                            setPage(unit, 46, 0);
                            state[26] = state[2];
                            state[27] = state[2];
                            state[37] = state[2];
                            short[] attackerState = (short[]) ((Object[]) Game.units[infoState[25]])[1];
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
                                if (Game.ballHandler == unit || Game.ballHandler == Game.ball) {
                                    if (Game.ballState[18] == 0) {
                                        setState((Object[]) Game.ball, 5);
                                        Game.ballThrower = null;
                                    }
                                    stopMotion(Game.ball);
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
                        // Game.options[6].
                        if (Game.gameMode != 10 && Game.playerUnit == unit && (currentAction == 46 || currentAction == 45)
                                && Game.options[6] && !isFalling(attackerUnit = findTeammate(unit))) {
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
                        if (Game.ballHandler != Game.ball && Game.ballHandler != Game.units[6]
                                && Game.ballHandler != Game.units[7]) {
                            int refDx = 0;
                            if (Game.focusState != null) {
                                refDx = Game.focusState[5] - state[5];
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
                        int refDx = ((short[]) ((Object[]) Game.ballHandler)[1])[5] - state[5];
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
                        int dx = Game.focusState[5] - state[5];
                        int dy = Game.focusState[6] - state[6];
                        int distance = (dx < 0 ? -dx : dx) - Game.focusData[6] - infoData[6];
                        int absDy = dy < 0 ? -dy : dy;
                        // Close to a focus unit with [17] at 0, page 69 is used when that unit
                        // faces this one and 77 otherwise, and this unit turns toward it.
                        // Otherwise it faces by team.
                        if (Game.focusState[17] == 0 && absDy < Game.tuning[56] && distance < Game.tuning[55]) {
                            if (dx > 0 && (Game.focusState[21] & 2) != 0 || dx < 0 && (Game.focusState[21] & 2) == 0) {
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
                        // The duration is Game.tuning[89] when the focus is in 14 or 15 and [88]
                        // otherwise, never below 7. The height is 90% of infoData[10].
                        if (Game.focusState[18] != 15 && Game.focusState[18] != 14) {
                            state[26] = Game.tuning[88];
                        } else {
                            state[26] = Game.tuning[89];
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
                        stopMotion(unit);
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
                        stopMotion(unit);
                        Game.passPending = false;
                        Game.controlLocked = false;
                        break;
                    case 56:
                        setPage(unit, 76, 0);
                        setHighlighted(unit, false);
                        if (Game.ballHandler != Game.ball && Game.ballHandler != Game.units[6]
                                && Game.ballHandler != Game.units[7]) {
                            int refDx = 0;
                            if (Game.focusState != null) {
                                refDx = Game.focusState[5] - state[5];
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
                        stopMotion(unit);
                        setPage(unit, 120, 0);
                        setHighlighted(unit, false);
                        // The ball is placed at hand anchor 4 and thrown at Game.basket with this
                        // unit as thrower. The first arc tick moves at once.
                        applyAnchor(unit, 4);
                        Game.ballState[5] = state[11];
                        Game.ballState[6] = state[12];
                        Game.ballState[7] = state[13];
                        int remaining = state[26] - state[27] - 1;
                        int fall = remaining * remaining * state[29] / ((state[26] - 1) * (state[26] - 1));
                        moveBy(unit, 0, 0, state[29] - fall - state[7], 1);
                        state[27]++;
                        setState(Game.ball, 1);
                        Game.ballTarget = Game.basket;
                        Game.ballThrower = unit;
                        Game.ballPhase = 55;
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
                        stopMotion(unit);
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
                        if (!Game.autoPlay) {
                            Game.startMeter(Game.focusUnit, 2, state[26]);
                        }
                        if ((Game.playerUnit == null || infoState[0] != Game.controlledInfo[0]) && Game.gameMode != 10) {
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
                        if (Game.ballHandler == unit) {
                            setPage(unit, 43, 0);
                            stopMotion(unit);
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
                        stopMotion(unit);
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
        if (unit == Game.controlledUnit && unit == Game.focusUnit && (currentAction == 1 || currentAction == 33)
                && !Game.controlLocked) {
            // The first step takes any held key of newPressedMask: 0x8040 when infoState[1] is 7,
            // else 0x4010. The second takes a new 0x1004 or 0x2100 key and stores 1 or 0 in [38]
            // of the controlled unit. The last needs a new newPressedMask key within 500 ms of the
            // second. Any other new key resets the sequence.
            boolean bl = false;
            int newPressedMask;
            if (infoState[1] == 7) {
                newPressedMask = 32832;
            } else {
                newPressedMask = 16400;
            }
            if (Game.comboKeys == 0) {
                if ((Game.keysPressed & newPressedMask) != 0) {
                    Game.comboKeys = newPressedMask;
                    bl = true;
                }
            } else if (Game.comboKeys == newPressedMask) {
                if ((Game.keysNew & 0x1004) != 0) {
                    Game.comboKeys = 4100;
                    bl = true;
                    Game.controlledState[38] = 1;
                    Game.comboTime = Game.currentTime;
                } else if ((Game.keysNew & 0x2100) != 0) {
                    Game.comboKeys = 8448;
                    bl = true;
                    Game.controlledState[38] = 0;
                    Game.comboTime = Game.currentTime;
                }
            } else if ((Game.comboKeys == 4100 || Game.comboKeys == 8448) && (Game.keysNew & newPressedMask) != 0
                    && Game.currentTime - Game.comboTime <= 500L) {
                setState(unit, 72);
                Game.comboKeys = 0;
                bl = true;
            }
            if (!bl && Game.keysNew != 0) {
                Game.comboKeys = 0;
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
        for (int i = 0; i < Game.teamSize << 1; i++) {
            if (Game.units[i + 8] != unit) {
                candidate = (Object[]) Game.units[i + 8];
                short[] candidateInfoState = (short[]) ((Object[]) candidate[3])[0];
                if (infoState[0] == candidateInfoState[0]) {
                    return candidate;
                }
            }
        }
        return candidate;
    }

    /**
     * Hands control to the teammate of Game.controlledUnit when that teammate is nearer to target,
     * by squared screen distance over [23], [24]; ties keep the current unit. Nothing happens when
     * control is locked, under autoPlay, without a player, in game mode 10, with Game.options[6]
     * off, or when the teammate is in 45 or 46.
     */
    public static void switchToCloserTeammate(Object[] target) {
        if (!Game.controlLocked && !Game.autoPlay && Game.playerUnit != null && Game.gameMode != 10 && Game.options[6]) {
            Object[] teammate;
            short[] teammateState = (short[]) (teammate = findTeammate(Game.controlledUnit))[1];
            short[] targetState = (short[]) target[1];
            if (!isFalling(teammate)) {
                int dx1 = Game.controlledState[23] - targetState[23];
                int dy1 = Game.controlledState[24] - targetState[24];
                int distance1 = dx1 * dx1 + dy1 * dy1;
                int dx2 = teammateState[23] - targetState[23];
                int dy2 = teammateState[24] - targetState[24];
                int distance2 = dx2 * dx2 + dy2 * dy2;
                if (distance2 < distance1) {
                    takeControl(teammate);
                }
            }
        }
    }
}
