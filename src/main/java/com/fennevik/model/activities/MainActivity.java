/*
 * Runs the app's main screen: a five-page ViewPager (models, documents, sites, processes,
 * contacts) tied to a TabLayout, with a shared toolbar whose controls are hidden and re-shown for
 * each page and for each sub-mode the fragments report through listeners. The activity shares mode
 * flags (currentTab, siteMode, processMode, documentAtRoot, fileSelectMode) between the
 * page-change listener, the fragment callbacks and the click handler, so each of them can rebuild
 * the same toolbar state. It also fetches the project's model list into a popup, downloads model
 * files on demand, and shows pending-task counts as badges on the site and process tabs. Results
 * from the scanner, the chat screen and photo pickers come back through onActivityResult. Before
 * any network work, a current project must be set; otherwise checkLogin sends the user to the
 * login screen.
 */
package com.fennevik.model.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennevik.model.MyApplication;
import com.fennevik.model.R;
import com.fennevik.model.adapters.ModelAdapter;
import com.fennevik.model.beans.ModelBean;
import com.fennevik.model.beans.ResponseSBean;
import com.fennevik.model.beans.UserInfoBean;
import com.fennevik.model.frags.ContactsFragment;
import com.fennevik.model.frags.DocumentFragment;
import com.fennevik.model.frags.ModelFragment;
import com.fennevik.model.frags.ProcessDetailsFragment;
import com.fennevik.model.frags.ProcessFragment;
import com.fennevik.model.frags.SiteDetailsFragment;
import com.fennevik.model.frags.SiteFragment;
import com.fennevik.model.jchat.activity.ChatMainActivity;
import com.fennevik.model.utils.AppConfig;
import com.fennevik.model.utils.Config;
import com.fennevik.model.utils.Utils;
import com.fennevik.model.views.LoadingDialog;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Acts as its own click, popup-menu and radio-group listener, so toolbar buttons, the process
 * option menu and the process list filter are all dispatched by view or item id in this class.
 */
public class MainActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Built on the first showModelPopup call and reused afterwards, so its list adapter and switch
     * listener are created only once.
     */
    private PopupWindow popupWindow;
    /**
     * Stays null until the first model-list response arrives; the choose button uses that null to
     * decide between fetching and just showing the popup. Entries are changed in place when files
     * are found on disk or downloaded.
     */
    private List<ModelBean> modelList;
    private ModelAdapter modelAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Created on the first process-option tap and anchored to the view passed then; later taps
     * reuse it.
     */
    private PopupMenu popupMenu;
    private TextView titleText;
    private ImageView addButton;
    private ImageView scanButton;
    private ImageView backButton;
    private ImageView fileBackButton;
    private ImageView modelOptionButton;
    private ImageView chooseButton;
    private ImageView processOptionButton;
    private ImageView createButton;
    private ImageView breakButton;
    private ImageView messageButton;
    private ImageView cancelButton;
    private EditText searchEdit;
    private LinearLayout touchLayout;
    private RadioGroup processRadioGroup;
    private RadioButton toBeDoneRadio;
    private RadioButton hasBeenDoneRadio;
    /**
     * Badge views taken from the custom views of tabs 2 and 3 in initTabs; they are null until
     * that runs.
     */
    private TextView sitePendingTips;
    private TextView processPendingTips;

    /**
     * Fragments are created when the activity object is built so initViews can attach listeners to
     * them before the pager adds them.
     */
    private ModelFragment modelFragment = new ModelFragment();
    private DocumentFragment documentFragment = new DocumentFragment();
    private SiteFragment siteFragment = new SiteFragment();
    private ProcessFragment processFragment = new ProcessFragment();
    private ContactsFragment contactsFragment = new ContactsFragment();

    /**
     * tabTitles, tabIcons and fragments are parallel arrays indexed by page position, and that
     * order (0 models, 1 documents, 2 sites, 3 processes, 4 contacts) must match the cases in
     * onPageSelected and the currentTab checks in onClick.
     */
    private final int[] tabTitles = new int[]{
            R.string.model_management,
            R.string.document_management,
            R.string.site_management,
            R.string.process,
            R.string.contacts
    };

    private final int[] tabIcons = new int[]{
            R.drawable.tab_model_selector,
            R.drawable.tab_document_selector,
            R.drawable.tab_site_selector,
            R.drawable.tab_process_selector,
            R.drawable.tab_contacts_selector
    };

    private final Fragment[] fragments = new Fragment[]{
            modelFragment,
            documentFragment,
            siteFragment,
            processFragment,
            contactsFragment
    };
    /**
     * Five with the arrays above; it sets both the pager's page count and its offscreen limit.
     */
    private final int tabCount = tabTitles.length;
    /**
     * Set by the document fragment's callback and by the result of documentFragment.back();
     * setFileButtonsVisible reads it to choose between the back arrow and the file-back button.
     */
    private boolean documentAtRoot = true;
    /**
     * Remembered even while another tab is showing, so returning to the document tab restores the
     * same file buttons.
     */
    private boolean fileSelectMode = false;
    /**
     * Driven by the switch in the model popup; passed to modelFragment.loadModel and, when false,
     * makes a successful load clear every other model's selected flag.
     */
    private boolean multiSelectEnabled = false;
    /**
     * 1 while the process list is shown; the process fragment reports 2 when it opens details,
     * which swaps the radio group for a title and the option button.
     */
    private int processMode = 1;
    /**
     * 1 while the site list is shown; any other value reported by the site fragment means the
     * details view is open.
     */
    private int siteMode = 1;

    public int currentTab = 0;
    /**
     * Index into modelList of the last tapped popup row; it is -1 until a row is tapped.
     */
    public int selectedModelIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dark status-bar icons need API 23, so older devices keep the default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Keeps the keyboard closed when the screen opens even though the contacts search field
        // can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_main);
        // finish() does not stop this method, so initViews still runs when the session has expired
        // and the activity is about to close.
        checkLogin();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked again on every start because the activity may come back after the session state
        // changed; the early return matters since loadUndoCount reads currentProject.
        checkLogin();
        if (AppConfig.currentProject == null) {
            return;
        }
        loadUndoCount();
        // The user info request is sent only while departmentRole is -1, so once loadUserInfo
        // stores a role later starts skip it.
        if (AppConfig.departmentRole == -1) {
            loadUserInfo();
        }
    }

    /**
     * Sends the user to LoginActivity with a toast and closes this screen when no project is set.
     */
    private void checkLogin() {
        if (AppConfig.currentProject == null) {
            Utils.showToast(this, "当前会话过期，请重新登录");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Every view field is looked up before hideAllViews is called, because that method touches all
     * of them; the visibility set right after it repeats the tab 0 case of onPageSelected for the
     * first page.
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        backButton = (ImageView) findViewById(R.id.im_back);
        backButton.setOnClickListener(this);

        fileBackButton = (ImageView) findViewById(R.id.im_file_back);
        fileBackButton.setOnClickListener(this);

        scanButton = (ImageView) findViewById(R.id.im_scan);
        scanButton.setOnClickListener(this);

        addButton = (ImageView) findViewById(R.id.im_add);
        addButton.setOnClickListener(this);

        modelOptionButton = (ImageView) findViewById(R.id.im_model_option);
        modelOptionButton.setOnClickListener(this);

        chooseButton = (ImageView) findViewById(R.id.im_choose);
        chooseButton.setOnClickListener(this);

        processOptionButton = (ImageView) findViewById(R.id.im_process_option);
        processOptionButton.setOnClickListener(this);

        createButton = (ImageView) findViewById(R.id.im_create);
        createButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(tabTitles[0]);

        searchEdit = (EditText) findViewById(R.id.et_search);
        breakButton = (ImageView) findViewById(R.id.im_break);
        breakButton.setOnClickListener(this);

        messageButton = (ImageView) findViewById(R.id.im_message);
        messageButton.setOnClickListener(this);

        cancelButton = (ImageView) findViewById(R.id.im_cancel);
        cancelButton.setOnClickListener(this);
        // Enter filters the contacts page by the trimmed text; blank input is ignored. Returning
        // false leaves the key event to the EditText's own handling.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String key = searchEdit.getText().toString().trim();
                    if (key.length() != 0) {
                        contactsFragment.filterContacts(key);
                    }
                }
                return false;
            }
        });
        // Only gaining focus is handled here; the cancel button is hidden again by its own click
        // or by hideAllViews on a page change.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
            }
        });

        touchLayout = (LinearLayout) findViewById(R.id.ll_layout);
        // Any touch on the outer layout moves focus off the search field and restores the full
        // contact list; returning false lets the touch continue to its normal handling.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearSearchFocus();
                return false;
            }
        });

        processRadioGroup = (RadioGroup) findViewById(R.id.rg_process);
        processRadioGroup.setOnCheckedChangeListener(this);
        toBeDoneRadio = (RadioButton) findViewById(R.id.rb_to_be_done);
        hasBeenDoneRadio = (RadioButton) findViewById(R.id.rb_has_been_done);
        hideAllViews();
        titleText.setVisibility(View.VISIBLE);
        chooseButton.setVisibility(View.VISIBLE);
        modelOptionButton.setVisibility(View.GONE);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        initTabs(tabLayout, getLayoutInflater(), tabTitles, tabIcons);
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // With a limit of four, all five fragments stay alive, so their list or detail modes
        // survive swipes between tabs.
        viewPager.setOffscreenPageLimit(tabCount - 1);

        // The super call keeps the tab indicator in step with the pager; the toolbar is then
        // rebuilt from the hidden baseline for the new page, using the saved mode flags.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                hideAllViews();
                currentTab = position;
                switch (position) {
                    case 0:
                        titleText.setVisibility(View.VISIBLE);
                        chooseButton.setVisibility(View.VISIBLE);
                        modelOptionButton.setVisibility(View.GONE);
                        titleText.setText(tabTitles[position]);
                        break;
                    case 1:
                        titleText.setVisibility(View.VISIBLE);
                        // Restores the remembered file-select state; setFileButtonsVisible checks
                        // the TabLayout's selected position, which the super call has already
                        // moved to this page.
                        setFileButtonsVisible(fileSelectMode);
                        addButton.setVisibility(View.GONE);
                        titleText.setText(tabTitles[position]);
                        break;
                    case 2:
                        titleText.setVisibility(View.VISIBLE);
                        // In list mode the site page offers add and scan; in details the create
                        // button appears for actions 1 and 3, and otherwise the break button
                        // appears only for department role 1.
                        if (siteMode == 1) {
                            addButton.setVisibility(View.VISIBLE);
                            scanButton.setVisibility(View.VISIBLE);
                            titleText.setText(tabTitles[position]);
                        } else {
                            titleText.setText("现场详情");
                            if (siteFragment.action == 1 || siteFragment.action == 3) {
                                createButton.setVisibility(View.VISIBLE);
                            } else {
                                createButton.setVisibility(View.GONE);
                                if (AppConfig.departmentRole == 1) {
                                    breakButton.setVisibility(View.VISIBLE);
                                }
                            }
                            fileBackButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        // The process list shows the to-do/done radio group in place of the title,
                        // while details show a title, file-back and the option menu button.
                        if (processMode == 1) {
                            titleText.setVisibility(View.GONE);
                            processRadioGroup.setVisibility(View.VISIBLE);
                        } else {
                            titleText.setVisibility(View.VISIBLE);
                            titleText.setText("流程详情");
                            fileBackButton.setVisibility(View.VISIBLE);
                            processOptionButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        // The cancel button comes back only if the search field still holds focus
                        // from an earlier visit.
                        if (searchEdit.hasFocus()) {
                            cancelButton.setVisibility(View.VISIBLE);
                        }
                        searchEdit.setVisibility(View.VISIBLE);
                        messageButton.setVisibility(View.VISIBLE);
                        scanButton.setVisibility(View.GONE);
                        addButton.setVisibility(View.GONE);
                        break;
                }
            }
        });
        // Tab taps move the pager, and pager moves select the tab through the listener above, so
        // the two stay in sync either way.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // Confirming a model jumps to the site page and hands the chosen locations to the site
        // details; Config.status is set to 1 here, while the jump back to the model page sets it
        // to 2.
        modelFragment.setOnModelSelectedListener(new ModelFragment.ModelSelectedListener() {
            @Override
            public void onModelConfirmed(String[] locations) {
                viewPager.setCurrentItem(2);
                SiteDetailsFragment.getInstance().applyModelLocation(locations);
                Config.status = 1;
            }

            @Override
            public void onLoadResult(boolean success) {
                // In single-select mode every earlier selection is cleared first, then the tapped
                // row is marked and the adapter is refreshed; with multi-select on, earlier rows
                // stay marked.
                if (success) {
                    if (!multiSelectEnabled) {
                        for (ModelBean model : modelList) {
                            if (model.isSelected()) {
                                model.setSelected(false);
                            }
                        }
                    }
                    modelList.get(selectedModelIndex).setSelected(true);
                    modelAdapter.setModels(modelList);
                }
            }
        });
        // The document fragment reports whether it is at its root and whether a file is open, and
        // the toolbar is updated from both.
        documentFragment.setOnFileClickListener(new DocumentFragment.OnFileClickListener() {
            @Override
            public void onFileStateChanged(boolean atRoot, boolean fileSelect) {
                documentAtRoot = atRoot;
                setFileButtonsVisible(fileSelect);
            }
        });
        // Mode 2 switches the toolbar to process details at once; for other modes the list
        // controls are restored only when the process page is visible, since onPageSelected
        // rebuilds them when the user returns.
        processFragment.setListener(new ProcessFragment.ModeChangeListener() {
            @Override
            public void onModeChanged(int mode) {
                processMode = mode;
                if (mode == 2) {
                    fileBackButton.setVisibility(View.VISIBLE);
                    processRadioGroup.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText("流程详情");
                    processOptionButton.setVisibility(View.VISIBLE);
                } else {
                    if (currentTab == 3) {
                        fileBackButton.setVisibility(View.GONE);
                        titleText.setVisibility(View.GONE);
                        processRadioGroup.setVisibility(View.VISIBLE);
                        processOptionButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Only the visible site page has its toolbar updated; siteMode is saved either way so
        // onPageSelected can rebuild it later.
        siteFragment.setListener(new SiteFragment.SiteModeChangeListener() {
            @Override
            public void onModeChanged(int mode) {
                siteMode = mode;
                if (currentTab == 2) {
                    if (mode == 1) {
                        addButton.setVisibility(View.VISIBLE);
                        scanButton.setVisibility(View.VISIBLE);
                        titleText.setText(tabTitles[currentTab]);
                        fileBackButton.setVisibility(View.GONE);
                        breakButton.setVisibility(View.GONE);
                        createButton.setVisibility(View.GONE);
                    } else {
                        // The create button goes with actions 1 and 3, and the break button only
                        // with action 2 for department role 1; any other action shows neither of
                        // these.
                        if (siteFragment.action == 1 || siteFragment.action == 3) {
                            breakButton.setVisibility(View.GONE);
                            createButton.setVisibility(View.VISIBLE);
                        } else if (siteFragment.action == 2) {
                            if (AppConfig.departmentRole == 1) {
                                breakButton.setVisibility(View.VISIBLE);
                            } else {
                                breakButton.setVisibility(View.GONE);
                            }
                            createButton.setVisibility(View.GONE);
                        } else {
                            createButton.setVisibility(View.GONE);
                        }
                        addButton.setVisibility(View.GONE);
                        titleText.setText("现场详情");
                        scanButton.setVisibility(View.GONE);
                        fileBackButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Lets the site details page send the user back to the model page, marking that direction
        // with Config.status 2.
        SiteDetailsFragment.getInstance().setModelJumpListener(new SiteDetailsFragment.ModelJumpListener() {
            @Override
            public void onJumpToModel() {
                viewPager.setCurrentItem(0);
                Config.status = 2;
            }
        });
    }

    /**
     * Making the layout focusable and requesting focus for it pulls focus away from the search
     * EditText; the contacts list is then reset to show everyone.
     */
    private void clearSearchFocus() {
        touchLayout.setFocusable(true);
        touchLayout.setFocusableInTouchMode(true);
        touchLayout.requestFocus();

        contactsFragment.showAllContacts();
    }

    /**
     * The flag is always stored, but views change only while the document tab is selected.
     * Example: inside a folder with a file open (visible true), the back arrow hides and file-back
     * shows; with no file open the back arrow shows instead.
     */
    private void setFileButtonsVisible(boolean visible) {
        fileSelectMode = visible;
        if (tabLayout.getSelectedTabPosition() == 1) {
            scanButton.setVisibility(View.GONE);
            if (!documentAtRoot) {
                if (visible) {
                    backButton.setVisibility(View.GONE);
                    fileBackButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                    fileBackButton.setVisibility(View.GONE);
                }
            } else {
                // At the root there is nothing to go back to, so the back arrow is hidden whatever
                // the select mode; a file opened there still closes with the file-back button.
                backButton.setVisibility(View.GONE);
                fileBackButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Baseline for every toolbar rebuild: every optional control is hidden, so each case only has
     * to show what it needs.
     */
    private void hideAllViews() {
        titleText.setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        modelOptionButton.setVisibility(View.GONE);
        chooseButton.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        scanButton.setVisibility(View.GONE);
        fileBackButton.setVisibility(View.GONE);
        processOptionButton.setVisibility(View.GONE);
        createButton.setVisibility(View.GONE);
        processRadioGroup.setVisibility(View.GONE);
        breakButton.setVisibility(View.GONE);
        messageButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Loops over icons.length, so titles must have at least as many entries; each tab gets an
     * inflated custom view with a 9sp label, and the badge views of tabs 2 and 3 are kept for
     * showUndoCounts.
     */
    private void initTabs(TabLayout tabLayout, LayoutInflater inflater, int[] titles, int[] icons) {
        for (int index = 0; index < icons.length; index++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View view = inflater.inflate(R.layout.tab_custom, null);
            tab.setCustomView(view);
            TextView text = (TextView) view.findViewById(R.id.tv_tab);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
            text.setText(titles[index]);
            ((ImageView) view.findViewById(R.id.img_tab)).setImageResource(icons[index]);
            if (index == 2) {
                sitePendingTips = (TextView) view.findViewById(R.id.tv_tips);
            } else if (index == 3) {
                processPendingTips = (TextView) view.findViewById(R.id.tv_tips);
            }
            tabLayout.addTab(tab);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_scan:
                Intent intent = new Intent(this, CaptureActivity.class);
                // Request code 0x1 is the one onActivityResult treats as a scan result.
                startActivityForResult(intent, 0x1);
                break;
            case R.id.im_file_back:
                // File-back means something different on each page: documents return from an open
                // file to the list, sites switch back to the list page, and processes go back to
                // mode 1, which fires the mode listener to restore the toolbar.
                if (currentTab == 1) {
                    fileBackButton.setVisibility(View.GONE);
                    setFileButtonsVisible(false);
                    documentFragment.showList();
                } else if (currentTab == 2) {
                    siteFragment.switchPage(1, -1);
                } else if (currentTab == 3) {
                    processFragment.setMode(1);
                }
                break;
            case R.id.im_message:
                // Request code 2 is the one onActivityResult checks for the chat screen's result
                // code 0x10.
                startActivityForResult(new Intent(this, ChatMainActivity.class),
                        2);
                break;
            case R.id.im_back:
                // back() returns whether the document fragment is now at its root, and file-select
                // mode is switched off.
                documentAtRoot = documentFragment.back();
                setFileButtonsVisible(false);
                break;
            case R.id.im_choose:
                // The first tap fetches the list, and its response opens the popup; after that the
                // cached list is shown without another request.
                if (modelList == null) {
                    if (popupWindow == null || !popupWindow.isShowing()) {
                        loadModelList();
                    }
                } else {
                    showModelPopup();
                }
                break;
            case R.id.im_add:
                // Only the site page reacts to add, by opening its page 2 with argument 1.
                if (currentTab != 4) {
                    if (currentTab == 2) {
                        siteFragment.switchPage(2, 1);
                    }
                }
                break;
            case R.id.im_process_option:
                showProcessMenu(v);
                break;
            case R.id.im_create:
                // Saving is limited to actions 1 and 3, the same actions for which the create
                // button is made visible.
                if (siteFragment.action == 1 ||
                        siteFragment.action == 3) {
                    SiteDetailsFragment.getInstance().saveSite();
                }
                break;
            case R.id.im_cancel:
                cancelButton.setVisibility(View.GONE);
                // Clearing the text, dropping focus and closing the keyboard together put the
                // contacts page back to its unfiltered state.
                searchEdit.setText(null);
                clearSearchFocus();
                hideSoftInput();
                contactsFragment.showAllContacts();
                break;
            case R.id.im_break:
                SiteDetailsFragment.getInstance().showBreakDialog();
                break;
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The toggle call and the explicit hide with the search field's window token are both made
        // to close the keyboard opened for the search field.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    private void showProcessMenu(View v) {
        if (popupMenu == null) {
            popupMenu = new PopupMenu(this, v);
            popupMenu.inflate(R.menu.process_option);
            popupMenu.setOnMenuItemClickListener(this);
            // Force menu icons to show through the popup's internal helper
            try {
                // PopupMenu has no public way to show item icons, so its private mPopup helper is
                // read through reflection; if that fails the error is printed and the menu shows
                // without icons.
                Field field = popupMenu.getClass().getDeclaredField("mPopup");
                field.setAccessible(true);
                MenuPopupHelper helper = (MenuPopupHelper) field.get(popupMenu);
                helper.setForceShowIcon(true);
            } catch (IllegalAccessException | IllegalArgumentException |
                    SecurityException | NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        popupMenu.show();
    }

    /**
     * Posts the project id and user id to the model server. On success the list replaces
     * modelList, a background task starts marking files already on disk, and the popup opens at
     * once, so the downloaded marks can appear a moment later.
     */
    private void loadModelList() {
        loadingDialog.setLoadingText("正在加载列表...");
        loadingDialog.show();
        com.http.okhttp.utils.OkHttpUtils.postString().url(AppConfig.modelServerUrl + "modelFile")
                .content(buildModelRequestBody())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new com.http.okhttp.utils.callback.StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingDialog.dismiss();
                        Utils.showToast(MainActivity.this, e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        modelList = new Gson().fromJson(response, new TypeToken<List<ModelBean>>() {
                        }.getType());
                        loadingDialog.dismiss();
                        new DownloadedModelsTask().execute();
                        showModelPopup();
                        Log.e("TAG", "downloadModelList:" + response);
                    }
                });
    }

    private void loadUndoCount() {
        // Asks for the counts of pending tasks for the current project and user; a network error
        // only shows a toast and leaves the badges as they were.
        com.http.okhttp.utils.OkHttpUtils.get().url(AppConfig.serverUrl + "getUndoCount?pid=" + AppConfig.currentProject.getPid()
                + "&userId=" + AppConfig.userId)
                .build()
                .execute(new com.http.okhttp.utils.callback.StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Utils.showToast(MainActivity.this, "获取待处理任务数量失败，" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        UndoCountBean bean = null;
                        try {
                            bean = new Gson().fromJson(response, UndoCountBean.class);
                        } catch (Exception e) {
                            // A parse failure leaves bean null, which showUndoCounts ignores, so
                            // the badges keep their old values.
                            Utils.showToast(MainActivity.this, "解析待处理任务数量失败，" + e.getMessage());
                        }
                        showUndoCounts(bean);
                    }
                });
    }

    /**
     * pendingCount feeds the site tab badge and approvalCount the process tab badge; a count of
     * zero or less hides the badge. Example: pendingCount 3 and approvalCount 0 show "3" on the
     * site tab and no process badge.
     */
    private void showUndoCounts(UndoCountBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.pendingCount > 0) {
            sitePendingTips.setVisibility(View.VISIBLE);
            sitePendingTips.setText(String.valueOf(bean.pendingCount));
        } else {
            sitePendingTips.setVisibility(View.GONE);
        }

        if (bean.approvalCount > 0) {
            processPendingTips.setVisibility(View.VISIBLE);
            processPendingTips.setText(String.valueOf(bean.approvalCount));
        } else {
            processPendingTips.setVisibility(View.GONE);
        }
    }

    /**
     * Gson fills these fields by name, so they must match the keys in the server's response.
     */
    private class UndoCountBean {
        int pendingCount;
        int approvalCount;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Accept and refuse open the process details send dialog in modes 1 and 2; the other two
        // items open the flow chart and the form info. Returning false reports the click as not
        // consumed.
        switch (item.getItemId()) {
            case R.id.accept:
                ProcessDetailsFragment.getInstance().showSendMode(1);
                break;
            case R.id.refuse:
                ProcessDetailsFragment.getInstance().showSendMode(2);
                break;
            case R.id.process_pic:
                ProcessDetailsFragment.getInstance().openFlowChart();
                break;
            case R.id.form_info:
                ProcessDetailsFragment.getInstance().openFormInfo();
                break;
        }
        return false;
    }

    /**
     * Builds the request body by hand with single-quoted keys; for pid P and userId U it produces
     * {'pid':'P','uid':'U','kindID':'1'}.
     */
    private String buildModelRequestBody() {
        return new StringBuilder()
                .append("{'pid':'").append(AppConfig.currentProject.getPid())
                .append("','uid':'").append(AppConfig.userId)
                .append("','kindID':'1'")
                .append('}')
                .toString();
    }

    /**
     * On first use this builds the popup with its multi-select switch, list and adapter, sized to
     * 60% of the display in each direction (a 1080x1920 screen gives 648x1152). Each call reloads
     * the adapter from modelList before showing the popup under the choose button.
     */
    private void showModelPopup() {
        if (popupWindow == null) {
            View popupView = View.inflate(this, R.layout.item_popup_window, null);
            Switch choiceSwitch = (Switch) popupView.findViewById(R.id.sc_add);
            choiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    multiSelectEnabled = checked;
                }
            });
            ListView listView = (ListView) popupView.findViewById(R.id.lv_model);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedModelIndex = position;
                    onModelChosen();
                }
            });
            modelAdapter = new ModelAdapter(this);
            modelAdapter.setListener(new ModelAdapter.SelectionListener() {
            });
            listView.setAdapter(modelAdapter);

            popupWindow = new PopupWindow(popupView);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_bg));
            popupWindow.setWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.6));
            popupWindow.setHeight((int) (getWindowManager().getDefaultDisplay().getHeight() * 0.6));
        }
        modelAdapter.setModels(modelList);
        popupWindow.showAsDropDown(chooseButton, 10, 0);
    }

    /**
     * A model already on disk closes the popup, records its floor name and is loaded into the
     * model fragment; otherwise it is downloaded first, and the download callback calls this
     * method again to do the load.
     */
    private void onModelChosen() {
        ModelBean model = modelList.get(selectedModelIndex);
        if (model.isDownLoaded()) {
            popupWindow.dismiss();
            Config.floorName = model.getFloorName();
            modelFragment.loadModel(multiSelectEnabled, model.getmFileName());
        } else {
            downloadModel(selectedModelIndex);
        }
    }

    /**
     * The file is saved into the model directory under the model's file name, which is the name
     * DownloadedModelsTask compares against, so later list loads show it as already downloaded.
     */
    private void downloadModel(final int position) {
        loadingDialog.setLoadingText("正在下载模型文件");
        loadingDialog.show();
        final ModelBean model = modelList.get(position);
        com.http.okhttp.utils.OkHttpUtils.get().url(model.getModelUrl()).build()
                .execute(new com.http.okhttp.utils.callback.FileCallBack(AppConfig.modelDir, model.getmFileName()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                loadingDialog.dismiss();
                Utils.showToast(MainActivity.this, e.getMessage());
            }

            @Override
            public void onResponse(File response, int id) {
                loadingDialog.dismiss();
                Utils.showToast(MainActivity.this, "模型文件下载成功");
                modelList.get(position).setDownLoaded(true);
                modelAdapter.setModels(modelList);
                onModelChosen();
            }
        });
    }

    // Marks the models whose files already exist in the local model directory
    private class DownloadedModelsTask extends AsyncTask<Void, Void, List<String>> {

        /**
         * Lists the model files in the model directory off the main thread.
         */
        @Override
        protected List<String> doInBackground(Void... params) {
            return loadDownloadedFiles(params);
        }

        @Override
        protected void onPostExecute(List<String> downloadedList) {
            markDownloadedModels(downloadedList);
        }

        protected List<String> loadDownloadedFiles(Void... params) {
            return Utils.listRvtFiles(AppConfig.modelDir);
        }

        /**
         * Marks a model as downloaded when a file name on disk equals its file name exactly; the
         * inner break stops at the first match. A null list leaves every flag and the adapter
         * untouched.
         */
        protected void markDownloadedModels(List<String> downloadedList) {
            super.onPostExecute(downloadedList);
            if (downloadedList != null) {
                for (ModelBean model : modelList) {
                    for (String downloaded : downloadedList) {
                        if (downloaded.equals(model.getmFileName())) {
                            model.setDownLoaded(true);
                            break;
                        }
                    }
                }
                modelAdapter.setModels(modelList);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button gets white text and the other the process button colour; to-do asks
        // the process fragment for list type 2 and done asks for type 1.
        if (checkedId == R.id.rb_to_be_done) {
            toBeDoneRadio.setTextColor(getResources().getColor(R.color.white));
            hasBeenDoneRadio.setTextColor(getResources().getColor(R.color.process_btn));
            processFragment.setListType(2);
        } else if (checkedId == R.id.rb_has_been_done) {
            toBeDoneRadio.setTextColor(getResources().getColor(R.color.process_btn));
            hasBeenDoneRadio.setTextColor(getResources().getColor(R.color.white));
            processFragment.setListType(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scan result of type 1 shows the decoded text, and type 2 shows a failure toast; a
        // cancelled scan or missing extras does nothing.
        if (requestCode == 0x1) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                if (extras == null) {
                    return;
                }
                if (extras.getInt("result_type") == 1) {
                    String result = extras.getString("result_string");
                    Utils.showToast(MyApplication.context, result);
                } else if (extras.getInt("result_type") == 2) {
                    Utils.showToast(this, "扫描失败，请稍后重试");
                }
            }
        } else if (requestCode == 0x2) {
            if (resultCode == 0x10) {
                finish();
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else {
            // Any other request code is treated as a photo pick, and the selected paths go to the
            // site details page when data is present.
            if (data != null) {
                ArrayList<String> list = data.getStringArrayListExtra("select_result");
                SiteDetailsFragment.getInstance().updatePhotos(list);
            }
        }
        // super is called last for every request code, so the base class still handles the result
        // after the branches above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the user's department role, which decides whether the break button appears on site
     * details; errors are only logged, so the role stays -1 and the request is sent again on the
     * next start.
     */
    private void loadUserInfo() {
        com.http.okhttp.utils.OkHttpUtils.get()
                .url(AppConfig.userServerUrl + "GetUserinfo?userId=" + AppConfig.userId)
                .build()
                .execute(new com.http.okhttp.utils.callback.StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("TAG", "onError: GetUserinfo error");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("TAG", "GetUserinfo :" + response);
                        AppConfig.departmentRole = ((ResponseSBean<UserInfoBean>) new Gson().fromJson(response,
                                new TypeToken<ResponseSBean<UserInfoBean>>() {
                                }.getType())
                        ).getData().getDepartmentrole();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back first closes the model popup; otherwise the task goes to the background instead of
        // finishing, so the tabs keep their state.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Hands the pager the fragments created with the activity, by position, rather than making new
     * ones.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }
}
