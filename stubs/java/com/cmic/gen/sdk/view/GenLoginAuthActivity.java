// Stand-in for China Mobile's sign-in page used by the Shanyan SDK (com.cmic.gen.sdk): never
// opened here (no carrier), the app only tests for it.
package com.cmic.gen.sdk.view;

import android.app.Activity;

public class GenLoginAuthActivity extends Activity {
}
