/**
 * Layout values are statics set by the constructor, so a Config must be built before any
 * reads of bounds or the camera.
 */
public final class Config {
    public static int worldWidth;  // x span of the track world (in 128ths)
    public static int worldHeight; // y span of the track world (in 128ths)
    public static int screenUnitsWidth;  // number of discrete screen-unit columns
    public static int screenUnitsHeight; // number of discrete screen-unit rows
    public static int unitSize; // baseWidth / 100
    public static int baseWidth; // base projection width unit
    public static int baseHeight; // base projection height unit

    // play-area bounding rectangle (in world units)
    public static int minX;
    public static int minY;
    public static int maxX;
    public static int maxY;

    // lane x-bounds around the world center
    public static int leftBound;
    public static int rightBound;

    public int panelWidth;

    // lane bounds widened by penaltyAreaDepth
    public final int leftEdge;
    public final int rightEdge;

    // world center
    public static int centerY;
    public static int centerX;
    public final int circleLeft;
    public final int circleTop;
    public final int circleHeight;
    public final int goalAreaWidth;
    public final int goalAreaDepth;
    public final int penaltyAreaX;
    public final int penaltyAreaWidth;
    public final int penaltyAreaDepth;
    public final int penaltySpot;
    public int sideSpan; // a third of the play-area height
    public int gridStep; // a quarter of the play-area width
    public int tileStep; // a sixth of the play-area height

    // The names the match code reads for the same values: goal lines, centre, posts, touchlines and
    // scale (statics); penalty box, goal area, spots and zones (instance).
    public static int top, topY, topLimit, bottom, bottomY, bottomLimit, midX, midY;
    public static int leftLimit, areaLeft, rightLimit, areaRight;
    public static int innerLeft, goalLeftX, leftStartX, innerRight, goalRightX, rightStartX;
    public static int scale, speedScale, speedUnit, gridWidth, gridHeight;
    public int boxLeft, areaX, boxWidth, areaWidth, boxDepth, areaHeight;
    public int goalMin, centerStart, goalWidth, centerSpan, keeperY, ballMargin, lineOffset;
    public int middleLineY, middleGap, xLimitA, xLimitB, depth, edgeMargin, pressDepth, shift, bounceMargin;

    public Config() {
        screenUnitsWidth = 66 * 7; // = 462
        screenUnitsHeight = 17 * 60; // = 1020

        // World units are 1/128 of a screen unit: 462*128 = 59136 and 1020*128 = 130560.
        worldWidth   = screenUnitsWidth << 7;  // × 128
        worldHeight  = screenUnitsHeight << 7; // × 128

        baseWidth = 768;
        baseHeight = 1152;
        unitSize  = baseWidth  / 100;
        minX      = 2 * baseWidth;
        maxX      = worldWidth  - 2 * baseWidth;
        // The play area leaves 2 baseWidths at the x edges and 5 baseHeights at the y edges, e.g.
        // minY = 5760, maxY = 124800.
        minY      = 5 * baseHeight;
        maxY      = worldHeight - 5 * baseHeight;

        centerX = worldWidth  >> 1;
        centerY = worldHeight >> 1;

        circleLeft = centerX - (9 * 100 + 15) * baseWidth  / 100;
        circleTop    = centerY - (9 * 100 + 15) * baseHeight / 100;

        circleHeight    = (10 * 183) * baseHeight / 100;
        goalAreaWidth = 1832 * baseWidth / 100;

        goalAreaDepth  = 550 * baseHeight / 100;

        // Lane bounds lie 366% of baseWidth each side of centre, 2810 units at baseWidth 768.
        leftBound = centerX - ((63 * 5) + 51) * baseWidth / 100;
        rightBound  = centerX + ((63 * 5) + 51) * baseWidth / 100;
        panelWidth   = 4 * baseWidth;
        penaltyAreaX = centerX - (84 * 24) * baseWidth / 100;
        penaltyAreaWidth   = (126 * 32) * baseWidth / 100;

        penaltyAreaDepth = (5 * 3 * 110) * baseHeight / 100; // = 1650×baseHeight/100

        leftEdge = leftBound  - penaltyAreaDepth;
        rightEdge = rightBound + penaltyAreaDepth;
        penaltySpot = 11 * baseHeight; // = 11×baseHeight
        sideSpan = (maxY - minY) / 3;
        // This value is overwritten on the next line, so gridStep ends up as a quarter of the
        // width.
        gridStep = (maxY - minY) / 4;
        gridStep = (maxX - minX) / 4;
        tileStep = (maxY - minY) / 6;

        top = topY = topLimit = minY;
        bottom = bottomY = bottomLimit = maxY;
        midX = centerX;
        midY = centerY;
        leftLimit = areaLeft = leftBound;
        rightLimit = areaRight = rightBound;
        innerLeft = goalLeftX = leftStartX = minX;
        innerRight = goalRightX = rightStartX = maxX;
        scale = speedScale = speedUnit = unitSize;
        gridWidth = baseWidth;
        gridHeight = baseHeight;
        boxLeft = areaX = penaltyAreaX;
        boxWidth = areaWidth = penaltyAreaWidth;
        boxDepth = areaHeight = penaltyAreaDepth;
        goalMin = centerStart = circleLeft;
        goalWidth = centerSpan = goalAreaWidth;
        keeperY = goalAreaDepth;
        ballMargin = lineOffset = penaltySpot;
        middleLineY = circleTop;
        middleGap = circleHeight;
        xLimitA = leftEdge;
        xLimitB = rightEdge;
        depth = sideSpan;
        edgeMargin = tileStep;
        pressDepth = gridStep;
        shift = bounceMargin = panelWidth;
    }

    public static int getWorldWidth()  { return worldWidth;  }
    public static int getWorldHeight() { return worldHeight; }
    public static int screenWidth()  { return worldWidth;  }
    public static int screenHeight() { return worldHeight; }
}
