/**
 * Runs per-call behaviour for court units and rims, and picks popup labels. All of it works
 * through static state in GameCanvas and the short arrays each unit carries at [1] and [3][0].
 * runAi first rebuilds proximity bits in a unit's data[8] from the positions of other units. It
 * then either turns held keys into pending actions for the active object, or, for other units,
 * fills choiceWeights, rolls a weighted choice into data[9] and steps that choice with data[24] as
 * its step counter. Bit 64 of data[8] is the request for a fresh pick, and many choice steps set
 * it to end themselves. updateRim advances a rim through release, block, score and offset frames,
 * and calls chooseCommand, which stores a random entry of string group 4 in currentLabel.
 */
public final class UnitAi {

    /**
     * unit is an Object[]: [1] is the short stats array, [3][0] the short data array read and
     * written by every block below, and [3][2] a byte array whose [6] and [7] serve as the x and y
     * extents in the range tests. Results are written back into these arrays or requested through
     * ActiveObjectController; the method returns nothing.
     */
    public static void runAi(Object[] unit) {
        short[] stats;
        short action = (stats = (short[]) unit[1])[18];
        short entered = stats[20];
        short pending = stats[19];
        // The body runs only when stats[19] and stats[20] are both negative, stats[7] is 0 or
        // below, and the action is one of 70, 34, 2, 33, 1, 3, 4, 8, 69, 55 or 74. A unit with a
        // pending or just-entered action, or with a positive stats[7], is skipped for this call
        // and keeps every flag from its last run.
        if (entered < 0 && pending < 0 && stats[7] <= 0 && (action == 70 || action == 34 || action == 2 || action == 33 || action == 1 || action == 3 || action == 4 || action == 8 || action == 69 || action == 55 || action == 74)) {
            Object[] comp;
            // compStats is this unit's data array. Its [0] is the side compared with blockHeight,
            // its [8] the flag word rebuilt below, and its [9] the current choice read by the
            // dispatch at the end.
            short[] compStats = (short[]) (comp = (Object[]) unit[3])[0];
            // Proximity flags are rebuilt for every unit except the active object. The active
            // object gets them only when secondTeam has the ball (blockHeight, the team in possession).
            if (GameCanvas.activeObject != unit || GameCanvas.blockHeight == GameCanvas.secondTeam) {
                Object[] self = unit;
                short[] selfStats = (short[]) unit[1];
                Object[] selfComp;
                short[] selfData = (short[]) (selfComp = (Object[]) self[3])[0];
                byte[] selfBytes = (byte[]) selfComp[2];
                // Every offset below is other minus self, so a positive fx or ex means the other
                // unit or state has the larger x.
                short selfX = selfStats[5];
                short selfY = selfStats[6];
                Object[] other;
                short[] otherStats;
                // selfData[1] indexes spriteTable. dx and dy run from this unit to that entry and
                // are used only by the line test inside the loop over units.
                int dx = (otherStats = (short[]) (other = (Object[]) GameCanvas.spriteTable[selfData[1]])[1])[5] - selfX;
                int dy = otherStats[6] - selfY;
                // Clears bits 8, 16, 256, 512, 4096, 8192, 16384 and 32768, so that each reflects
                // only the tests made in this call. Bits 1, 2, 32, 64 and 0x800 are not in the
                // mask and keep their values here; bit 4 is set or cleared just below.
                selfData[8] &= ~0xf318;
                // Bit 4 starts set when this unit's side holds the ball. The loop below clears it
                // again when any scanned unit sits near the line toward spriteTable[selfData[1]],
                // so afterwards it means possession with that line free.
                if (GameCanvas.blockHeight == selfData[0]) {
                    selfData[8] |= 4;
                } else {
                    selfData[8] &= ~4;
                }
                // With no side holding the ball only the 0x800 test is made, so none of the
                // per-unit range bits are set in that case.
                if (GameCanvas.blockHeight == -1) {
                    Object[] lastUnit;
                    short[] lastStats;
                    // Bit 0x800 is set when lastObject is spriteTable[6] or [7] in action 5 and
                    // this unit is within tuning[58] of it vertically and on the side given
                    // by tuning[57]. The side depends on which of the two entries it is. The
                    // same test recurs in choice 32.
                    if ((GameCanvas.lastObject == GameCanvas.spriteTable[6] || GameCanvas.lastObject == GameCanvas.spriteTable[7]) && (lastStats = (short[]) (lastUnit = (Object[]) GameCanvas.lastObject)[1])[18] == 5 && selfStats[6] > lastStats[6] - GameCanvas.tuning[58] && selfStats[6] < lastStats[6] + GameCanvas.tuning[58] && (lastUnit == GameCanvas.spriteTable[6] && selfStats[5] < lastStats[5] + GameCanvas.tuning[57] || lastUnit == GameCanvas.spriteTable[7] && selfStats[5] > lastStats[5] - GameCanvas.tuning[57])) {
                        selfData[8] |= 0x800;
                    }
                } else if (GameCanvas.blockHeight == selfData[0]) {
                    // Scans units from index 8 to objectCount - 1. Teammates feed bits 16, 256 and
                    // 512, opponents feed 4096, 8192, 16384 and 8, and every scanned unit of
                    // either side can clear bit 4 through the line test.
                    for (int k = 8; k < GameCanvas.objectCount; k++) {
                        Object[] foe;
                        short[] foeStats;
                        // Units in action 47, 46 or 71, and this unit itself, are left out of
                        // every test in the loop, including the line test that clears bit 4.
                        if (GameCanvas.spriteTable[k] != self && (foeStats = (short[]) (foe = (Object[]) GameCanvas.spriteTable[k])[1])[18] != 47 && foeStats[18] != 46 && foeStats[18] != 71) {
                            Object[] foeComp;
                            short[] foeData = (short[]) (foeComp = (Object[]) foe[3])[0];
                            byte[] foeBytes = (byte[]) foeComp[2];
                            int fx = foeStats[5] - selfX;
                            int fy = foeStats[6] - selfY;
                            int ax = fx < 0 ? -fx : fx;
                            int ay = fy < 0 ? -fy : fy;
                            int gap;
                            // gap is the x distance between the two units after removing both
                            // byte[6] extents, clamped at 0 when they overlap. Example: ax 30 with
                            // extents 8 and 6 gives 16, while ax 10 gives -4, which is stored as
                            // 0.
                            if ((gap = ax - foeBytes[6] - selfBytes[6]) < 0) {
                                gap = 0;
                            }
                            // Teammate tests run only while this unit is lastObject. Bit 16 marks
                            // a teammate in action 66. Bit 256 marks a teammate with a larger x
                            // for side 0, or a smaller x for side 1. Bit 512 marks a teammate
                            // whose own data[8] has bit 4 set.
                            if (foeData[0] == selfData[0]) {
                                if (GameCanvas.lastObject == self) {
                                    if (foeStats[18] == 66) {
                                        selfData[8] |= 16;
                                    }
                                    if (selfData[0] == 0 && fx > 0 || selfData[0] == 1 && fx < 0) {
                                        selfData[8] |= 256;
                                    }
                                    if ((foeData[8] & 4) != 0) {
                                        selfData[8] |= 512;
                                    }
                                }
                            } else {
                                // Opponent tests need the foe on the side this unit faces: with
                                // bit 2 of stats[21] clear fx must be positive, with it set fx
                                // must be negative. Bit 4096 uses tuning[56] for the y distance
                                // and tuning[55] for the gap.
                                if (ay < GameCanvas.tuning[56] && gap < GameCanvas.tuning[55] && ((selfStats[21] & 2) == 0 && fx > 0 || (selfStats[21] & 2) != 0 && fx < 0)) {
                                    selfData[8] |= 4096;
                                }
                                // Bits 8192 and 16384 are also gated on this unit being in action
                                // 33, with the pairs tuning[60]/[59] and tuning[62]/[61], so for
                                // other actions only 4096 and 8 come from opponents.
                                if (selfStats[18] == 33 && ay < GameCanvas.tuning[60] && gap < GameCanvas.tuning[59] && ((selfStats[21] & 2) == 0 && fx > 0 || (selfStats[21] & 2) != 0 && fx < 0)) {
                                    selfData[8] |= 8192;
                                }
                                if (selfStats[18] == 33 && ay < GameCanvas.tuning[62] && gap < GameCanvas.tuning[61] && ((selfStats[21] & 2) == 0 && fx > 0 || (selfStats[21] & 2) != 0 && fx < 0)) {
                                    selfData[8] |= 16384;
                                }
                                // Bit 8 uses raw fx within tuning[63] on the facing side and
                                // fy strictly within plus or minus tuning[64].
                                if (fy > -GameCanvas.tuning[64] && fy < GameCanvas.tuning[64] && ((selfStats[21] & 2) == 0 && fx > 0 && fx < GameCanvas.tuning[63] || (selfStats[21] & 2) != 0 && fx < 0 && fx > -GameCanvas.tuning[63])) {
                                    selfData[8] |= 8;
                                }
                            }
                            // hitX is the x offset at which the line from this unit toward
                            // spriteTable[selfData[1]] reaches the foe's y offset, and hitY is the
                            // y offset at the foe's x offset. Example: dx 100, dy 50 and a foe at
                            // fx 40, fy 20 give hitX 40, which lies within 40 plus or minus the
                            // summed extents, so bit 4 is cleared.
                            int hitX;
                            // With dy 0 the division is skipped and hitX is 0, so the x test then
                            // catches only a foe whose fx lies within the summed byte[6] extents
                            // of 0. The same holds for hitY and byte[7] when dx is 0.
                            if (dy != 0) {
                                hitX = fy * dx / dy;
                            } else {
                                hitX = 0;
                            }
                            int hitY;
                            if (dx != 0) {
                                hitY = fx * dy / dx;
                            } else {
                                hitY = 0;
                            }
                            // The test uses the whole line, not just the stretch up to the target,
                            // and a match on either axis is enough to clear bit 4.
                            if (hitX >= fx - (foeBytes[6] + selfBytes[6]) && hitX < fx + (foeBytes[6] + selfBytes[6]) || hitY >= fy - (foeBytes[7] + selfBytes[7]) && hitY < fy + (foeBytes[7] + selfBytes[7])) {
                                selfData[8] &= ~4;
                            }
                        }
                    }
                } else {
                    // Here the ball is held (blockHeight is not -1) by the other team, so the ranges are
                    // measured against focusState and markedState, using focusData[6] and
                    // markedData[6] as their extents.
                    int ex = GameCanvas.focusState[5] - selfX;
                    int ey = GameCanvas.focusState[6] - selfY;
                    int aex = ex < 0 ? -ex : ex;
                    int aey = ey < 0 ? -ey : ey;
                    int gapX;
                    // gapX removes focusData[6] and this unit's byte[6] from the x distance, then
                    // clamps at 0. Example: aex 40 with extents 10 and 6 gives 24.
                    if ((gapX = aex - GameCanvas.focusData[6] - selfBytes[6]) < 0) {
                        gapX = 0;
                    }
                    // ddx and ddy are the absolute offsets to markedState. gapY is the x gap to it
                    // after markedData[6] and this unit's byte[6], clamped at 0 in the same way as
                    // gapX.
                    int ddx = GameCanvas.markedState[5] - selfX < 0 ? -(GameCanvas.markedState[5] - selfX) : GameCanvas.markedState[5] - selfX;
                    int ddy = GameCanvas.markedState[6] - selfY < 0 ? -(GameCanvas.markedState[6] - selfY) : GameCanvas.markedState[6] - selfY;
                    int gapY;
                    if ((gapY = ddx - GameCanvas.markedData[6] - selfBytes[6]) < 0) {
                        gapY = 0;
                    }
                    // markedState only sets 4096, and only in action 31 or 26. focusState sets
                    // 4096 for its listed actions and sets the longer-range bits 8192, 16384 and
                    // 32768 in any action.
                    if (ddy < GameCanvas.tuning[56] && gapY < GameCanvas.tuning[55] && (GameCanvas.markedState[18] == 31 || GameCanvas.markedState[18] == 26)) {
                        selfData[8] |= 4096;
                    }
                    if (aey < GameCanvas.tuning[56] && gapX < GameCanvas.tuning[55] && (GameCanvas.focusState[18] == 14 || GameCanvas.focusState[18] == 15 || GameCanvas.focusState[18] == 16 || GameCanvas.focusState[18] == 25 || GameCanvas.focusState[18] == 26 || GameCanvas.focusState[18] == 20 || GameCanvas.focusState[18] == 21 || GameCanvas.focusState[18] == 22 || GameCanvas.focusState[18] == 31 || GameCanvas.focusState[18] == 26 || GameCanvas.focusState[18] == 19)) {
                        selfData[8] |= 4096;
                    }
                    // These three tests have no facing or action condition, unlike the opponent
                    // tests in the loop above. Only the y distance to focusState and gapX are
                    // compared with the tuning limits.
                    if (aey < GameCanvas.tuning[60] && gapX < GameCanvas.tuning[59]) {
                        selfData[8] |= 8192;
                    }
                    if (aey < GameCanvas.tuning[62] && gapX < GameCanvas.tuning[61]) {
                        selfData[8] |= 16384;
                    }
                    // Bit 32768 is set only in this branch. The manual input below reads it: when
                    // it is set and inputFlags shares a bit with the held key mask, the unit asks
                    // for 49, 56 or 52 instead of 8.
                    if (aey < GameCanvas.tuning[101] && gapX < GameCanvas.tuning[100]) {
                        selfData[8] |= 32768;
                    }
                }
            }
            // Manual input applies only to the active object, and only when a team has the ball (blockHeight is not -1),
            // no key is held, or levelData[7] is positive.
            if (GameCanvas.activeObject == unit && (GameCanvas.blockHeight != -1 || GameCanvas.keyState == 0 || GameCanvas.levelData[7] > 0)) {
                // Key masks are tested in a fixed order, 65568, 1024, 1, then 62430, and only the
                // first one that matches is handled. A single call therefore requests at most one
                // action from input.
                if ((GameCanvas.keyState & 65568) != 0) {
                    // On the side holding the ball only lastObject acts. It asks for action 11
                    // once passDelay is 0 or less, and in mode 10 only for challengeType 2 or 5.
                    if (GameCanvas.blockHeight == compStats[0]) {
                        if (GameCanvas.lastObject == unit && (GameCanvas.mode != 10 || GameCanvas.challengeType == 2 || GameCanvas.challengeType == 5) && GameCanvas.passDelay <= 0) {
                            ActiveObjectController.setPendingState(unit, 11);
                        }
                    } else if (GameCanvas.focusState[17] == 0 && action != 8 && !GameCanvas.gameOver) {
                        if ((compStats[8] & 32768) != 0 && (GameCanvas.inputFlags & 65568) != 0) {
                            ActiveObjectController.setPendingState(unit, 49);
                        } else {
                            ActiveObjectController.setPendingState(unit, 8);
                        }
                    }
                } else if ((GameCanvas.keyState & 1024) != 0 && !GameCanvas.gameOver && action != 74) {
                    if (GameCanvas.lastObject == unit) {
                        ActiveObjectController.setPendingState(unit, 35);
                    } else if (action != 8) {
                        if ((compStats[8] & 32768) != 0 && (GameCanvas.inputFlags & 1024) != 0) {
                            ActiveObjectController.setPendingState(unit, 56);
                        } else {
                            ActiveObjectController.setPendingState(unit, 8);
                        }
                    }
                } else if ((GameCanvas.keyState & 1) != 0 && !GameCanvas.gameOver) {
                    if (GameCanvas.blockHeight == compStats[0]) {
                        if (GameCanvas.lastObject == unit && GameCanvas.shotDelay <= 0) {
                            ActiveObjectController.startShot(unit, compStats, action);
                        }
                    } else if (GameCanvas.blockHeight == -1) {
                        ActiveObjectController.setPendingState(unit, 40);
                    } else if (action != 8) {
                        if ((compStats[8] & 32768) != 0 && (GameCanvas.inputFlags & 1) != 0) {
                            System.out.println("MANUAL DEFENSE BLOCK");
                            ActiveObjectController.setPendingState(unit, 52);
                        } else {
                            ActiveObjectController.setPendingState(unit, 8);
                        }
                    }
                } else if ((GameCanvas.keyState & 62430) != 0 && !GameCanvas.gameOver && stats[18] != 74) {
                    if (GameCanvas.lastObject == unit) {
                        ActiveObjectController.setPendingState(unit, 1);
                    } else if (action != 2) {
                        ActiveObjectController.setPendingState(unit, 2);
                        if (stats[18] == 4) {
                            ActiveObjectController.takeControl(unit);
                        }
                    }
                }
                // Key 2048 sets bits 32 and 64 of markedInfo[8]. Releasing it clears only 32, so
                // 64 stays set.
                if (compStats[0] == GameCanvas.blockHeight) {
                    if ((GameCanvas.keyState & 2048) == 0) {
                        GameCanvas.markedInfo[8] &= ~32;
                        // Both paths return. When compStats[0] differs from blockHeight the method
                        // ends here anyway, because the AI branch below is the else of the manual
                        // one.
                        return;
                    }
                    GameCanvas.markedInfo[8] |= 32;
                    GameCanvas.markedInfo[8] |= 64;
                    return;
                }
            } else {
                // AI branch. It runs for every unit that is not the active object. It also runs
                // for the active object when no side holds the ball, a key is held and
                // levelData[7] is 0 or less.
                Object[] self = unit;
                short[] selfStats = (short[]) unit[1];
                Object[] selfComp;
                short[] selfData = (short[]) (selfComp = (Object[]) self[3])[0];
                byte[] selfBytes = (byte[]) selfComp[2];
                Object[] mate;
                // findTeammate supplies the mate whose stats and data several weight rules below
                // compare with this unit's.
                short[] mateStats = (short[]) (mate = ActiveObjectController.findTeammate(self))[1];
                Object[] mateComp;
                short[] mateData = (short[]) (mateComp = (Object[]) mate[3])[0];
                byte[] mateBytes = (byte[]) mateComp[2];
                short selfX = selfStats[5];
                short selfY = selfStats[6];
                // A new pick is made only when bit 64 is set. Choice 22 is the exception: it is
                // not replaced until its step counter data[24] reaches 2, which choice 22 itself
                // sets when it finishes.
                if ((selfData[8] & 64) != 0 && (selfData[9] != 22 || selfData[24] == 2)) {
                    int pick = 0;
                    int choice = 0;
                    int spare = 0;
                    // handled is set by mode-10 challenge rules that have already added a weight,
                    // so that the general weight rules after them are skipped.
                    int handled = 0;
                    // Clearing bit 64 first means one request produces exactly one pick, even when
                    // the pick keeps the same choice.
                    selfData[8] &= ~64;
                    // choiceWeights[0..39] holds the weights for this decision only and is cleared
                    // before each pick.
                    for (int idx = 0; idx < 40; idx++) {
                        GameCanvas.choiceWeights[idx] = 0;
                    }
                    // While paused, updateRim steps currentObjectIndex from 8 up to 8 + 2 *
                    // teamSize. At that end value a deciding unit gets choice 7. When the index
                    // reaches 8 + teamSize, the unit that is lastObject gets choice 5 if its own
                    // index is in the first half.
                    if (GameCanvas.paused) {
                        if (GameCanvas.currentObjectIndex == 8 + (GameCanvas.teamSize << 1)) {
                            GameCanvas.choiceWeights[7] += 10;
                        } else if (GameCanvas.lastObject == self && GameCanvas.currentObjectIndex == 8 + GameCanvas.teamSize && selfStats[0] < 8 + GameCanvas.teamSize) {
                            GameCanvas.choiceWeights[5] += 10;
                        } else if (GameCanvas.focusState[17] == 1 && GameCanvas.focusState[18] != 3 && GameCanvas.focusState[18] != 4) {
                            int flag = 0;
                            if (selfData[9] != 0 && (selfData[9] != -1 || selfStats[0] == GameCanvas.currentObjectIndex)) {
                                if (GameCanvas.currentObjectIndex < 8 + GameCanvas.teamSize) {
                                    flag = selfStats[0] <= 8 + GameCanvas.teamSize - 1 ? 1 : 0;
                                } else {
                                    flag = selfStats[0] > 8 + GameCanvas.teamSize - 1 ? 1 : 0;
                                }
                            }
                            if (flag != 0) {
                                GameCanvas.choiceWeights[4] += 10;
                            } else if (selfData[9] != 0 && selfData[9] != -1) {
                                GameCanvas.choiceWeights[6] += 10;
                            } else {
                                GameCanvas.choiceWeights[0] += 10;
                            }
                        } else {
                            // Choice 4 of the current unit is turned into -1 before the tests
                            // below, so that unit is treated like one without a choice.
                            if (selfData[9] == 4 && selfStats[0] == GameCanvas.currentObjectIndex) {
                                selfData[9] = -1;
                            }
                            if (selfData[9] != -1 && selfData[9] != 0 && selfData[9] != 6) {
                                if (selfData[9] == 0) {
                                    GameCanvas.choiceWeights[0] += 10;
                                } else {
                                    GameCanvas.choiceWeights[6] += 10;
                                }
                            } else if (selfStats[0] == GameCanvas.currentObjectIndex) {
                                if (GameCanvas.lastObject == self && self != GameCanvas.lastShooter) {
                                    if (selfData[19] >= 96) {
                                        GameCanvas.choiceWeights[1] += 10;
                                        GameCanvas.choiceWeights[2] += 15;
                                    } else if (selfData[19] >= 64) {
                                        GameCanvas.choiceWeights[1] += 5;
                                        GameCanvas.choiceWeights[2] += 10;
                                    } else {
                                        GameCanvas.choiceWeights[2] += 5;
                                    }
                                    if (selfData[20] >= 96) {
                                        GameCanvas.choiceWeights[3] += 20;
                                    } else if (selfData[20] >= 64) {
                                        GameCanvas.choiceWeights[3] += 15;
                                    } else if (selfData[20] >= 32) {
                                        GameCanvas.choiceWeights[3] += 10;
                                    } else {
                                        GameCanvas.choiceWeights[3] += 5;
                                    }
                                } else if (GameCanvas.currentObjectIndex == 8 + GameCanvas.teamSize) {
                                    GameCanvas.choiceWeights[6] += 10;
                                } else {
                                    GameCanvas.choiceWeights[27] += 10;
                                }
                            } else if (selfData[9] == 0) {
                                GameCanvas.choiceWeights[0] += 10;
                            } else {
                                GameCanvas.choiceWeights[6] += 10;
                            }
                        }
                    } else if (GameCanvas.blockHeight == -1) {
                        // In mode 10, listed challengeType values, and the case challengeType 5
                        // with stats[0] 8, go on to the 32/33 split. Other units that are not the
                        // active object get weight 34.
                        if (GameCanvas.mode == 10 && GameCanvas.challengeType != 8 && GameCanvas.challengeType != 9 && GameCanvas.challengeType != 10 && GameCanvas.challengeType != 3 && GameCanvas.challengeType != 4 && (GameCanvas.challengeType != 5 || selfStats[0] != 8) && self != GameCanvas.activeObject) {
                            GameCanvas.choiceWeights[34] += 10;
                        } else {
                            // flagB picks between choices 32 (set) and 33 (clear). In mode 10 the
                            // unit takes 32. When the mate has pending action 40 or 52, or a
                            // positive stats[7], this unit also takes 32. An existing split is
                            // kept: if this unit holds 32 or the mate holds 33 the result is 32,
                            // and if this unit holds 33 or the mate holds 32 it is 33.
                            int flagA;
                            int flagB;
                            if (GameCanvas.mode == 10) {
                                flagA = 1;
                                flagB = flagA;
                            } else if (self == GameCanvas.activeObject) {
                                flagB = 1;
                                // The active object takes 32 without further tests. A mate already
                                // on 32 gets bit 64 and so picks again on its next call.
                                if (mateData[9] == 32) {
                                    mateData[8] |= 64;
                                }
                            } else if (mateStats[19] != 40 && mateStats[19] != 52 && mateStats[7] <= 0) {
                                if (selfData[9] != 32 && mateData[9] != 33) {
                                    if (selfData[9] != 33 && mateData[9] != 32) {
                                        short aimX;
                                        short aimY;
                                        // The aim point is aimX, aimY while spriteTable[5] is
                                        // lastObject and focusState's action is 1; otherwise it is
                                        // focusState's own position.
                                        if (GameCanvas.lastObject == GameCanvas.spriteTable[5] && GameCanvas.focusState[18] == 1) {
                                            aimX = GameCanvas.aimX;
                                            aimY = GameCanvas.aimY;
                                        } else {
                                            aimX = GameCanvas.focusState[5];
                                            aimY = GameCanvas.focusState[6];
                                        }
                                        // Without levelData[18] 1 or 2 the split is by distance:
                                        // this unit takes 32 when its maxAbs distance to the aim
                                        // point is not larger than the mate's, so a tie goes to
                                        // this unit.
                                        if (GameCanvas.levelData[18] != 1 && GameCanvas.levelData[18] != 2) {
                                            flagA = GameCanvas.maxAbs(selfX - aimX, selfY - aimY) <= GameCanvas.maxAbs(mateStats[5] - aimX, mateStats[6] - aimY) ? 1 : 0;
                                            flagB = flagA;
                                        } else {
                                            int bestSlot = -1;
                                            int slotMark = 0;
                                            int bestDist = -1;
                                            int distX;
                                            // distX is the unsigned aim x, capped at courtEndX
                                            // so that an aim beyond the edge still matches the
                                            // outermost slots.
                                            if ((distX = aimX < 0 ? -aimX : aimX) > GameCanvas.courtEndX) {
                                                distX = GameCanvas.courtEndX;
                                            }
                                            // Searches lanes 1 to 4 of shotZones, each holding five
                                            // 4-short slots. An exact hit ends both loops.
                                            // Otherwise the slot nearest by maxAbs is kept, and
                                            // the first of equal distances wins.
                                            for (int lane = 1; lane <= 4; lane++) {
                                                short[] laneData = (short[]) GameCanvas.shotZones[lane];
                                                for (int slot = 0; slot < 20; slot += 4) {
                                                    // Each shotZones slot is four shorts. A hit needs
                                                    // distX in (laneData[slot] - laneData[slot + 2],
                                                    // laneData[slot]] and aimY in [laneData[slot + 1],
                                                    // laneData[slot + 1] + laneData[slot + 3]). Example:
                                                    // values 100 and 30 accept distX 71 to 100.
                                                    if (distX <= laneData[slot] && distX > laneData[slot] - laneData[slot + 2] && aimY >= laneData[slot + 1] && aimY < laneData[slot + 1] + laneData[slot + 3]) {
                                                        bestSlot = lane;
                                                        lane = 5;
                                                        break;
                                                    }
                                                    // Without an exact hit, the lane of the nearest slot
                                                    // is kept. Only the lane, not the slot, is stored in
                                                    // bestSlot.
                                                    int slotDist = GameCanvas.maxAbs(aimX - laneData[slot] - (laneData[slot + 2] >> 1), aimY - laneData[slot + 1] + (laneData[slot + 3] >> 1));
                                                    if (bestDist == -1 || slotDist < bestDist) {
                                                        bestDist = slotDist;
                                                        bestSlot = lane;
                                                    }
                                                }
                                            }
                                            // flagB is cleared, giving 33, when the mate's data[4]
                                            // already equals the found lane and the mate is on the
                                            // aim's x half (either half when aimX is 0).
                                            // Otherwise, with the two units on opposite sides of x
                                            // 0, the one on the aim's side takes 32. When both
                                            // have x above 0 the smaller data[6] wins, when both
                                            // are below 0 the larger wins, and equal data[6] goes
                                            // to the larger data[22], with this unit winning ties.
                                            if ((flagB = mateData[4] == bestSlot && (aimX >= 0 || mateStats[5] <= 0) && (aimX <= 0 || mateStats[5] >= 0) ? 0 : 1) != 0) {
                                                if (aimX >= 0) {
                                                    if (selfX >= 0) {
                                                        if (mateStats[5] >= 0) {
                                                            if (selfData[6] == mateData[6]) {
                                                                flagB = selfData[22] >= mateData[22] ? 1 : 0;
                                                            } else {
                                                                flagB = selfData[6] < mateData[6] ? 1 : 0;
                                                            }
                                                        } else {
                                                            flagA = 1;
                                                            flagB = flagA;
                                                        }
                                                    } else if (mateStats[5] <= 0) {
                                                        if (selfData[6] == mateData[6]) {
                                                            flagB = selfData[22] >= mateData[22] ? 1 : 0;
                                                        } else {
                                                            flagB = selfData[6] > mateData[6] ? 1 : 0;
                                                        }
                                                    } else {
                                                        flagA = 0;
                                                        flagB = flagA;
                                                    }
                                                } else if (selfX <= 0) {
                                                    if (mateStats[5] <= 0) {
                                                        if (selfData[6] == mateData[6]) {
                                                            flagB = selfData[22] >= mateData[22] ? 1 : 0;
                                                        } else {
                                                            flagB = selfData[6] > mateData[6] ? 1 : 0;
                                                        }
                                                    } else {
                                                        flagA = 1;
                                                        flagB = flagA;
                                                    }
                                                } else if (mateStats[5] >= 0) {
                                                    if (selfData[6] == mateData[6]) {
                                                        flagB = selfData[22] >= mateData[22] ? 1 : 0;
                                                    } else {
                                                        flagB = selfData[6] < mateData[6] ? 1 : 0;
                                                    }
                                                } else {
                                                    flagA = 0;
                                                    flagB = flagA;
                                                }
                                            }
                                        }
                                    } else {
                                        flagA = 0;
                                        flagB = flagA;
                                    }
                                } else {
                                    flagA = 1;
                                    flagB = flagA;
                                }
                            } else {
                                flagA = 1;
                                flagB = flagA;
                            }
                            if (flagB != 0) {
                                GameCanvas.choiceWeights[32] += 10;
                            } else {
                                GameCanvas.choiceWeights[33] += 10;
                            }
                        }
                    } else if (GameCanvas.blockHeight == selfData[0] && GameCanvas.lastObject == self) {
                        // In mode 10 the challengeType decides first. Type 1, and type 5 for a
                        // unit other than index 8, set sub. sub adds 9 for a unit on choice 17;
                        // otherwise it adds 17 with a one-in-four chance (two low random bits both
                        // 0), or for certain with type 5. When that chance fails for type 1, the
                        // general rules below apply.
                        if (GameCanvas.mode == 10) {
                            int sub = 0;
                            switch (GameCanvas.challengeType) {
                                case 1: {
                                    sub = 1;
                                    break;
                                }
                                case 2: {
                                    GameCanvas.choiceWeights[18] += 10;
                                    handled = 1;
                                    break;
                                }
                                case 3:
                                case 4:
                                case 8:
                                case 9:
                                case 10: {
                                    // For types 3, 4, 8, 9 and 10, a unit with bit 2 clear,
                                    // data[7] not 0 or 4 and data[6] not 4 gets 20 for types 3, 8
                                    // and 10 or 21 for types 4 and 9. Any other unit gets 17.
                                    if ((selfData[8] & 2) == 0 && selfData[7] != 0 && selfData[7] != 4 && selfData[6] != 4) {
                                        if (GameCanvas.challengeType != 3 && GameCanvas.challengeType != 8 && GameCanvas.challengeType != 10) {
                                            GameCanvas.choiceWeights[21] += 10;
                                        } else {
                                            GameCanvas.choiceWeights[20] += 10;
                                        }
                                    } else {
                                        GameCanvas.choiceWeights[17] += 10;
                                    }
                                    handled = 1;
                                    break;
                                }
                                case 5: {
                                    if (selfStats[0] == 8) {
                                        GameCanvas.choiceWeights[18] += 10;
                                    } else {
                                        sub = 1;
                                    }
                                    handled = 1;
                                    break;
                                }
                                case 6: {
                                    if (selfStats[0] == 8) {
                                        GameCanvas.choiceWeights[20] += 10;
                                        handled = 1;
                                        break;
                                    }
                                    GameCanvas.choiceWeights[18] += 10;
                                    handled = 1;
                                    break;
                                }
                                case 7: {
                                    if (selfData[9] != 17) {
                                        GameCanvas.choiceWeights[17] += 10;
                                    } else {
                                        GameCanvas.choiceWeights[19] += 10;
                                    }
                                    handled = 1;
                                    break;
                                }
                            }
                            if (sub != 0) {
                                if (selfData[9] == 17) {
                                    GameCanvas.choiceWeights[9] += 10;
                                    handled = 1;
                                } else if ((cRockTheRim.random.nextInt() & 3) == 0 || GameCanvas.challengeType == 5) {
                                    GameCanvas.choiceWeights[17] += 10;
                                    handled = 1;
                                }
                            }
                        }
                        if (handled == 0) {
                            if (GameCanvas.gameOver) {
                                GameCanvas.choiceWeights[8] += 10;
                            } else if (selfStats[18] == 74) {
                                // A holder in action 74 gets weight 35 on choice 23, whose steps
                                // wait for a peer action or a call count before acting.
                                GameCanvas.choiceWeights[23] += 35;
                            } else {
                                long sooner;
                                // sooner is the smaller of elapsedMillis and remainingMillis.
                                // Example: 1500 and 30000 give 1500, which is at most 2000, so
                                // choice 9 is the only weight.
                                if ((sooner = GameCanvas.elapsedMillis < GameCanvas.remainingMillis ? GameCanvas.elapsedMillis : GameCanvas.remainingMillis) <= 2000L) {
                                    GameCanvas.choiceWeights[9] += 10;
                                } else if ((selfData[8] & 1) != 0) {
                                    GameCanvas.choiceWeights[16] += 10;
                                } else if ((selfData[8] & 2) != 0) {
                                    GameCanvas.choiceWeights[10] += 10;
                                } else {
                                    // With data[6] 4, weights 11, 12 and 13 grow with data[18],
                                    // [19] and [20] in steps of 5 at 32, 64 and 96, and weight 22
                                    // adds tuning[98] unless 22 is already the choice. Example:
                                    // 100, 50 and 10 give 20, 10 and 5.
                                    if (selfData[6] == 4) {
                                        if (selfData[9] != 22) {
                                            GameCanvas.choiceWeights[22] += GameCanvas.tuning[98];
                                        }
                                        if (selfData[18] >= 96) {
                                            GameCanvas.choiceWeights[11] += 20;
                                        } else if (selfData[18] >= 64) {
                                            GameCanvas.choiceWeights[11] += 15;
                                        } else if (selfData[18] >= 32) {
                                            GameCanvas.choiceWeights[11] += 10;
                                        } else {
                                            GameCanvas.choiceWeights[11] += 5;
                                        }
                                        if (selfData[19] >= 96) {
                                            GameCanvas.choiceWeights[12] += 20;
                                        } else if (selfData[19] >= 64) {
                                            GameCanvas.choiceWeights[12] += 15;
                                        } else if (selfData[19] >= 32) {
                                            GameCanvas.choiceWeights[12] += 10;
                                        } else {
                                            GameCanvas.choiceWeights[12] += 5;
                                        }
                                        if (selfData[20] >= 96) {
                                            GameCanvas.choiceWeights[13] += 20;
                                        } else if (selfData[20] >= 64) {
                                            GameCanvas.choiceWeights[13] += 15;
                                        } else if (selfData[20] < 32) {
                                            GameCanvas.choiceWeights[13] += 5;
                                        } else {
                                            GameCanvas.choiceWeights[13] += 10;
                                        }
                                    } else if ((selfData[8] & 4) != 0) {
                                        if (selfData[6] == 3) {
                                            GameCanvas.choiceWeights[12] += 20;
                                            if (selfData[19] >= 96) {
                                                GameCanvas.choiceWeights[11] += 2;
                                            }
                                        } else if (selfData[6] == 2) {
                                            GameCanvas.choiceWeights[13] += 20;
                                            if (selfData[19] >= 96) {
                                                GameCanvas.choiceWeights[12] += 2;
                                            }
                                        } else {
                                            GameCanvas.choiceWeights[13] += 10;
                                        }
                                    } else if (selfData[6] == 3) {
                                        GameCanvas.choiceWeights[11] += 10;
                                    } else if (selfData[6] == 2) {
                                        GameCanvas.choiceWeights[12] += 10;
                                    } else {
                                        GameCanvas.choiceWeights[13] += 10;
                                    }
                                    // In mode 10 an equal 10 is added to each of 11, 12 and 13,
                                    // which lessens the lane preference; for example 20, 10 and 5
                                    // become 30, 20 and 15.
                                    if (GameCanvas.mode == 10) {
                                        GameCanvas.choiceWeights[11] += 10;
                                        GameCanvas.choiceWeights[12] += 10;
                                        GameCanvas.choiceWeights[13] += 10;
                                    }
                                }
                            }
                        }
                    } else if (GameCanvas.blockHeight == selfData[0]) {
                        // Teammate of the holder. In mode 10 challengeType alone picks: type 6
                        // gives 27, or 30 for unit 8; type 5 gives 31 for unit 8 and 30 for
                        // others; other types give 30.
                        if (GameCanvas.mode == 10) {
                            if (GameCanvas.challengeType == 6) {
                                if (selfStats[0] != 8) {
                                    GameCanvas.choiceWeights[27] += 10;
                                } else {
                                    GameCanvas.choiceWeights[30] += 10;
                                }
                            } else if (GameCanvas.challengeType == 5) {
                                if (selfStats[0] == 8) {
                                    GameCanvas.choiceWeights[31] += 10;
                                } else {
                                    GameCanvas.choiceWeights[30] += 10;
                                }
                            } else {
                                GameCanvas.choiceWeights[30] += 10;
                            }
                            handled = 1;
                        }
                        if (handled == 0) {
                            if (GameCanvas.gameOver) {
                                GameCanvas.choiceWeights[24] += 10;
                            } else if ((selfData[8] & 2) != 0) {
                                GameCanvas.choiceWeights[25] += 10;
                            } else if ((selfData[8] & 32) != 0) {
                                GameCanvas.choiceWeights[27] += 10;
                            } else {
                                // Choice 27 is weighted up only while the mate is not in action
                                // 30, 66, 67 or 31 and its stats[7] is 0 or less, and choice 26
                                // gets 35 in every case here. Example: data[6] 1 and data[20] 70
                                // give 27 a weight of 20, so it is picked 20 times in 55.
                                if (mateStats[18] != 30 && mateStats[18] != 66 && mateStats[18] != 67 && mateStats[18] != 31 && mateStats[7] <= 0) {
                                    if (selfData[6] == 1) {
                                        GameCanvas.choiceWeights[27] += 10;
                                    } else if (selfData[6] == 2) {
                                        GameCanvas.choiceWeights[27] += 5;
                                    }
                                    if (selfData[20] >= 96) {
                                        GameCanvas.choiceWeights[27] += 15;
                                    } else if (selfData[20] >= 64) {
                                        GameCanvas.choiceWeights[27] += 10;
                                    } else {
                                        GameCanvas.choiceWeights[27] += 2;
                                    }
                                }
                                GameCanvas.choiceWeights[26] += 35;
                            }
                        }
                    } else if (GameCanvas.gameOver) {
                        GameCanvas.choiceWeights[35] += 10;
                    } else if (GameCanvas.mode == 10) {
                        if (GameCanvas.challengeType == 7) {
                            // In mode 10 the defending choice depends only on challengeType: 7
                            // gives 36, 8, 9 or 10 give 37, and other types give 38.
                            GameCanvas.choiceWeights[36] += 10;
                        } else if (GameCanvas.challengeType != 8 && GameCanvas.challengeType != 10 && GameCanvas.challengeType != 9) {
                            GameCanvas.choiceWeights[38] += 10;
                        } else {
                            GameCanvas.choiceWeights[37] += 10;
                        }
                    } else if (selfData[9] == 38) {
                        GameCanvas.choiceWeights[38] += 10;
                    } else if (selfData[9] == 39) {
                        GameCanvas.choiceWeights[39] += 10;
                    } else if (mateData[9] == 38) {
                        GameCanvas.choiceWeights[39] += 10;
                    } else if (mateData[9] == 39) {
                        GameCanvas.choiceWeights[38] += 10;
                    } else {
                        int slotIdx;
                        // The unit pair scored against starts at spriteTable index 8 when
                        // selfData[0] equals secondTeam, otherwise at 10. Both that entry and the
                        // next one are read.
                        if (selfData[0] == GameCanvas.secondTeam) {
                            slotIdx = 8;
                        } else {
                            slotIdx = 10;
                        }
                        Object[] rival;
                        short[] rivalStats = (short[]) (rival = (Object[]) GameCanvas.spriteTable[slotIdx])[1];
                        Object[] rivalComp;
                        short[] rivalData = (short[]) (rivalComp = (Object[]) rival[3])[0];
                        byte[] rivalBytes = (byte[]) rivalComp[2];
                        Object[] nextUnit;
                        short[] nextStats = (short[]) (nextUnit = (Object[]) GameCanvas.spriteTable[slotIdx + 1])[1];
                        Object[] nextComp;
                        short[] nextData = (short[]) (nextComp = (Object[]) nextUnit[3])[0];
                        byte[] nextBytes = (byte[]) nextComp[2];
                        // rivalOrder is 1 when the first rival's data[23] is larger. The paired
                        // comparisons add 5 so that the unit with the larger data[23] leans toward
                        // the rival with the larger data[23], and likewise for byte[10] through
                        // nextOrder.
                        int rivalOrder = rivalData[23] > nextData[23] ? 1 : 0;
                        int nextOrder = rivalBytes[10] > nextBytes[10] ? 1 : 0;
                        if (selfData[23] > mateData[23]) {
                            if (rivalOrder == 0) {
                                GameCanvas.choiceWeights[39] += 5;
                            } else {
                                GameCanvas.choiceWeights[38] += 5;
                            }
                        } else if (rivalOrder != 0) {
                            GameCanvas.choiceWeights[39] += 5;
                        } else {
                            GameCanvas.choiceWeights[38] += 5;
                        }
                        if (selfBytes[10] > mateBytes[10]) {
                            if (nextOrder == 0) {
                                GameCanvas.choiceWeights[39] += 5;
                            } else {
                                GameCanvas.choiceWeights[38] += 5;
                            }
                        } else if (nextOrder != 0) {
                            GameCanvas.choiceWeights[39] += 5;
                        } else {
                            GameCanvas.choiceWeights[38] += 5;
                        }
                        // Being nearer than the mate (in x) to spriteTable[slotIdx] adds 15 to
                        // weight 38. Being nearer to spriteTable[slotIdx + 1] adds 15 to 39. This
                        // fits the 38/39 handler, which watches index watchIdx for 38 and watchIdx + 1 for 39.
                        // Ties go to the mate's side.
                        int dA = rivalStats[5] - selfX;
                        int dB = rivalStats[5] - mateStats[5];
                        if (dA < 0) {
                            dA = -dA;
                        }
                        if (dB < 0) {
                            dB = -dB;
                        }
                        if (dA < dB) {
                            GameCanvas.choiceWeights[38] += 15;
                        } else {
                            GameCanvas.choiceWeights[39] += 15;
                        }
                        int dC = nextStats[5] - selfX;
                        int dD = nextStats[5] - mateStats[5];
                        if (dC < 0) {
                            dC = -dC;
                        }
                        if (dD < 0) {
                            dD = -dD;
                        }
                        if (dC < dD) {
                            GameCanvas.choiceWeights[39] += 15;
                        } else {
                            GameCanvas.choiceWeights[38] += 15;
                        }
                    }
                    // Weighted roll over all 40 weights: roll is a 16-bit random value reduced mod
                    // total, and the first index whose running sum exceeds it wins. Example:
                    // weights 5, 10 and 10 at indices 1 to 3 give total 25; roll 7 is not below 5
                    // at index 1 but is below 15 at index 2, so choice 2 wins. With total 0 the
                    // choice stays 0.
                    int total = 0;
                    for (int idx = 0; idx < 40; idx++) {
                        total += GameCanvas.choiceWeights[idx];
                    }
                    if (total > 0) {
                        int roll = (cRockTheRim.random.nextInt() & 0xFFFF) % total;
                        int running = 0;
                        for (choice = 0; choice < 40; choice++) {
                            running += GameCanvas.choiceWeights[choice];
                            if (roll < running) {
                                break;
                            }
                        }
                    }
                    // A new choice restarts its step counter unitData[24] and repeat counter
                    // unitData[10]. Re-picking the same choice only increments unitData[10], which
                    // several cases read to restart themselves.
                    if (choice != selfData[9]) {
                        selfData[9] = (short) choice;
                        selfData[10] = 0;
                        selfData[24] = 0;
                    } else {
                        selfData[10]++;
                    }
                }
                // compStats and unitData are the same array, since both are ((Object[]) unit[3])[0],
                // so compStats[9] is the current choice. Every case in the switches below returns,
                // so these range tests work as one dispatch. Choices up to 7 use the first switch,
                // 8 to 23 the second, 24 to 34 the third, and higher values the final switch. A
                // negative choice such as -1 hits the first switch's default and does nothing.
                if (compStats[9] <= 7) {
                    short[] unitStats = (short[]) unit[1];
                    Object[] unitComp;
                    short[] unitData = (short[]) (unitComp = (Object[]) unit[3])[0];
                    short px = unitStats[5];
                    short py = unitStats[6];
                    switch (unitData[9]) {
                        // Choice 0 also lands here, so a unit with no weighted rule idles until
                        // bit 64 is set again.
                        default: {
                            return;
                        }
                        case 5: {
                            // Choice 5 requests action 12 once; moving the step counter to 1 keeps
                            // later calls from requesting it again.
                            if (unitData[24] == 0) {
                                ActiveObjectController.setPendingState(unit, 12);
                                unitData[24]++;
                                return;
                            }
                            return;
                        }
                        case 7: {
                            // unitData[2] and unitData[3] hold the move target. Reaching it exactly
                            // requests a new decision.
                            if (unitData[2] == px && unitData[3] == py) {
                                unitData[8] |= 64;
                                return;
                            }
                            // Until arrival, action 4 is requested on every call, not just once.
                            ActiveObjectController.setPendingState(unit, 4);
                            return;
                        }
                        case 6: {
                            // Choice 6 requests 33 for lastObject and 34 for other units, once.
                            if (unitData[24] == 0) {
                                if (unit == GameCanvas.lastObject) {
                                    ActiveObjectController.setPendingState(unit, 33);
                                } else {
                                    ActiveObjectController.setPendingState(unit, 34);
                                }
                                unitData[24]++;
                                return;
                            }
                            return;
                        }
                        case 1:
                        case 2:
                        case 3: {
                            // Step 0 picks lane 3, 2 or 1 for choices 1, 2 and 3 with slot -4.
                            // After that, every call either requests action 3 to keep moving or,
                            // on arrival, fires startShot with the choice number and asks for a
                            // new pick.
                            if (unitData[24] == 0) {
                                int anim;
                                switch (unitData[9]) {
                                    case 1: {
                                        anim = 3;
                                        break;
                                    }
                                    case 2: {
                                        anim = 2;
                                        break;
                                    }
                                    default: {
                                        anim = 1;
                                        break;
                                    }
                                }
                                ActiveObjectController.placeSprite(unit, anim, -4, false, true, true, 0);
                                unitData[24]++;
                            }
                            if (unitData[2] == px && unitData[3] == py) {
                                GameCanvas.updateMenu();
                                ActiveObjectController.startShot(unit, unitData, unitData[9]);
                                unitData[8] |= 64;
                                return;
                            }
                            ActiveObjectController.setPendingState(unit, 3);
                            return;
                        }
                        case 4: {
                            // The target is refreshed from levelData each call. The choice ends on
                            // arrival or as soon as lastObject is not ball.
                            unitData[2] = GameCanvas.levelData[5];
                            unitData[3] = GameCanvas.levelData[6];
                            if (GameCanvas.lastObject != GameCanvas.ball || unitData[2] == px && unitData[3] == py) {
                                unitData[8] |= 64;
                                return;
                            }
                            ActiveObjectController.setPendingState(unit, 4);
                            return;
                        }
                    }
                }
                if (compStats[9] <= 23) {
                    short[] unitStats = (short[]) unit[1];
                    Object[] unitComp;
                    short[] unitData = (short[]) (unitComp = (Object[]) unit[3])[0];
                    short px = unitStats[5];
                    short py = unitStats[6];
                    switch (unitData[9]) {
                        case 17: {
                            // Challenge 7 uses its own two-step path. Step 0 sets a target beside
                            // spriteTable[10] and returns, then each call requests action 3 until
                            // arrival.
                            if (GameCanvas.challengeType == 7) {
                                if (unitData[24] == 0) {
                                    Object[] leaderUnit;
                                    short[] leaderStats = (short[]) (leaderUnit = (Object[]) GameCanvas.spriteTable[10])[1];
                                    int offset;
                                    if ((cRockTheRim.random.nextInt() & 1) == 0) {
                                        offset = 50;
                                    } else {
                                        offset = 40;
                                    }
                                    // The target stands 50 or 40 from spriteTable[10] on this
                                    // unit's side of it, at that unit's y. Example: that unit at x
                                    // 80 and this one at 20 give a target x of 30 or 40.
                                    if (leaderStats[5] > px) {
                                        unitData[2] = (short) (leaderStats[5] - offset);
                                    } else {
                                        unitData[2] = (short) (leaderStats[5] + offset);
                                    }
                                    unitData[3] = leaderStats[6];
                                    unitData[24]++;
                                    return;
                                }
                                // A target x beyond courtEndX also ends the choice, so an
                                // off-field target cannot hold it.
                                if (px == unitData[2] && py == unitData[3] || unitData[2] > GameCanvas.courtEndX) {
                                    unitData[8] |= 64;
                                    return;
                                }
                                ActiveObjectController.setPendingState(unit, 3);
                                return;
                            }
                            // A repeated pick of choice 17 (unitData[10] non-zero) restarts it from
                            // step 0 with a fresh move value.
                            if (unitData[10] != 0) {
                                unitData[10] = 0;
                                unitData[24] = 0;
                            }
                            if (unitData[24] == 0) {
                                int anim;
                                // Challenge 5 always uses lane 3; other types pick lane 1, 2 or 3
                                // at random from the non-negative random value mod 3.
                                if (GameCanvas.challengeType == 5) {
                                    anim = 3;
                                } else {
                                    anim = (cRockTheRim.random.nextInt() & 0x7FFFFFFF) % 3 + 1;
                                }
                                ActiveObjectController.placeSprite(unit, anim, -4, true, false, true, 1);
                                unitData[24]++;
                                return;
                            }
                            // The choice ends when bit 2 is clear and the lane and slot in data[4]
                            // and data[5] match data[6] and data[7]; until then action 3 is
                            // requested each call.
                            if ((unitData[8] & 2) == 0 && unitData[4] == unitData[6] && unitData[5] == unitData[7]) {
                                unitData[8] |= 64;
                                return;
                            }
                            ActiveObjectController.setPendingState(unit, 3);
                            return;
                        }
                        case 18:
                        case 19: {
                            if (unitData[24] == 0) {
                                // Example: a random 5 gives a countdown of 7, so the final request
                                // comes on the seventh call after this one.
                                ActiveObjectController.setPendingState(unit, 33);
                                // unitData[24] becomes a countdown from 2 to 10. The case acts on the
                                // call where it reaches 1, after v - 1 decrements.
                                unitData[24] = (short) (2 + (cRockTheRim.random.nextInt() & 0x7FFFFFFF) % 9);
                                return;
                            }
                            // While unitStats[1] is 106 or 107 the countdown holds at 1 and nothing
                            // happens. Choice 19 requests a new decision here; choice 18 does not.
                            if (unitData[24] == 1) {
                                if (unitStats[1] == 106 || unitStats[1] == 107) {
                                    return;
                                }
                                // Choice 18 keeps requesting action 11 on every later call,
                                // because it neither sets bit 64 nor leaves the countdown value 1.
                                if (unitData[9] == 18) {
                                    ActiveObjectController.setPendingState(unit, 11);
                                    return;
                                }
                                ActiveObjectController.setPendingState(unit, 35);
                                unitData[8] |= 64;
                                return;
                            } else {
                                unitData[24]--;
                                return;
                            }
                        }
                        case 16: {
                            // Step 0 always ends by requesting a decision and moving to step 1.
                            // Step 1 decrements unitData[10] and falls back to step 0 while unitData[10]
                            // is 0 or more.
                            switch (unitData[24]) {
                                case 0: {
                                    byte coin;
                                    // Step 0 checks in order. data[26] above 50 gives 9, bit 16
                                    // gives 11, and markedInfo bit 4 with markedInfo[6] below
                                    // data[6] gives 9. Next, a coin with y below half of
                                    // courtSideY gives 72. Then data[29] under 10 (unless bit 2 is
                                    // set with data[6] 1) gives 19 or 35, and anything else gives
                                    // 9.
                                    if (unitData[26] > 50) {
                                        ActiveObjectController.setPendingState(unit, 9);
                                    } else if ((unitData[8] & 16) != 0) {
                                        ActiveObjectController.setPendingState(unit, 11);
                                    } else if ((GameCanvas.markedInfo[8] & 4) != 0 && GameCanvas.markedInfo[6] < unitData[6]) {
                                        ActiveObjectController.setPendingState(unit, 9);
                                    } else if ((cRockTheRim.random.nextInt() & 1) != 0 && unitStats[6] < GameCanvas.courtSideY >> 1) {
                                        ActiveObjectController.setPendingState(unit, 72);
                                    } else if (unitData[29] < 10 && ((unitData[8] & 2) == 0 || unitData[6] != 1)) {
                                        if ((coin = (byte) (cRockTheRim.random.nextInt() & 1)) == 0 && (unitData[8] & 2) == 0) {
                                            ActiveObjectController.setPendingState(unit, 19);
                                        } else {
                                            ActiveObjectController.setPendingState(unit, 35);
                                        }
                                    } else {
                                        ActiveObjectController.setPendingState(unit, 9);
                                    }
                                    // Setting bit 64 here means the next call picks again. If 16
                                    // is picked again, data[10] becomes 1, and step 1 lowers it to
                                    // 0 and returns to step 0, so the requests above repeat every
                                    // second call.
                                    unitData[8] |= 64;
                                    unitData[24] = 1;
                                    return;
                                }
                                case 1: {
                                    if (unitData[10] >= 0) {
                                        unitData[10]--;
                                        unitData[24] = 0;
                                    }
                                    return;
                                }
                                default: {
                                    return;
                                }
                            }
                        }
                        case 8: {
                            // For the side matching controlledInfo while an active object exists, this
                            // only waits for the 65568 keys.
                            if (GameCanvas.activeObject != null && GameCanvas.controlledInfo[0] == unitData[0]) {
                                if ((GameCanvas.keyState & 65568) != 0) {
                                    ActiveObjectController.setPendingState(unit, 11);
                                    return;
                                }
                                return;
                            } else {
                                // Away from the controlled side, step 0 requests action 70. Each
                                // later call requests 11 with a 15-in-256 chance, or for certain
                                // once the step counter reaches 15, which is the sixteenth call of
                                // the choice.
                                int rnd = cRockTheRim.random.nextInt() & 0xFF;
                                if (unitData[24] == 0) {
                                    ActiveObjectController.setPendingState(unit, 70);
                                } else if (rnd < 15 || unitData[24] >= 15) {
                                    ActiveObjectController.setPendingState(unit, 11);
                                }
                                unitData[24]++;
                                return;
                            }
                        }
                        case 13:
                        case 11:
                        case 12: {
                            switch (unitData[24]) {
                                case 0: {
                                    // Choice 13 with unitData[6] == 1 skips the move. unitData[30] is
                                    // reset here and counts the calls spent in action 69 with
                                    // unitStats[27] at 0.
                                    if (unitData[9] != 13 || unitData[6] != 1) {
                                        int anim;
                                        switch (unitData[9]) {
                                            case 11: {
                                                anim = 3;
                                                break;
                                            }
                                            case 12: {
                                                anim = 2;
                                                break;
                                            }
                                            case 13: {
                                                anim = 1;
                                                break;
                                            }
                                            default: {
                                                anim = 4;
                                                break;
                                            }
                                        }
                                        // The slot stays data[7] while the lane becomes 3, 2 or 1
                                        // for choices 11, 12 and 13. Action 3 is requested once,
                                        // and step 1 then waits.
                                        ActiveObjectController.placeSprite(unit, anim, unitData[7], true, false, true, 0);
                                        ActiveObjectController.setPendingState(unit, 3);
                                    }
                                    unitData[30] = 0;
                                    unitData[24] = 1;
                                    return;
                                }
                                case 1: {
                                    // Step 1 waits until the unit is in action 33 or has reached
                                    // unitData[2], unitData[3]. While in action 69 it counts idle calls
                                    // and moves to action 33 once unitStats[27] passes 5.
                                    int same = px == unitData[2] && py == unitData[3] ? 1 : 0;
                                    if (unitStats[18] != 33 && same == 0) {
                                        if (unitStats[18] == 69) {
                                            if (unitStats[27] == 0) {
                                                unitData[30]++;
                                                return;
                                            }
                                            if (unitStats[27] > 5) {
                                                ActiveObjectController.setPendingState(unit, 33);
                                                return;
                                            }
                                        }
                                        return;
                                    }
                                    int roll;
                                    // One 16-bit roll serves all tests below: its low bit is a
                                    // coin and roll >> 8 is a value from 0 to 255. An odd roll
                                    // with bit 16 set, meaning a teammate was in action 66 while
                                    // this unit was lastObject, requests 11 first.
                                    if (((roll = cRockTheRim.random.nextInt() & 0xFFFF) & 1) != 0 && (unitData[8] & 16) != 0) {
                                        ActiveObjectController.setPendingState(unit, 11);
                                        return;
                                    }
                                    // This test needs bit 512 (a teammate with bit 4),
                                    // markedInfo[6] below data[6], and markedState farther from x
                                    // 0 than this unit on the same side. It then gives 11 on
                                    // arrival and 9 before it.
                                    if ((unitData[8] & 512) != 0 && GameCanvas.markedInfo[6] < unitData[6] && (GameCanvas.markedState[5] > 0 && GameCanvas.markedState[5] > unitStats[5] || GameCanvas.markedState[5] < 0 && GameCanvas.markedState[5] < unitStats[5])) {
                                        if (same != 0) {
                                            ActiveObjectController.setPendingState(unit, 11);
                                            return;
                                        }
                                        ActiveObjectController.setPendingState(unit, 9);
                                        // With bit 4 clear and bit 4096 or 8192 set, the contested
                                        // path is taken. For choice 13 it also needs roll >> 8 to
                                        // reach the mean of data[20] and data[23]: for example 60
                                        // and 40 need 50 or more, about 80 percent of rolls.
                                        return;
                                    } else if ((unitData[8] & 4) == 0 && ((unitData[8] & 4096) != 0 || (unitData[8] & 8192) != 0) && (unitData[9] != 13 || roll >> 8 >= unitData[20] + unitData[23] >> 1)) {
                                        // Action 69 is allowed only while unitData[30] is below 2,
                                        // which limits how often this path repeats.
                                        if (roll >> 8 < 20 && unitData[30] < 2) {
                                            ActiveObjectController.setPendingState(unit, 69);
                                            return;
                                        }
                                        // When roll >> 8 is below data[18] - 10 (which choice 13
                                        // skips), a coin with y below half of courtSideY gives 72.
                                        // Otherwise data[29] of 10 or more gives 9, and anything
                                        // else gives 35.
                                        if (roll >> 8 < unitData[18] - 10 && unitData[9] != 13) {
                                            if ((roll & 1) != 0 && unitStats[6] < GameCanvas.courtSideY >> 1) {
                                                ActiveObjectController.setPendingState(unit, 72);
                                                return;
                                            }
                                            if (unitData[29] >= 10) {
                                                ActiveObjectController.setPendingState(unit, 9);
                                                return;
                                            }
                                            ActiveObjectController.setPendingState(unit, 35);
                                            return;
                                        } else {
                                            // Failing that, an odd roll gives 69 while data[30] is
                                            // below 2, and anything else gives 9.
                                            if ((roll & 1) != 0 && unitData[30] < 2) {
                                                ActiveObjectController.setPendingState(unit, 69);
                                                return;
                                            }
                                            ActiveObjectController.setPendingState(unit, 9);
                                            return;
                                        }
                                    } else {
                                        switch (unitData[9]) {
                                            case 11: {
                                                int oddsRoll;
                                                // The chance of carrying out the choice is unitData[19]
                                                // / (unitData[19] + unitData[20]); 60 and 40 give 60%. The
                                                // sum must not be zero.
                                                if ((oddsRoll = roll % (unitData[19] + unitData[20])) < unitData[19]) {
                                                    ActiveObjectController.startShot(unit, unitData, unitData[9]);
                                                    return;
                                                }
                                                // If the odds fail, markedInfo bit 2 clear,
                                                // markedInfo[6] equal to 1 and markedState beyond
                                                // this unit on its side give 11 on arrival or 9
                                                // before it. Otherwise the choice changes without a
                                                // pick, as described next.
                                                if ((GameCanvas.markedInfo[8] & 2) == 0 && GameCanvas.markedInfo[6] == 1 && (GameCanvas.markedState[5] > 0 && GameCanvas.markedState[5] > unitStats[5] || GameCanvas.markedState[5] < 0 && GameCanvas.markedState[5] < unitStats[5])) {
                                                    if (same != 0) {
                                                        ActiveObjectController.setPendingState(unit, 11);
                                                        return;
                                                    }
                                                    ActiveObjectController.setPendingState(unit, 9);
                                                    return;
                                                } else {
                                                    // Switches choice to 2 without a new weighted pick
                                                    // and leaves unitData[24] at 1. The case 1-3 handler
                                                    // therefore skips its own setMoveTarget, uses the
                                                    // target set just below, and only waits for arrival.
                                                    unitData[9] = 2;
                                                    ActiveObjectController.placeSprite(unit, 2, unitData[7], true, false, true, 0);
                                                    ActiveObjectController.setPendingState(unit, 3);
                                                    return;
                                                }
                                            }
                                            case 12: {
                                                int oddsRoll;
                                                // Choice 12 uses the same odds and the same
                                                // markedInfo fallback as choice 11.
                                                if ((oddsRoll = roll % (unitData[19] + unitData[20])) < unitData[19]) {
                                                    ActiveObjectController.startShot(unit, unitData, unitData[9]);
                                                    return;
                                                }
                                                if ((GameCanvas.markedInfo[8] & 2) == 0 && GameCanvas.markedInfo[6] == 1 && (GameCanvas.markedState[5] > 0 && GameCanvas.markedState[5] > unitStats[5] || GameCanvas.markedState[5] < 0 && GameCanvas.markedState[5] < unitStats[5])) {
                                                    if (same != 0) {
                                                        ActiveObjectController.setPendingState(unit, 11);
                                                        return;
                                                    }
                                                    ActiveObjectController.setPendingState(unit, 9);
                                                    return;
                                                } else {
                                                    // Same hand-over as choice 11, but to choice 13 with
                                                    // lane 1; unitData[24] stays 1, so the next call goes
                                                    // straight to the arrival checks.
                                                    unitData[9] = 13;
                                                    ActiveObjectController.placeSprite(unit, 1, unitData[7], true, false, true, 0);
                                                    ActiveObjectController.setPendingState(unit, 3);
                                                    return;
                                                }
                                            }
                                            case 13: {
                                                // Choice 13 has no odds test and fires startShot as
                                                // soon as step 1 lets it through.
                                                ActiveObjectController.startShot(unit, unitData, unitData[9]);
                                                return;
                                            }
                                            default: {
                                                unitData[8] |= 64;
                                                return;
                                            }
                                        }
                                    }
                                }
                                default: {
                                    return;
                                }
                            }
                        }
                        case 10: {
                            // A repeated pick restarts step 0, so each re-pick of choice 10
                            // chooses a new random slot.
                            if (unitData[10] != 0) {
                                unitData[24] = 0;
                                unitData[10] = 0;
                            }
                            switch (unitData[24]) {
                                default: {
                                    return;
                                }
                                case 0: {
                                    // The slot is 2 or 3. Step 1 then waits for bit 2 of unitData[8]
                                    // to clear.
                                    ActiveObjectController.placeSprite(unit, 4, (cRockTheRim.random.nextInt() & 0x7FFFFFFF) % 2 + 2, true, false, true, 0);
                                    ActiveObjectController.setPendingState(unit, 3);
                                    unitData[24] = 1;
                                    return;
                                }
                                case 1: {
                                    if ((unitData[8] & 2) == 0) {
                                        unitData[8] |= 64;
                                    }
                                    return;
                                }
                            }
                        }
                        case 22: {
                            // Choice 22 requests action 69 once, then waits until unitStats[27]
                            // reaches tuning[99] or this unit is no longer lastObject. Step 2
                            // together with bit 64 is what lets the decision block replace it.
                            if (unitData[24] == 0) {
                                ActiveObjectController.setPendingState(unit, 69);
                                unitData[24] = 1;
                                return;
                            }
                            if (unitStats[27] >= GameCanvas.tuning[99] || GameCanvas.lastObject != unit) {
                                unitData[8] |= 64;
                                unitData[24] = 2;
                            }
                            return;
                        }
                        case 23: {
                            switch (unitData[24]) {
                                case 0: {
                                    // unitStats[27] counts calls and unitStats[26] holds the limit 6.
                                    // Without a matching peer, action 11 fires on the seventh call
                                    // of step 1.
                                    unitStats[27] = 0;
                                    unitStats[26] = 6;
                                    unitData[24] = 1;
                                    return;
                                }
                                case 1: {
                                    int found = 0;
                                    // The peer scan is skipped when bit 2 is set or data[6] is 4,
                                    // so such a unit only counts calls toward action 11.
                                    if ((unitData[8] & 2) == 0 && unitData[6] != 4) {
                                        int startIdx = 8;
                                        if (unitData[0] == GameCanvas.firstTeam) {
                                            startIdx = 10;
                                        }
                                        // Checks the units from startIdx to startIdx + teamSize -
                                        // 1 for action 51, 52 or 54. startIdx is 10 when unitData[0]
                                        // equals firstTeam, otherwise 8.
                                        for (int k = 0; k < GameCanvas.teamSize; k++) {
                                            Object[] peerUnit;
                                            short[] peerStats;
                                            if ((peerStats = (short[]) (peerUnit = (Object[]) GameCanvas.spriteTable[startIdx + k])[1])[18] == 51 || peerStats[18] == 52 || peerStats[18] == 54) {
                                                found = 1;
                                                break;
                                            }
                                        }
                                    }
                                    if (found != 0) {
                                        // A found peer triggers startShot with the unit's current
                                        // action rather than the choice number, and the counter
                                        // still advances.
                                        ActiveObjectController.startShot(unit, unitData, unitStats[18]);
                                    } else if (unitStats[27] >= unitStats[26]) {
                                        // Without a peer, action 11 is requested once
                                        // unitStats[27] reaches unitStats[26], and again on each
                                        // later call, since the count keeps growing.
                                        ActiveObjectController.setPendingState(unit, 11);
                                    }
                                    unitStats[27]++;
                                    return;
                                }
                                default: {
                                    return;
                                }
                            }
                        }
                        case 21: {
                            // Choice 21 fires startShot on each call while bit 4096 is set, and
                            // otherwise waits without asking for a new pick.
                            if ((unitData[8] & 4096) != 0) {
                                ActiveObjectController.startShot(unit, unitData, unitData[9]);
                                return;
                            }
                            return;
                        }
                        case 9: {
                            // Choice 9 fires startShot once; later calls do nothing while the
                            // choice lasts.
                            if (unitData[24] == 0) {
                                ActiveObjectController.startShot(unit, unitData, unitData[9]);
                                unitData[24]++;
                                return;
                            }
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
                if (compStats[9] <= 34) {
                    short[] unitStats = (short[]) unit[1];
                    Object[] unitComp;
                    short[] unitData = (short[]) (unitComp = (Object[]) unit[3])[0];
                    Object[] teammate;
                    short[] teammateStats = (short[]) (teammate = ActiveObjectController.findTeammate(unit))[1];
                    Object[] teammateComp;
                    short[] teammateData = (short[]) (teammateComp = (Object[]) teammate[3])[0];
                    short px = unitStats[5];
                    short py = unitStats[6];
                    switch (unitData[9]) {
                        case 25: {
                            // A re-pick of 25 resets it to step 0, so the slot is chosen again
                            // from the current focusInfo[5].
                            if (unitData[10] != 0) {
                                unitData[24] = 0;
                                unitData[10] = 0;
                            }
                            switch (unitData[24]) {
                                default: {
                                    return;
                                }
                                case 0: {
                                    int keepX = 0;
                                    int dir;
                                    if (py < GameCanvas.focusState[6]) {
                                        // Slot numbers are 0..4. The unit goes two slots from
                                        // focusInfo[5], toward or away from the effect, and
                                        // uses the other direction when that would leave the
                                        // range. Example: focusInfo[5] = 1 gives -1, so slot
                                        // 3 is used. keepX marks that fallback when it differs from
                                        // unitData[7], and then the current x is kept.
                                        if ((dir = GameCanvas.focusInfo[5] - 2) < 0 && (dir = GameCanvas.focusInfo[5] + 2) != unitData[7]) {
                                            keepX = 1;
                                        }
                                    } else if ((dir = GameCanvas.focusInfo[5] + 2) >= 5 && (dir = GameCanvas.focusInfo[5] - 2) != unitData[7]) {
                                        keepX = 1;
                                    }
                                    // The unit is placed toward lane 4 at slot dir. When keepX is
                                    // set, data[2] is then overwritten with the current x, so the
                                    // stored target keeps this unit's x.
                                    ActiveObjectController.placeSprite(unit, 4, dir, true, false, true, 0);
                                    if (keepX != 0) {
                                        unitData[2] = px;
                                    }
                                    ActiveObjectController.setPendingState(unit, 4);
                                    unitData[24] = 1;
                                    return;
                                }
                                case 1: {
                                    // Step 1 ends the choice when bit 2 is clear and unitData[6] is
                                    // 4. Arriving, or coming within one slot of
                                    // focusInfo[5], restarts step 0.
                                    if ((unitData[8] & 2) == 0 && unitData[6] == 4) {
                                        unitData[8] |= 64;
                                        return;
                                    }
                                    if (px == unitData[2] && py == unitData[3]) {
                                        unitData[24] = 0;
                                        return;
                                    }
                                    int diff;
                                    if ((diff = unitData[5] - GameCanvas.focusInfo[5]) > -2 && diff < 2) {
                                        unitData[24] = 0;
                                        return;
                                    }
                                    return;
                                }
                            }
                        }
                        case 26: {
                            // On arrival, choice 26 requests 34 and asks for a new pick, but still
                            // goes on to the lane logic in this same call.
                            if (unitData[2] == px && unitData[3] == py && unitStats[18] != 34) {
                                ActiveObjectController.setPendingState(unit, 34);
                                unitData[8] |= 64;
                            }
                            short pickLane;
                            // Once 2500 ms have passed since gameTime, with gameTime non-zero, the
                            // lane is a random 0 to 3, and 0 returns with no move. Otherwise
                            // focusInfo[6] maps 2 to lane 3, 3 or 4 to lane 1, and anything else
                            // to lane 3.
                            if (System.currentTimeMillis() - GameCanvas.gameTime > 2500L && GameCanvas.gameTime != 0L) {
                                short randomLane;
                                if ((randomLane = (short) ((cRockTheRim.random.nextInt() & 0xFF) % 4)) <= 0 || randomLane >= 5) {
                                    return;
                                }
                                pickLane = randomLane;
                            } else {
                                switch (GameCanvas.focusInfo[6]) {
                                    case 2: {
                                        pickLane = 3;
                                        break;
                                    }
                                    case 3:
                                    case 4: {
                                        pickLane = 1;
                                        break;
                                    }
                                    default: {
                                        pickLane = 3;
                                        break;
                                    }
                                }
                            }
                            // Focus actions 14 to 18, or levelData[18] 1, force lane 1 over either
                            // pick.
                            if (GameCanvas.focusState[18] == 14 || GameCanvas.focusState[18] == 15 || GameCanvas.focusState[18] == 16 || GameCanvas.focusState[18] == 17 || GameCanvas.focusState[18] == 18 || GameCanvas.levelData[18] == 1) {
                                pickLane = 1;
                            }
                            // nearestSlot gives the slot of the chosen lane nearest focusState's
                            // position. In lane 1 the end slots 0 and 4 are moved in to 1 and 3.
                            int slotNo = GameCanvas.nearestSlot(false, (short[]) GameCanvas.shotZones[pickLane], GameCanvas.focusState[5], GameCanvas.focusState[6]);
                            if (pickLane == 1) {
                                if (slotNo == 0) {
                                    slotNo = 1;
                                } else if (slotNo == 4) {
                                    slotNo = 3;
                                }
                            }
                            // A move is issued only when both the lane and the slot differ from
                            // unitData[6] and unitData[7]. The move restarts the 2500 ms window.
                            if (unitData[6] != pickLane && unitData[7] != slotNo) {
                                ActiveObjectController.placeSprite(unit, pickLane, slotNo, true, false, true, 0);
                                ActiveObjectController.setPendingState(unit, 4);
                                GameCanvas.gameTime = System.currentTimeMillis();
                                return;
                            }
                            return;
                        }
                        case 27: {
                            if (unitData[10] != 0) {
                                unitData[24] = 0;
                                unitData[10] = 0;
                            }
                            switch (unitData[24]) {
                                default: {
                                    return;
                                }
                                case 0: {
                                    // With bit 2 clear and data[6] 1, step 0 skips the move: it
                                    // requests 66 and a new pick unless one of the wait conditions
                                    // holds.
                                    if ((unitData[8] & 2) == 0 && unitData[6] == 1) {
                                        // The unit waits without finishing while the mate is in
                                        // action 11 or 13, or while ballPhase 55 points ballTarget
                                        // at it.
                                        if (teammateStats[18] == 11 || teammateStats[18] == 13 || GameCanvas.ballPhase == 55 && GameCanvas.ballTarget == unit) {
                                            return;
                                        }
                                        ActiveObjectController.setPendingState(unit, 66);
                                        unitData[8] |= 64;
                                        return;
                                    } else {
                                        // While paused the unit goes to lane 2 with facing false,
                                        // otherwise to lane 1 with facing true, both with slot -1,
                                        // and step 1 then waits.
                                        if (GameCanvas.paused) {
                                            ActiveObjectController.placeSprite(unit, 2, -1, false, false, true, 0);
                                        } else {
                                            ActiveObjectController.placeSprite(unit, 1, -1, true, false, true, 0);
                                        }
                                        ActiveObjectController.setPendingState(unit, 4);
                                        unitData[24] = 1;
                                        return;
                                    }
                                }
                                case 1: {
                                    if (unitData[2] != px || unitData[3] != py) {
                                        // Away from the target, bit 1 ends the choice. Unpaused
                                        // units keep waiting, and paused units run the look-ahead
                                        // test.
                                        if ((unitData[8] & 1) != 0) {
                                            unitData[8] |= 64;
                                            return;
                                        }
                                        if (!GameCanvas.paused) {
                                            return;
                                        }
                                        int ahead;
                                        if (unitData[1] == 7) {
                                            // Projects four steps of unitStats[8] ahead. Example: px
                                            // 100 and unitStats[8] = 5 give 120. When that passes the
                                            // target in the direction set by unitData[1], the mate
                                            // gets action 11.
                                            ahead = px + (unitStats[8] << 2) >= unitData[2] ? 1 : 0;
                                        } else {
                                            ahead = px + (unitStats[8] << 2) <= unitData[2] ? 1 : 0;
                                        }
                                        if (ahead != 0) {
                                            ActiveObjectController.setPendingState(teammate, 11);
                                        }
                                        return;
                                    } else {
                                        // On arrival, a paused unit requests 30. Otherwise it
                                        // requests 66 unless the mate is in action 11 or 13 or
                                        // ballPhase 55 targets this unit. Either way a new pick is
                                        // asked for.
                                        if (GameCanvas.paused) {
                                            ActiveObjectController.setPendingState(unit, 30);
                                        } else if (teammateStats[18] != 11 && teammateStats[18] != 13 && (GameCanvas.ballPhase != 55 || GameCanvas.ballTarget != unit)) {
                                            ActiveObjectController.setPendingState(unit, 66);
                                        }
                                        unitData[8] |= 64;
                                        return;
                                    }
                                }
                            }
                        }
                        case 32: {
                            short aimX;
                            short aimY;
                            // The aim point and lane search repeat those of the 32/33 split in the
                            // decision block, but here the slot index slot >> 2, from 0 to 4, is
                            // kept as well.
                            if (GameCanvas.lastObject == GameCanvas.spriteTable[5] && GameCanvas.focusState[18] == 1) {
                                aimX = GameCanvas.aimX;
                                aimY = GameCanvas.aimY;
                            } else {
                                aimX = GameCanvas.focusState[5];
                                aimY = GameCanvas.focusState[6];
                            }
                            int lane = -1;
                            int laneSlot = -1;
                            int bestDist = -1;
                            int distX;
                            if ((distX = aimX < 0 ? -aimX : aimX) > GameCanvas.courtEndX) {
                                distX = GameCanvas.courtEndX;
                            }
                            for (int l = 1; l <= 4; l++) {
                                short[] laneData = (short[]) GameCanvas.shotZones[l];
                                for (int slot = 0; slot < 20; slot += 4) {
                                    if (distX <= laneData[slot] && distX > laneData[slot] - laneData[slot + 2] && aimY >= laneData[slot + 1] && aimY < laneData[slot + 1] + laneData[slot + 3]) {
                                        lane = l;
                                        laneSlot = (short) (slot >> 2);
                                        l = 5;
                                        break;
                                    }
                                    int slotDist = GameCanvas.maxAbs(aimX - laneData[slot] - (laneData[slot + 2] >> 1), aimY - laneData[slot + 1] + (laneData[slot + 3] >> 1));
                                    if (bestDist == -1 || slotDist < bestDist) {
                                        bestDist = slotDist;
                                        lane = l;
                                        laneSlot = (short) (slot >> 2);
                                    }
                                }
                            }
                            int hit = 0;
                            Object[] cUnit;
                            short[] cStats;
                            if ((GameCanvas.lastObject == GameCanvas.spriteTable[6] || GameCanvas.lastObject == GameCanvas.spriteTable[7]) && (cStats = (short[]) (cUnit = (Object[]) GameCanvas.lastObject)[1])[18] == 5 && py > cStats[6] - GameCanvas.tuning[58] && py < cStats[6] + GameCanvas.tuning[58] && (cUnit == GameCanvas.spriteTable[6] && px < cStats[5] + GameCanvas.tuning[57] || cUnit == GameCanvas.spriteTable[7] && px > cStats[5] - GameCanvas.tuning[57])) {
                                hit = 1;
                            }
                            // A hit requests action 40 and asks both this unit and its mate to
                            // pick again.
                            if (hit != 0) {
                                ActiveObjectController.setPendingState(unit, 40);
                                unitData[8] |= 64;
                                teammateData[8] |= 64;
                                return;
                            }
                            // In mode 10 with challengeType 5 the position is left alone.
                            if (GameCanvas.mode == 10 && GameCanvas.challengeType == 5) {
                                return;
                            }
                            int moved = 0;
                            int flipFacing = 0;
                            // inRange is set for levelData[18] 1 or 2. With it, the slot is chosen
                            // to avoid other units; without it, the aim point itself becomes the
                            // target.
                            int inRange = GameCanvas.levelData[18] == 1 || GameCanvas.levelData[18] == 2 ? 1 : 0;
                            if (unitData[9] == 32) {
                                if (inRange != 0) {
                                    byte taken = 0;
                                    // taken is a bit set of slots in the found lane. A unit counts
                                    // when it is the active object or an opponent whose data[6] is
                                    // that lane, or a non-active teammate whose data[4] is that
                                    // lane. The bit comes from data[5] for same-side units and
                                    // from data[7] for opponents, and slot -1 adds nothing.
                                    for (int objIdx = 8; objIdx < 8 + (GameCanvas.teamSize << 1); objIdx++) {
                                        if (unitStats[0] != objIdx) {
                                            Object[] ownUnit;
                                            Object[] ownComp;
                                            short[] ownData = (short[]) (ownComp = (Object[]) (ownUnit = (Object[]) GameCanvas.spriteTable[objIdx])[3])[0];
                                            if ((ownUnit == GameCanvas.activeObject || unitData[0] != ownData[0]) && ownData[6] == lane || ownUnit != GameCanvas.activeObject && unitData[0] == ownData[0] && ownData[4] == lane) {
                                                short slotOwn;
                                                if (unitData[0] == ownData[0]) {
                                                    slotOwn = ownData[5];
                                                } else {
                                                    slotOwn = ownData[7];
                                                }
                                                if (slotOwn != -1) {
                                                    taken |= 1 << slotOwn;
                                                }
                                            }
                                        }
                                    }
                                    int first;
                                    int second;
                                    // A y above 0 prefers slot 4 and any other y prefers slot 0.
                                    // The other end is used when the preferred one is taken, even
                                    // if it is taken too. Example: y 10 with taken holding bit 16
                                    // gives slot 0.
                                    if (unitStats[6] > 0) {
                                        first = 4;
                                        second = 0;
                                    } else {
                                        first = 0;
                                        second = 4;
                                    }
                                    if ((1 << first & taken) == 0) {
                                        laneSlot = first;
                                    } else {
                                        laneSlot = second;
                                    }
                                    moved = 1;
                                } else {
                                    unitData[2] = aimX;
                                    unitData[3] = aimY;
                                }
                            } else {
                                int bestLaneSlot = laneSlot;
                                int bestGap = 0;
                                for (int objIdx = 8; objIdx < 8 + (GameCanvas.teamSize << 1); objIdx++) {
                                    Object[] ownUnit;
                                    Object[] ownComp;
                                    short[] ownData;
                                    if ((ownData = (short[]) (ownComp = (Object[]) (ownUnit = (Object[]) GameCanvas.spriteTable[objIdx])[3])[0])[0] != unitData[0]) {
                                        int gapSlot;
                                        if ((gapSlot = laneSlot - ownData[7]) < 0) {
                                            gapSlot = -gapSlot;
                                        }
                                        if (gapSlot > bestGap) {
                                            bestGap = gapSlot;
                                            bestLaneSlot = ownData[7];
                                        }
                                    }
                                }
                                int gapA = unitData[7] - laneSlot;
                                int gapB = teammateData[7] - laneSlot;
                                if (gapA < 0) {
                                    gapA = -gapA;
                                }
                                if (gapB < 0) {
                                    gapB = -gapB;
                                }
                                if (gapA >= gapB && teammateData[5] != bestLaneSlot) {
                                    laneSlot = bestLaneSlot;
                                }
                                if (laneSlot == teammateData[5] && ++laneSlot >= 5) {
                                    laneSlot -= 5;
                                }
                                // With bit 2 clear, lanes 1 to 3 become lane 4, and lane 4 keeps
                                // the current slot and reverses facing. With bit 2 set, the lane
                                // moves one step (1 to 2, 2 to 1, 3 to 2, 4 to 3), unless
                                // shotInFlight is set and the mate is in lane 1, which forces lane 3.
                                if ((unitData[8] & 2) == 0) {
                                    switch (lane) {
                                        case 1:
                                        case 2:
                                        case 3: {
                                            lane = 4;
                                            break;
                                        }
                                        case 4: {
                                            flipFacing = 1;
                                            laneSlot = unitData[7];
                                            break;
                                        }
                                    }
                                } else if (!GameCanvas.shotInFlight || teammateData[4] != 1) {
                                    switch (lane) {
                                        case 1: {
                                            lane = 2;
                                            break;
                                        }
                                        case 2: {
                                            lane = 1;
                                            break;
                                        }
                                        case 3: {
                                            lane = 2;
                                            break;
                                        }
                                        case 4: {
                                            lane = 3;
                                            break;
                                        }
                                    }
                                } else {
                                    lane = 3;
                                }
                                moved = 1;
                            }
                            if (moved != 0 && (unitData[4] != lane || unitData[5] != laneSlot)) {
                                int ctl;
                                // ctl encodes the slot: 2 for the middle slot, 16 below it and 32
                                // above it. 8 is added when aimX is positive and 4 otherwise.
                                // Example: slot 0 with aimX -50 gives 20.
                                if (laneSlot == 2) {
                                    ctl = 2;
                                } else if (laneSlot < 2) {
                                    ctl = 16;
                                } else {
                                    ctl = 32;
                                }
                                int flags;
                                if (aimX > 0) {
                                    flags = ctl | 8;
                                } else {
                                    flags = ctl | 4;
                                }
                                boolean faceRight = aimX > 0;
                                // unitData[1] == 6 mirrors the facing, and the lane-4 keep case
                                // mirrors it again, so both together cancel.
                                if (unitData[1] == 6) {
                                    faceRight = !faceRight;
                                }
                                boolean faceFinal = flipFacing != 0 ? !faceRight : faceRight;
                                ActiveObjectController.placeSprite(unit, lane, laneSlot, faceFinal, false, true, flags);
                            }
                            // Keeps the stored target x within -courtEndX..courtEndX,
                            // including a target copied from aimX above.
                            if (unitData[2] > GameCanvas.courtEndX) {
                                unitData[2] = (short) GameCanvas.courtEndX;
                            } else if (unitData[2] < -GameCanvas.courtEndX) {
                                unitData[2] = (short) (-GameCanvas.courtEndX);
                            }
                            // When this point is reached, data[4] and data[5] receive this call's
                            // lane and slot even if no placeSprite was made, so the next call
                            // compares against them.
                            unitData[4] = (short) lane;
                            unitData[5] = (short) laneSlot;
                            int arrived;
                            // Until arrival, action 4 is requested each call. Choice 32 sets bit
                            // 64 only on the hit path, so otherwise it stays the current choice.
                            if ((arrived = unitData[2] == px && unitData[3] == py ? 1 : 0) == 0) {
                                ActiveObjectController.setPendingState(unit, 4);
                            }
                            return;
                        }
                        case 31: {
                            // Choice 31 picks slot 0 or 4 in lane 1 at random once. It then
                            // requests 4 until arrival and 34 on every call after that, without
                            // asking for a new pick.
                            if (unitData[24] == 0) {
                                int side;
                                if ((cRockTheRim.random.nextInt() & 1) == 0) {
                                    side = 0;
                                } else {
                                    side = 4;
                                }
                                ActiveObjectController.placeSprite(unit, 1, side, true, false, true, 1);
                                unitData[24]++;
                                return;
                            }
                            if (unitData[2] == px && unitData[3] == py) {
                                ActiveObjectController.setPendingState(unit, 34);
                                return;
                            }
                            ActiveObjectController.setPendingState(unit, 4);
                            return;
                        }
                        default: {
                            return;
                        }
                    }
                }
                short[] unitStats = (short[]) unit[1];
                Object[] unitComp;
                short[] unitData = (short[]) (unitComp = (Object[]) unit[3])[0];
                byte[] unitBytes = (byte[]) unitComp[2];
                Object[] teammate;
                Object[] teammateComp;
                short[] teammateData = (short[]) (teammateComp = (Object[]) (teammate = ActiveObjectController.findTeammate(unit))[3])[0];
                short px = unitStats[5];
                short py = unitStats[6];
                switch (unitData[9]) {
                    case 38:
                    case 39: {
                        int focusWatch = 0;
                        int watchIdx;
                        // watchIdx is the first of the two watched unit indices: 8 when unitData[0] equals
                        // secondTeam, otherwise 10. Choice 38 watches watchIdx and 39 watches watchIdx + 1.
                        if (unitData[0] == GameCanvas.secondTeam) {
                            watchIdx = 8;
                        } else {
                            watchIdx = 10;
                        }
                        // data[30] is the spriteTable index this unit watches, and steps 1 and 2
                        // below read it.
                        if (GameCanvas.activeObject != null && GameCanvas.controlledInfo[0] == unitData[0]) {
                            // On the side with an active object, the watched index is corrected to
                            // watchIdx or watchIdx + 1 only when it is neither.
                            if (unitData[30] != watchIdx && unitData[30] != watchIdx + 1) {
                                if (unitData[9] == 38) {
                                    unitData[30] = (short) watchIdx;
                                } else {
                                    unitData[30] = (short) (watchIdx + 1);
                                }
                            }
                            if (GameCanvas.lastObject != null && GameCanvas.focusState[17] == 0) {
                                // In these camera and ambient states the unit watches
                                // focusState[0] directly.
                                if ((GameCanvas.focusInfo[8] & 2) == 0 && (GameCanvas.markedInfo[8] & 2) != 0 || GameCanvas.focusInfo[6] == 1 && (GameCanvas.focusInfo[8] & 2) == 0) {
                                    unitData[30] = GameCanvas.focusState[0];
                                } else {
                                    // The compared points are entries [23] and [24] of each state
                                    // array, not the [5] and [6] positions used elsewhere.
                                    int focusDx = GameCanvas.controlledState[23] - GameCanvas.focusState[23];
                                    int focusDy = GameCanvas.controlledState[24] - GameCanvas.focusState[24];
                                    int markedDx = GameCanvas.controlledState[23] - GameCanvas.markedState[23];
                                    int markedDy = GameCanvas.controlledState[24] - GameCanvas.markedState[24];
                                    short newWatched;
                                    // Squared distances avoid a square root. The unit watches
                                    // whichever of markedState and focusState lies farther from
                                    // the controlledState point; a tie goes to focusState.
                                    if (focusDx * focusDx + focusDy * focusDy < markedDx * markedDx + markedDy * markedDy) {
                                        newWatched = GameCanvas.markedState[0];
                                    } else {
                                        newWatched = GameCanvas.focusState[0];
                                    }
                                    // A change of watched unit arms watchDelay at 1, and the switch
                                    // happens once the elapsed frame time has run it down to 0 or
                                    // below. Example: 1 minus a 33 ms frame gives -32, so the
                                    // change applies on the next call.
                                    if (GameCanvas.watchDelay <= 0) {
                                        if (newWatched != unitData[30]) {
                                            GameCanvas.watchDelay = 1;
                                        }
                                    } else if ((GameCanvas.watchDelay = (int) (GameCanvas.watchDelay - (GameCanvas.frameTime - GameCanvas.lastFrameTime))) <= 0) {
                                        unitData[30] = newWatched;
                                    }
                                }
                            }
                        } else {
                            // On the AI side, watchingHolder alternates: while off it waits 5000 ms,
                            // then turns on with a 32-in-128 chance for 6000 ms. While on,
                            // focusState[0] is watched.
                            if (GameCanvas.mode != 10 && GameCanvas.lastObject != null && GameCanvas.focusState[17] == 0) {
                                if (GameCanvas.watchingHolder) {
                                    if (GameCanvas.watchTimer <= 0) {
                                        GameCanvas.watchingHolder = false;
                                        GameCanvas.watchTimer = 5000;
                                    } else {
                                        GameCanvas.watchTimer = (int) (GameCanvas.watchTimer - (GameCanvas.frameTime - GameCanvas.lastFrameTime));
                                    }
                                } else if (GameCanvas.watchTimer <= 0) {
                                    int watchRoll;
                                    if ((watchRoll = cRockTheRim.random.nextInt() & 0x7F) < 32) {
                                        GameCanvas.watchingHolder = true;
                                        GameCanvas.watchTimer = 6000;
                                    } else {
                                        GameCanvas.watchTimer = 5000;
                                    }
                                } else {
                                    GameCanvas.watchTimer = (int) (GameCanvas.watchTimer - (GameCanvas.frameTime - GameCanvas.lastFrameTime));
                                }
                                // Any of these three conditions points this unit at focusState[0]
                                // and sets focusWatch; otherwise the side-based index is used.
                                if ((GameCanvas.focusInfo[8] & 2) == 0 && (GameCanvas.markedInfo[8] & 2) != 0 || GameCanvas.focusInfo[6] == 1 && (GameCanvas.focusInfo[8] & 2) == 0 || GameCanvas.watchingHolder) {
                                    unitData[30] = GameCanvas.focusState[0];
                                    focusWatch = 1;
                                }
                            }
                            if (focusWatch == 0) {
                                if (unitData[9] == 38) {
                                    unitData[30] = (short) watchIdx;
                                } else {
                                    unitData[30] = (short) (watchIdx + 1);
                                }
                            }
                        }
                        switch (unitData[24]) {
                            default: {
                                return;
                            }
                            case 0: {
                                // In mode 10, or while bit 2 is set and unitData[6] is not 4, the
                                // approach is skipped and the unit goes straight to step 2 with a
                                // cleared lane, slot and countdown.
                                if (GameCanvas.mode == 10 || (unitData[8] & 2) != 0 && unitData[6] != 4) {
                                    unitData[24] = 2;
                                    unitData[4] = -1;
                                    unitData[5] = -1;
                                    unitData[11] = 0;
                                    unitData[12] = 0;
                                    return;
                                }
                                // Step 0 goes to lane 3, taking slot 1 when the mate's data[5] is
                                // 3 and slot 3 otherwise.
                                if (teammateData[5] == 3) {
                                    unitData[5] = 1;
                                } else {
                                    unitData[5] = 3;
                                }
                                ActiveObjectController.placeSprite(unit, 3, unitData[5], false, false, true, 0);
                                ActiveObjectController.setPendingState(unit, 4);
                                unitData[24] = 1;
                                return;
                            }
                            case 1: {
                                // Step 1 keeps the target y on the watched unit's y. A slot shared
                                // with the mate, or bit 1, sends it back to step 0 with bit 1
                                // cleared. Arrival moves on to step 2 with lane, slot and both
                                // counters reset.
                                short watchedIdx = unitData[30];
                                Object[] tgtUnit;
                                short[] tgtStats = (short[]) (tgtUnit = (Object[]) GameCanvas.spriteTable[watchedIdx])[1];
                                unitData[3] = tgtStats[6];
                                if (unitData[5] == teammateData[5] || (unitData[8] & 1) != 0) {
                                    unitData[24] = 0;
                                    unitData[8] &= ~1;
                                    return;
                                }
                                if (unitData[2] == px && unitData[3] == py) {
                                    unitData[24] = 2;
                                    unitData[4] = -1;
                                    unitData[5] = -1;
                                    unitData[11] = 0;
                                    unitData[12] = 0;
                                    return;
                                }
                                ActiveObjectController.setPendingState(unit, 4);
                                return;
                            }
                            case 2: {
                                short watchedIdx = unitData[30];
                                Object[] tgtUnit;
                                short[] tgtStats = (short[]) (tgtUnit = (Object[]) GameCanvas.spriteTable[watchedIdx])[1];
                                Object[] tgtComp;
                                short[] tgtData = (short[]) (tgtComp = (Object[]) tgtUnit[3])[0];
                                byte[] tgtBytes = (byte[]) tgtComp[2];
                                // controlledSide marks the side whose unitData[0] matches controlledInfo while an
                                // active object exists. That side reads the odd tuning
                                // entries.
                                int controlledSide = GameCanvas.activeObject != null && GameCanvas.controlledInfo[0] == unitData[0] ? 1 : 0;
                                int nextInt = cRockTheRim.random.nextInt();
                                // Each chance test reads the low 8 bits of nextInt, so the chance
                                // is odds out of 256 (64 gives 25%). The 4096 test always shifts its
                                // byte off once it is reached. The 8192 test shifts only on
                                // failure. So each reached test reads bits not used by an earlier
                                // one.
                                if ((unitData[8] & 4096) != 0 && (GameCanvas.mode != 10 || GameCanvas.challengeType == 4)) {
                                    short odds;
                                    if (controlledSide != 0) {
                                        odds = GameCanvas.tuning[15];
                                    } else {
                                        odds = GameCanvas.tuning[14];
                                    }
                                    // Mode 10 with challengeType 4 skips the chance roll.
                                    int passed = GameCanvas.mode == 10 && GameCanvas.challengeType == 4 || (nextInt & 0xFF) < odds ? 1 : 0;
                                    nextInt >>= 8;
                                    if (passed != 0) {
                                        int refDx;
                                        if (unitData[0] == 0) {
                                            refDx = tgtStats[5] - GameCanvas.courtEndX;
                                        } else {
                                            refDx = tgtStats[5] + GameCanvas.courtEndX;
                                        }
                                        int toTgtDx = tgtStats[5] - px;
                                        int toTgtDy = tgtStats[6] - py;
                                        int refLenSq;
                                        int toTgtLenSq;
                                        int dot;
                                        int cosSq;
                                        // refDx and tgtStats[6] form the vector from a point offset
                                        // by courtEndX (on unitData[0]'s side) to the target; toTgtDx
                                        // and toTgtDy form the vector from this unit to the target. cosSq
                                        // is the squared cosine of the angle between them, scaled
                                        // by 256, so the threshold 210 accepts angles up to about
                                        // 25 degrees. Squaring drops the sign, so an opposite
                                        // vector also passes. A zero-length vector always passes.
                                        // Example: (100, 0) and (50, 10) give dot 5000; 5000 *
                                        // 5000 / 2600 = 9615, shifted left 8 and divided by 10000
                                        // gives 246, which passes.
                                        int aligned = (refLenSq = refDx * refDx + tgtStats[6] * tgtStats[6]) == 0 ? 1 : (toTgtLenSq = toTgtDx * toTgtDx + toTgtDy * toTgtDy) == 0 ? 1 : (cosSq = ((dot = refDx * toTgtDx + tgtStats[6] * toTgtDy) * dot / toTgtLenSq << 8) / refLenSq) >= 210 ? 1 : 0;
                                        // In mode 10 with focusState action 14 the angle test
                                        // counts as failed, so the unit falls through to the later
                                        // tests.
                                        if (GameCanvas.mode == 10 && GameCanvas.focusState[18] == 14) {
                                            aligned = 0;
                                        }
                                        // An accepted angle moves to step 4 with the wait in
                                        // data[12]: tuning[37] on the controlled side and
                                        // tuning[36] otherwise, unless the mode-10 rule below
                                        // applies.
                                        if (aligned != 0) {
                                            unitData[24] = 4;
                                            unitData[11] = 0;
                                            if (GameCanvas.mode == 10 && GameCanvas.focusState[18] == 15) {
                                                // Mode 10 with effect action 15 derives the delay
                                                // from focusState: half of [26] minus [27], never
                                                // below 0.
                                                unitData[12] = (short) ((GameCanvas.focusState[26] >> 1) - GameCanvas.focusState[27]);
                                                if (unitData[12] < 0) {
                                                    unitData[12] = 0;
                                                }
                                            } else if (GameCanvas.activeObject != null && unitData[0] == GameCanvas.controlledInfo[0]) {
                                                unitData[12] = GameCanvas.tuning[37];
                                            } else {
                                                unitData[12] = GameCanvas.tuning[36];
                                            }
                                            // A zero wait requests action 52 at once instead of
                                            // waiting in step 4.
                                            if (unitData[12] == 0) {
                                                ActiveObjectController.setPendingState(unit, 52);
                                                return;
                                            }
                                            return;
                                        }
                                    }
                                }
                                // The 8192 test is skipped while the unit is already in action 49,
                                // and in mode 10 unless challengeType is 3.
                                if ((unitData[8] & 8192) != 0 && unitStats[18] != 49 && (GameCanvas.mode != 10 || GameCanvas.challengeType == 3)) {
                                    short odds;
                                    if (controlledSide != 0) {
                                        odds = GameCanvas.tuning[9];
                                    } else {
                                        odds = GameCanvas.tuning[8];
                                    }
                                    // A passed roll moves to step 3 with the wait tuning[35] on
                                    // the controlled side or tuning[34] otherwise.
                                    if ((nextInt & 0xFF) < odds) {
                                        unitData[24] = 3;
                                        unitData[11] = 0;
                                        if (GameCanvas.activeObject != null && unitData[0] == GameCanvas.controlledInfo[0]) {
                                            unitData[12] = GameCanvas.tuning[35];
                                            return;
                                        }
                                        unitData[12] = GameCanvas.tuning[34];
                                        return;
                                    } else {
                                        nextInt >>= 8;
                                    }
                                }
                                // The 16384 test is skipped in mode 10 and while the unit is
                                // already in action 56. A pass moves to step 5 with the wait
                                // tuning[39] or tuning[38].
                                if ((unitData[8] & 16384) != 0 && unitStats[18] != 56 && GameCanvas.mode != 10) {
                                    short odds;
                                    if (controlledSide != 0) {
                                        odds = GameCanvas.tuning[19];
                                    } else {
                                        odds = GameCanvas.tuning[18];
                                    }
                                    int passed;
                                    if ((passed = (nextInt & 0xFF) < odds ? 1 : 0) != 0) {
                                        unitData[24] = 5;
                                        unitData[11] = 0;
                                        if (GameCanvas.activeObject != null && unitData[0] == GameCanvas.controlledInfo[0]) {
                                            unitData[12] = GameCanvas.tuning[39];
                                            return;
                                        }
                                        unitData[12] = GameCanvas.tuning[38];
                                        return;
                                    }
                                }
                                // unitData[11] counts calls up to the delay in unitData[12], so
                                // repositioning happens on every (delay + 1)-th call. A delay of 3
                                // acts on the fourth call.
                                if (unitData[11] >= unitData[12]) {
                                    unitData[11] = 0;
                                    if (GameCanvas.activeObject != null && unitData[0] == GameCanvas.controlledInfo[0]) {
                                        unitData[12] = GameCanvas.tuning[41];
                                    } else {
                                        unitData[12] = GameCanvas.tuning[40];
                                    }
                                    // edgeDist measures the target's x from courtEndX on side 1
                                    // and from -courtEndX on the other side.
                                    short tgtY = tgtStats[6];
                                    int edgeDist;
                                    if (unitData[0] == 1) {
                                        edgeDist = GameCanvas.courtEndX - tgtStats[5];
                                    } else {
                                        edgeDist = GameCanvas.courtEndX + tgtStats[5];
                                    }
                                    int marginX;
                                    int marginY;
                                    if (tgtUnit != GameCanvas.lastObject) {
                                        marginX = 27;
                                        marginY = 27;
                                    } else {
                                        // When the target is lastObject, marginX becomes the smallest
                                        // of tuning[55], [61] and [59], and marginY the smallest
                                        // of [56], [62] and [60], each minus 1. These are the gap
                                        // and height limits behind bits 4096, 16384 and 8192,
                                        // whose tests use strict <. The spot chosen below
                                        // therefore lies inside all three ranges. For any other
                                        // target, both margins are 27.
                                        if ((marginX = GameCanvas.tuning[55]) > GameCanvas.tuning[61]) {
                                            marginX = GameCanvas.tuning[61];
                                        }
                                        if (marginX > GameCanvas.tuning[59]) {
                                            marginX = GameCanvas.tuning[59];
                                        }
                                        if ((marginY = GameCanvas.tuning[56]) > GameCanvas.tuning[62]) {
                                            marginY = GameCanvas.tuning[62];
                                        }
                                        if (marginY > GameCanvas.tuning[60]) {
                                            marginY = GameCanvas.tuning[60];
                                        }
                                        --marginX;
                                        --marginY;
                                    }
                                    int spotDist;
                                    // spotDist is the distance from the field edge at courtEndX to
                                    // the spot marginX plus both byte[6] values away from the target.
                                    // Clamping at 0 keeps the spot from passing the edge.
                                    if ((spotDist = edgeDist - (marginX + (unitBytes[6] + tgtBytes[6]))) < 0) {
                                        spotDist = 0;
                                    }
                                    int spotY;
                                    // Moves the target's y toward 0 by marginY without crossing 0.
                                    // Example with marginY = 20: y = 50 gives 30, y = 10 gives 0, y =
                                    // -50 gives -30.
                                    if (tgtY < 0) {
                                        if ((spotY = tgtY + marginY) > 0) {
                                            spotY = 0;
                                        }
                                    } else if ((spotY = tgtY - marginY) < 0) {
                                        spotY = 0;
                                    }
                                    // focusWatch is set only by the branch that watches focusState[0]
                                    // through watchingHolder. In that case choice 39 shifts y by 20,
                                    // or by -20 when +20 would pass courtSideY.
                                    if (focusWatch != 0 && unitData[9] == 39) {
                                        spotY += 20;
                                        if (spotY > GameCanvas.courtSideY) {
                                            spotY -= 40;
                                        }
                                    }
                                    int spotX;
                                    // Converts back to x. The result is target x + margin for side
                                    // 1 and target x - margin otherwise. Example: courtEndX
                                    // 120, target x 30, margin 40 gives spotX = 70 for side 1 and -10
                                    // for side 0.
                                    if (unitData[0] == 1) {
                                        spotX = GameCanvas.courtEndX - spotDist;
                                    } else {
                                        spotX = spotDist - GameCanvas.courtEndX;
                                    }
                                    // Outside mode 10, a target with bit 2 set or data[6] 4 makes
                                    // this unit snap to the lane-3 slot nearest the spot.
                                    // placeSprite runs only when lane or slot changes, and the
                                    // target y then follows the watched unit. Otherwise lane and
                                    // slot are cleared and the computed spot becomes the target.
                                    if (GameCanvas.mode != 10 && ((tgtData[8] & 2) != 0 || tgtData[6] == 4)) {
                                        int snapSlot = GameCanvas.nearestSlot(true, (short[]) GameCanvas.shotZones[3], spotX, spotY);
                                        if (unitData[4] != 3 || unitData[5] != snapSlot) {
                                            unitData[5] = (short) snapSlot;
                                            unitData[4] = 3;
                                            ActiveObjectController.placeSprite(unit, unitData[4], unitData[5], false, false, true, 0);
                                        }
                                        unitData[3] = tgtStats[6];
                                    } else {
                                        unitData[4] = -1;
                                        unitData[5] = -1;
                                        unitData[2] = (short) spotX;
                                        unitData[3] = (short) spotY;
                                    }
                                    // At the target, action 34 is requested; elsewhere action 4 is
                                    // requested.
                                    if (unitData[2] == px && unitData[3] == py) {
                                        ActiveObjectController.setPendingState(unit, 34);
                                        return;
                                    }
                                    ActiveObjectController.setPendingState(unit, 4);
                                    return;
                                } else {
                                    ++unitData[11];
                                    return;
                                }
                            }
                            case 3:
                            case 4:
                            case 5: {
                                // Steps 3, 4 and 5 count calls in data[11] up to data[12], then
                                // request 49, 52 or 56 if bit 8192, 4096 or 16384 is still set,
                                // and return to step 2. Steps 3 and 5 return to step 2 at once
                                // when bit 4096 is set. Example: a wait of 3 acts on the third
                                // call in the step.
                                if (unitData[24] != 3 && unitData[24] != 5 || (unitData[8] & 4096) == 0) {
                                    ++unitData[11];
                                    if (unitData[11] < unitData[12]) {
                                        return;
                                    }
                                    if (unitData[24] == 4) {
                                        if ((unitData[8] & 4096) != 0) {
                                            ActiveObjectController.setPendingState(unit, 52);
                                        }
                                    } else if (unitData[24] == 3) {
                                        if ((unitData[8] & 8192) != 0) {
                                            ActiveObjectController.setPendingState(unit, 49);
                                        }
                                    } else if ((unitData[8] & 16384) != 0) {
                                        ActiveObjectController.setPendingState(unit, 56);
                                    }
                                }
                                unitData[24] = 2;
                                return;
                            }
                        }
                    }
                    case 37: {
                        // Choice 37 requests action 8 on every call.
                        ActiveObjectController.setPendingState(unit, 8);
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Advances one rim (entity type 2). The first part handles running actions while stats[19] and stats[20] are
     * negative; the second handles an action that has just started (stats[20] non-negative); the
     * last plays the stats[28] offset sequence.
     */
    public static void updateRim(Object[] unit) {
        short[] stats;
        short action = (stats = (short[]) unit[1])[18];
        short entered = stats[20];
        short pending = stats[19];
        // stats[3] is the current frame and stats[2] the frame count, so stats[2] - 1 is the last
        // frame tested below.
        if (entered < 0 && pending < 0) {
            switch (action) {
                default: {
                    break;
                }
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8: {
                    if (GameCanvas.levelData[18] == 0 && GameCanvas.lastObject == unit) {
                        int holdRelease = 0;
                        // Looks ahead to the next frame of part stats[1]. Its entry is five bytes
                        // at (groupStarts[part] + next) * 5, and its part code joins byte 0 with
                        // the top two bits of byte 4 as bits 8 and 9. Example: bytes 0x12 and 0xC0
                        // give 0x312.
                        if (stats[3] < stats[2] - 1) {
                            LzmaSpriteSheet sheet = (LzmaSpriteSheet) unit[0];
                            short part = stats[1];
                            int next = stats[3] + 1;
                            int slot = (sheet.groupStarts[part] + next) * 5;
                            int idx;
                            int code = (idx = sheet.entryData[slot] & 0xFF) | (sheet.entryData[slot + 4] & 0xC0) << 2;
                            // getPartCount gives the number of four-byte records from
                            // partStarts[code]; the first byte of each is compared with 6, and any
                            // match sets holdRelease.
                            int count = sheet.getPartCount(code);
                            for (int k = 0; k < count; k++) {
                                int at = sheet.partStarts[code] + k << 2;
                                if (sheet.partData[at] == 6) {
                                    holdRelease = 1;
                                    break;
                                }
                            }
                        }
                        // Without a type-6 part, or on the last frame, the ball is released.
                        // stats[11] to [13] are read after switchPage and again after applyAnchor,
                        // and their change goes into levelData[8] to [10]. Then the ball gets
                        // action 7 and this rim becomes ballThrower.
                        if (holdRelease == 0) {
                            ActiveObjectController.switchPage(unit, 3, stats[1], (short) (stats[3] - 1), true);
                            short sx = stats[11];
                            short sy = stats[12];
                            short sz = stats[13];
                            ActiveObjectController.applyAnchor(unit, 3);
                            GameCanvas.levelData[8] = (short) (stats[11] - sx);
                            GameCanvas.levelData[9] = (short) (stats[12] - sy);
                            GameCanvas.levelData[10] = (short) (stats[13] - sz);
                            ActiveObjectController.setPendingState(GameCanvas.ball, 7);
                            ActiveObjectController.setBallOwner(GameCanvas.ball);
                            GameCanvas.ballThrower = unit;
                        }
                    }
                    // On frame 3 of actions 7 and 8, sound 4 is played whether or not the release
                    // above happened.
                    if (stats[3] == 3 && (action == 7 || action == 8)) {
                        GameCanvas.playIfEnabled(4);
                    }
                    // On the last frame the rim returns to action 1. With shotPoints 1 the popup
                    // type follows the action (7 gives 5, 4 gives 7, 3 or 8 gives 6), and action 4
                    // also shows banner 11 when not paused. Other shotPoints show banner 39, or
                    // the type-8 popup while paused.
                    if (stats[3] == stats[2] - 1) {
                        ActiveObjectController.setPendingState(unit, 1);
                        if (GameCanvas.shotPoints == 1) {
                            if (stats[18] == 7) {
                                chooseCommand(5, GameCanvas.popupX);
                            } else if (stats[18] == 4) {
                                chooseCommand(7, GameCanvas.popupX);
                            } else if (stats[18] == 3 || stats[18] == 8) {
                                chooseCommand(6, GameCanvas.popupX);
                            }
                            if (stats[18] == 4 && !GameCanvas.paused) {
                                GameCanvas.showBanner(11, 1);
                            }
                        } else if (!GameCanvas.paused) {
                            GameCanvas.showBanner(39, 1);
                        } else {
                            chooseCommand(8, GameCanvas.popupX);
                        }
                        // Scoring in mode 8 while gameState is 1. counterSet is 1 for the rim at
                        // spriteTable[6] and 0 otherwise, and it selects both scoreTable and
                        // counterArrays. counters[5] and lastShooter's byte[13] each rise by one
                        // per score; byte[13] is reset when entered action 5 runs in mode 8.
                        if (GameCanvas.mode == 8 && GameCanvas.gameState == 1) {
                            byte[] bytes = GameCanvas.statsOf(GameCanvas.lastShooter);
                            bytes[13]++;
                            int counterSet = 0;
                            if (unit == GameCanvas.spriteTable[6]) {
                                counterSet = 1;
                            }
                            int[] counters = (int[]) GameCanvas.counterArrays[counterSet];
                            if (!GameCanvas.paused) {
                                GameCanvas.scoreTable[counterSet] += GameCanvas.shotPoints;
                            }
                            counters[5]++;
                            byte[] shooterBytes;
                            // Three or more on the shooter's byte[13] shows popup type 17;
                            // otherwise a set count above three shows type 15.
                            if ((shooterBytes = GameCanvas.statsOf(GameCanvas.lastShooter))[13] >= 3) {
                                chooseCommand(17, GameCanvas.popupX);
                            } else if (counters[5] > 3) {
                                chooseCommand(15, GameCanvas.popupX);
                            }
                            // The bonus added to shotQuality grows with counters[5]: 2 gives 3, 3
                            // gives 4, 4 or more gives 5, and lower values give 0. Example:
                            // counters[5] 3 with shotQuality 2 advances the countdown by 6.
                            int bonus = 0;
                            switch (counters[5]) {
                                case 2: {
                                    bonus = 3;
                                    break;
                                }
                                case 3: {
                                    bonus = 4;
                                    break;
                                }
                                default: {
                                    if (counters[5] >= 4) {
                                        bonus = 5;
                                        break;
                                    }
                                    break;
                                }
                            }
                            // forceRetreat is true only when this advance made the countdown
                            // active; one that was already active leaves it false.
                            boolean wasActive = GameCanvas.isCountdownActive(counterSet);
                            GameCanvas.advanceCountdown(counterSet, bonus + GameCanvas.shotQuality);
                            GameCanvas.forceRetreat = GameCanvas.isCountdownActive(counterSet) && !wasActive;
                            GameCanvas.needsRedraw = true;
                            if (!GameCanvas.paused) {
                                // gameState 4 is set only when not paused, and focusUnit follows
                                // lastShooter either way.
                                GameCanvas.gameState = 4;
                            }
                            GameCanvas.focusUnit = GameCanvas.lastShooter;
                            if (GameCanvas.forceRetreat) {
                                GameCanvas.showBanner(14, 1);
                            }
                        } else {
                            // Outside that scoring case, ballThrower is kept only when
                            // levelData[18] is 0. For challengeType 3, 8, 9 and 10 the ball gets
                            // action 7. For other types, ballPhase becomes 55 and the ball gets
                            // action 8 aimed at spriteTable[10] for type 4, [9] for type 5, or
                            // [8].
                            if (GameCanvas.levelData[18] == 0) {
                                GameCanvas.ballThrower = unit;
                            } else {
                                GameCanvas.ballThrower = null;
                            }
                            if (GameCanvas.challengeType != 8 && GameCanvas.challengeType != 9 && GameCanvas.challengeType != 10 && GameCanvas.challengeType != 3) {
                                if (GameCanvas.challengeType == 4) {
                                    GameCanvas.ballTarget = GameCanvas.spriteTable[10];
                                } else if (GameCanvas.challengeType == 5) {
                                    GameCanvas.ballTarget = GameCanvas.spriteTable[9];
                                } else {
                                    GameCanvas.ballTarget = GameCanvas.spriteTable[8];
                                }
                                GameCanvas.ballPhase = 55;
                                ActiveObjectController.setPendingState(GameCanvas.ball, 8);
                            } else {
                                ActiveObjectController.setPendingState(GameCanvas.ball, 7);
                            }
                        }
                        // Action 6 set a view offset when it was entered; its last frame puts the
                        // offset back to 0, 0.
                        if (stats[18] == 6) {
                            GameCanvas.setViewOffset(0, 0);
                        }
                    }
                    break;
                }
                case 5: {
                    if (GameCanvas.lastObject == unit) {
                        Object[] target = null;
                        short[] targetStats = null;
                        short bestValue = 0;
                        int stolen = 0;
                        // Scans units from index 8 for action 41. applyAnchor with 0 is called on
                        // the candidate and on this rim before their stats[11] to [13] are read,
                        // and only candidates inside the box below are rolled.
                        for (int objIdx = 8; objIdx < GameCanvas.objectCount; objIdx++) {
                            Object[] cand;
                            short[] candStats;
                            if ((candStats = (short[]) (cand = (Object[]) GameCanvas.spriteTable[objIdx])[1])[18] == 41) {
                                ActiveObjectController.applyAnchor(cand, 0);
                                short cx = candStats[11];
                                short cy = candStats[12];
                                short cz = candStats[13];
                                ActiveObjectController.applyAnchor(unit, 0);
                                short ux = stats[11];
                                short uy = stats[12];
                                short uz = stats[13];
                                int inBox = 1;
                                // A candidate passes the box when cx lies in (ux - t43, ux + 11 +
                                // t43], cy in (uy - 11 - t44, uy + t44] and cz in (uz - 11 - t45,
                                // uz + t45], where t43 to t45 are tuning[43] to [45]. Any
                                // failing axis clears inBox.
                                if (cx + GameCanvas.tuning[43] <= ux) {
                                    inBox = 0;
                                }
                                if (cx - GameCanvas.tuning[43] > ux + 11) {
                                    inBox = 0;
                                }
                                if (cy + GameCanvas.tuning[44] <= uy - 11) {
                                    inBox = 0;
                                }
                                if (cy - GameCanvas.tuning[44] > uy) {
                                    inBox = 0;
                                }
                                if (cz + GameCanvas.tuning[45] <= uz - 11) {
                                    inBox = 0;
                                }
                                if (cz - GameCanvas.tuning[45] > uz) {
                                    inBox = 0;
                                }
                                if (inBox != 0) {
                                    Object[] candComp;
                                    short[] candData = (short[]) (candComp = (Object[]) cand[3])[0];
                                    int roll = cRockTheRim.random.nextInt() & 0xFFFF;
                                    short weight = candData[22];
                                    int chance;
                                    // tuning[23] applies to a candidate that is neither the active
                                    // object nor on its side; tuning[24] applies to all other
                                    // candidates.
                                    if (cand != GameCanvas.activeObject && candData[0] != ActiveObjectController.getSpriteType((Object[]) GameCanvas.activeObject)) {
                                        // The chance is candData[22] times an tuning factor,
                                        // divided by 64, against a 0..127 roll. Example: weight 64
                                        // and factor 32 give chance 32, about 25%. A weight of
                                        // zero never passes. Only a candidate with a larger
                                        // candData[22] than the best so far can replace it.
                                        chance = weight * GameCanvas.tuning[23] >> 6;
                                    } else {
                                        chance = weight * GameCanvas.tuning[24] >> 6;
                                    }
                                    // A candidate replaces the current target only with a larger
                                    // data[22], so among equal values the first one is kept. The
                                    // steal test runs only when the candidate's data[1] points
                                    // back to this rim.
                                    if ((roll & 0x7F) < chance && candData[22] > bestValue) {
                                        target = cand;
                                        targetStats = candData;
                                        bestValue = candData[22];
                                        if (unit == GameCanvas.spriteTable[candData[1]]) {
                                            int slotA;
                                            // Maps candData[20] to a putBackOdds index: 40 gives 160
                                            // / 128 = 1, 100 gives 3, and anything from 128 up is
                                            // clamped to 3. roll >> 9 yields 0..127 from the same
                                            // 16-bit roll, so this test shares bits with the
                                            // chance test above.
                                            if ((slotA = (candData[20] << 2) / 128) >= 4) {
                                                slotA = 3;
                                            }
                                            stolen = roll >> 9 < GameCanvas.putBackOdds[slotA] ? 1 : 0;
                                        }
                                        // A steal ends the scan at once; otherwise later
                                        // candidates with a larger data[22] can still take over as
                                        // target.
                                        if (stolen != 0) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // A steal hands over with action 26 and sets shotKind. Otherwise the
                        // target gets action 42. Either way the target becomes active.
                        if (target != null) {
                            ActiveObjectController.setPendingState(unit, 1);
                            if (stolen != 0) {
                                GameCanvas.shotKind = 1;
                                ActiveObjectController.setPendingState(target, 26);
                            } else {
                                ActiveObjectController.setPendingState(target, 42);
                            }
                            // targetStats holds the candidate's data array, so targetStats[0] is
                            // its side and selects the countdown advanced by 2.
                            if (GameCanvas.mode == 8) {
                                byte[] bytes = GameCanvas.statsOf(target);
                                bytes[10]++;
                                GameCanvas.advanceCountdown(targetStats[0], 2);
                            }
                            ActiveObjectController.setBallOwner(target);
                        }
                    }
                    // On the last frame of action 5 the rim returns to action 1. If it still holds
                    // the ball it throws it with a jitter of -3 to +4 on each axis, taken from
                    // three 3-bit fields of one roll. Example: low bits 101 give 5 - 3 = 2 on the
                    // first axis.
                    if (stats[3] == stats[2] - 1) {
                        ActiveObjectController.setPendingState(unit, 1);
                        if (GameCanvas.lastObject == unit) {
                            GameCanvas.ballThrower = unit;
                            int roll = cRockTheRim.random.nextInt() & 0x7FFFFFFF;
                            ActiveObjectController.switchPage(unit, 3, stats[1], (short) (stats[3] - 1), true);
                            short sx = stats[11];
                            short sy = stats[12];
                            short sz = stats[13];
                            ActiveObjectController.applyAnchor(unit, 3);
                            GameCanvas.levelData[8] = (short) (stats[11] - sx + (roll & 7) - 3);
                            int rollB = roll >> 3;
                            GameCanvas.levelData[9] = (short) (stats[12] - sy + (rollB & 7) - 3);
                            GameCanvas.levelData[10] = (short) (stats[13] - sz + (rollB >> 3 & 7) - 3);
                            // Mode-10 challenge types 1, 2, 5, 6 and 7 send the ball with action 8
                            // toward spriteTable[9] for type 5 or [8] otherwise; every other case
                            // uses action 7.
                            if (GameCanvas.mode == 10 && (GameCanvas.challengeType == 1 || GameCanvas.challengeType == 5 || GameCanvas.challengeType == 6 || GameCanvas.challengeType == 7 || GameCanvas.challengeType == 2)) {
                                ActiveObjectController.setPendingState(GameCanvas.ball, 8);
                                if (GameCanvas.challengeType == 5) {
                                    GameCanvas.ballTarget = GameCanvas.spriteTable[9];
                                } else {
                                    GameCanvas.ballTarget = GameCanvas.spriteTable[8];
                                }
                            } else {
                                ActiveObjectController.setPendingState(GameCanvas.ball, 7);
                            }
                            ActiveObjectController.setHidden(GameCanvas.ball, false);
                        }
                    }
                    break;
                }
                case 9: {
                    if (stats[3] == stats[2] - 1) {
                        ActiveObjectController.setPendingState(unit, 11);
                        // The handoff goes to the other entry of the pair 6 and 7: index 7 when
                        // this rim's stats[0] is 6, otherwise 6. That unit takes this rim's facing
                        // and position, page 14 and action 10.
                        int handoffIdx = 6;
                        if (stats[0] == 6) {
                            handoffIdx = 7;
                        }
                        Object[] os;
                        ActiveObjectController.setFacing(os = (Object[]) GameCanvas.spriteTable[handoffIdx], ActiveObjectController.getFacing(unit));
                        ActiveObjectController.moveBy(os, stats[5], stats[6], stats[7], 0);
                        ActiveObjectController.setPage(os, 14, 0);
                        ActiveObjectController.setPendingState(os, 10);
                    }
                    break;
                }
                case 10: {
                    // While stats[7] is positive, stats[10] falls by 4 per call and is passed to
                    // moveBy as the third value with mode 1; for example 8 gives 4, 0, -4 on the
                    // following calls. Once stats[7] is 0 or below, page 15 is set a single time,
                    // guarded by getPage.
                    if (stats[7] > 0) {
                        stats[10] -= 4;
                        ActiveObjectController.moveBy(unit, 0, 0, stats[10], 1);
                    } else if (ActiveObjectController.getPage(unit) != 15) {
                        ActiveObjectController.setPage(unit, 15, 0);
                        ActiveObjectController.setHighlighted(unit, false);
                    }
                    break;
                }
            }
        } else if (entered >= 0) {
            switch (entered) {
                default: {
                    break;
                }
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {
                    // While paused, entering actions 2 to 8 advances currentObjectIndex. Reaching
                    // 8 + 2 * teamSize sets blockHeight to -1, runs layoutPair(false) and sets
                    // phase 2. Otherwise the next unit is shown; index 8 + teamSize also sets
                    // phase 2, and every unit gets bit 64 so it picks again.
                    if (GameCanvas.paused) {
                        Object[] os;
                        if (++GameCanvas.currentObjectIndex == 8 + (GameCanvas.teamSize << 1)) {
                            GameCanvas.blockHeight = -1;
                            GameCanvas.layoutPair(false);
                            GameCanvas.phase = 2;
                            GameCanvas.animStep2 = 0;
                        } else {
                            ActiveObjectController.setHidden(os = (Object[]) GameCanvas.spriteTable[GameCanvas.currentObjectIndex], false);
                            ActiveObjectController.moveBy(os, 0, 0, 0, 0);
                            if (GameCanvas.currentObjectIndex == 8 + GameCanvas.teamSize) {
                                GameCanvas.phase = 2;
                                GameCanvas.animStep2 = 0;
                            }
                            for (int i = 8; i < 8 + (GameCanvas.teamSize << 1); i++) {
                                Object[] peer;
                                Object[] peerComp;
                                short[] peerData = (short[]) (peerComp = (Object[]) (peer = (Object[]) GameCanvas.spriteTable[i])[3])[0];
                                peerData[8] |= 64;
                            }
                        }
                    }
                    // Entered action 5 in mode 8 resets lastShooter's byte[13], calls clearCounter
                    // with true unless this rim is spriteTable[6], and shows banner 12 when
                    // missDirection is 2. Entered actions other than 5 clear blockedInput.
                    if (entered == 5) {
                        if (GameCanvas.mode == 8) {
                            byte[] bytes;
                            (bytes = GameCanvas.statsOf(GameCanvas.lastShooter))[13] = 0;
                            GameCanvas.clearCounter(unit != GameCanvas.spriteTable[6]);
                            if (GameCanvas.missDirection == 2) {
                                GameCanvas.showBanner(12, 1);
                            }
                        }
                    } else {
                        GameCanvas.blockedInput = false;
                    }
                    break;
                }
            }
            // This switch is keyed by the current action stats[18], while the switch above was
            // keyed by entered.
            switch (action) {
                case 1: {
                    // Entering action 1 resets the rim to page 0 and turns its highlight off.
                    ActiveObjectController.setPage(unit, 0, 0);
                    ActiveObjectController.setHighlighted(unit, false);
                    break;
                }
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8: {
                    // Entering actions 2 to 4 or 6 to 8 sets blockedInput. In mode 8,
                    // lastShooter's byte[1] and byte[0] rise, byte[3] also rises for shotPoints 2,
                    // and byte[5] rises when dunkStarted is set.
                    GameCanvas.blockedInput = true;
                    boolean active;
                    if (GameCanvas.mode == 8) {
                        byte[] bytes = GameCanvas.statsOf(GameCanvas.lastShooter);
                        bytes[1]++;
                        bytes[0]++;
                        // shotPoints 2 counts twice in bytes[0].
                        if (GameCanvas.shotPoints == 2) {
                            bytes[3]++;
                            bytes[0]++;
                        }
                        if (GameCanvas.dunkStarted) {
                            bytes[5]++;
                        }
                        // Rim 7 checks countdown set 0 and any other rim checks set 1, matching
                        // counterSet above, where rim 6 uses set 1.
                        if (unit == GameCanvas.spriteTable[7]) {
                            active = GameCanvas.isCountdownActive(0);
                        } else {
                            active = GameCanvas.isCountdownActive(1);
                        }
                    } else {
                        active = false;
                    }
                    // An active countdown gives page 5 with sound 2. Otherwise actions 7 and 8
                    // give page 6, and the others give page 1, with sound 14 only for actions 3
                    // and 4. Example: action 3 with no active countdown shows page 1 and plays
                    // sound 14.
                    int anim;
                    if (active) {
                        anim = 5;
                        GameCanvas.playIfEnabled(2);
                    } else {
                        if (action != 7 && action != 8) {
                            if (action != 6 && action != 2) {
                                GameCanvas.playIfEnabled(14);
                            }
                            anim = 1;
                        } else {
                            anim = 6;
                        }
                    }
                    ActiveObjectController.setPage(unit, anim, 0);
                    ActiveObjectController.setHighlighted(unit, false);
                    ActiveObjectController.setBallOwner(unit);
                    GameCanvas.passTarget = null;
                    // Action 6 offsets the view by 2 for the rim with stats[0] 7 and by -2
                    // otherwise; its last frame resets the offset.
                    if (stats[18] == 6) {
                        int dir;
                        if (stats[0] == 7) {
                            dir = 2;
                        } else {
                            dir = -2;
                        }
                        GameCanvas.setViewOffset(dir, 2);
                    }
                    break;
                }
                case 5: {
                    GameCanvas.playIfEnabled(4);
                    // Entered action 5 shows page 3 when missDirection is 2 and page 2 otherwise.
                    // The rim takes the ball, and every unit from index 8 gets bit 64 so all of
                    // them pick again.
                    if (GameCanvas.missDirection == 2) {
                        ActiveObjectController.setPage(unit, 3, 0);
                    } else {
                        ActiveObjectController.setPage(unit, 2, 0);
                    }
                    ActiveObjectController.setHighlighted(unit, false);
                    ActiveObjectController.setBallOwner(unit);
                    for (int i = 8; i < 8 + (GameCanvas.teamSize << 1); i++) {
                        Object[] peer;
                        Object[] peerComp;
                        short[] peerData = (short[]) (peerComp = (Object[]) (peer = (Object[]) GameCanvas.spriteTable[i])[3])[0];
                        peerData[8] |= 64;
                    }
                    GameCanvas.passTarget = null;
                    if (GameCanvas.activeObject != null) {
                        ActiveObjectController.switchToCloserTeammate(unit);
                    }
                    // elapsedMillis is reset from matchRules[4] unless missDirection is 1.
                    if (GameCanvas.missDirection != 1) {
                        GameCanvas.elapsedMillis = GameCanvas.matchRules[4];
                    }
                    break;
                }
                case 9: {
                    // Actions 9, 10 and 11 only choose pages 13, 14 and 16 on entry; 9 and 10 also
                    // have per-frame work in the first part.
                    ActiveObjectController.setPage(unit, 13, 0);
                    ActiveObjectController.setHighlighted(unit, false);
                    break;
                }
                case 10: {
                    ActiveObjectController.setPage(unit, 14, 0);
                    break;
                }
                case 11: {
                    ActiveObjectController.setPage(unit, 16, 0);
                    break;
                }
            }
        }
        // stats[28] selects an offset sequence and stats[29] is its frame, with -1 read as 0. The
        // unit is placed plus or minus (courtEndX + 5), negative for stats[0] 6, at height 95 +
        // heightAdj.
        if (stats[28] != -1) {
            // Example: sequence 2 runs frames 0, 1 and 2 at heights 94, 93 and 95, then sets both
            // fields to -1. The default sequence runs four frames and sequence 1 eleven, and
            // frames without a case use height 95.
            int offsetX = GameCanvas.courtEndX + 5;
            if (stats[0] == 6) {
                offsetX = -offsetX;
            }
            if (stats[29] == -1) {
                stats[29] = 0;
            }
            int heightAdj = 0;
            int lastFrame;
            switch (stats[28]) {
                default: {
                    lastFrame = 3;
                    switch (stats[29]) {
                        case 0: {
                            heightAdj = -2;
                            break;
                        }
                        case 1: {
                            heightAdj = 1;
                            break;
                        }
                        case 2: {
                            heightAdj = -1;
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    lastFrame = 10;
                    switch (stats[29]) {
                        case 0: {
                            heightAdj = -1;
                            break;
                        }
                        case 1: {
                            heightAdj = -6;
                            break;
                        }
                        case 2: {
                            heightAdj = -8;
                            break;
                        }
                        case 3: {
                            heightAdj = -7;
                            break;
                        }
                        case 4: {
                            heightAdj = 1;
                            break;
                        }
                        case 5:
                        case 6:
                        case 7: {
                            heightAdj = 0;
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    lastFrame = 2;
                    switch (stats[29]) {
                        case 0: {
                            heightAdj = -1;
                            break;
                        }
                        case 1: {
                            heightAdj = -2;
                            break;
                        }
                    }
                    break;
                }
            }
            // moveBy gets the fixed x offset, 0 for y and 95 + heightAdj as the third value, with
            // mode 0. The frame counter then advances, and after lastFrame both fields return to
            // -1.
            ActiveObjectController.moveBy(unit, offsetX, 0, heightAdj + 95, 0);
            if (stats[29] >= lastFrame) {
                stats[29] = -1;
                stats[28] = -1;
            } else {
                stats[29]++;
            }
        }
    }

    /**
     * Picks a label number for event type type and stores getString(4, cmd) in currentLabel; count
     * above 120 selects animMode 1, otherwise 2. Nothing happens while focusIndex is positive or
     * while paused, and an odd roll returns at once, which is half of the remaining calls.
     */
    public static void chooseCommand(int type, int count) {
        if (GameCanvas.focusIndex <= 0 && !GameCanvas.paused) {
            int roll;
            if (((roll = cRockTheRim.random.nextInt() & 0xFF) & 0x1) != 0) {
                return;
            }
            // pick is the upper seven bits of the byte roll, from 0 to 127. Example: type 1 with
            // pick 40 gives 40 % 6 = 4 and command 24.
            int pick = roll >> 1;
            int cmd = -1;
            // Command ranges per type: 1 gives 20 to 25, 2 gives 26 to 46, 3 gives 50 to 76, 4
            // gives 47 to 49, 5 gives 77 to 83, 6 gives 84 to 86, 7 gives 87 to 90, 8 gives 91 to
            // 100, 9 gives 101 to 113, 15 gives 114 to 120, 17 gives 121 to 124, 18 gives 125 to
            // 135, 19 gives 136 or 137, and 20 gives 138 to 140. Other types leave cmd at -1.
            switch (type) {
                default: {
                    break;
                }
                case 3: {
                    // With pick limited to 0..127, and 128 = 4 * 27 + 20, remainders 0 to 19 occur
                    // five times each and 20 to 26 four times each.
                    switch (pick % 27) {
                        default: {
                            cmd = 50;
                            break;
                        }
                        case 1: {
                            cmd = 51;
                            break;
                        }
                        case 2: {
                            cmd = 52;
                            break;
                        }
                        case 3: {
                            cmd = 53;
                            break;
                        }
                        case 4: {
                            cmd = 54;
                            break;
                        }
                        case 5: {
                            cmd = 55;
                            break;
                        }
                        case 6: {
                            cmd = 56;
                            break;
                        }
                        case 7: {
                            cmd = 57;
                            break;
                        }
                        case 8: {
                            cmd = 58;
                            break;
                        }
                        case 9: {
                            cmd = 59;
                            break;
                        }
                        case 10: {
                            cmd = 60;
                            break;
                        }
                        case 11: {
                            cmd = 61;
                            break;
                        }
                        case 12: {
                            cmd = 62;
                            break;
                        }
                        case 13: {
                            cmd = 63;
                            break;
                        }
                        case 14: {
                            cmd = 64;
                            break;
                        }
                        case 15: {
                            cmd = 65;
                            break;
                        }
                        case 16: {
                            cmd = 66;
                            break;
                        }
                        case 17: {
                            cmd = 67;
                            break;
                        }
                        case 18: {
                            cmd = 68;
                            break;
                        }
                        case 19: {
                            cmd = 69;
                            break;
                        }
                        case 20: {
                            cmd = 70;
                            break;
                        }
                        case 21: {
                            cmd = 71;
                            break;
                        }
                        case 22: {
                            cmd = 72;
                            break;
                        }
                        case 23: {
                            cmd = 73;
                            break;
                        }
                        case 24: {
                            cmd = 74;
                            break;
                        }
                        case 25: {
                            cmd = 75;
                            break;
                        }
                        case 26: {
                            cmd = 76;
                            break;
                        }
                    }
                    break;
                }
                case 9: {
                    switch (pick % 13) {
                        case 1: {
                            cmd = 102;
                            break;
                        }
                        case 2: {
                            cmd = 103;
                            break;
                        }
                        case 3: {
                            cmd = 104;
                            break;
                        }
                        case 4: {
                            cmd = 105;
                            break;
                        }
                        case 5: {
                            cmd = 106;
                            break;
                        }
                        case 6: {
                            cmd = 107;
                            break;
                        }
                        case 7: {
                            cmd = 108;
                            break;
                        }
                        case 8: {
                            cmd = 109;
                            break;
                        }
                        case 9: {
                            cmd = 110;
                            break;
                        }
                        case 10: {
                            cmd = 111;
                            break;
                        }
                        case 11: {
                            cmd = 112;
                            break;
                        }
                        case 12: {
                            cmd = 113;
                            break;
                        }
                        default: {
                            cmd = 101;
                            break;
                        }
                    }
                    break;
                }
                case 8: {
                    switch (pick % 10) {
                        case 1: {
                            cmd = 92;
                            break;
                        }
                        case 2: {
                            cmd = 93;
                            break;
                        }
                        case 3: {
                            cmd = 94;
                            break;
                        }
                        case 4: {
                            cmd = 95;
                            break;
                        }
                        case 5: {
                            cmd = 96;
                            break;
                        }
                        case 6: {
                            cmd = 97;
                            break;
                        }
                        case 7: {
                            cmd = 98;
                            break;
                        }
                        case 8: {
                            cmd = 99;
                            break;
                        }
                        case 9: {
                            cmd = 100;
                            break;
                        }
                        default: {
                            cmd = 91;
                            break;
                        }
                    }
                    break;
                }
                case 6: {
                    // Type 6 sets a command only for remainders 0 to 2; remainders 3 to 5 leave
                    // cmd at -1, so no label is set.
                    switch (pick % 6) {
                        case 0: {
                            cmd = 84;
                            break;
                        }
                        case 1: {
                            cmd = 85;
                            break;
                        }
                        case 2: {
                            cmd = 86;
                            break;
                        }
                    }
                    break;
                }
                case 5: {
                    switch (pick % 7) {
                        case 1: {
                            cmd = 78;
                            break;
                        }
                        case 2: {
                            cmd = 79;
                            break;
                        }
                        case 3: {
                            cmd = 80;
                            break;
                        }
                        case 4: {
                            cmd = 81;
                            break;
                        }
                        case 5: {
                            cmd = 82;
                            break;
                        }
                        case 6: {
                            cmd = 83;
                            break;
                        }
                        default: {
                            cmd = 77;
                            break;
                        }
                    }
                    break;
                }
                case 4: {
                    switch (pick % 3) {
                        case 1: {
                            cmd = 48;
                            break;
                        }
                        case 2: {
                            cmd = 49;
                            break;
                        }
                        default: {
                            cmd = 47;
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    switch (pick % 21) {
                        case 1: {
                            cmd = 27;
                            break;
                        }
                        case 2: {
                            cmd = 28;
                            break;
                        }
                        case 3: {
                            cmd = 29;
                            break;
                        }
                        case 4: {
                            cmd = 30;
                            break;
                        }
                        case 5: {
                            cmd = 31;
                            break;
                        }
                        case 6: {
                            cmd = 32;
                            break;
                        }
                        case 7: {
                            cmd = 33;
                            break;
                        }
                        case 8: {
                            cmd = 34;
                            break;
                        }
                        case 9: {
                            cmd = 35;
                            break;
                        }
                        case 10: {
                            cmd = 36;
                            break;
                        }
                        case 11: {
                            cmd = 37;
                            break;
                        }
                        case 12: {
                            cmd = 38;
                            break;
                        }
                        case 13: {
                            cmd = 39;
                            break;
                        }
                        case 14: {
                            cmd = 40;
                            break;
                        }
                        case 15: {
                            cmd = 41;
                            break;
                        }
                        case 16: {
                            cmd = 42;
                            break;
                        }
                        case 17: {
                            cmd = 43;
                            break;
                        }
                        case 18: {
                            cmd = 44;
                            break;
                        }
                        case 19: {
                            cmd = 45;
                            break;
                        }
                        case 20: {
                            cmd = 46;
                            break;
                        }
                        default: {
                            cmd = 26;
                            break;
                        }
                    }
                    break;
                }
                case 7: {
                    // Type 7 sets a command only for remainders 0 to 3. Remainders 4 to 7 leave
                    // cmd at -1, which is exactly half of the pick values.
                    switch (pick % 8) {
                        case 0: {
                            cmd = 87;
                            break;
                        }
                        case 1: {
                            cmd = 88;
                            break;
                        }
                        case 2: {
                            cmd = 89;
                            break;
                        }
                        case 3: {
                            cmd = 90;
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    switch (pick % 6) {
                        case 1: {
                            cmd = 21;
                            break;
                        }
                        case 2: {
                            cmd = 22;
                            break;
                        }
                        case 3: {
                            cmd = 23;
                            break;
                        }
                        case 4: {
                            cmd = 24;
                            break;
                        }
                        case 5: {
                            cmd = 25;
                            break;
                        }
                        default: {
                            cmd = 20;
                            break;
                        }
                    }
                    break;
                }
                case 15: {
                    switch (pick % 7) {
                        case 1: {
                            cmd = 115;
                            break;
                        }
                        case 2: {
                            cmd = 116;
                            break;
                        }
                        case 3: {
                            cmd = 117;
                            break;
                        }
                        case 4: {
                            cmd = 118;
                            break;
                        }
                        case 5: {
                            cmd = 119;
                            break;
                        }
                        case 6: {
                            cmd = 120;
                            break;
                        }
                        default: {
                            cmd = 114;
                            break;
                        }
                    }
                    break;
                }
                case 17: {
                    switch (pick % 4) {
                        case 1: {
                            cmd = 122;
                            break;
                        }
                        case 2: {
                            cmd = 123;
                            break;
                        }
                        case 3: {
                            cmd = 124;
                            break;
                        }
                        default: {
                            cmd = 121;
                            break;
                        }
                    }
                    break;
                }
                case 18: {
                    switch (pick % 11) {
                        case 1: {
                            cmd = 126;
                            break;
                        }
                        case 2: {
                            cmd = 127;
                            break;
                        }
                        case 3: {
                            cmd = 128;
                            break;
                        }
                        case 4: {
                            cmd = 129;
                            break;
                        }
                        case 5: {
                            cmd = 130;
                            break;
                        }
                        case 6: {
                            cmd = 131;
                            break;
                        }
                        case 7: {
                            cmd = 132;
                            break;
                        }
                        case 8: {
                            cmd = 133;
                            break;
                        }
                        case 9: {
                            cmd = 134;
                            break;
                        }
                        case 10: {
                            cmd = 135;
                            break;
                        }
                        default: {
                            cmd = 125;
                            break;
                        }
                    }
                    break;
                }
                case 19: {
                    // Type 19 uses pick's low bit: even gives 136 and odd gives 137.
                    if ((pick & 1) == 0) {
                        cmd = 136;
                        break;
                    }
                    cmd = 137;
                    break;
                }
                case 20: {
                    switch (pick % 3) {
                        case 1: {
                            cmd = 139;
                            break;
                        }
                        case 2: {
                            cmd = 140;
                            break;
                        }
                        default: {
                            cmd = 138;
                            break;
                        }
                    }
                    break;
                }
            }
            if (cmd != -1) {
                // Commands 44, 60 and 69 always set flip. Others set it when a fresh byte mod 10
                // is 7, 8 or 9, which is 75 of the 256 byte values, about 29 percent.
                GameCanvas.flip = ((cmd == 44 || cmd == 60 || cmd == 69) ? true : ((cRockTheRim.random.nextInt() & 0xFF) % 10 >= 7));
                GameCanvas.currentLabel = GameCanvas.getString(4, cmd);
                // Callers in this class pass popupX as count, so the popup's x position decides
                // animMode.
                if (count > 120) {
                    GameCanvas.animMode = 1;
                } else {
                    GameCanvas.animMode = 2;
                }
            }
        }
    }
}
