/*
 * Holds shared action name strings for checking for a new version and for exiting the application.
 */
package com.elrotro.freight;

public class Constant {

	// 检查新版本
	public static final String ACTION_CHECK_UPDATE = "com.elrotro.action.check_update";
	
	// 退出程序
	public static final String ACTION_EXIT_APPLICATION = "com.elrotro.action.exit_application";
	
}
