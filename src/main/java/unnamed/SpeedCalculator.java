package unnamed;

/**
 * Transfer speed and remaining seconds from samples at least one second apart, told to the
 * callback as onProgress("<size>/s", seconds).
 */
public class SpeedCalculator {
    private final ProgressCallback callback;
    private long lastTime;
    private long lastLen;

    public SpeedCalculator(ProgressCallback callback) {
        this.callback = callback;
    }

    public void calculate(long done, long total) {
        long now = System.currentTimeMillis();
        if (lastTime == 0) {
            lastTime = now;
            lastLen = done;
            return;
        }
        long dTime = now - lastTime;
        if (dTime > 1000) {
            long speed = (done - lastLen) * 1000 / dTime;
            if (speed != 0) {
                callback.onProgress(FileUtils.formatFileSize(speed) + "/s", (total - done) / speed);
            }
            lastTime = now;
            lastLen = done;
        }
    }
}
