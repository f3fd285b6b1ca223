/*
 * Contract for starting one payment channel, whose result returns to from under requestCode.
 */
package com.baijiahulian.pay.sdk.third;

import android.app.Activity;

public interface PayLauncher {

    void pay(Activity from, long purchaseID, float price, int requestCode);

}
