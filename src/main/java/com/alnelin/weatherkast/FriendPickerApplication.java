/*
 * Holds the selected Graph users in one static field with a getter and setter; it is null until
 * setSelectedUsers is called.
 */
package com.alnelin.weatherkast;

import android.app.Application;

import com.facebook.model.GraphUser;

import java.util.Collection;

public class FriendPickerApplication extends Application {
    private static Collection<GraphUser> selectedUsers;

    public static Collection<GraphUser> getSelectedUsers() {
        return selectedUsers;
    }

    public static void setSelectedUsers(Collection<GraphUser> users) {
        selectedUsers = users;
    }
}
