// Stand-in for the OTA library's error (the library can't be had here): a code and a message,
// with the one accessor this project calls.
package a.a.a.c.j;

public class a_2 {
    private final int code;
    private final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The error code.
     */
    public int a() {
        return code;
    }

    @Override
    public String toString() {
        return "a_2{code=" + code + ", message='" + message + "'}";
    }
}
