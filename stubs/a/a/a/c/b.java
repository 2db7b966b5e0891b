// Stand-in for the OTA library's options (the library can't be had here). It keeps the values it
// is given: the three switches and the number this project sets, and the firmware to send.
package a.a.a.c;

public class b {
    private int cValue;
    private boolean cFlag;
    private boolean dFlag;
    private boolean bFlag;
    private byte[] firmware;

    public void c(int value) {
        cValue = value;
    }

    public void c(boolean flag) {
        cFlag = flag;
    }

    public void d(boolean flag) {
        dFlag = flag;
    }

    public void b(boolean flag) {
        bFlag = flag;
    }

    /**
     * The firmware that the next startOTA sends.
     */
    public void a(byte[] firmware) {
        this.firmware = firmware;
    }

    public byte[] getFirmware() {
        return firmware;
    }
}
