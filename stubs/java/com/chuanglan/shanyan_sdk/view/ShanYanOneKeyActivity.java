// Stand-in for Shanyan one-click sign-in (com.chuanglan.shanyan_sdk): the SDK's sign-in page. The
// stand-in never opens it (no carrier), the app only tests for it.
package com.chuanglan.shanyan_sdk.view;

import android.app.Activity;

public class ShanYanOneKeyActivity extends Activity {
}
