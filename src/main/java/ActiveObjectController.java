public final class ActiveObjectController {
    private static int currentMode;
    private static int[][] rangeTable = {{172, 180}, {182, 190}, {191, 199}, {200, 208}, {209, 217}, {218, 226}, {227, 235},
            {236, 244}, {245, 253}, {254, 262}, {263, 271}, {272, 280}, {281, 289}, {299, 307}, {290, 298}};

    // Checks whether the object lies inside the scaled target box and, if so,
    // rolls an outcome from the matching chance table.
    public static void applyCollisionResponse(Object[] target, short[] map, int state) {
        int infront = 0;
        if ((map[6] == 1 || map[6] == 2) && (map[8] & 0x02) == 0) {
            short[] shArray = (short[]) target[1];
            // A non-zero value in either shArray[8] or shArray[9] selects the size pair at 90/91
            // instead of 92/93.
            int n2 = shArray[8] == 0 && shArray[9] == 0 ? 0 : 1;
            int n3 = n2 != 0 ? GameCanvas.activeTable[90] : GameCanvas.activeTable[92];
            int n4 = n2 != 0 ? GameCanvas.activeTable[91] : GameCanvas.activeTable[93];
            // Box sizes scale with map[20]/128. For example, 200*64/128 = 100, and the result is
            // then raised to the minimums in activeTable[94] and [95].
            n3 = n3 * map[20] / 128;
            n4 = n4 * map[20] / 128;
            if (n3 < GameCanvas.activeTable[94]) {
                n3 = GameCanvas.activeTable[94];
            }
            if (n4 < GameCanvas.activeTable[95]) {
                n4 = GameCanvas.activeTable[95];
            }
            // The += also widens n3 by 40, so the box spans cameraOffset+5-(n3+40) to
            // cameraOffset+5. With cameraOffset=100 and n3=100, x must lie in -35..105.
            int n5 = GameCanvas.cameraOffset + 5 - (n3 += 40);
            int n6 = -3 - (n4 >> 1);
            int n7 = GameCanvas.cameraOffset + 5;
            int n8 = n6 + n4;
            // The x position is taken as an absolute value, so the same box is tested on both
            // sides of zero.
            int n9 = shArray[5] < 0 ? -shArray[5] : (int) shArray[5];
            int n10 = shArray[6];
            infront = n9 >= n5 && n10 >= n6 && n9 <= n7 && n10 <= n8 ? 1 : 0;
        }
        if (infront != 0) {
            // map[20]*4/128 picks the chance table, e.g. 64 gives 2. Values of 128 or more would
            // give 4 and are clamped to the last table, 3.
            int index = (map[20] << 2) / 128;
            if (index >= 4) {
                index = 3;
            }
            byte[] byArray = (byte[]) GameCanvas.chanceTables[index];
            // Masking the sign bit keeps the roll non-negative, so it always falls in 0..99.
            int n = (cRockTheRim.random.nextInt() & Integer.MAX_VALUE) % 100;
            int n11 = 0;
            // The byte table holds thresholds checked in order, and the first one above the roll
            // sets lineCount. If none is above it, lineCount keeps its previous value.
            while (n11 < 8) {
                if (n < byArray[n11]) {
                    GameCanvas.lineCount = n11;
                    break;
                }
                ++n11;
            }
            if (GameCanvas.lineCount != 0) {
                // States 25, 26, 28 and 29 already belong to this outcome, so they are not
                // restarted.
                if (state != 25 && state != 26 && state != 28 && state != 29) {
                    GameCanvas.isFinished = false;
                    if (GameCanvas.cameraDirection[0] == 0) {
                        if (GameCanvas.effectData[5] < GameCanvas.cameraOffset - 40) {
                            GameCanvas.isFinished = true;
                        }
                    } else if (GameCanvas.effectData[5] > -GameCanvas.cameraOffset + 40) {
                        GameCanvas.isFinished = true;
                    }
                    setPendingState(target, 25);
                }
                GameCanvas.hasCommander = true;
            } else {
                setPendingState(target, 20);
                GameCanvas.hasCommander = false;
                GameCanvas.isPlaying = false;
            }
        } else {
            // States 14, 15 and 18 are left as they are, so the object is not pushed back to 14.
            if (state != 14 && state != 15 && state != 18) {
                setPendingState(target, 14);
            }
            GameCanvas.hasCommander = false;
            GameCanvas.isPlaying = false;
        }
        if (GameCanvas.activeObject != null && GameCanvas.blockHeight != GameCanvas.homeBase[0]) {
            checkNearerTarget(target);
        }
    }

    public static void setActiveObject(Object[] target) {
        // Reselecting the same object does nothing, including the flag pass at the end.
        if (target == GameCanvas.lastObject) {
            return;
        }
        int n = GameCanvas.blockHeight;
        // A null target clears every cached reference for the selection.
        if (target == null) {
            GameCanvas.effectList = GameCanvas.lastObject = null;
            GameCanvas.npcList = GameCanvas.effectData = null;
            GameCanvas.byteBuffer = GameCanvas.cameraDirection = null;
            GameCanvas.triggerList = GameCanvas.currentBlock = null;
            GameCanvas.ambientData = GameCanvas.targetStats = null;
            GameCanvas.rawBytes = null;
            GameCanvas.activeItems = target;
            return;
        }
        short[] shArray = (short[]) target[1];
        if (shArray[17] != 1) {
            setHidden(GameCanvas.boardLayer, true);
        }
        if (shArray[17] == 0) {
            Object[] objectArray = (Object[]) target[3];
            short[] shArray4 = (short[]) objectArray[0];
            byte[] byArray = (byte[]) objectArray[2];
            if (target != GameCanvas.lastObject) {
                shArray4[8] |= 0x40;
                if (GameCanvas.effectData != null && GameCanvas.effectData[0] >= 8) {
                    GameCanvas.ambientData[8] |= 0x40;
                }
            }
            if (GameCanvas.mode == 8 && GameCanvas.gameState == 1 && GameCanvas.cameraDirection != null && !GameCanvas.isTouched && !GameCanvas.gameOver && shArray4[0] != GameCanvas.cameraDirection[0]) {
                byte[] teamBytes = null;
                int n11 = 8;
                // Only the first 2*teamSize slots from 8 are scanned. If several entries match,
                // the last one wins.
                while (n11 < 8 + (GameCanvas.teamSize << 1)) {
                    Object[] entry = (Object[]) GameCanvas.spriteTable[n11];
                    if (entry[3] == GameCanvas.npcList) {
                        teamBytes = (byte[]) GameCanvas.levelData2[n11 - 8];
                    }
                    ++n11;
                }
                if (teamBytes != null) {
                    teamBytes[12]++;
                }
            }
            GameCanvas.lastObject = target;
            GameCanvas.effectList = target;
            GameCanvas.effectData = shArray;
            GameCanvas.npcList = objectArray;
            GameCanvas.cameraDirection = shArray4;
            GameCanvas.byteBuffer = byArray;
            GameCanvas.isTouched = false;
            GameCanvas.activeItems = target;
            GameCanvas.blockHeight = shArray4[0];
            GameCanvas.debugOverlay = false;
            GameCanvas.bonusZ = 5000;
            GameCanvas.bonusValue = 3;
            // The nearer-target check runs only when the selection moves to a different block
            // height.
            if (GameCanvas.gameState != 4 && GameCanvas.blockHeight != GameCanvas.currentIndex && n != GameCanvas.blockHeight) {
                checkNearerTarget(target);
            }
            // Find another object that shares this object's team id
            int n14 = 8;
            while (n14 < GameCanvas.objectCount) {
                Object[] entry = (Object[]) GameCanvas.spriteTable[n14];
                short[] shArray5 = (short[]) entry[1];
                Object[] entryData = (Object[]) entry[3];
                short[] shArray6 = (short[]) entryData[0];
                byte[] byArray2 = (byte[]) entryData[2];
                if (entry != target && shArray6[0] == shArray4[0]) {
                    GameCanvas.currentBlock = entry;
                    GameCanvas.triggerList = entry;
                    GameCanvas.targetStats = shArray5;
                    GameCanvas.ambientData = shArray6;
                    GameCanvas.rawBytes = byArray2;
                    break;
                }
                ++n14;
            }
            if (GameCanvas.baseStats[5] == 0 && GameCanvas.activeObject != null && GameCanvas.mode != 10 && GameCanvas.homeBase[0] == shArray4[0]) {
                if (shArray[18] == 70) {
                    attach(target);
                } else {
                    attach(target);
                }
            }
        } else {
            GameCanvas.activeItems = target;
            GameCanvas.lastObject = target;
            GameCanvas.effectData = shArray;
            if (shArray[18] != 3 && shArray[18] != 4) {
                GameCanvas.currentBlock = null;
            }
        }
        // Flag 0x40 is set again on every team entry whenever the selection changes.
        int n16 = 8;
        while (n16 < 8 + (GameCanvas.teamSize << 1)) {
            Object[] entry = (Object[]) GameCanvas.spriteTable[n16];
            short[] stats = (short[]) ((Object[]) entry[3])[0];
            stats[8] |= 0x40;
            ++n16;
        }
    }

}
