package com.wa.sdk.wa;

/**
 * Settings a login dialog shares with the panels it hosts.
 */
public class LoginPanelHost {
    /**
     * Plain public flags, all false until the dialog sets them.
     */
    public boolean policyAgreed;
    public boolean autoLogin;
    public boolean wingaLoginAvailable;
    public boolean showInDialog;
    public boolean canBack;
    public boolean enableCache;
    public boolean rememberLogin;
    public boolean agreementInfo;
}
