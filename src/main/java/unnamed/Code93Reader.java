/*
 * Decodes one Code 93 barcode from a single row of pixels. decodeRow finds the start pattern with
 * findStartPattern. It then repeatedly measures six alternating bar and space widths, turns them
 * into a nine-module bit pattern with countersToPattern and maps that to a character with
 * patternToChar, until it meets the asterisk stop pattern. Next it verifies the two trailing check
 * characters, strips them and expands prefix pairs with decodeExtended. The counters and
 * decodedChars fields are reused, and each call resets them before use.
 */
package unnamed;

import java.util.Arrays;
import java.util.Map;

public final class Code93Reader extends OneDReaderBase {
   /**
    * ALPHABET and CHARACTER_ENCODINGS are parallel: the pattern at index i stands for ALPHABET[i],
    * and a character's index in ALPHABET is its checksum value. The lowercase a to d act as prefix
    * characters that decodeExtended expands.
    */
   public static final char[] ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".toCharArray();
   public static final int[] CHARACTER_ENCODINGS = {276, 328, 324, 322, 296, 292, 290, 336, 274, 266, 424, 420, 418, 404, 402, 394, 360, 356, 354, 308, 282, 344, 332, 326, 300, 278, 436, 434, 428, 422, 406, 410, 364, 358, 310, 314, 302, 468, 466, 458, 366, 374, 430, 294, 474, 470, 306, 350};
   /**
    * The entry paired with '*' is what findStartPattern searches for and what ends the decodeRow
    * loop, so it marks both ends of a symbol.
    */
   public static final int ASTERISK_ENCODING = CHARACTER_ENCODINGS[47];
   public final StringBuilder decodedChars = new StringBuilder(20);
   /**
    * Six run widths make one character: bars at even indices and spaces at odd ones, starting with
    * a bar.
    */
   public final int[] counters = new int[6];

   /**
    * Expects at least two characters. The second-last is checked over everything before it with
    * weights cycling 1 to 20. The last is checked over everything before it, including that first
    * check character, with weights cycling 1 to 15.
    */
   public static void verifyChecksums(CharSequence result) throws ErrorCorrectionException {
      int length = result.length();
      verifyChecksum(result, length - 2, 20);
      verifyChecksum(result, length - 1, 15);
   }

   public static void verifyChecksum(CharSequence result, int checkPosition, int weightMax) throws ErrorCorrectionException {
      int total = 0;
      int weight = 1;

      // Weights start at 1 on the character just left of checkPosition, grow moving left, and
      // restart at 1 after weightMax is used. Example: for "12" plus its check character, '2'
      // counts 2×1 and '1' counts 1×2, a total of 4, so the check must be ALPHABET[4], '4'.
      for(int i = checkPosition - 1; i >= 0; --i) {
         total += "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".indexOf(result.charAt(i)) * weight;
         if (weight++ == weightMax) {
            weight = 1;
         }
      }

      if (result.charAt(checkPosition) != ALPHABET[total % 47]) {
         throw ErrorCorrectionException.getInstance();
      }
   }

   /**
    * Each a, b, c or d consumes the following character and replaces the pair with one character;
    * any other character is copied unchanged. A prefix as the last character, or a pair outside
    * the ranges below, throws DataFormatException.
    */
   public static String decodeExtended(CharSequence encoded) throws DataFormatException {
      int length = encoded.length();
      StringBuilder decoded = new StringBuilder(length);

      for(int i = 0; i < length; ++i) {
         char c = encoded.charAt(i);
         if (c >= 'a' && c <= 'd') {
            if (i >= length - 1) {
               throw DataFormatException.getInstance();
            }

            char next = encoded.charAt(++i);
            switch(c) {
            // 'a' with A to Z gives codes 1 to 26, so aA becomes code 1.
            case 'a':
               if (next >= 'A' && next <= 'Z') {
                  next = (char)(next - 64);
                  break;
               }

               throw DataFormatException.getInstance();
            // 'b' with A to E gives codes 27 to 31, and with F to W gives codes 59 to 76, so bF
            // becomes ';'.
            case 'b':
               if (next >= 'A' && next <= 'E') {
                  next = (char)(next - 38);
                  break;
               }

               if (next < 'F' || next > 'W') {
                  throw DataFormatException.getInstance();
               }

               next = (char)(next - 11);
               break;
            // 'c' with A to O gives codes 33 to 47, so cA becomes '!'; cZ becomes ':'.
            case 'c':
               if (next >= 'A' && next <= 'O') {
                  next = (char)(next - 32);
                  break;
               }

               if (next != 'Z') {
                  throw DataFormatException.getInstance();
               }

               next = ':';
               break;
            // 'd' with A to Z gives the lowercase letters, so dA becomes 'a'.
            case 'd':
               if (next >= 'A' && next <= 'Z') {
                  next = (char)(next + 32);
                  break;
               }

               throw DataFormatException.getInstance();
            default:
               next = 0;
            }

            decoded.append(next);
         } else {
            decoded.append(c);
         }
      }

      return decoded.toString();
   }

   public static char patternToChar(int pattern) throws NotFoundException {
      for(int i = 0; i < CHARACTER_ENCODINGS.length; ++i) {
         if (CHARACTER_ENCODINGS[i] == pattern) {
            return ALPHABET[i];
         }
      }

      throw NotFoundException.getNotFoundInstance();
   }

   /**
    * Rescales the six widths so they total nine modules, rounding each to the nearest whole
    * module. Each bar is written as that many 1 bits and each space as that many 0 bits. Returns
    * -1 if any width rounds outside 1 to 4. Example: widths 2,2,2,4,4,4 (sum 18) give modules
    * 1,1,1,2,2,2, which is bits 101001100, value 332.
    */
   public static int countersToPattern(int[] counters) {
      int max = counters.length;
      int sum = 0;

      for(int counter : counters) {
         sum += counter;
      }

      int pattern = 0;

      for(int i = 0; i < max; ++i) {
         // Width times 9 over the sum, in 8-bit fixed point; a fractional part above 127 (more
         // than half) rounds up. Width 4 of 18 gives 512, exactly 2 modules.
         int scaled = (counters[i] << 8) * 9 / sum;
         int scaledUnshifted = scaled >> 8;
         if ((scaled & 255) > 127) {
            ++scaledUnshifted;
         }

         if (scaledUnshifted >= 1 && scaledUnshifted <= 4) {
            if ((i & 1) == 0) {
               for(int j = 0; j < scaledUnshifted; ++j) {
                  pattern = pattern << 1 | 1;
               }
            } else {
               pattern <<= scaledUnshifted;
            }
         } else {
            return -1;
         }
      }

      return pattern;
   }

   @Override
   public Result decodeRow(int rowNumber, BitArray row, Map<DecodeHintType, ?> hints) throws DataFormatException, NotFoundException, ErrorCorrectionException {
      // start[0] is where the start pattern begins and start[1] is the first pixel after it;
      // decoding resumes at the next bar.
      int[] start = this.findStartPattern(row);
      int nextStart = row.getNextSet(start[1]);
      int end = row.getSize();
      int[] theCounters = this.counters;
      Arrays.fill(theCounters, 0);
      StringBuilder result = this.decodedChars;
      result.setLength(0);

      while(true) {
         // Measures six run widths, starting at nextStart, into theCounters.
         recordPattern(row, nextStart, theCounters);
         int pattern = countersToPattern(theCounters);
         if (pattern < 0) {
            throw NotFoundException.getNotFoundInstance();
         }

         char decodedChar = patternToChar(pattern);
         result.append(decodedChar);
         int counterCount = theCounters.length;
         int patternEnd = nextStart;

         // patternEnd is the first pixel past this character; the next character begins at the
         // following bar.
         for(int i = 0; i < counterCount; ++i) {
            patternEnd += theCounters[i];
         }

         int followingStart = row.getNextSet(patternEnd);
         // The stop character is dropped from the text, and its total width is kept for the
         // right-hand result point.
         if (decodedChar == '*') {
            result.deleteCharAt(result.length() - 1);
            int lastPatternSize = 0;

            for(int counter : theCounters) {
               lastPatternSize += counter;
            }

            // A bar must follow the stop pattern; reaching the row's end or finding a space there
            // rejects the row.
            if (followingStart == end || !row.get(followingStart)) {
               throw NotFoundException.getNotFoundInstance();
            }

            // Both check characters must be present before they are verified and removed.
            if (result.length() < 2) {
               throw NotFoundException.getNotFoundInstance();
            }

            verifyChecksums(result);
            result.setLength(result.length() - 2);
            String text = decodeExtended(result);
            // The left point is the middle of the start pattern. The right point is the middle of
            // the stop pattern, since nextStart still marks where the stop pattern begins.
            float left = (float)(start[1] + start[0]) / 2.0F;
            float right = (float)nextStart + (float)lastPatternSize / 2.0F;
            ResultPoint[] points = new ResultPoint[]{new ResultPoint(left, (float)rowNumber), new ResultPoint(right, (float)rowNumber)};
            BarcodeFormat format = BarcodeFormat.CODE_93;
            return new Result(text, null, points, format);
         }

         nextStart = followingStart;
      }
   }

   /**
    * Slides a six-run window along the row from its first bar. When the sixth run ends and the
    * window matches the asterisk pattern, it returns the window's start and the position just
    * after it. Otherwise it drops the first bar and space, moves patternStart past them and keeps
    * counting. Throws NotFoundException if the row ends first.
    */
   public final int[] findStartPattern(BitArray row) throws NotFoundException {
      int width = row.getSize();
      int rowOffset = row.getNextSet(0);
      Arrays.fill(this.counters, 0);
      int[] theCounters = this.counters;
      int patternLength = theCounters.length;
      int counterPosition = 0;
      boolean isWhite = false;
      int patternStart = rowOffset;

      while(rowOffset < width) {
         // XOR with isWhite is true while the pixel has the colour of the run being counted.
         if (row.get(rowOffset) ^ isWhite) {
            ++theCounters[counterPosition];
         } else {
            if (counterPosition == patternLength - 1) {
               if (countersToPattern(theCounters) == ASTERISK_ENCODING) {
                  return new int[]{patternStart, rowOffset};
               }

               patternStart += theCounters[0] + theCounters[1];
               System.arraycopy(theCounters, 2, theCounters, 0, patternLength - 2);
               theCounters[patternLength - 2] = 0;
               theCounters[patternLength - 1] = 0;
               --counterPosition;
            } else {
               ++counterPosition;
            }

            // The pixel that ended the previous run is counted as the first pixel of the new run.
            theCounters[counterPosition] = 1;
            isWhite = !isWhite;
         }

         ++rowOffset;
      }

      throw NotFoundException.getNotFoundInstance();
   }
}
