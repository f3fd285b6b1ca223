/*
 * Base activity for the payment SDK screens that sets up a shared toolbar title bar, a text title
 * and an optional options menu, and reports lifecycle events to the Hubble statistics SDK.
 * onCreate inflates the subclass layout, installs the toolbar as the support action bar and looks
 * up the custom title TextView. Menu items, when present, are rebuilt from the menuItems array and
 * their clicks are forwarded to a listener. onDestroy cancels this activity's pending requests
 * before the activity is torn down. Subclasses supply the layout id and may override the page name
 * and tracking hooks.
 */
package com.baijiahulian.pay.sdk.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.request.RequestSender;
import com.baijiahulian.pay.sdk.util.KeyboardUtils;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;

public abstract class BaseCashierActivity extends AppCompatActivity {
    private static final String TAG = BaseCashierActivity.class.getSimpleName();

    protected Toolbar toolbar;
    protected ActionBar actionBar;
    protected View titleBar;
    private View.OnClickListener navigationClickListener;
    private OnMenuItemSelectedListener menuItemListener;
    private TextView titleView;

    /**
     * -1 leaves each menu item's default enabled state, 0 enables every item, and any other value
     * disables them all.
     */
    private int menuEnabledState = -1;
    /**
     * When null or empty, onCreateOptionsMenu leaves the menu cleared and shows no items.
     */
    private MenuItemData[] menuItems = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-positive id skips setContentView; the lookups below then find nothing, and later
        // uses of toolbar, actionBar and titleView are null-checked.
        int layoutId = getLayoutId();
        if (layoutId > 0) {
            setContentView(layoutId);
        }
        titleBar = findViewById(R.id.layout_pay_sdk_title);
        toolbar = (Toolbar) findViewById(R.id.layout_pay_sdk_title_tb);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        actionBar = getSupportActionBar();
        // The up arrow stays hidden until setNavigationClickListener is called, and the bar title
        // is blanked because the visible title is titleView.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(R.drawable.ic_return);
        }
        titleView = (TextView) findViewById(R.id.layout_pay_sdk_title_tv_title);

        // Page name and tracking flag come from the overridable hooks at the end of the class;
        // onNewIntent reports the same pair.
        HubbleStatisticsSDK.onCreate(this, getHubblePageName(), shouldTrackPage());
    }

    protected abstract int getLayoutId();

    @Override
    protected void onResume() {
        super.onResume();
        HubbleStatisticsSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HubbleStatisticsSDK.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HubbleStatisticsSDK.onNewIntent(this, getHubblePageName(), shouldTrackPage());
    }

    @Override
    protected void onDestroy() {
        // Requests for this activity are cancelled before super.onDestroy and before the
        // statistics SDK is told the page is gone.
        RequestSender.cancelRequests(this);
        super.onDestroy();
        HubbleStatisticsSDK.onDestroy(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch on each call, so clearing first keeps items from piling
        // up when the menu is recreated.
        menu.clear();
        if (menuItems == null || menuItems.length <= 0) {
            return true;
        }
        for (final MenuItemData data : menuItems) {
            MenuItem item = menu.add(data.title);
            if (data.iconRes > 0) {
                item.setIcon(data.iconRes);
            }

            // A showAsAction of -1 keeps the platform's default placement for that item.
            if (android.os.Build.VERSION.SDK_INT >= 11 && data.showAsAction != -1) {
                item.setShowAsAction(data.showAsAction);
            }

            if (menuEnabledState != -1) {
                item.setEnabled(menuEnabledState == 0);
            }
            // The click reports the id and payload captured from this item's data, not the
            // MenuItem, and returns true so the click counts as handled even with no listener set.
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (menuItemListener != null) {
                        menuItemListener.onMenuItemSelected(data.id, data.payload);
                    }
                    return true;
                }
            });
        }

        return true;
    }

    /**
     * The up arrow is turned on even without a toolbar, but the listener is only stored and
     * attached when a toolbar exists.
     */
    protected void setNavigationClickListener(View.OnClickListener listener) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (toolbar == null) {
            return;
        }

        this.navigationClickListener = listener;
        toolbar.setNavigationOnClickListener(listener);
    }

    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitleText(getString(titleId));
    }

    /**
     * A null view is ignored; otherwise the soft keyboard is requested for it.
     */
    public static void showInputMethod(View editText) {
        if (editText == null) {
            return;
        }
        KeyboardUtils.showSoftInput2(editText);
    }

    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(int id, Object payload);
    }

    /**
     * Non-static inner class, so each instance needs an enclosing activity instance to be created.
     */
    public class MenuItemData {
        public int id;
        public String title;
        public Object payload;
        public int iconRes;
        public int showAsAction;
    }

    /**
     * Defaults: no page name and tracking enabled; subclasses override these to change what
     * onCreate and onNewIntent report.
     */
    protected String getHubblePageName() {
        return null;
    }

    protected boolean shouldTrackPage() {
        return true;
    }

}
