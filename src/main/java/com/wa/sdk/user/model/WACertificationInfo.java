/*
 * Holds the user's age and real-name status as plain ints, with a getter and a setter for each.
 */
package com.wa.sdk.user.model;

/**
 * Real-name state of the logged-in user.
 */
public class WACertificationInfo {
    /**
     * Both start at 0, unlike WALoginResult, where age and real-name status start at -1.
     */
    private int age;
    private int userRealNameStatus;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getUserRealNameStatus() {
        return userRealNameStatus;
    }

    public void setUserRealNameStatus(int userRealNameStatus) {
        this.userRealNameStatus = userRealNameStatus;
    }
}
