/*
 * Starts empty; getDeleteUser returns the stored list itself.
 */
package com.qingniu.scale.config;

import com.qingniu.scale.wsp.model.send.VisitUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's holder of the user slots a WSP link deletes on its next connection.
 */
public class WspUserDeleteConfig {
    private static final WspUserDeleteConfig INSTANCE = new WspUserDeleteConfig();

    private List<VisitUser> deleteUser = new ArrayList<>();

    public static WspUserDeleteConfig getInstance() {
        return INSTANCE;
    }

    public List<VisitUser> getDeleteUser() {
        return deleteUser;
    }

    public void setDeleteUser(List<VisitUser> deleteUser) {
        this.deleteUser = deleteUser;
    }
}
