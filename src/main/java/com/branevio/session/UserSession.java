/*
 * Keeps the logged-in account's details in memory as one shared object reached through
 * getInstance(). Login code fills the fields through setters, and other code reads them back.
 * clearUser() empties the fields but keeps the same instance, so references held elsewhere stay
 * valid. Only getInstance is synchronized: the getters and setters are plain field access with no
 * locking. Nothing here persists the values, so they are lost when the process ends.
 */
package com.branevio.session;

/**
 * 当前登录账户（单例）
 */
public class UserSession {

    /**
     * Created lazily on the first getInstance() call and never replaced afterwards.
     */
    private static UserSession instance;

    private String userId;
    private String roleType;
    private String userName;
    private String phone;
    private String orgName;
    private String cmpsName;
    private String orgId;
    private String cmpsId;
    private String defaultUserId;
    private String token;
    /** "手机号,密码" */
    private String accountInfo;
    private String stockShow;
    private String saledShow;
    private String tgStockShow;
    private String tgSaledShow;
    private String rechargeShow;
    private String province;
    private String city;

    /**
     * Synchronizing the method means two threads making the first call together still get a single
     * instance.
     */
    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /** 退出登录：清空全部字段 */
    public void clearUser() {
        // Every field returns to null, the same state as a fresh instance, so code after logout
        // must expect null from every getter.
        userId = null;
        roleType = null;
        userName = null;
        phone = null;
        orgName = null;
        cmpsName = null;
        orgId = null;
        cmpsId = null;
        defaultUserId = null;
        token = null;
        accountInfo = null;
        stockShow = null;
        saledShow = null;
        tgStockShow = null;
        tgSaledShow = null;
        rechargeShow = null;
        province = null;
        city = null;
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }

    public String getRoleType() { return roleType; }
    public void setRoleType(String roleType) { this.roleType = roleType; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getOrgName() { return orgName; }
    public void setOrgName(String orgName) { this.orgName = orgName; }

    public String getCmpsName() { return cmpsName; }
    public void setCmpsName(String cmpsName) { this.cmpsName = cmpsName; }

    public String getOrgId() { return orgId; }
    public void setOrgId(String orgId) { this.orgId = orgId; }

    public String getCmpsId() { return cmpsId; }
    public void setCmpsId(String cmpsId) { this.cmpsId = cmpsId; }

    /**
     * defaultUserId, token and accountInfo have setters but no getters in this class.
     */
    public void setDefaultUserId(String defaultUserId) { this.defaultUserId = defaultUserId; }

    public void setToken(String token) { this.token = token; }

    public void setAccountInfo(String accountInfo) { this.accountInfo = accountInfo; }

    /**
     * This getter returns the stockShow field despite its different name. getShowSoldFlag below
     * returns saledShow in the same way.
     */
    public String getShowStockFlag() { return stockShow; }
    public void setStockShow(String stockShow) { this.stockShow = stockShow; }

    public String getShowSoldFlag() { return saledShow; }
    public void setSaledShow(String saledShow) { this.saledShow = saledShow; }

    public String getTgStockShow() { return tgStockShow; }
    public void setTgStockShow(String tgStockShow) { this.tgStockShow = tgStockShow; }

    public String getTgSaledShow() { return tgSaledShow; }
    public void setTgSaledShow(String tgSaledShow) { this.tgSaledShow = tgSaledShow; }

    public String getRechargeShow() { return rechargeShow; }
    public void setRechargeShow(String rechargeShow) { this.rechargeShow = rechargeShow; }

    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
}
