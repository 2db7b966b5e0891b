/*
 * Holds the opcode 11 reply's state; only byte 0 counts, so reply bytes 4, 9 give state 4 and the
 * 9 is ignored.
 */
package lib.bluetooth.ota.protocol.response;

import a.a.a.protocol.base.CommonResponse;

/**
 * Reply to opcode 11: state read from byte 0; 0 when the reply is empty.
 */
public class PairResponse extends CommonResponse {
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
