/*
 * Checks the codewords recorded along one edge of a symbol, the left or right as chosen by isLeft,
 * and removes those that do not fit. readInfo reads the format values encoded in all codewords,
 * builds a FormatInfo, and then drops codewords that disagree with it through filterCells.
 * measureSpan applies a stricter row-sequence check between the edge's top and bottom corners.
 * countModules runs readInfo, then the looser measureSpanLoose, and counts the remaining codewords
 * per row. All of these pass rejection on by setting entries to null in the array returned by
 * getSlots().
 */
package unnamed;

public final class EdgeSideDecoder extends SlotTable {
    public final boolean isLeft;
    /**
     * isLeft selects which corners of bounds are used. On the right edge it also adds 2 to row
     * numbers before their mod-3 group is taken.
     */
    public EdgeSideDecoder(SymbolBounds bounds, boolean isLeft){
        super(bounds);
        this.isLeft = isLeft;
    }

    // Returns the average row height
    public int measureSpan(FormatInfo info){
        CodewordRun[] slots = getSlots();
        // Row numbers are recomputed and mismatched codewords removed first, so the sequence check
        // below sees only codewords consistent with info.
        resetCells();
        filterCells(slots, info);
        SymbolBounds bits = getBits();
        ResultPoint startPoint = isLeft ? bits.getTopLeft() : bits.getTopRight();
        ResultPoint endPoint = isLeft ? bits.getBottomLeft() : bits.getBottomRight();
        int startIndex = toIndex((int)startPoint.getY());
        int endIndex = toIndex((int)endPoint.getY());
        // This is the slot span between the two corners divided by the row count. For example,
        // indices 10 and 110 with 20 rows give 5.0, which is returned as 5.
        float avgMod = (float)(endIndex - startIndex)/info.getRowCount();

        // c is the last accepted row number. It starts at -1 so that a first codeword in row 0
        // counts as a step of 1. countC is the length of the current run in that row, and
        // maxCountC is the longest finished run.
        int c = -1;
        int countC = 0;
        int maxCountC = 1;
        // Drop codewords with implausible row numbers, using some heuristics
        for(int i = startIndex; i < endIndex; i++){
            if(slots[i] == null){
                continue;
            }
            CodewordRun elem = slots[i];
            int diffC = elem.getRowNumber() - c;

            if(diffC == 0){
                countC++;
                continue;
            }
            if(diffC == 1){
                maxCountC = Math.max(maxCountC, countC);
                c = slots[i].getRowNumber();
                countC = 1;
                continue;
            }
            // A codeword is dropped if its row goes backwards, reaches the row count, or jumps by
            // more rows than there are slots above it.
            if(diffC < 0 || slots[i].getRowNumber() >= info.getRowCount() || diffC > i){
                slots[i] = null;
                continue;
            }
            // Once runs longer than two slots have been seen, the jump is scaled to the number of
            // empty slots it should leave. For example, a jump of 2 with maxCountC 4 requires
            // slots i-1 to i-4 to be empty.
            if(maxCountC > 2){
                diffC *= (maxCountC - 2);
            }
            // Requiring diffC < i keeps i-j at 1 or more in the loop below, so the index never
            // goes negative.
            boolean failed = diffC >= i;
            for(int j = 1; j <= diffC && !failed; j++){
                failed = slots[i-j] != null;
            }
            if(failed){
                slots[i] = null;
                continue;
            }
            c = slots[i].getRowNumber();
            countC = 1;
        }
        return (int)(avgMod + 0.5);
    }

    /**
     * A looser pass that does not call filterCells. Only rows at or beyond the row count are
     * dropped; a backward jump is kept and starts a new run.
     */
    public int measureSpanLoose(FormatInfo info){
        SymbolBounds bits = getBits();
        ResultPoint startPoint = isLeft ? bits.getTopLeft() : bits.getTopRight();
        ResultPoint endPoint = isLeft ? bits.getBottomLeft() : bits.getBottomRight();
        int startIndex = toIndex((int)startPoint.getY());
        int endIndex = toIndex((int)endPoint.getY());
        float avgMod = (float)(endIndex - startIndex)/info.getRowCount();

        CodewordRun[] slots = getSlots();
        int c = -1;
        int countC = 0;
        int maxCountC = 1;
        for(int i = startIndex; i < endIndex; i++){
            if(slots[i] == null){
                continue;
            }
            CodewordRun elem = slots[i];
            elem.updateRowNumber();
            int diffC = elem.getRowNumber() - c;

            if(diffC == 0){
                countC++;
                continue;
            }
            if(diffC == 1){
                maxCountC = Math.max(maxCountC, countC);
                c = slots[i].getRowNumber();
                countC = 1;
            }
            else if(slots[i].getRowNumber() >= info.getRowCount()){
                slots[i] = null;
            }
            else{
                c = slots[i].getRowNumber();
                countC = 1;
            }
        }
        return (int)(avgMod + 0.5);
    }

    // Collects the format values carried by the codewords; null if they are not plausible
    public FormatInfo readInfo(){
        CodewordRun[] slots = getSlots();
        // Each codeword's value mod 30 is read by its row mod 3. Group 0 gives the row-count upper
        // part as 3v+1, group 1 gives the error-correction level v/3 and the lower part v%3, and
        // group 2 gives the column count v+1. For example, value 37 on left row 3 gives v=7, group
        // 0, and upper part 22.
        ModuleCell clusters = new ModuleCell();
        ModuleCell rows = new ModuleCell();
        ModuleCell num17s = new ModuleCell();
        ModuleCell modsOfR3 = new ModuleCell();

        for(CodewordRun elem : slots){
            if(elem == null){
                continue;
            }
            elem.updateRowNumber();
            int rl = elem.getValue() % 30;
            int r = elem.getRowNumber();
            if(!isLeft){
                r += 2;
            }
            switch(r % 3){
                case 0:
                    rows.addValue(rl*3 + 1);
                    break;
                case 1:
                    modsOfR3.addValue(rl/3);
                    num17s.addValue(rl%3);
                    break;
                case 2:
                    clusters.addValue(rl+1);
                    break;
            }
        }
        // Only the first value of each group is used. The column count must be at least 1 and
        // upper plus lower must lie between 3 and 90. For example, 22+2=24 is accepted.
        if(clusters.getValues().length == 0 || rows.getValues().length == 0 || num17s.getValues().length == 0 || modsOfR3.getValues().length == 0
                || clusters.getValues()[0] < 1 || rows.getValues()[0] + num17s.getValues()[0] < 3 || rows.getValues()[0] + num17s.getValues()[0] > 90){
            return null;
        }

        FormatInfo info = new FormatInfo(clusters.getValues()[0], rows.getValues()[0], num17s.getValues()[0], modsOfR3.getValues()[0]);
        filterCells(slots, info);

        return info;
    }

    public int[] countModules() throws DataFormatException {
        FormatInfo info = readInfo();
        if(info == null){
            return null;
        }
        // This pass touches only slots between the corners, so slots outside that range can still
        // carry a row at or beyond the row count, and the check below then throws.
        measureSpanLoose(info);
        int maxc = info.getRowCount();
        int[] modules = new int[maxc];
        CodewordRun[] slots = getSlots();
        for(CodewordRun elem : slots){
            if(elem == null){
                continue;
            }
            int c = elem.getRowNumber();
            if(c >= maxc){
                throw DataFormatException.getInstance();
            }
            modules[c]++;
        }
        return modules;
    }

    public boolean isLeft(){
        return  isLeft;
    }

    // Removes codewords that disagree with the given format info
    public final void filterCells(CodewordRun[] slots, FormatInfo info){
        for(int i = 0; i < slots.length; i++){
            CodewordRun elem = slots[i];
            if(slots[i] == null){
                continue;
            }
            int rl = elem.getValue() % 30;
            int c = elem.getRowNumber();
            // A row equal to getRowCount() is not removed here; it is judged by its mod-3 group
            // like any other.
            if(c > info.getRowCount()){
                slots[i] = null;
                continue;
            }
            if(!isLeft){
                c += 2;
            }

            // Mirrors the decoding in readInfo. For example, a column count of 5 keeps group-2
            // codewords only if their value mod 30 is 4.
            switch(c % 3){
                case 0:
                    if((rl*3 + 1) != info.getRowCountUpperPart()){
                        slots[i] = null;
                    }
                    break;
                case 1:
                    if(rl/3 != info.getErrorCorrectionLevel() || rl%3 != info.getRowCountLowerPart()){
                        slots[i] = null;
                    }
                    break;
                case 2:
                    if(rl+1 != info.getColumnCount()){
                        slots[i] = null;
                    }
                    break;
            }
        }
    }

    /**
     * Gives every stored codeword a fresh row number, so that filtering and sequence checks use
     * current values.
     */
    public void resetCells(){
        CodewordRun[] slots = getSlots();
        for(CodewordRun elem : slots){
            if(elem != null){
                elem.updateRowNumber();
            }
        }
    }

    @Override
    public String toString(){
        return  "IsLeft: " + isLeft + "\n" + super.toString();
    }
}
