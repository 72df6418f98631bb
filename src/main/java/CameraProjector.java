public final class CameraProjector {
    public Point3 camera; // current camera position in world space

    public CameraProjector() {
        camera = new Point3(0, 0);
    }

    public final void follow(Point3 target) {
        smoothPosition(target.x, target.y);
    }

    /**
     * Shifts each point relative to the camera, projects it isometrically with z lifting it
     * upward, scales by 3/2 and centres on the view. Example: dx=dy=dz=0 maps to the view centre.
     */
    public final void projectPoint(Point3 point, int[] resultXY, int viewWidth, int viewHeight) {
        int dx = point.x - camera.x;
        int dy = point.y - camera.y;
        int dz = point.z;
        // isometric depth projection matrix
        resultXY[0] = ((9 * dx - 4 * dy >> 3) - (dz >> 1)) * 4 >> 9;
        // The /3 truncates toward zero while >> rounds down, so negative inputs round a little
        // differently on each axis.
        resultXY[1] = ((2 * (9 * dx + 4 * dy) >> 3) / 3 - (dz << 1)) * 4 >> 9;
        // apply 3/2 view scale and center on viewport
        resultXY[0] = resultXY[0] * 3 >> 1;
        resultXY[1] = resultXY[1] * 3 >> 1;
        resultXY[0] += viewWidth >> 1;
        resultXY[1] += viewHeight >> 1;
    }

    /**
     * Same math as projectPoint for each index; all arrays must be at least as long as xArray.
     */
    public final void projectPoints(int[] xArray, int[] yArray, int[] zArray,
            int[] outXArray, int[] outYArray, int viewWidth, int viewHeight) {
        for (int i = xArray.length - 1; i >= 0; i--) {
            int dx = xArray[i] - camera.x;
            int dy = yArray[i] - camera.y;
            int dz = zArray[i];
            outXArray[i] = ((9 * dx - 4 * dy >> 3) - (dz >> 1)) * 4 >> 9;
            outYArray[i] = ((2 * (9 * dx + 4 * dy) >> 3) / 3 - (dz << 1)) * 4 >> 9;
            outXArray[i] = outXArray[i] * 3 >> 1;
            outYArray[i] = outYArray[i] * 3 >> 1;
            outXArray[i] += viewWidth >> 1;
            outYArray[i] += viewHeight >> 1;
        }
    }

    // smooth camera to follow world coordinates with boundary clamping
    private void smoothPosition(int worldX, int worldY) {
        // exponential smoothing: blend 75% current + 25% target
        camera.x = camera.x * 3 + worldX >> 2;
        camera.y = camera.y * 3 + worldY >> 2;
        // clamp to track boundaries
        // (the match view, Engine, then shows at most 12 px beyond a touchline, 24 beyond a goal line)
        if (camera.x < Config.minX + 10368)
            camera.x = Config.minX + 10368;
        if (camera.x > Config.maxX - 10368)
            camera.x = Config.maxX - 10368;
        if (camera.y < Config.minY + 16384)
            camera.y = Config.minY + 16384;
        if (camera.y > Config.maxY - 16384)
            camera.y = Config.maxY - 16384;
    }
}
