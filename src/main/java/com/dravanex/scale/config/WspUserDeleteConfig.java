/*
 * Singleton whose list is never null: it starts empty, and setDeleteUser swaps a null argument for
 * a new empty list.
 */
package com.dravanex.scale.config;

import com.dravanex.scale.wsp.model.send.VisitUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The user slots a WSP or VA scale link deletes on the scale when it connects.
 */
public class WspUserDeleteConfig {
    private static final WspUserDeleteConfig INSTANCE = new WspUserDeleteConfig();

    private List<VisitUser> deleteUser = new ArrayList<>();

    private WspUserDeleteConfig() {
    }

    public static WspUserDeleteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the held list itself, so adding to or removing from it changes which slots are
     * deleted.
     */
    public List<VisitUser> getDeleteUser() {
        return deleteUser;
    }

    public void setDeleteUser(List<VisitUser> deleteUser) {
        // A non-null list is kept by reference, so later edits by the caller show through here.
        this.deleteUser = deleteUser == null ? new ArrayList<>() : deleteUser;
    }
}
