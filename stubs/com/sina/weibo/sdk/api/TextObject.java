// Stand-in for the Weibo share SDK (an outside app's SDK that can't be had here).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
