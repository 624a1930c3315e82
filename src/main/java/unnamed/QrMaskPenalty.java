/*
 * Scores a grid of modules with penalty rules and computes mask bits. calculatePenalty adds only
 * the horizontal and vertical run scores. The block, finder-like pattern and dark-share scores are
 * separate public methods that read the same grid through getGrid, getWidth and getHeight, with
 * rows as the first index. Cells are compared against 1 for dark and 0 for light, and
 * getDataMaskBit tells, for pattern numbers 0 to 7, whether a position is selected.
 */
package unnamed;

public final class QrMaskPenalty {

    public static int calculatePenalty(ByteGrid matrix) {
        int penalty = 0;
        penalty += computeRunPenalty(matrix, true);
        penalty += computeRunPenalty(matrix, false);
        return penalty;
    }

    public static int computeRunPenalty(ByteGrid matrix, boolean isHorizontal) {
        // Compute consecutive runs of 5 or more modules with same color

        int outer = isHorizontal? matrix.getHeight(): matrix.getWidth();
        // When horizontal, outer walks the rows (height) and inner the columns; for vertical the
        // roles swap and cells are read as mat[j][i].
        int inner = isHorizontal? matrix.getWidth(): matrix.getHeight();

        byte[][] mat = matrix.getGrid();

        int penalty = 0;
        for (int i = 0; i < outer; i++) {
            // A runBit of -1 equals no 0 or 1 cell, so the first module always opens a new run.
            byte runBit = -1;
            int runLen = 0;
            for (int j = 0; j < inner; j++) {
                byte bit = isHorizontal? mat[i][j]: mat[j][i];
                if (bit == runBit)
                    runLen++;
                else {
                    // A run of n modules, with n at least 5, scores 3 + (n - 5): a run of 5 gives
                    // 3 and a run of 7 gives 5.
                    if (runLen >= 5)
                        penalty += 3 + (runLen - 5);
                    runBit = bit;
                    runLen = 1;
                }
            }
            // Scores the run still open at the end of the line, which the else branch never
            // reaches.
            if (runLen >= 5)
                penalty += 3 + (runLen - 5);
        }
        return penalty;
    }

    public static int computeBlockPenalty(ByteGrid matrix) {
        byte[][] grid = matrix.getGrid();
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int sum = 0;
        // Every 2x2 window is tested, overlapping ones included, so a 3x3 area of one color holds
        // four windows and adds 12. The bounds stop one short so that x + 1 and y + 1 stay inside
        // the grid.
        for (int y = 0; y < height - 1; y++) {
            for (int x = 0; x < width - 1; ) {
                byte color = grid[y][x];
                if (color == grid[y][x + 1]
                    && color == grid[y + 1][x]
                    && color == grid[y + 1][x + 1]
                ) {
                    sum++;
                }
                x++;
            }
        }
        return sum * 3;
    }

    public static int computeFinderPenalty(ByteGrid matrix) {
        byte[][] grid = matrix.getGrid();
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int penalty = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] row = grid[y];
                // x + 6 < width keeps the seven-module 1011101 check inside the row. The four
                // modules before or after it must then be light, and indices outside the row count
                // as light, so a pattern at the edge still scores; each hit is worth 40.
                if (x + 6 < width
                    && row[x] == 1 && row[x + 1] == 0 && row[x + 2] == 1 && row[x + 3] == 1 && row[x + 4] == 1 && row[x + 5] == 0 && row[x + 6] == 1
                    && (isWhiteRun(row, x - 4, x) || isWhiteRun(row, x + 7, x + 11))
                    ) {
                    penalty++;
                }
                // The same test runs down column x, so one module can score once for its row and
                // once for its column.
                if (y + 6 < height
                    && grid[y][x] == 1 && grid[y + 1][x] == 0 && grid[y + 2][x] == 1 && grid[y + 3][x] == 1 && grid[y + 4][x] == 1 && grid[y + 5][x] == 0 && grid[y + 6][x] == 1
                    && (isWhiteColumnRun(grid, x, y - 4, y) || isWhiteColumnRun(grid, x, y + 7, y + 11))
                    ) {
                    penalty++;
                }
            }
        }
        return penalty * 40;
    }


    /**
     * Returns false at the first dark cell in [from, to). Indices outside the row are skipped, so
     * a range lying wholly outside returns true.
     */
    public static boolean isWhiteRun(byte[] row, int from, int to) {
        for (; from < to; from++) {
            if (from >= 0 && from < row.length && row[from] == 1) {
                return false;
            }
        }
        return true;
    }

    public static boolean isWhiteColumnRun(byte[][] grid, int x, int from, int to) {
        for (; from < to; from++) {
            if (from >= 0 && from < grid.length && grid[from][x] == 1) {
                return false;
            }
        }
        return true;
    }


    public static int computeBalancePenalty(ByteGrid matrix) {
        byte[][] grid = matrix.getGrid();
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        // Count dark modules
        int sum = 0;
        for (int y = 0; y < height; y++) {
            byte[] row = grid[y];
            for (int x = 0; x < width; x++) {
                if (row[x] == 1)
                    sum++;
            }
        }

        // An empty grid gives a total of 0, and the division below then throws
        // ArithmeticException.
        int total = matrix.getHeight() * matrix.getWidth();
        // Compute the smallest integer k >= 0 such that (45-5k)% <= sum/total <= (55+5k)%
        int k = Math.abs(sum * 2 - total) * 10 / total;
        return k * 10;
    }


    public static boolean getDataMaskBit(int maskPattern, int x, int y) {
        int temp;
        int intermediate;
        // Each case reduces to an intermediate value, and the bit is true only when that value is
        // 0; pattern numbers outside 0 to 7 throw.
        switch (maskPattern) {
            case 0:
                intermediate = (y + x) & 0x1;
                break;
            case 1:
                intermediate = y & 0x1;
                break;
            case 2:
                intermediate = x % 3;
                break;
            case 3:
                intermediate = (y + x) % 3;
                break;
            case 4:
                // For non-negative y, y >>> 1 halves y, so case 4 tests the parity of y/2 + x/3:
                // x=3, y=2 gives 1 + 1 = 2, which is even, so true.
                temp = y >>> 1;
                intermediate = (temp + (x / 3)) & 0x1;
                break;
            case 5:
                temp = y * x;
                // This is 0 only when x*y is divisible by 6: x=2, y=3 gives 0 + 0, true; x=1, y=3
                // gives 1 + 0, false.
                intermediate = (temp & 0x1) + (temp % 3);
                break;
            case 6:
                temp = y * x;
                intermediate = ((temp & 0x1) + (temp % 3)) & 0x1;
                break;
            case 7:
                temp = y * x;
                intermediate = ((temp % 3) + ((y + x) & 0x1)) & 0x1;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return 0 == intermediate;
    }
}
