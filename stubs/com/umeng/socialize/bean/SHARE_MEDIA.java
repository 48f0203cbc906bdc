/* Stand-in for the share SDK's SHARE_MEDIA: the share platforms (the app names none). */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
}
