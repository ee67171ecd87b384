import javax.microedition.lcdui.Graphics;

public final class ActiveObjectController {

    private static int currentMode;

    // Pairs of frame indices, one pair per entry.
    private static int[][] frameRanges = {{172, 180}, {182, 190}, {191, 199}, {200, 208}, {209, 217}, {218, 226},
            {227, 235}, {236, 244}, {245, 253}, {254, 262}, {263, 271}, {272, 280}, {281, 289}, {299, 307},
            {290, 298}};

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

        // Measures the anchor at the last frame of the current page, then moves by its x change
        // from the current anchor, or stores that change in d[8] when reverse is set.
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
        LzmaSpriteSheet s = (LzmaSpriteSheet) sprite[0];
        int x = d[23];
        int y = d[24];
        int dz = 0;
        int ox;
        int oy;
        int type;
        ox = oy = type = -1;
        int frame = d[1];
        int row = d[3];
        int entry = s.getEntryId(frame, row);
        int partCount = s.getPartCount(entry);
        byte[] data = s.partData;
        if (step == 2) {
            for (int i = 0; i < partCount; i++) {
                // Each part is four bytes, and + binds tighter than <<, so this is (start + i) *
                // 4. For example, start 10 and i 2 give byte 48.
                int j = s.partStarts[entry] + i << 2;

                if (data[j] >= 49 && data[j] <= 57) {
                    type = data[j];
                    ox = data[j + 1];
                    oy = data[j + 2];
                    break;
                }
            }

        } else if (step == 3) {
            for (int i = 0; i < partCount; i++) {
                int j = s.partStarts[entry] + i << 2;
                if (data[j] == 6) {
                    type = data[j];
                    ox = data[j + 1];
                    oy = data[j + 2];
                    break;
                }
            }
        } else if (step == 4) {
            for (int i = 0; i < partCount; i++) {
                int j = s.partStarts[entry] + i << 2;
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
            int j = s.partStarts[entry] + i << 2;
            type = data[j] & 0xFF;
            ox = data[j + 1];
            oy = data[j + 2];
        }
        // A type of -1 means no matching part was found.
        if (type >= 0) {
            if ((d[21] & 2) != 0) {
                // Bit 2 of the mode flips the part: its x is mirrored and then shifted by the
                // frame width stored at frameSizes[type * 2].
                ox = -ox - s.frameSizes[type << 1];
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
     * Only bits 0..1 of d[21] hold the mode, so toChange must be within 0..3 or it sets other
     * flags such as highlight (8) or hidden (16).
     */
    public static void setMode(Object[] sprite, int toChange) {
        short[] d = (short[]) sprite[1];
        d[21] &= ~3;
        d[21] |= toChange;
    }

    public static int getMode(Object[] sprite) {
        return ((short[]) sprite[1])[21] & 3;
    }

    /**
     * Caches the parts of the object in the GameCanvas fields. Passing null clears all five.
     */
    public static void attach(Object[] to) {
        if (to != null) {
            GameCanvas.activeObject = to;
            GameCanvas.enemyList = to;
            GameCanvas.bulletData = (short[]) GameCanvas.enemyList[1];
            GameCanvas.itemData = (Object[]) GameCanvas.enemyList[3];
            GameCanvas.homeBase = (short[]) GameCanvas.itemData[0];
            // Walk states 4 and 3 map to pending states 2 and 1.
            if (GameCanvas.bulletData[18] == 4) {
                setPendingState(GameCanvas.enemyList, 2);
            } else if (GameCanvas.bulletData[18] == 3) {
                setPendingState(GameCanvas.enemyList, 1);
            }
            GameCanvas.homeBase[4] = GameCanvas.homeBase[6];
            GameCanvas.homeBase[5] = GameCanvas.homeBase[7];
        } else {
            GameCanvas.activeObject = null;
            GameCanvas.enemyList = null;
            GameCanvas.bulletData = null;
            GameCanvas.itemData = null;
            GameCanvas.homeBase = null;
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

    public static void setHighlighted(Object[] sprite, boolean h) {
        short[] d = (short[]) sprite[1];
        if (h) {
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

        // Blink: while rowOffset counts down, the pairs whose rowOffset / 2 is even (5,4 then 1,0)
        // draw page 2 instead. The same test must run before the decrement, or the restore would
        // not match the swap.
        if (GameCanvas.rowOffset >= 0) {
            if (GameCanvas.rowOffset / 2 % 2 == 0) {
                oldPage = d[1];
                oldFrame = d[3];
                setPage(sprite, 2, 0);
            }
        }

        drawSprite(g, sprite, isRight);

        if (GameCanvas.rowOffset >= 0) {
            if (GameCanvas.rowOffset / 2 % 2 == 0) {
                setPage(sprite, oldPage, oldFrame);
            }
            GameCanvas.rowOffset--;
        }

        // Plays cursor frames 0..4 once over the object, then stops at -1.
        if (GameCanvas.cursorIndex != -1) {
            int cx = d[23] - GameCanvas.actorData[0]
                    - 5;
            int cy = d[24] - GameCanvas.actorData[1]
                    - 5;
            GameCanvas.bodySprite.drawAnimated(g, GameCanvas.cursorIndex,
                    cx, cy, 0);
            GameCanvas.cursorIndex++;
            if (GameCanvas.cursorIndex >= 5) {
                GameCanvas.cursorIndex = -1;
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
        // 40 and boardTop 100 give 800000 / 100000 = 8, then 2, which is 400 / 200.
        int y = (itemD[7] * itemD[6]
                * 500 << 2) / (1000 * GameCanvas.boardTop) >> 2;
        if (iconId == 2 || iconId == 3) {
            y = (itemD[7] * (itemD[6] - 11)
                    * 500 << 2) / (1000 * GameCanvas.boardTop) >> 2;
        }
        y = itemD[24] + itemD[7] + y;
        short camX = 0;
        short camY = 0;
        // The camera offset applies only to layers 0 and 2.
        if (GameCanvas.actorData != null
                && (itemD[16] == 0
                || itemD[16] == 2)) {
            camX = GameCanvas.actorData[0];
            camY = GameCanvas.actorData[1];
        }

        x -= camX;
        x += GameCanvas.elapsedTicks;
        y -= camY;
        y += GameCanvas.cameraX;
        // The board layer is centred on the icon's anchor.
        if (itemSprite == GameCanvas.boardLayer) {
            x += (GameCanvas.bannerFont.getAnchorX(iconId)
                    >> 1) - 2;
            y += 4;
            if (GameCanvas.lastObject == null
                    || GameCanvas.effectData[17] != 0) {
                x += 1;
                y += 4;
            }
        }
        GameCanvas.applyClip(g);
        GameCanvas.bannerFont.drawFrame(g, iconId, x, y, 0, 0, 0);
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
                    short t1, t2;
                    if (homeD[0] == 0) {
                        t1 = GameCanvas.activeTable[65];
                        t2 = GameCanvas.activeTable[66];
                    } else {
                        t1 = GameCanvas.activeTable[72];
                        t2 = GameCanvas.activeTable[73];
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
                            if (t1 > bx) {
                                bx = t1;
                            }
                            if (t2 > by) {
                                by = t2;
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
                            if (sprite != GameCanvas.currentBlock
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
                            // inReach applies only to state 1 against another side, within t1 or
                            // t2 on either axis.
                            boolean inReach = false;
                            if (((ax <= t1
                                    && ax >= -t1)
                                    || (ay <= t2
                                    && ay >= -t2))
                                    && ((short[]) sprite[1])[18] == 1
                                    && recHomeD[0] != homeD[0] && recD[18] != 47) {
                                inReach = true;
                            }
                            j = 0;
                            // The roll is kept non-negative so that each low 7-bit slice is a
                            // 0..127 roll. Later rolls shift the used bits away first.
                            rand = cRockTheRim.random.nextInt() & 0x7fffffff;
                            if (inReach) {
                                short e1, e2;
                                if (homeD[0] == GameCanvas.currentIndex) {
                                    e1 = GameCanvas.activeTable[69];
                                    e2 = GameCanvas.activeTable[70];
                                } else {
                                    e1 = GameCanvas.activeTable[76];
                                    e2 = GameCanvas.activeTable[77];
                                }
                                // The chance grows with repeated contact. For example, e1 = 20,
                                // homeD[26] = 30 and e2 = 5 give 35, about 35 in 128 rolls.
                                if (e1 + homeD[26] * e2 / 10
                                        > (rand & 0x7F)) {
                                    j = 1;

                                }
                                rand >>= 7;
                            }

                            if (j != 0) {
                                short et1, et2;
                                if (homeD[0] == GameCanvas.currentIndex) {
                                    et1 = GameCanvas.activeTable[67];
                                    et2 = GameCanvas.activeTable[68];
                                } else {
                                    et1 = GameCanvas.activeTable[74];
                                    et2 = GameCanvas.activeTable[75];
                                }
                                // Roll outcomes: below et1 the sprite gets state 45, below et1 +
                                // et2 rec gets state 50, and otherwise the sprite gets state 48.
                                if (et1 > (rand & 0x7F)) {
                                    setPendingState(sprite, 45);
                                } else {
                                    if (et1 + et2 > (rand & 0x7F)) {
                                        setPendingState(rec, 50);
                                    } else {
                                        setPendingState(sprite, 48);
                                    }
                                }
                            } else if (inReach) {
                                short max;
                                if (homeD[0] == GameCanvas.currentIndex) {
                                    max = GameCanvas.activeTable[71];
                                } else {
                                    max = GameCanvas.activeTable[78];
                                }
                                // The first max contacts push the sprite out fully. Later ones
                                // shove rec instead.
                                if (homeD[27] < max) {
                                    x += ox;
                                    y += oy;
                                } else {
                                    if (oy <= t2
                                            && oy >= -t2) {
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
                if (x > GameCanvas.cameraOffset) {
                    x = GameCanvas.cameraOffset;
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
                if (x < -GameCanvas.cameraOffset - k) {
                    x = -GameCanvas.cameraOffset - k;
                    if (((short[]) sprite[1])[17] == 0
                            && ((short[]) sprite[1])[18] == 7) {
                        setPendingState(sprite, 32);
                    }
                }
                if (y > GameCanvas.amplitude) {
                    y = GameCanvas.amplitude;
                    if (((short[]) sprite[1])[17] == 0
                            && ((short[]) sprite[1])[18] == 7) {
                        setPendingState(sprite, 32);
                    }
                }
                if (y < -GameCanvas.amplitude) {
                    y = -GameCanvas.amplitude;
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
            if (GameCanvas.itemSet != null) {
                // Find the zone that now holds the position when it left the current one.
                short[] nextPt =
                        (short[]) GameCanvas.itemSet[homeD[6]];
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
                                (short[]) GameCanvas.itemSet[i];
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
        // Projects world x,y,z to the screen. For example, pixelStep 100, amplitude 50,
        // cameraOffset 100, y 25 and x 50 give p = 50 * 50 / 100 = 25, so the screen x is horizon
        // + 75.
        if (((short[]) sprite[1])[16] == 0) {
            p = ((short[]) sprite[1])[6] * GameCanvas.pixelStep / GameCanvas.amplitude;
            k = (((short[]) sprite[1])[5] * GameCanvas.pixelStep / GameCanvas.cameraOffset);
            p *= k;
            p /= GameCanvas.pixelStep;
            x = GameCanvas.horizon + x + p;

            if (y < 0) {
                j = GameCanvas.focusIndex2;
            } else {
                j = GameCanvas.boardTop;
            }
            // Rows above the centre line (y < 0) scale by focusIndex2 and rows below by boardTop.
            // Height is subtracted and grows with y by z * y / (2 * amplitude).
            y = (y * j) / GameCanvas.amplitude
                    + GameCanvas.screenHeight
                    + (-z - z * ((short[]) sprite[1])[6]
                    * 500 / (1000 * GameCanvas.amplitude));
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
}
