/*
 * Takes an external launch request, works out which screen it points to and sends the user there.
 * readIntent pulls contentid, act, from and backhome from a JSON "data" extra, from URI query
 * parameters or from plain extras, then calls checkAuth. checkAuth chains TVRegistration,
 * TVGetToken and route through the protocol callbacks, which all arrive on the shared handler.
 * route either opens one of the fixed activities named by act, or fetches the content list for
 * contentId and plays its first item. Registration and token state are kept in DataManager as
 * flags keyed by model class names, so a later pass skips any step whose flag is already set.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.TVGetTokenData;
import com.zalveno.appbase.prj.bmtv.model.TVRegistrationData;
import com.zalveno.appbase.prj.bmtv.protocol.GetADs;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.appbase.prj.bmtv.protocol.TVGetToken;
import com.zalveno.appbase.prj.bmtv.protocol.TVRegistration;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.page.item.ContentPageItem;
import com.zalveno.qdguanghan.page.item.IPageItem;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.utils.TongJi;

import org.json.JSONObject;

public class StartActivity extends ActivityBase implements IAppBaseCallback {
    private String contentId;
    private String act = "";
    private String from = "";

    /**
     * When set, openMain runs before the target screen is launched.
     */
    private boolean backHome = false;
    private AppBaseHandler handler;

    @Override
    protected String getPageName2() {
        return "StartActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("StartActivity", "StartActivity onCreate");
        super.onCreate(savedInstanceState);
        // The handler must exist before readIntent, because checkAuth can start a request right
        // away and every request reports back through this handler to the callbacks below.
        handler = new AppBaseHandler(this);

        readIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which readIntent reads; without it the
        // values of the first launch would be read again.
        setIntent(intent);

        readIntent();
    }

    private void loadAds() {
        GetADs getADs = new GetADs(getBaseContext(), Config.getInstance());
        getADs.execute(handler);
    }

    private void loadContentList(String contentId) {
        GetContentList getMetroList = new GetContentList(getBaseContext(), Config.getInstance())
                .setContentId(contentId);
        getMetroList.setPageNo(0);
        getMetroList.execute(handler);
    }

    private void getToken() {
        TVGetToken getToken = new TVGetToken(getBaseContext(), Config.getInstance());
        getToken.execute(handler);
    }

    private void register() {
        TVRegistration tvReg = new TVRegistration(getBaseContext(), Config.getInstance());
        tvReg.execute(handler);
    }


    /**
     * Runs the first missing step. With no registration flag the whole chain starts, with no token
     * flag it starts at getToken, and with both flags present it goes straight to route; each
     * step's success handler calls the next one.
     */
    private void checkAuth() {
        if (DataManager.getInstance().get(TVRegistrationData.class.getName()) == null) {
            register();
        } else if (DataManager.getInstance().get(TVGetTokenData.class.getName()) == null) {
            getToken();
        } else {
            route();
        }
    }

    @Override
    public void onHttpFailed(IProtocol iProtocol) {
        // Ad failures are ignored, so a failed ad fetch neither shows a toast nor closes the
        // activity; route runs without waiting for ads.
        if (iProtocol instanceof GetADs) return;
        showError(getString(R.string.network_error_tips));
        Log.e("StartActivity", "onHttpFailed");
    }

    @Override
    public void onProtocolFailed(IProtocol iProtocol) {
        if (iProtocol instanceof GetADs) return;
        showError(getString(R.string.data_error_tips));
        Log.e("StartActivity", "onProtocolFailed");
    }

    @Override
    public void onProtocolSucceed(IProtocol iProtocol) {
        if (iProtocol instanceof TVRegistration) {
            // The stored value is only a marker, because checkAuth tests it for non-null.
            DataManager.getInstance().put(TVRegistrationData.class.getName(), "1");
            getToken();
        } else if (iProtocol instanceof TVGetToken) {
            DataManager.getInstance().put(TVGetTokenData.class.getName(), "1");
            loadAds();
            route();
        } else if (iProtocol instanceof GetContentList) {
            try {
                GetContentListData getMetroListData = (GetContentListData)iProtocol.getModel();
                // An empty list makes get(0) throw, which lands in the catch below; that catch
                // opens RecommendActivity and closes this one.
                GetContentListData.Content content = getMetroListData.getContentList().get(0);
                IPageItem item = PageItemFactory.getInstance().createPageItem(content, this);
                if (item instanceof ContentPageItem) {
                    ((ContentPageItem)item).setStartByRecommend(true);
                }

                // MainActivity is started first and the item plays 100 ms later, so the item is
                // launched after it.
                if (backHome) {
                    openMain();
                }

                handler.postDelayed(() -> {
                    openItem(item);
                }, 100);


            } catch (Exception e) {
                Log.e("StartActivity", e.getMessage());
                openRecommend();
                finish();
            }
        } else if (iProtocol instanceof GetADs) {
            DataManager.getInstance().put(GetADsData.class.getName(), iProtocol.getModel());
        }
    }

    private void openItem(IPageItem item) {
        // The item is played before this activity finishes, so the start screen never stays behind
        // the content.
        item.play();
        finish();
    }

    private void readIntent() {
        try {
            Intent intent = getIntent();
            String data = intent.getStringExtra("data");
            Uri uri = intent.getData();

            // A non-empty data extra wins. The URI is used only without it, and the plain extras
            // are read only when there is neither; a missing URI parameter comes back as null.
            if (TextUtils.isEmpty(data) && uri != null) {
                contentId = uri.getQueryParameter("contentid");
                act = uri.getQueryParameter("act");
                from = uri.getQueryParameter("from");

                String backHome = uri.getQueryParameter("backhome");
                // backhome changes only when it is all digits: "1" sets true, "0" or "2" set
                // false, and "yes" leaves the earlier value. A digit string too large for int,
                // such as "99999999999", makes parseInt throw into the catch below.
                if(!TextUtils.isEmpty(backHome) && (TextUtils.isDigitsOnly(backHome))){
                    this.backHome = Integer.parseInt(backHome) == 1;
                }
            } else if (! TextUtils.isEmpty(data) ) {
                // Keys absent from the JSON leave their fields as they were.
                JSONObject jo = new JSONObject(data);

                if (jo.has("contentid"))
                    contentId = jo.getString("contentid");

                if (jo.has("act"))
                    act = jo.getString("act");

                if (jo.has("backhome"))
                    backHome = jo.getInt("backhome") == 1;

                if (jo.has("from"))
                    from = jo.getString("from");
            } else {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    for (String key : bundle.keySet()) {
                        Log.d("StartActivity", "intent key:" + key + " value:" + bundle.get(key));
                    }
                    contentId = bundle.getString("contentid");
                    // getInt returns 0 for a missing key or a non-int value, so backHome is true
                    // only when backhome is the int 1; a string "1" extra does not count.
                    backHome = bundle.getInt("backhome") == 1;
                    act = bundle.getString("act", "");
                    from = bundle.getString("from", "");
                }
            }

            checkAuth();

        } catch (Exception e) {
            // Any failure while reading, such as malformed JSON or an overflowing backhome, skips
            // authentication, opens RecommendActivity and closes this activity.
            e.printStackTrace();
            openRecommend();
            finish();
        }
    }

    private void showError(String message) {
        // Once the activity is finishing, later failures show nothing, so a second failing request
        // does not toast again.
        if (isFinishing()) return;
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        finish();
    }

    private void openMain() {
        // requestMenu is called before MainActivity starts, and the from_start extra tags that
        // launch.
        HomeDataKeeper.getInstance(getApplicationContext()).requestMenu();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from_start", true);
        startActivity(intent);
    }

    private void startIntent(Intent intent) {
        startActivity(intent);
        finish();
    }

    private void route() {

        // A missing URI parameter leaves act null, and a switch on a null String throws
        // NullPointerException, so act is turned into an empty string, which falls to the default
        // branch.
        if (TextUtils.isEmpty(act)) {
            act = "";
        }
        Intent i = null;
        switch (act) {
            case "search":
                i = new Intent(StartActivity.this, SearchActivity.class);
                break;
            case "history":
                i = new Intent(StartActivity.this, HistoryActivity.class);
                break;
            case "favorite":
                i = new Intent(StartActivity.this, FavoriteActivity.class);
                break;
            case "addr_list":
                i = new Intent(StartActivity.this, PersonalActivity.class);
                break;
            case "addr_add":
                i = new Intent(StartActivity.this, AddressActivity.class);
                break;
            default:
                // Any act not listed, including an empty one, means the launch targets content:
                // the list for contentId is fetched and its result is handled in
                // onProtocolSucceed.
                loadContentList(contentId);
                if (! TextUtils.isEmpty(from)) {
                    // The from value is logged as a statistics event together with contentId.
                    // "search" and "history" map to fixed event names; any other value is used as
                    // the event name itself.
                    switch (from) {
                        case "search":
                            TongJi.onEvent(this, "fromSearch", contentId);
                            break;
                        case "history":
                            TongJi.onEvent(this, "fromHistory", contentId);
                            break;
                        default:
                            TongJi.onEvent(this, from, contentId);
                            break;
                    }
                }
                break;
        }

        if (i != null) {
            if (backHome) {
                openMain();
            }
            i.putExtra("act", act);
            // The copy is needed because i is reassigned above, and a lambda can only capture an
            // effectively final variable.
            Intent finalI = i;
            // The 100 ms delay lets MainActivity start first when backHome is set; startIntent
            // then launches the target and finishes this activity.
            handler.postDelayed(() -> {
                startIntent(finalI);
            }, 100);
        }
    }

    private void openRecommend() {
        startActivity(new Intent(StartActivity.this, RecommendActivity.class));
    }


}
