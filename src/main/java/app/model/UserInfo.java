/*
 * Plain mutable holder; the constructor copies its five arguments into public fields in order,
 * with no checks or defaults.
 */
package app.model;

/**
 * 登录用户信息
 */
public class UserInfo {
    public String userId;
    public String nickName;
    public int userType;
    public String mobile;
    public String headerImgUrl;

    public UserInfo(String userId, String nickName, int userType, String mobile, String headerImgUrl) {
        this.userId = userId;
        this.nickName = nickName;
        this.userType = userType;
        this.mobile = mobile;
        this.headerImgUrl = headerImgUrl;
    }
}
