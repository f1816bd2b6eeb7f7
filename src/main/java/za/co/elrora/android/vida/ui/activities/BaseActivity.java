/*
 * Base for the app's screens: it wraps each subclass's layout in a left slide-out navigation
 * drawer and sends drawer taps to other activities. onCreate installs the drawer shell layout, and
 * the overridden setContentView then places subclass content into its content frame, so subclasses
 * must call super.onCreate before setting their layout. A nested expandable-list adapter draws
 * nine fixed groups, and their positions must match the switch cases in the click listeners. The
 * logout, PIN-reset and progress dialogs are built once in onCreate and dismissed in onDestroy.
 * onResume refreshes the drawer so badge counts and the profile image follow the user session
 * store.
 */
package za.co.elrora.android.vida.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.login.LoginInterface;
import za.co.elrora.android.vida.util.DialogUtils;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.UserSessionStore;
import za.co.elrora.android.vida.model.dto.GenericResponse;

/**
 * Subclasses get the drawer, the back behaviour and the dialogs; the drawer highlights and expands
 * entries by checking with instanceof which concrete subclass this is.
 */
public abstract class BaseActivity extends FragmentActivity {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Kept as a field so refreshDrawer can make the list attached in onCreate redraw itself.
     */
    private final DrawerAdapter drawerAdapter = new DrawerAdapter();

    private AlertDialog logoutDialog;
    /**
     * Shown while the logout request runs. It is created after logoutDialog but before any dialog
     * button can be pressed, so it is never null when the logout task uses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Shown from the forgot-PIN entry only when the session store reports a stored card.
     */
    private AlertDialog resetPinDialog;

    /**
     * Built by the application in onCreate and left for subclasses to show; this class never shows
     * it.
     */
    protected AlertDialog sessionDialog;

    /**
     * Redraws every visible drawer row, because the adapter reads counts, the profile image and
     * the current-screen marker each time a row is drawn rather than caching them.
     */
    void refreshDrawer() {
        drawerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing on every resume picks up session changes made while another activity was in
        // front, such as a new unread message count.
        refreshDrawer();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Relies on onCreate having already installed the drawer layout; before that no
        // content_frame exists, findViewById returns null and removeAllViews throws a
        // NullPointerException.
        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);

        // Clearing first means a second call replaces the subclass content instead of stacking two
        // layouts in the frame.
        contentFrame.removeAllViews();

        contentFrame.addView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must call the superclass version, since this class's own setContentView would look for a
        // content frame that does not exist yet.
        super.setContentView(R.layout.base_drawer_activity);

        sessionDialog = getVidaApplication().createSessionExpiredDialog(this);

        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

        // The two zero arguments are passed where the toggle constructor takes the open and close
        // description string resources.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);


                // On API 14 and later the up-indicator image is taken as the first child of the
                // home view's parent; older releases use a view with id up. The icon is swapped to
                // show that the drawer is closed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    ViewGroup group = (ViewGroup) findViewById(android.R.id.home).getParent();
                    ImageView view = (ImageView) group.getChildAt(0);
                    view.setImageDrawable(getResources().getDrawable(getDrawerClosedIcon()));
                } else {
                    ImageView imageView = (ImageView) findViewById(R.id.up);
                    imageView.setImageDrawable(getResources().getDrawable(getDrawerClosedIcon()));
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Same lookup as in onDrawerClosed, but with the open icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    ViewGroup group = (ViewGroup) findViewById(android.R.id.home).getParent();
                    ImageView view = (ImageView) group.getChildAt(0);
                    view.setImageDrawable(getResources().getDrawable(getDrawerOpenIcon()));
                } else {
                    ImageView imageView = (ImageView) findViewById(R.id.up);
                    imageView.setImageDrawable(getResources().getDrawable(getDrawerOpenIcon()));
                }
            }

            @Override
            @SuppressLint("RtlHardcoded")
            public boolean onOptionsItemSelected(MenuItem item) {
                // The home button opens or closes the drawer depending on its current state; the
                // activity's onOptionsItemSelected forwards every item here.
                if (item.getItemId() == android.R.id.home) {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                       closeDrawer();
                    } else {
                        openDrawer();
                    }
                }

                return super.onOptionsItemSelected(item);
            }
        };

        // Because the toggle receives slide events, the icon swaps above run whether the drawer
        // moves by gesture, by the home button or by closeDrawer.
        drawerLayout.setDrawerListener(drawerToggle);

        // Shows the home affordance whose image is replaced at the end of onCreate and whose
        // clicks arrive as android.R.id.home.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        ExpandableListView drawerList = (ExpandableListView) findViewById(R.id.left_drawer);

        drawerList.setBackgroundResource(R.drawable.menu_background);

        // The positions used in the two click listeners below must match the order in which
        // DrawerAdapter draws groups and children.
        drawerList.setAdapter(drawerAdapter);

        drawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView view, View view1, int position, long id) {

                // Groups 1 to 7 navigate and return true to consume the click. Groups 0 and 8
                // reach default and return false, so the list expands or collapses them instead.
                // Each target replaces this activity through finish(); for example, tapping group
                // 3 on the voucher screen puts the inbox screen in its place.
                switch(position) {
                    case 1: {
                        closeDrawer();
                        startActivity(new Intent(BaseActivity.this, HomeActivity.class));
                        finish();
                        return true;
                    }

                    case 2: {
                        closeDrawer();
                        startActivity(new Intent(BaseActivity.this, VoucherActivity.class));
                        finish();
                        return true;
                    }
                    case 3: {
                        closeDrawer();
                        startActivity(new Intent(BaseActivity.this, InboxActivity.class));
                        finish();
                        return true;
                    }
                    case 4: {
                        closeDrawer();
                        startActivity(new Intent(BaseActivity.this, GiftingActivity.class));
                        finish();
                        return true;
                    }
                    case 5: {
                        closeDrawer();
                        startActivity(new Intent(BaseActivity.this, ShareActivity.class));
                        finish();
                        return true;
                    }
                    case 6: {
                        closeDrawer();
                        startActivity(new Intent(BaseActivity.this, StoreLocatorActivity.class));
                        finish();
                        return true;
                    }
                    case 7: {
                        closeDrawer();
                        startActivity(new Intent(BaseActivity.this, TransactionHistoryActivity.class));
                        finish();
                        return true;
                    }


                    default:
                        return false;
                }
            }
        });

        // Opens the account group when the current screen is one of its entries, so the user can
        // see where they are.
        if (BaseActivity.this instanceof UpdateDetailsActivity || BaseActivity.this instanceof EditCardActivity || BaseActivity.this instanceof ResetPinActivity || BaseActivity.this instanceof ChangePinActivity) {
            drawerList.expandGroup(0);
        }

        if (BaseActivity.this instanceof ContactUsActivity) {
            // Group 8 holds the help entries, so Contact Us opens with that group expanded.
            drawerList.expandGroup(8);
        }

        drawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView view, View view1, int groupPosition, int childPosition, long id) {

                // The session store decides whether the card entries lead to editing or to adding
                // a card.
                UserSessionStore store = getVidaApplication().getUserStore();

                // Only groups 0 and 8 have children, so default effectively handles group 8.
                switch(groupPosition) {
                    case 0: {
                        switch (childPosition) {
                            // UpdateDetails starts without finish(), so back returns to this
                            // screen.
                            case 0: {
                                closeDrawer();
                                startActivity(new Intent(BaseActivity.this, UpdateDetailsActivity.class));
                                return true;
                            }

                            case 1: {
                                // With a stored card, the edit screen replaces this one. Without a
                                // card, the add screen opens on top and this activity stays.
                                if (store.hasCard()) {
                                    closeDrawer();
                                    startActivity(new Intent(BaseActivity.this, EditCardActivity.class));
                                    finish();
                                    return true;
                                } else {
                                    closeDrawer();
                                    startActivity(new Intent(BaseActivity.this, AddCardActivity.class));
                                    return true;
                                }
                            }

                            case 2: {
                                closeDrawer();
                                startActivity(new Intent(BaseActivity.this, ChangePinActivity.class));
                                return true;
                            }

                            case 3: {
                                // With a stored card, the user must first confirm in
                                // resetPinDialog, which clears the card before resetting. Without
                                // a card, the reset screen opens at once.
                                if (store.hasCard()) {
                                    resetPinDialog.show();
                                    return true;
                                } else {
                                    closeDrawer();
                                    startActivity(new Intent(BaseActivity.this, ResetPinActivity.class));
                                    finish();
                                    return true;
                                }
                            }

                            case 4: {
                                // Logout starts only after the user confirms in the dialog.
                                logoutDialog.show();
                                return true;
                            }
                        }
                    }
                    // Reached only for a child position outside 0 to 4, which then falls through
                    // to return false.
                    break;

                    default: {
                        switch (childPosition) {
                            case 0: {
                                closeDrawer();
                                // The boolean extras in_app and SHOW_OVERLAY are read by the
                                // target activities; this class only sets them to true.
                                Intent intent = new Intent(BaseActivity.this, WalkThroughActivity.class);
                                intent.putExtra("in_app", true);
                                startActivity(intent);
                                return true;
                            }

                            case 1: {
                                closeDrawer();
                                Intent intent = new Intent(BaseActivity.this, HomeActivity.class);
                                intent.putExtra("SHOW_OVERLAY", true);
                                startActivity(intent);
                                return true;
                            }

                            case 2: {
                                closeDrawer();
                                // FAQ and terms open their URL strings in whichever app handles
                                // ACTION_VIEW for them, on top of this activity.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(getString(R.string.setting_faq_url)));
                                startActivity(intent);
                                return true;
                            }

                            case 3: {
                                closeDrawer();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(getString(R.string.setting_terms_url)));
                                startActivity(intent);
                                return true;
                            }

                            case 4: {
                                closeDrawer();
                                startActivity(new Intent(BaseActivity.this, ContactUsActivity.class));
                                // Contact Us replaces this activity, unlike the other help
                                // entries, which open on top.
                                finish();
                                return true;
                            }
                        }
                    }
                }

                return false;
            }
        });

        logoutDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
            .setTitle(getString(R.string.log_out_title))
            .setMessage(getString(R.string.log_out_message))
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The network logout runs off the main thread. onPreExecute and onPostExecute
                    // run on the main thread, so they can work with the dialogs.
                    new AsyncTask<String, Void, GenericResponse>() {

                        @Override
                        protected void onPreExecute() {
                            progressDialog.show();
                        }

                        @Override
                        protected GenericResponse doInBackground(String... strings) {
                            // The GenericResponse returned here carries both an HTTP status and an
                            // application code, and both are checked in onPostExecute.
                            return getVidaApplication().getApiManager().logout();
                        }

                        @Override
                        protected void onPostExecute(GenericResponse response) {
                            // Skips all UI work if the activity is already finishing when the
                            // request returns.
                            if (!isFinishing()) {
                                // Either HTTP 200 or response code 2015 counts as logged out. On
                                // success the progress dialog stays up until onDestroy dismisses
                                // it after finish(). On failure the server message is shown and
                                // the progress dialog is closed so the user can try again.
                                if (response.response.httpCode == 200 || response.response.code == 2015) {
                                    Intent intent = new Intent(BaseActivity.this, LogInActivity.class);
                                    // Passing an object as an extra requires it to be Serializable
                                    // or Parcelable, so LoginInterface must stay one of those.
                                    intent.putExtra("LOGIN_INTERFACE", new LoginInterface());
                                    startActivity(intent);
                                    finish();
                                } else {
                                    DialogUtils.showMessage(BaseActivity.this, response.response.message);
                                    progressDialog.dismiss();
                                }
                            }
                        }

                    }.execute();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
        }).create();

        progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialog.setMessage(getString(R.string.logging_out));
        // Not cancelable, so the user cannot back out while the request is in flight.
        progressDialog.setCancelable(false);

        resetPinDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.reset_pin)
                .setMessage(getString(R.string.reset_pin_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The stored card is cleared before the reset screen opens. This activity
                        // then finishes, so back does not return to it.
                        getVidaApplication().getUserStore().clearCard();
                        startActivity(new Intent(BaseActivity.this, ResetPinActivity.class));
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();

        // Replace the action bar's up indicator with the drawer icon
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Sets the closed icon at startup, because the drawer listener runs only once the
            // drawer moves.
            ViewGroup group = (ViewGroup) findViewById(android.R.id.home).getParent();
            ImageView view = (ImageView) group.getChildAt(0);
            view.setImageDrawable(getResources().getDrawable(getDrawerClosedIcon()));
        } else {
            ImageView imageView = (ImageView) findViewById(R.id.up);
            imageView.setImageDrawable(getResources().getDrawable(getDrawerClosedIcon()));
        }
    }

    void openDrawer() {
        // Hiding the keyboard first keeps it from staying over the drawer.
        hideKeyboard();
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    void closeDrawer() {
        // Uses the same left edge that the toggle and onBackPressed check with isDrawerOpen.
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    private int getDrawerOpenIcon() {
        return R.drawable.ic_navigation_drawer_open;
    }

    private int getDrawerClosedIcon() {
        return R.drawable.ic_navigation_drawer;
    }

    VidaApplication getVidaApplication() {
        // The cast assumes the manifest declares VidaApplication as the application class;
        // otherwise every caller gets a ClassCastException.
        return (VidaApplication) getApplication();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the three dialogs before destruction keeps their windows from outliving the
        // activity; dismissing a dialog that was never shown does nothing.
        logoutDialog.dismiss();
        progressDialog.dismiss();
        resetPinDialog.dismiss();

        super.onDestroy();
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus; then there is no window token to
        // use and the keyboard is left alone.
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item goes to the toggle, and true is returned whether or not the toggle
        // handled it, so no item reaches the framework's default handling.
        drawerToggle.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise only the home screen performs the normal
        // back; every other screen starts a fresh HomeActivity and finishes, so back from any
        // section lands on home.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            closeDrawer();
        } else {
            if (BaseActivity.this instanceof HomeActivity) {
                super.onBackPressed();
            } else {
                startActivity(new Intent(BaseActivity.this, HomeActivity.class));
                finish();
            }
        }
    }

    /**
     * Drawer content is fixed and identified only by position: getGroup and getChild return null,
     * all ids are zero and ids are not stable, so the click listeners in onCreate depend on these
     * same positions.
     */
    private class DrawerAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Group 0 is the profile header, groups 1 to 7 are navigation entries and group 8 is
            // help.
            return 9;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Groups 0 and 8 each have five children, matching the five child cases in the click
            // handler and in getChildView; every other group is a leaf.
            switch (groupPosition) {
                case 0:
                case 8:
                    return 5;
            }

            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {

            // Recycled views passed in are ignored and each row is inflated again, so every redraw
            // reads fresh session data.
            switch (groupPosition) {
                case 0: {
                    view = getLayoutInflater().inflate(R.layout.drawer_item_profile, viewGroup, false);
                    UserSessionStore store = getVidaApplication().getUserStore();
                    // Without a stored profile image, the image from the layout is left in place.
                    if (store.hasProfileImage()) {
                        ImageView imgProfile = (ImageView) view.findViewById(R.id.drawer_item_profile);
                        imgProfile.setImageBitmap(store.getProfileImage());
                    }
                }
                break;

                case 1: {
                    view = getLayoutInflater().inflate(R.layout.drawer_item_group, viewGroup, false);

                    TextView textView = (TextView) view.findViewById(R.id.drawer_item_group_title);
                    textView.setText(R.string.home);

                    ImageView imageView = (ImageView) view.findViewById(R.id.drawer_item_group_icon);
                    imageView.setImageResource(R.drawable.dr_home);

                    // The selected marker shows only on the row for the activity currently on
                    // screen.
                    view.findViewById(R.id.drawer_item_group_selected).setVisibility(BaseActivity.this instanceof HomeActivity ? View.VISIBLE : View.INVISIBLE);
                }
                break;

                case 2: {
                    view = getLayoutInflater().inflate(R.layout.drawer_item_group, viewGroup, false);

                    TextView textView = (TextView) view.findViewById(R.id.drawer_item_group_title);
                    textView.setText(R.string.vouchers);

                    ImageView imageView = (ImageView) view.findViewById(R.id.drawer_item_group_icon);
                    imageView.setImageResource(R.drawable.dr_vouchers);

                    TextView txtCount = (TextView) view.findViewById(R.id.drawer_item_group_count);
                    int count = getVidaApplication().getUserStore().getNewVoucherCount();
                    // The badge is made visible only for a positive count; with zero it keeps
                    // whatever visibility the layout declares.
                    if (count > 0) {
                        txtCount.setText(String.valueOf(count));
                        txtCount.setVisibility(View.VISIBLE);
                    }

                    view.findViewById(R.id.drawer_item_group_selected).setVisibility(BaseActivity.this instanceof VoucherActivity ? View.VISIBLE : View.INVISIBLE);
                }
                break;

                case 3: {
                    view = getLayoutInflater().inflate(R.layout.drawer_item_group, viewGroup, false);

                    TextView textView = (TextView) view.findViewById(R.id.drawer_item_group_title);
                    textView.setText(R.string.inbox);

                    ImageView imageView = (ImageView) view.findViewById(R.id.drawer_item_group_icon);
                    imageView.setImageResource(R.drawable.dr_inbox);

                    TextView txtCount = (TextView) view.findViewById(R.id.drawer_item_group_count);
                    int count = getVidaApplication().getUserStore().getUnreadMessageCount();
                    if (count > 0) {
                        txtCount.setText(String.valueOf(count));
                        txtCount.setVisibility(View.VISIBLE);
                    }

                    view.findViewById(R.id.drawer_item_group_selected).setVisibility(BaseActivity.this instanceof InboxActivity ? View.VISIBLE : View.INVISIBLE);
                }
                break;

                // Group 4 is labelled share_the_love but marks and opens GiftingActivity, while
                // group 5, labelled tell_a_friend, belongs to ShareActivity; the group click
                // handler uses the same pairing.
                case 4: {
                    view = getLayoutInflater().inflate(R.layout.drawer_item_group, viewGroup, false);

                    TextView textView = (TextView) view.findViewById(R.id.drawer_item_group_title);
                    textView.setText(R.string.share_the_love);

                    ImageView imageView = (ImageView) view.findViewById(R.id.drawer_item_group_icon);
                    imageView.setImageResource(R.drawable.dr_share);

                    view.findViewById(R.id.drawer_item_group_selected).setVisibility(BaseActivity.this instanceof GiftingActivity ? View.VISIBLE : View.INVISIBLE);
                }
                break;

                case 5: {
                    view = getLayoutInflater().inflate(R.layout.drawer_item_group, viewGroup, false);

                    TextView textView = (TextView) view.findViewById(R.id.drawer_item_group_title);
                    textView.setText(R.string.tell_a_friend);

                    ImageView imageView = (ImageView) view.findViewById(R.id.drawer_item_group_icon);
                    imageView.setImageResource(R.drawable.dr_tell_a_friend);

                    view.findViewById(R.id.drawer_item_group_selected).setVisibility(BaseActivity.this instanceof ShareActivity ? View.VISIBLE : View.INVISIBLE);
                }

                break;
                case 6: {
                    view = getLayoutInflater().inflate(R.layout.drawer_item_group, viewGroup, false);

                    TextView textView = (TextView) view.findViewById(R.id.drawer_item_group_title);
                    textView.setText(R.string.store_locator);

                    ImageView imageView = (ImageView) view.findViewById(R.id.drawer_item_group_icon);
                    imageView.setImageResource(R.drawable.dr_store_locator);

                    view.findViewById(R.id.drawer_item_group_selected).setVisibility(BaseActivity.this instanceof StoreLocatorActivity ? View.VISIBLE : View.INVISIBLE);
                }
                break;
                case 7: {
                    view = getLayoutInflater().inflate(R.layout.drawer_item_group, viewGroup, false);

                    TextView textView = (TextView) view.findViewById(R.id.drawer_item_group_title);
                    textView.setText(R.string.transaction_history);

                    ImageView imageView = (ImageView) view.findViewById(R.id.drawer_item_group_icon);
                    imageView.setImageResource(R.drawable.dr_transaction_history);

                    view.findViewById(R.id.drawer_item_group_selected).setVisibility(BaseActivity.this instanceof TransactionHistoryActivity ? View.VISIBLE : View.INVISIBLE);
                }
                break;

                default: {
                    // Only group 8 reaches default. It has no selected marker; Contact Us shows
                    // its place by expanding this group instead.
                    view = getLayoutInflater().inflate(R.layout.drawer_item_group, viewGroup, false);

                    TextView textView = (TextView) view.findViewById(R.id.drawer_item_group_title);
                    textView.setText(R.string.help);

                    ImageView imageView = (ImageView) view.findViewById(R.id.drawer_item_group_icon);
                    imageView.setImageResource(R.drawable.dr_help);
                }
                break;
            }

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {

            // The row layout's root is cast directly to TextView, so drawer_item must consist of a
            // single TextView.
            view = getLayoutInflater().inflate(R.layout.drawer_item, viewGroup, false);

            switch(groupPosition) {
                case 0: {
                    switch (childPosition) {
                        case 0:
                            ((TextView)view).setText(R.string.personal_details);
                            break;

                        case 1: {
                            ((TextView)view).setText(R.string.card_details);
                            break;
                        }

                        case 2: {
                            ((TextView)view).setText(R.string.change_pin);
                            break;
                        }

                        case 3: {
                            ((TextView)view).setText(R.string.forgot_pin);
                            break;
                        }

                        case 4: {
                            ((TextView)view).setText(R.string.log_out);
                            break;
                        }

                        // Child positions beyond 4 keep the text from the layout.
                        default:
                            break;
                    }
                }
                break;

                case 8: {
                    switch (childPosition) {
                        case 0 : {
                            ((TextView)view).setText(R.string.about_the_app);
                        }
                        break;

                        case 1: {
                            ((TextView)view).setText(R.string.how_it_works);
                        }
                        break;

                        case 2: {
                            ((TextView)view).setText(R.string.faq);
                        }
                        break;

                        case 3: {
                            ((TextView)view).setText(R.string.terms_and_conditions);
                        }
                        break;

                        case 4: {
                            ((TextView)view).setText(R.string.contact_us);
                        }
                        break;

                        default:
                        break;
                    }
                }
                break;

                default:
                    break;
            }

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Matches getChildrenCount: only the two groups that have children report them as
            // selectable.
            return groupPosition == 0 || groupPosition == 8;
        }
    }
}
