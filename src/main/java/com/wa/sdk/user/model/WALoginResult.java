/*
 * Holds the WA user id and token, the platform with its user id and token, and the age, addiction
 * and real-name values. It also holds bind, guest, mobile-bind and first-login flags, a user flag
 * and the deletion state. Instances are filled by setters or by the five-argument constructor.
 * writeToParcel writes WAResult's code and message, then every field in declaration order; CREATOR
 * hands the Parcel to the protected constructor, which reads them back in the same order.
 */
package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

/**
 * Login outcome handed to the game and passed between the login Activities as a Parcelable. It
 * carries WAResult's code and message plus the WA and platform accounts of the login.
 */
public class WALoginResult extends WAResult implements Parcelable {
    private String mUserId;
    private String mToken;
    private String mPlatform;
    private String mPlatformUserId;
    private String mPlatformToken;
    // -1 means "not sent by the server", the same default WALoginSession uses for these keys.
    private int mAge = -1;
    private int mGameAddiction = -1;
    private int mUserRealNameStatus = -1;
    private int mIsBindAccount;
    private int mIsGuestAccount;
    private boolean mBindMobile;
    private boolean mFirstLogin;
    private String mUserFlag;
    private boolean mBindUser;
    /**
     * Starts at 0, unlike the three -1 fields above.
     */
    private int mApplyDeleteStatus;
    private String mDeleteDate;

    /**
     * Reads must follow exactly the order and types used in writeToParcel.
     */
    protected WALoginResult(Parcel in) {
        // Code and message come first because writeToParcel writes them first. They are restored
        // through WAResult's setters.
        setCode(in.readInt());
        setMessage(in.readString());
        mUserId = in.readString();
        mToken = in.readString();
        mPlatform = in.readString();
        mPlatformUserId = in.readString();
        mPlatformToken = in.readString();
        mAge = in.readInt();
        mGameAddiction = in.readInt();
        mUserRealNameStatus = in.readInt();
        mIsBindAccount = in.readInt();
        mIsGuestAccount = in.readInt();
        // Each boolean travels as one byte: writeToParcel writes 1 or 0, and any non-zero byte
        // reads back as true.
        mBindMobile = in.readByte() != 0;
        mFirstLogin = in.readByte() != 0;
        mUserFlag = in.readString();
        mBindUser = in.readByte() != 0;
        mApplyDeleteStatus = in.readInt();
        mDeleteDate = in.readString();
    }

    /**
     * Leaves age, addiction and real-name status at -1 and every other field at its Java default.
     */
    public WALoginResult() {
    }

    /**
     * Note the argument order: platform comes last, after platformToken. Every field not passed
     * keeps its default, which is -1 for age, addiction and real-name status.
     */
    public WALoginResult(String userId, String token, String platformUserId, String platformToken, String platform) {
        this.mUserId = userId;
        this.mToken = token;
        this.mPlatformUserId = platformUserId;
        this.mPlatformToken = platformToken;
        this.mPlatform = platform;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public String getPlatformUserId() {
        return mPlatformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.mPlatformUserId = platformUserId;
    }

    public String getPlatformToken() {
        return mPlatformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.mPlatformToken = platformToken;
    }

    public int getAge() {
        return mAge;
    }

    public void setAge(int age) {
        this.mAge = age;
    }

    public int getGameAddiction() {
        return mGameAddiction;
    }

    public void setGameAddiction(int gameAddiction) {
        this.mGameAddiction = gameAddiction;
    }

    public int getUserRealNameStatus() {
        return mUserRealNameStatus;
    }

    public void setUserRealNameStatus(int userRealNameStatus) {
        this.mUserRealNameStatus = userRealNameStatus;
    }

    public int getIsBindAccount() {
        return mIsBindAccount;
    }

    public void setIsBindAccount(int isBindAccount) {
        this.mIsBindAccount = isBindAccount;
    }

    public void setIsGuestAccount(int isGuestAccount) {
        this.mIsGuestAccount = isGuestAccount;
    }

    public boolean isBindMobile() {
        return mBindMobile;
    }

    public void setBindMobile(boolean bindMobile) {
        this.mBindMobile = bindMobile;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.mFirstLogin = firstLogin;
    }

    public void setUserFlag(String userFlag) {
        this.mUserFlag = userFlag;
    }

    public void setBindUser(boolean bindUser) {
        this.mBindUser = bindUser;
    }

    public void setApplyDeleteStatus(int applyDeleteStatus) {
        this.mApplyDeleteStatus = applyDeleteStatus;
    }

    public String getDeleteDate() {
        return mDeleteDate;
    }

    public void setDeleteDate(String deleteDate) {
        this.mDeleteDate = deleteDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeString(mUserId);
        dest.writeString(mToken);
        dest.writeString(mPlatform);
        dest.writeString(mPlatformUserId);
        dest.writeString(mPlatformToken);
        dest.writeInt(mAge);
        dest.writeInt(mGameAddiction);
        dest.writeInt(mUserRealNameStatus);
        dest.writeInt(mIsBindAccount);
        dest.writeInt(mIsGuestAccount);
        dest.writeByte((byte) (mBindMobile ? 1 : 0));
        dest.writeByte((byte) (mFirstLogin ? 1 : 0));
        dest.writeString(mUserFlag);
        dest.writeByte((byte) (mBindUser ? 1 : 0));
        dest.writeInt(mApplyDeleteStatus);
        dest.writeString(mDeleteDate);
    }

    /**
     * Android finds this field by name when unparceling, so it must stay public static final and
     * be named CREATOR.
     */
    public static final Creator<WALoginResult> CREATOR = new Creator<WALoginResult>() {
        @Override
        public WALoginResult createFromParcel(Parcel source) {
            return new WALoginResult(source);
        }

        @Override
        public WALoginResult[] newArray(int size) {
            // Returns an array of nulls of the requested size, for Parcel reads of WALoginResult
            // arrays.
            return new WALoginResult[size];
        }
    };
}
