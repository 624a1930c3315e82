/*
 * Builds an element string that starts with "(01)" and appends extractNumericValue(4, 4). It then
 * calls encodeCompressedGtin with 8 and the index just after "(01)", and returns decodeAllCodes
 * run on that buffer with 48.
 */
package unnamed;

public final class Ai01Decoder extends AbstractDecoder {

    public Ai01Decoder(BitArray information) {
        super(information);
    }

    @Override
    public String decodeInformation() throws DecodeException, NotFoundException {
        StringBuilder buff = new StringBuilder();
        buff.append("(01)");
        int initialGtinPosition = buff.length();
        buff.append(getGeneralDecoder().extractNumericValue(4, 4));

        encodeCompressedGtin(buff, 8, initialGtinPosition);

        return getGeneralDecoder().decodeAllCodes(buff, 48);
    }
}
