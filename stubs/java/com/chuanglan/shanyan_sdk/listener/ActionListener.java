// Stand-in for Shanyan one-click sign-in (com.chuanglan.shanyan_sdk): user actions on the
// sign-in page (type 3 = the sign-in button, code 0 = privacy box unchecked). The method name is
// the SDK's own spelling.
package com.chuanglan.shanyan_sdk.listener;

public interface ActionListener {
    void ActionListner(int type, int code, String message);
}
