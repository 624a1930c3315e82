/*
 * A frame type fixed to the CONTINUOUS opcode, with all other behaviour from BaseFrame.
 */
package unnamed;

public class ContinuousStrategy extends BaseFrame {

    public ContinuousStrategy() {
        super(Opcode.CONTINUOUS);
    }
}
