/*
 * Decodes a grid of run-length codewords read from a bit matrix between two side columns. detect
 * reads the left and right side columns from the corner points and builds a ScanContext with an
 * agreed format and bounds, reading the sides again with the context's own bounds when these reach
 * beyond the corner bounds. It then fills each inner column row by row, using edge estimates from
 * neighbouring columns. decodeMatrix collects each cell's candidate values and marks empty cells
 * as erasures. retryDecode tries combinations of ambiguous cells through Reed-Solomon correction
 * and header validation until one decodes. All methods are static and share one
 * ReedSolomonDecoder.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CodeGridDecoder {

    /**
     * One decoder instance is reused by every correctErrors call from all static entry points.
     */
    public static final ReedSolomonDecoder sharedHelper = new ReedSolomonDecoder();

    /**
     * Turns a side column's per-entry module counts into extra rows at top and bottom. i and j sum
     * the shortfall from the maximum over the leading and trailing entries, up to and including
     * the first nonzero one, and each leading or trailing null slot cancels one unit. For counts
     * {0, 3, 5} the leading shortfall is 5 + 2 = 7; with slots[0] and slots[1] null it drops to 5.
     * Returns null for a null side or null counts.
     */
    public static SymbolBounds buildSideInfo(EdgeSideDecoder side) throws DataFormatException, NotFoundException {
        if (side == null) {
            return null;
        }
        int[] counts = side.countModules();
        if (counts == null) {
            return null;
        }
        int maxCount = maxValue(counts);
        int i = 0;
        for (int count : counts) {
            i += maxCount - count;
            if (count > 0) {
                break;
            }
        }
        CodewordRun[] slots = side.getSlots();
        int start = 0;
        while (i > 0 && slots[start] == null) {
            i--;
            start++;
        }
        int j = 0;
        for (int row = counts.length - 1; row >= 0; row--) {
            j += maxCount - counts[row];
            if (counts[row] > 0) {
                break;
            }
        }
        int end = slots.length - 1;
        while (j > 0 && slots[end] == null) {
            j--;
            end--;
        }
        return side.getFrameBuilder().build(i, j, side.isLeft());
    }

    /**
     * Checks the first data cell (row 0, column 1, just right of the left side column) against
     * columns * rows minus computeCapacity(version). With 3 columns, 10 rows and version 2 that is
     * 30 - 8 = 22. An empty cell gets 22 if the value lies in 1..928, otherwise the grid is
     * rejected. A cell whose first value differs gets 22 as an extra candidate, which retryDecode
     * then tries.
     */
    public static void fixRowCount(ScanContext metadata, ModuleCell[][] cells) throws NotFoundException {
        int[] legacy = cells[0][1].getValues();
        int candidate = (metadata.getColumnCount() * metadata.getRowCount()) - computeCapacity(metadata.getVersion());
        if (legacy.length == 0) {
            if (candidate < 1 || candidate > 928) {
                throw NotFoundException.getNotFoundInstance();
            }
            cells[0][1].add(candidate);
        } else if (legacy[0] != candidate) {
            cells[0][1].add(candidate);
        }
    }

    /**
     * Moves a start position on row baseline to a nearby colour boundary. When left it first steps
     * leftward over set pixels, then rightward over unset ones; otherwise it does the opposite. i
     * carries over between passes, and any drift of more than 2 pixels from from abandons the
     * search and returns from unchanged.
     */
    public static int scanForEdge(BitMatrix matrix, int head, int tail, boolean left, int from, int baseline) {
        int increment = left ? -1 : 1;
        int i = from;
        // Looks in both directions, flipping the expected colour each pass
        for (int inset = 0; inset < 2; inset++) {
            while ((left && i >= head || !left && i < tail)) {
                if (left == matrix.get(i, baseline)) {
                    if (Math.abs(from - i) > 2) {
                        return from;
                    } else {
                        i += increment;
                    }
                } else {
                    break;
                }
            }
            increment = -increment;
            left = !left;
        }
        return i;
    }

    /**
     * Allows at most total / 2 + 3 erasures and a total from 0 to 512; anything else fails before
     * decoding, so with total 8 up to 7 erasures pass. The decoder's return value becomes the
     * errors-corrected count in decodeBits.
     */
    public static int correctErrors(int[] words, int[] missing, int total) throws ErrorCorrectionException {
        if ((missing == null || missing.length <= (total / 2) + 3) && total >= 0 && total <= 512) {
            return sharedHelper.decode(words, total, missing);
        }
        throw ErrorCorrectionException.getInstance();
    }

    /**
     * Builds a rows by (columns + 2) grid in which column 0 and the last column hold the side
     * columns. column advances for every entry of getSideSlots, null ones included, so a slot
     * table's grid column equals its index there. Slots with row -1 are skipped, and one cell can
     * collect several values.
     */
    public static ModuleCell[][] buildMatrix(ScanContext metadata) {
        ModuleCell[][] values = (ModuleCell[][]) Array.newInstance(
                ModuleCell.class,
                metadata.getRowCount(),
                metadata.getColumnCount() + 2);
        for (int row = 0; row < values.length; row++) {
            for (int j = 0; j < values[row].length; j++) {
                values[row][j] = new ModuleCell();
            }
        }
        SlotTable[] sides = metadata.getSideSlots();
        int column = -1;
        for (SlotTable side : sides) {
            column++;
            if (side != null) {
                for (CodewordRun slot : side.getSlots()) {
                    if (slot != null && slot.getRow() != -1) {
                        values[slot.getRow()][column].add(slot.getValue());
                    }
                }
            }
        }
        return values;
    }

    /**
     * Flattens the grid row by row into decodedLevel. Cells with no value become erasure indexes,
     * cells with one value are fixed, and cells with several values are kept with their flat index
     * for retryDecode. fixRowCount runs before flattening so that its added candidate takes part.
     */
    public static DecodeResult decodeMatrix(ScanContext metadata) throws DataFormatException, NotFoundException, ErrorCorrectionException {
        ModuleCell[][] values = buildMatrix(metadata);
        fixRowCount(metadata, values);
        Collection<Integer> recovered = new ArrayList<>();
        int[] decodedLevel = new int[metadata.getRowCount() * metadata.getColumnCount()];
        List<int[]> searchAreas = new ArrayList<>();
        List<Integer> selectedColumns = new ArrayList<>();
        int j = 0;
        for (int i = 0; i < metadata.getRowCount(); i++) {
            int column = 0;
            while (column < metadata.getColumnCount()) {
                // Column column + 1 skips the left side column; numPoints is the flat index row *
                // columnCount + column.
                int[] x = values[i][column + 1].getValues();
                int current = column;
                column++;
                int numPoints = (metadata.getColumnCount() * i) + current;
                if (x.length == 0) {
                    recovered.add(Integer.valueOf(numPoints));
                } else if (x.length == 1) {
                    decodedLevel[numPoints] = x[0];
                } else {
                    selectedColumns.add(Integer.valueOf(numPoints));
                    searchAreas.add(x);
                }
            }
        }
        int[][] ambiegousPositions = new int[searchAreas.size()][];
        // Builds an array parallel to selectedColumns, so entry j holds the choices for flat index
        // selectedColumns[j].
        while (j < ambiegousPositions.length) {
            ambiegousPositions[j] = searchAreas.get(j);
            j++;
        }
        return retryDecode(metadata.getVersion(), decodedLevel, BitUtil.toIntArray(recovered), BitUtil.toIntArray(selectedColumns), ambiegousPositions);
    }

    /**
     * Works like an odometer over indices. Each attempt writes the chosen candidates into
     * decodedLevel in place. A failed decode advances the first index; when that index runs out it
     * resets to 0 and carries into the next. With choice lists of sizes 2 and 3 the order is
     * [0,0], [1,0], [0,1], [1,1], [0,2], [1,2], and the next carry past the last position throws.
     * With no ambiguous cells, one failure is final.
     */
    public static DecodeResult retryDecode(int version,
                                           int[] decodedLevel,
                                           int[] recovered,
                                           int[] selectedColumns,
                                           int[][] searchAreas) throws DataFormatException, ErrorCorrectionException {
        int[] indices = new int[selectedColumns.length];
        int i = 100;
        // Tries combinations of the ambiguous values, at most 100 times
        while (i-- > 0) {
            for (int b = 0; b < indices.length; b++) {
                decodedLevel[selectedColumns[b]] = searchAreas[b][indices[b]];
            }
            try {
                return decodeBits(decodedLevel, version, recovered);
            } catch (ErrorCorrectionException unused) {
                if (indices.length == 0) {
                    throw ErrorCorrectionException.getInstance();
                }
                boolean keepLooking = true;
                int position = 0;
                while (keepLooking) {
                    if (indices[position] < searchAreas[position].length - 1) {
                        indices[position] = indices[position] + 1;
                        keepLooking = false;
                    } else {
                        indices[position] = 0;
                        if (position == indices.length - 1) {
                            throw ErrorCorrectionException.getInstance();
                        }
                        position++;
                    }
                }
            }
        }
        throw ErrorCorrectionException.getInstance();
    }

    /**
     * Builds bounds from the four corners, reads the left side from topLeft and the right side
     * from bottomRight, and merges them into a ScanContext, which must not be null. On the first
     * pass, retry bounds that start above or end below the current ones replace them and the sides
     * are read again; otherwise the current bounds are set on the context.
     */
    public static DecodeResult detect(BitMatrix image, ResultPoint topLeft, ResultPoint topRight, ResultPoint bottomRight, ResultPoint bottomLeft, int left, int right) throws DataFormatException, NotFoundException, ErrorCorrectionException {
        SymbolBounds metadata = new SymbolBounds(image, topLeft, topRight, bottomRight, bottomLeft);
        EdgeSideDecoder leftSide = null;
        EdgeSideDecoder rightSide = null;
        ScanContext context = null;
        for (int i = 0; i < 2; i++) {
            if (topLeft != null) {
                leftSide = scanSide(image, metadata, topLeft, true, left, right);
            }
            if (bottomRight != null) {
                rightSide = scanSide(image, metadata, bottomRight, false, left, right);
            }
            context = createContext(leftSide, rightSide);
            if (context == null) {
                throw NotFoundException.getNotFoundInstance();
            }
            if (i != 0 || context.getRetryBounds() == null || (context.getRetryBounds().getTop() >= metadata.getTop() && context.getRetryBounds().getBottom() <= metadata.getBottom())) {
                context.setBounds(metadata);
                break;
            } else {
                metadata = context.getRetryBounds();
            }
        }
        // Side columns sit at index 0 and columnCount + 1. Inner columns are filled from the left
        // when a left side exists (1 up to id), else from the right (id - 1 down to 0), so the
        // neighbour that estimateEdge checks first has already been visited.
        int id = context.getColumnCount() + 1;
        context.setSide(0, leftSide);
        context.setSide(id, rightSide);
        boolean seen = leftSide != null;
        for (int j = 1; j <= id; j++) {
            int side = seen ? j : id - j;
            if (context.getSide(side) == null) {
                // A side column still missing is rebuilt as an EdgeSideDecoder, marked left when
                // its index is 0; inner columns use a plain SlotTable.
                SlotTable codewords = (side == 0 || side == id) ? new EdgeSideDecoder(metadata, side == 0) : new SlotTable(metadata);
                context.setSide(side, codewords);
                int lastRun = -1;
                for (int k = metadata.getTop(); k <= metadata.getBottom(); k++) {
                    int startPos = estimateEdge(context, side, k, seen);
                    // An estimate below 0 or past the right bound falls back to the last start
                    // that produced a codeword in this column; rows before any such start are
                    // skipped.
                    if (startPos < 0 || startPos > metadata.getRight()) {
                        if (lastRun == -1) {
                            continue;
                        } else {
                            startPos = lastRun;
                        }
                    }
                    CodewordRun codeword = readCodeword(
                            image,
                            metadata.getLeft(),
                            metadata.getRight(),
                            seen,
                            startPos,
                            k,
                            left,
                            right);
                    if (codeword != null) {
                        codewords.setSlot(k, codeword);
                        // Each successful read widens the min and max passed to later readCodeword
                        // calls as the accepted width range, using the codeword's getPosition
                        // value.
                        left = Math.min(left, codeword.getPosition());
                        right = Math.max(right, codeword.getPosition());
                        lastRun = startPos;
                    }
                }
            }
        }
        return decodeMatrix(context);
    }

    /**
     * total is 2 to the power version + 1, the same value as computeCapacity gives, so version 2
     * yields 8. Errors are corrected before validateHeader, which may rewrite words[0]. The result
     * records the corrected count and the number of erasures. An empty word array is a format
     * error.
     */
    public static DecodeResult decodeBits(int[] words, int version, int[] missingPositions) throws DataFormatException, ErrorCorrectionException {
        if (words.length == 0) {
            throw DataFormatException.getInstance();
        }
        int total = 1 << (version + 1);
        int errorsCorrected = correctErrors(words, missingPositions, total);
        validateHeader(words, total);
        DecodeResult decoderResult = DecodeResultFactory.create(words, String.valueOf(version));
        decoderResult.setErrorsCorrected(errorsCorrected);
        decoderResult.setErasureCount(missingPositions.length);
        return decoderResult;
    }

    /**
     * Snaps from to an edge, counts eight runs toward the other side, and returns a codeword
     * spanning edgePos to endPos. Right-to-left reads reverse the runs so decodeRuns sees them in
     * left-to-right order, and edgePos is moved back by the total width so the start stays below
     * the end. Returns null when the runs are incomplete, the width lies outside left2 - 2..right
     * + 2, or lookupIndex gives -1.
     */
    public static CodewordRun readCodeword(BitMatrix image, int head, int tail, boolean left, int from, int baseline, int left2, int right) {
        int edgePos = scanForEdge(image, head, tail, left, from, baseline);
        int[] counters = countRuns(image, head, tail, left, edgePos, baseline);
        if (counters == null) {
            return null;
        } else {
            int pixelCount = BitUtil.sumOf(counters);
            int endPos;
            if (left) {
                endPos = edgePos + pixelCount;
            } else {
                for (int i = 0; i < (counters.length >> 1); i++) {
                    int t = counters[i];
                    counters[i] = counters[(counters.length - 1) - i];
                    counters[(counters.length - 1) - i] = t;
                }
                endPos = edgePos;
                edgePos -= pixelCount;
            }
            if (!inRange(pixelCount, left2, right)) {
                return null;
            } else {
                int encoded = CodeUtil.decodeRuns(counters);
                int position = BitUtil.lookupIndex(encoded);
                if (position == -1) {
                    return null;
                } else {
                    return new CodewordRun(edgePos, endPos, checksumOf(encoded), position);
                }
            }
        }
    }

    /**
     * Prefers the left side's format. It is dropped, with null returned, only when the right
     * side's format differs in column count, error level and row count all at once. When the left
     * side or its format is missing, the right side's format is used, which may itself be null.
     */
    public static FormatInfo mergeFormat(EdgeSideDecoder left, EdgeSideDecoder right) {
        FormatInfo primary = null;
        if (left != null) {
            primary = left.readInfo();
            if (primary != null) {
                if (right != null) {
                    FormatInfo secondary = right.readInfo();
                    if (secondary != null
                            && primary.getColumnCount() != secondary.getColumnCount()
                            && primary.getErrorLevel() != secondary.getErrorLevel()
                            && primary.getRowCount() != secondary.getRowCount()) {
                        return null;
                    }
                }
                return primary;
            }
        }
        return right != null ? right.readInfo() : primary;
    }

    /**
     * Splits the bits of i, least significant first, into runs of equal bits, counted into out
     * from index 7 downward. lastMask starts at 0, so when bit 0 is set out[7] stays 0 and
     * counting starts at out[6]. The method returns when a ninth run would begin.
     */
    public static int[] countBits(int i) {
        int[] out = new int[8];
        int pixelsLeft = 7;
        int lastMask = 0;
        while (true) {
            int trailingBit = i & 1;
            if (trailingBit != lastMask) {
                pixelsLeft--;
                if (pixelsLeft < 0) {
                    return out;
                }
                lastMask = trailingBit;
            }
            out[pixelsLeft] = out[pixelsLeft] + 1;
            i >>= 1;
        }
    }

    /**
     * Checksum of a codeword value, computed from its bit runs as countBits lays them out.
     */
    public static int checksumOf(int i) {
        return checksumFromCounts(countBits(i));
    }

    /**
     * Alternating sum of runs 0, 2, 4 and 6, taken mod 9; the + 9 keeps the result in 0..8 when
     * the sum is at least -9. Counts {3, 1, 1, 1, 2, 1, 1, 1} give (3 - 1 + 2 - 1 + 9) % 9 = 3.
     */
    public static int checksumFromCounts(int[] counts) {
        return (((counts[0] - counts[2]) + counts[4]) - counts[6] + 9) % 9;
    }

    /**
     * Returns -1 for an empty array.
     */
    public static int maxValue(int[] counts) {
        int max = -1;
        for (int count : counts) {
            max = Math.max(max, count);
        }
        return max;
    }

    /**
     * Counts up to eight alternating runs from from: set pixels first, moving right, when left,
     * and unset pixels first, moving left, otherwise. It succeeds when all eight runs end on a
     * colour change, or when the eighth is cut off by the range edge (tail going right, head going
     * left). Any other stop returns null.
     */
    public static int[] countRuns(BitMatrix image, int head, int tail, boolean left, int from, int baseline) {
        int[] runLengths = new int[8];
        int inc = left ? 1 : -1;
        boolean state = left;
        int runIndex = 0;
        int pos = from;
        while ((left && pos < tail || !left && pos >= head) && runIndex < 8) {
            if (image.get(pos, baseline) == state) {
                runLengths[runIndex] = runLengths[runIndex] + 1;
                pos += inc;
            } else {
                runIndex++;
                state = !state;
            }
        }
        if (runIndex != 8 && (((!left || pos != tail) && (left || pos != head)) || runIndex != 7)) {
            return null;
        } else {
            return runLengths;
        }
    }

    /**
     * Reads a side column by scanning rows from startPoint's y down to the bottom bound, then up
     * to the top bound, each pass restarting at startPoint's x. After each hit the next row starts
     * at that hit's end when leftAlign and at its start otherwise, so the search follows a slanted
     * column. The whole image width is the scan range.
     */
    public static EdgeSideDecoder scanSide(BitMatrix matrix, SymbolBounds metadata, ResultPoint startPoint, boolean leftAlign, int maxWidth, int maxHeight) {
        EdgeSideDecoder frame = new EdgeSideDecoder(metadata, leftAlign);
        for (int i = 0; i < 2; i++) {
            int inc = i == 0 ? 1 : -1;
            int lastRight = (int) startPoint.getX();
            for (int y = (int) startPoint.getY(); y <= metadata.getBottom() && y >= metadata.getTop(); y += inc) {
                CodewordRun cell = readCodeword(matrix, 0, matrix.getWidth(), leftAlign, lastRight, y, maxWidth, maxHeight);
                if (cell != null) {
                    frame.setSlot(y, cell);
                    lastRight = leftAlign ? cell.getEnd() : cell.getStart();
                }
            }
        }
        return frame;
    }

    /**
     * Guesses where to start reading column direction at row baseline. It tries in turn the
     * already-read neighbour's slot at this row, this column's nearest slot, the neighbour's
     * nearest slot, then the first slot of columns further back. When the walk leaves the valid
     * column range, the retry bounds' left or right edge is used. Further back, the edge is
     * shifted by lookahead codeword widths: left, lookahead 1 and slot 100..117 give 100 + (100 -
     * 117) = 83.
     */
    public static int estimateEdge(ScanContext metadata, int direction, int baseline, boolean left) {
        int inc = left ? 1 : -1;
        int check = direction + (1 * -inc);
        CodewordRun strictRun1 = isValidRow(metadata, check) ? metadata.getSide(check).getSlot(baseline) : null;
        if (strictRun1 != null) {
            return left ? strictRun1.getStart() : strictRun1.getEnd();
        }
        CodewordRun strictRun2 = metadata.getSide(direction).getNearestSlot(baseline);
        if (strictRun2 != null) {
            return left ? strictRun2.getEnd() : strictRun2.getStart();
        }
        CodewordRun softRun1 = isValidRow(metadata, check) ? metadata.getSide(check).getNearestSlot(baseline) : null;
        if (softRun1 != null) {
            return left ? softRun1.getStart() : softRun1.getEnd();
        }
        int lookahead = 0;
        while (true) {
            direction -= inc;
            if (!isValidRow(metadata, direction)) {
                SymbolBounds info = metadata.getRetryBounds();
                return left ? info.getLeft() : info.getRight();
            }
            CodewordRun[] slots = metadata.getSide(direction).getSlots();
            for (CodewordRun slot : slots) {
                if (slot != null) {
                    return (left ? slot.getStart() : slot.getEnd()) + ((inc * lookahead) * (slot.getStart() - slot.getEnd()));
                }
            }
            lookahead++;
        }
    }

    /**
     * Accepts indexes 0 through columnCount + 1, covering the inner columns and both side columns.
     */
    public static boolean isValidRow(ScanContext metadata, int rowNumber) {
        return rowNumber >= 0 && rowNumber <= metadata.getColumnCount() + 1;
    }

    /**
     * Returns null when neither side was read or their formats cannot be merged. The bounds come
     * from merging each side's buildSideInfo result, which is null for a missing side.
     */
    public static ScanContext createContext(EdgeSideDecoder left, EdgeSideDecoder right) throws DataFormatException, NotFoundException {
        if (left == null && right == null) {
            return null;
        }
        FormatInfo formatInfo = mergeFormat(left, right);
        if (formatInfo == null) {
            return null;
        }
        SymbolBounds metadata = SymbolBounds.merge(buildSideInfo(left), buildSideInfo(right));
        return new ScanContext(formatInfo, metadata);
    }

    /**
     * Needs at least 4 words and a first word no larger than the word count. A nonzero first word
     * is kept. A zero one is replaced by words.length - total, which must be positive: 20 words
     * with total 8 give 12.
     */
    public static void validateHeader(int[] words, int total) throws DataFormatException {
        if (words.length < 4) {
            throw DataFormatException.getInstance();
        }
        int legacy = words[0];
        if (legacy > words.length) {
            throw DataFormatException.getInstance();
        } else if (legacy != 0) {
            return;
        } else if (total >= words.length) {
            throw DataFormatException.getInstance();
        } else {
            words[0] = words.length - total;
        }
    }

    /**
     * Accepts pixel widths within 2 of the range, so head 17 and tail 17 admit 15 to 19.
     */
    public static boolean inRange(int pixels, int head, int tail) {
        return head - 2 <= pixels && pixels <= tail + 2;
    }

    /**
     * 2 << version equals 2 to the power version + 1: version 0 gives 2 and version 3 gives 16.
     */
    public static int computeCapacity(int version) {
        return 2 << version;
    }
}
