// Stand-in for the QQ share SDK (an outside app's SDK that can't be had here).
package com.tencent.tauth;

public class UiError {
}
