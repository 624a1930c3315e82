/*
 * Turns an information bit string of at least 48 bits into text; a shorter one throws
 * NotFoundException. The output is appendGtin's output, then "(392", the 2-bit value at bit 48 and
 * ")", then the field decoded from bit 50. For example, value 3 gives "(3923)".
 */
package unnamed;

public final class Gs1PriceParser extends AbstractDecoder {
    public Gs1PriceParser(BitArray information) {
        super(information);
    }

    @Override
    public String parseInformation() throws DataFormatException, NotFoundException {
        if (getInformation().getSize() < 48) {
            throw NotFoundException.getNotFoundInstance();
        }
        StringBuilder buf = new StringBuilder();
        appendGtin(buf, 8);
        int lastAIdigit = getGeneralDecoder().extractNumericValue(48, 2);
        buf.append("(392").append(lastAIdigit).append(')');
        buf.append(getGeneralDecoder().decodeField(50, null).getText());
        return buf.toString();
    }
}
