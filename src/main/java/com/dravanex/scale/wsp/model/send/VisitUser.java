/*
 * Holds a single int index with a getter and a setter; the setter stores any value without
 * checking its range.
 */
package com.dravanex.scale.wsp.model.send;

/**
 * A user slot on a WSP or VA scale, as sent for deletion.
 */
public class VisitUser {
    private int userIndex;

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }
}
