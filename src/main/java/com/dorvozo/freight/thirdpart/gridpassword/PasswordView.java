/*
 * Contract a grid password view implements: set, read and clear the password, pick its
 * PasswordType and visibility, and register a change listener; package-private, so usable only
 * within this package.
 */
package com.dorvozo.freight.thirdpart.gridpassword;

interface PasswordView {

    /**
     * 清除密码
     */
    void clearPassword();

    /**
     * 设置密码
     */
    void setPassword(String pwd);

    /**
     * 获取密码
     */
    String getPassWord();

    /**
     * 设置密码可见性
     */
    void setPasswordVisibility(boolean visible);

    /**
     * 切换密码可见性
     */
    void togglePasswordVisibility();


    /**
     * 设置密码类型
     */
    void setPasswordType(PasswordType passwordType);

    /**
     * 设置密码变化监听
     */
    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener onPasswordChangedListener);
}
