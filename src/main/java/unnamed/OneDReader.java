/*
 * Decodes one row of the barcode format it reports as ITF. It finds the start guard, then finds
 * the end guard on the row reversed in place, and reads the runs between the guards ten at a time
 * as two digits. narrowLineWidth is state shared between the steps: decodeStart sets it and
 * validateQuietZone reads it for both guards. The resulting digit string must have an allowed
 * length, or be longer than every allowed length.
 */
package unnamed;

import java.util.Map;

public final class OneDReader extends OneDReaderBase {

    /**
     * Lengths accepted when no ALLOWED_LENGTHS hint is given; each is even because digits are
     * decoded in pairs.
     */
    public static final int[] defaultLengths = {6, 8, 10, 12, 14};
    public static final int[] startPattern = {1, 1, 1, 1};
    public static final int[] endPattern = {1, 1, 3};

    /**
     * Entry d holds the relative run widths for digit d; decodeDigit returns the index of the
     * closest entry.
     */
    public static final int[][] digitPatterns = {{1, 1, 3, 3, 1}, {3, 1, 1, 1, 3}, {1, 3, 1, 1, 3},
            {3, 3, 1, 1, 1}, {1, 1, 3, 1, 3}, {3, 1, 3, 1, 1}, {1, 3, 3, 1, 1}, {1, 1, 1, 3, 3},
            {3, 1, 1, 3, 1}, {1, 3, 1, 3, 1}};

    /**
     * The starting -1 makes validateQuietZone throw: with -1 the required count is -10, which is
     * never counted down to 0. So decodeStart must run before anything that checks a quiet zone.
     */
    public int narrowLineWidth = -1;

    @Override
    public Result decodeRow(int rowNumber, BitArray row,
                            Map<DecodeHintType, ?> hints) throws DecodeException,
            NotFoundException {

        // The start guard must come first, because it sets narrowLineWidth, which the quiet-zone
        // check in decodeEnd relies on.
        int[] startRange = decodeStart(row);

        int[] endRange = decodeEnd(row);

        StringBuilder result = new StringBuilder(20);
        // The payload lies between the end of the start guard and the start of the end guard.
        decodePairs(row, startRange[1], endRange[0], result);
        String resultString = result.toString();

        int[] allowedLengths = null;
        if (hints != null) {
            allowedLengths = (int[]) hints.get(DecodeHintType.ALLOWED_LENGTHS);
        }
        if (allowedLengths == null) {
            allowedLengths = defaultLengths;
        }

        int length = resultString.length();
        boolean lengthOK = false;
        int maxAllowedLength = 0;

        // A length passes if it equals any allowed length, or if it is above the largest one. With
        // the defaults, 10 and 16 pass, while 7 and 4 fail.
        for (int allowedLength : allowedLengths) {
            if (length == allowedLength) {
                lengthOK = true;
                break;
            }
            if (allowedLength > maxAllowedLength) {
                maxAllowedLength = allowedLength;
            }
        }

        if (!lengthOK && length > maxAllowedLength) {
            lengthOK = true;
        }
        if (!lengthOK) {
            throw DecodeException.getInstance();
        }

        // The two result points mark the payload's ends on this row; no raw bytes are supplied.
        Result resultObject = new Result(resultString,
                null, // no natural byte representation for these barcodes
                new ResultPoint[]{new ResultPoint(startRange[1], rowNumber),
                        new ResultPoint(endRange[0], rowNumber)},
                BarcodeFormat.ITF);
        return resultObject;
    }

    public int[] decodeEnd(BitArray row) throws NotFoundException {
        // The end guard is searched as a start guard on the mirrored row. The finally block
        // restores the row even when no guard is found, so the caller's BitArray keeps its order.
        row.reverse();
        try {
            int[] endStart = findGuardPattern(row, skipWhiteSpace(row), endPattern);

            validateQuietZone(row, endStart[0]);

            // Maps each found position x to getSize() - x and swaps the two values so that
            // [0] <= [1]. With width 100, {10, 15} becomes {85, 90}.
            int end = endStart[0];
            endStart[0] = row.getSize() - endStart[1];
            endStart[1] = row.getSize() - end;
            return endStart;

        } finally {
            row.reverse();
        }
    }

    public int[] decodeStart(BitArray row) throws NotFoundException {
        int endStart = skipWhiteSpace(row);
        int[] startPattern = findGuardPattern(row, endStart, OneDReader.startPattern);

        // The start guard is four narrow runs, so its width >> 2 is one run's width: a guard
        // spanning 20 to 32 gives 3.
        narrowLineWidth = (startPattern[1] - startPattern[0]) >> 2;

        validateQuietZone(row, startPattern[0]);

        return startPattern;
    }

    public final void validateQuietZone(BitArray row, int startPattern) throws NotFoundException {

        // With narrowLineWidth 3, the 30 pixels just before the pattern must be light; if fewer
        // than 30 pixels lie before it, all of them must be.
        int quietCount = this.narrowLineWidth * 10; // expect to find this many pixels of quiet zone

        quietCount = quietCount < startPattern? quietCount: startPattern; // but don't run off the line
        for (int i = startPattern - 1; quietCount > 0 && i >= 0; i--) {
            if (row.get(i)) {
                break;
            }
            quietCount--;
        }
        // A nonzero count means a dark pixel came before enough light ones were seen.
        if (quietCount != 0) {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    public static int skipWhiteSpace(BitArray row) throws NotFoundException {
        int width = row.getSize();
        int endStart = row.getNextSet(0);
        // A result equal to the row width is taken to mean the row has no dark pixel.
        if (endStart == width) {
            throw NotFoundException.getNotFoundInstance();
        }
        return endStart;
    }

    public static int[] findGuardPattern(BitArray row, int rowOffset, int[] pattern) throws NotFoundException {
        int patternLength = pattern.length;
        int[] counters = new int[patternLength];
        int width = row.getSize();
        // Counting starts on a dark run, since with isWhite false the XOR is true for set pixels.
        // counters[k] holds the k-th run's length, and each color change either moves on to the
        // next counter or, once all are filled, tests the pattern.
        boolean isWhite = false;
        int patternStart = rowOffset;
        int counterPosition = 0;
        for (int x = rowOffset; x < width; x++) {
            if (row.get(x) ^ isWhite) {
                counters[counterPosition]++;
            } else {
                int toCompare = patternLength - 1;
                if (counterPosition == toCompare) {
                    // A score under 107 from patternMatchVariance, with 199 as its limit, counts
                    // as a match. The range returned is [patternStart, x), where x is the first
                    // pixel after the guard.
                    int variance = OneDReaderBase.patternMatchVariance(counters, pattern, 199);
                    if (variance < 107) {
                        return new int[]{patternStart, x};
                    }
                    // On no match, the first two runs are dropped and patternStart moves past
                    // them, which keeps the run colors aligned. For counters {2,3,2,2},
                    // patternStart grows by 5, the counters become {2,2,0,0}, and the new run then
                    // starts at index 2.
                    patternStart += counters[0] + counters[1];
                    int toCopy = patternLength - 2;
                    System.arraycopy(counters, 2, counters, 0, toCopy);
                    counters[toCopy] = 0;
                    counters[toCompare] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    public static int decodeDigit(int[] counters) throws NotFoundException {
        int max = digitPatterns.length;
        // Only scores below 107 count, and the strict < keeps the lower digit when two scores tie.
        int bestVariance = 107;
        int bestMatch = -1;
        for (int x = 0; x < max; x++) {
            int[] pattern = digitPatterns[x];
            int variance = OneDReaderBase.patternMatchVariance(counters, pattern, 199);
            if (variance < bestVariance) {
                bestVariance = variance;
                bestMatch = x;
            }
        }
        if (bestMatch >= 0) {
            return bestMatch;
        } else {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    public static void decodePairs(BitArray row, int payloadStart, int payloadEnd,
                                   StringBuilder resultString) throws NotFoundException {

        // Each group of ten runs holds two interleaved digits: the runs at even indices form the
        // first digit appended, and the runs at odd indices form the second.
        int[] counters = new int[10];
        int[] oddCounts = new int[5];
        int[] evenCounts = new int[5];

        while (payloadStart < payloadEnd) {

            OneDReaderBase.recordPattern(row, payloadStart, counters);

            for (int x = 0; x < 5; x++) {
                int twoX = 2 * x;
                oddCounts[x] = counters[twoX];
                evenCounts[x] = counters[twoX + 1];
            }

            int oddChar = decodeDigit(oddCounts);
            resultString.append((char) ('0' + oddChar));
            int evenChar = decodeDigit(evenCounts);
            resultString.append((char) ('0' + evenChar));

            // Moves payloadStart past all ten runs; the loop ends once it reaches or passes
            // payloadEnd.
            for (int counter : counters) {
                payloadStart += counter;
            }
        }
    }
}
