package a.a.a.protocol.base;

/**
 * 原始 数据
 *  data : 原始数据
 */
public class RawData {

    /**
     * 原始数据
     */
    private byte[] data;

    /**
     * Keeps the given array itself; parsers may pass null here.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
