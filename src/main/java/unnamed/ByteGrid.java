/*
 * Fixed-size byte matrix stored as grid[y][x], with accessors that take (x, y), helpers to fill or
 * set cells, and a text rendering in which 0 and 1 cells are visible and every other value is
 * blank.
 */
package unnamed;

public final class ByteGrid {

    public final byte[][] grid;
    public final int width, height;

    public ByteGrid(int width, int height) {
        // The outer index is the row (height) and the inner index is the column (width), so get
        // and set swap the order of their arguments when indexing.
        grid = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public void fill(byte value) {
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                grid[row][col] = value;
            }
        }
    }

    public byte get(int x, int y) {
        return grid[y][x];
    }

    public byte[][] getGrid() {
        return grid;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void set(int x, int y, int value) {
        // The int is narrowed to a byte, so 300 is stored as 44.
        grid[y][x] = (byte) value;
    }

    public void setBit(int x, int y, boolean bit) {
        grid[y][x] = (byte)(bit ? 1 : 0);
    }

    @Override
    public String toString() {
        // Each cell produces two characters: " 0", " 1", or two spaces for any other value. Every
        // row ends with a newline.
        StringBuilder result = new StringBuilder(2 * width * height + 2);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                byte pixel = grid[row][col];
                switch (pixel) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    default:
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }

}
