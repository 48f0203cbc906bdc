/*
 * Lists the input kinds a grid password field can be switched between.
 */
package com.dorvozo.freight.thirdpart.gridpassword;

public enum PasswordType {

    /**
     * 数字密码。
     */
    NUMBER,

    /**
     * 文字密码（不可见）
     */
    TEXT,


    /**
     * 文字密码（可见）
     */
    TEXTVISIBLE,

    /**
     * 由数字和字母组成的密码。
     */
    TEXTWEB
}
