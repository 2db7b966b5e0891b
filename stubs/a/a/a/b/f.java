// Stand-in for the OTA library's update callback (the library can't be had here). Only the
// members this project implements.
package a.a.a.b;

import a.a.a.c.j.a_2;

public interface f {

    void onStartOTA();

    void onNeedReconnect(String reconnectAddress, boolean isNeedReconnectEdr);

    /**
     * Progress of one update step, in percent.
     */
    void onProgress(int type, float progress);

    void onStopOTA();

    void onCancelOTA();

    void onError(a_2 error);
}
