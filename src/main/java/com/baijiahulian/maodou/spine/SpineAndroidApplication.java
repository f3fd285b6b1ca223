/*
 * Adds no members of its own and only names AndroidApplicationBase in this package.
 */
package com.baijiahulian.maodou.spine;

import com.badlogic.gdx.backends.android.AndroidApplicationBase;

public interface SpineAndroidApplication extends AndroidApplicationBase {
}
