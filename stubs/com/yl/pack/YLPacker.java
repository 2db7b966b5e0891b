// Stand-in for the vendor's packer of key files and signatures, which can't be had. Without the
// vendor's secret nothing can be unpacked, so the licence check stays in force.
package com.yl.pack;

public class YLPacker {

    /**
     * The unpacked text of packed; always null, as nothing can be unpacked here.
     */
    public static String unpack(String packed) {
        return null;
    }
}
