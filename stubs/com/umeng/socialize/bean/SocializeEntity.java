/* Stand-in for the share SDK's SocializeEntity: the shared item handed to a share callback; nothing reads it. */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
