import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ActiveObjectController {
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
        if(GameCanvas.actorData != null && (state[16] == 0 || state[16] == 2)) {
            cameraX = GameCanvas.actorData[0];
            cameraY = GameCanvas.actorData[1];
        }

        // Off-screen sprites are skipped but still animate.
        if(state[16] == 0 && (cameraX + 240 <= worldX - 15 | worldX + 15 <= cameraX)) {
            // With cameraX 100, only worldX from 86 to 354 is drawn.
            if(advanceFrame) {
                advanceFrame(spriteEntry);
            }
            return;
        }
        if((GameCanvas.mode == 8 || GameCanvas.mode == 10) && spriteEntry == GameCanvas.boardLayer) {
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
                int escapeX = -((worldY + markerY - state[24]) * 1000 * GameCanvas.amplitude / (1000 * GameCanvas.amplitude + state[6] * 500));
                // Because worldY equals state[24], escapeX works out to markerY * 1000*amplitude /
                // (1000*amplitude + 500*state[6]), truncated. With amplitude 10, state[6] 20 and
                // markerY 8, that gives 4.
                moveBy(GameCanvas.boardLayer, markerX + state[5], state[6], escapeX + state[7], 0);
                if(GameCanvas.levelData[18] != 0) {
                    setPendingState(GameCanvas.boardLayer, 0);
                }

                boolean showEscapePage = part == 96;
                if(GameCanvas.levelData[1] != (showEscapePage ? 1 : 0)) {
                    setPage(GameCanvas.boardLayer, showEscapePage ? 1 : 0, 0);
                }

                // Bit 0x10 of levelData[21] is cleared only for this paint call and set again
                // right after.
                GameCanvas.levelData[21] &= ~0x10;
                paint(graphics, GameCanvas.boardLayer, true);
                GameCanvas.levelData[21] |= 0x10;
            } else {
                sheet.drawPart(graphics, partIndex, i,
                        worldX - cameraX + GameCanvas.elapsedTicks,
                        worldY - cameraY + GameCanvas.cameraX,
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

        if(GameCanvas.effectList != null && GameCanvas.effectData[17] == 0) {
            GameCanvas.scrollOffset = (GameCanvas.effectData[18] == 1 | GameCanvas.effectData[18] == 33)
                    ? GameCanvas.scrollOffset + 6 : GameCanvas.scrollOffset;
        } else if(GameCanvas.effectList != null && GameCanvas.effectData[17] == 2) {
            GameCanvas.scrollOffset = (GameCanvas.effectData[18] == 3 | GameCanvas.effectData[18] == 4)
                    ? GameCanvas.scrollOffset + 1 : GameCanvas.scrollOffset + 6;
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
            GameCanvas.scrollOffset += delta;
        }

        // Every full 20 units of scrollOffset advances one frame, and the remainder is kept. 47
        // steps two frames and leaves 7; exactly 20 stays at 20. This path always wraps to frame 0
        // and ignores the loop bit.
        while(GameCanvas.scrollOffset > 20) {
            GameCanvas.scrollOffset -= 20;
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
                GameCanvas.mainFont.cacheFrames(slot, frameRanges[spriteEntry][0], frameRanges[spriteEntry][1], -1);
            }
        }

        GameCanvas.mainFont.pixelData = null;
        GameCanvas.mainFont.pixelOffsets = null;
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
        typeIndex = GameCanvas.currentIndex;
        // Entity types from teamSize upward take altIndex.
        primary = entityType >= GameCanvas.teamSize;
        if(primary) {
            typeIndex = GameCanvas.altIndex;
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
        spriteRef = (Object[]) createSprite(entityType + 8, 0, GameCanvas.mainFont, spriteEntry, 0);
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
        // The sprite is moved by -2 * cameraOffset before it is marked hidden.
        moveWithCollision(spriteEntry, GameCanvas.cameraOffset * -2, 0, 0, 0, false, false);
        state[21] |= 16;
    }

    /**
     * Slot entries are 4 shorts: x, y, width, height. entropy supplies 24 random bits, used 4 bits
     * per drop pick and 8 after the y pick.
     */
    public static void placeSprite(Object[] spriteEntry, int slotType, int drop, boolean facingUp, boolean instant, boolean ignoreItem, int flags) {
        Object[] owner = (Object[]) spriteEntry[3];
        short[] state = (short[]) owner[0];
        short[] slot = (short[]) GameCanvas.itemSet[slotType];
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

        // x is capped at cameraOffset and y at amplitude.
        if(x > GameCanvas.cameraOffset) {
            x = GameCanvas.cameraOffset;
        }
        if(y > GameCanvas.amplitude) {
            y = GameCanvas.amplitude;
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
            setMode(spriteEntry, mode);
        }

        if(instant) {
            setActiveObject(spriteEntry);
            setPendingState(spriteEntry, 33);
            setPendingState(GameCanvas.boardLayer, 0);
        }
    }
}
