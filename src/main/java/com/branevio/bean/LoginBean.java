/*
 * Holds one account returned at login, all as strings. LoginUserAdapter shows userName, shows
 * orgName and cmpsName joined together, and reports userId when the account's row is tapped.
 */
package com.branevio.bean;

/**
 * 登录返回的账户（operInfo/login 的 userList）
 */
public class LoginBean {
    /**
     * The value passed to OnItemClickListener when this account's row is tapped in
     * LoginUserAdapter.
     */
    private String userId;
    private String roleType;
    private String userName;
    private String orgName;
    private String cmpsName;
    private String orgId;
    private String cmpsId;
    private String isTg;

    public String getUserId() {
        return userId;
    }

    public String getRoleType() {
        return roleType;
    }

    public String getUserName() {
        return userName;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getCmpsName() {
        return cmpsName;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getCmpsId() {
        return cmpsId;
    }

    public String getIsTg() {
        return isTg;
    }
}
