// Stand-in for Tencent's IM SDK V2TIMUserFullInfo: a user profile. setSelfInfo stores only the
// fields that were set on the object passed to it.
package com.tencent.imsdk.v2;

/**
 * Only nickname, face URL, birthday and gender are kept. The SDK profile also has a signature,
 * role, level and friend-add policy, among others.
 */
public class V2TIMUserFullInfo {
    private String userID;
    private String nickname;
    private String faceUrl;
    private long birthday;
    private int gender;
    boolean birthdaySet;
    boolean genderSet;

    public V2TIMUserFullInfo() {
    }

    V2TIMUserFullInfo(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
        birthdaySet = true;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
        genderSet = true;
    }

    /** Copies the fields set on {@code from} into this profile. */
    void merge(V2TIMUserFullInfo from) {
        if (from.nickname != null) nickname = from.nickname;
        if (from.faceUrl != null) faceUrl = from.faceUrl;
        if (from.birthdaySet) birthday = from.birthday;
        if (from.genderSet) gender = from.gender;
    }

    /** A copy with no field marked as set. */
    V2TIMUserFullInfo copy() {
        V2TIMUserFullInfo c = new V2TIMUserFullInfo(userID);
        c.nickname = nickname;
        c.faceUrl = faceUrl;
        c.birthday = birthday;
        c.gender = gender;
        return c;
    }
}
