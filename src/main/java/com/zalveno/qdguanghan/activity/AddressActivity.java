/*
 * Lets a logged-in user add, edit or delete one delivery address through three tabs: an on-screen
 * form, a QR code for entering the address on a phone, and a customer-service phone text. onCreate
 * either sends a user who must log in away, or builds the views and, when the intent carries an
 * "address_edit" extra, fills the form in edit mode. The form, the delete dialog and the QR tab
 * each send a request through one shared AppBaseHandler. Replies come back to onProtocolSucceed,
 * onProtocolFailed or onHttpFailed, which branch on the request type. isEditing and oldFullAddress
 * carry state from one save to the next, and lastQrRequestTime limits how often a QR code is
 * fetched.
 */
package com.zalveno.qdguanghan.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.model.GetAddressQrCodeData;
import com.zalveno.appbase.prj.bmtv.model.TVRegistrationData;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData;
import com.zalveno.appbase.prj.bmtv.protocol.AddDeliverToList;
import com.zalveno.appbase.prj.bmtv.protocol.GetAddressQrCode;
import com.zalveno.appbase.utils.Log;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.tools.QrCodeTools;
import com.zalveno.tvui.CustomDialog;
import com.zalveno.tvui.widget.FocusLinearLayout;
import com.zalveno.utils.AppUtils;
import com.zalveno.utils.LoginInfoUtil;
import com.zalveno.utils.TongJi;

import java.io.Serializable;

/**
 * 配送地址信息
 */
public class AddressActivity extends ActivityBase implements IAppBaseCallback {
    private TextView titleText;

    private EditText nameInput;

    private EditText phoneInput;

    private TextView addressText;

    private EditText detailInput;
    private View checkbox;

    /**
     * Mirrors the checkbox's selected state; it is sent as the default flag on save and is seeded
     * from the address being edited.
     */
    private boolean isDefaultAddress = false;
    private View addressLayout;
    private ProgressBar progressBar;
    private ImageView qrCodeImage;
    private TextView servicePhoneText;
    /**
     * Path and token from the last QR-code reply; set only in onProtocolSucceed and read by
     * buildQrCodeUrl.
     */
    private GetAddressQrCodeData qrCodeData;
    /**
     * Built in initTabLayout, so showTab can only fire it after initViews has run.
     */
    private GetAddressQrCode qrCodeRequest;

    /**
     * Tab currently shown. It starts on the form tab, so focus landing on that tab first does not
     * run showTab again.
     */
    private int selectedViewId = R.id.remoteAdd;
    private String loginPhone;

    private CustomDialog confirmDialog;
    /**
     * The address passed in for editing, or null when adding; delete does nothing while it is
     * null.
     */
    private UserInfoData.DeliverToList editingAddress;
    private AddDeliverToList deliverToRequest;
    /**
     * Time of the last QR request in milliseconds. At 0 the next visit to the QR tab requests at
     * once, which is why both failure callbacks reset it to 0.
     */
    private long lastQrRequestTime = 0;
    /**
     * True once the form holds a stored address, either passed in or just added, so the next save
     * goes out as an edit.
     */
    private boolean isEditing = false;
    /**
     * Region string of the address as last stored; passed with every save through
     * setOldFullAddress and cleared before an add.
     */
    private String oldFullAddress = "";
    /**
     * Created in onCreate before initViews, because every request here is executed through it.
     */
    private AppBaseHandler handler;

    /**
     * Finds the views and builds both request objects. loginPhone must already be read, since it
     * is copied into each request.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.addressTitle);
        addressLayout = findViewById(R.id.addressLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        qrCodeImage = (ImageView) findViewById(R.id.qrCodeImageView);
        servicePhoneText = (TextView) findViewById(R.id.servicePhoneText);

        initInputViews();

        initSaveButton();
        initDeleteButton();
        initCheckbox();

        initTabLayout();

        //init 客服电话
        loadServicePhone();

        //add address service
        deliverToRequest = new AddDeliverToList(this, Config.getInstance());
        deliverToRequest.setUserPhone(loginPhone);
    }

    private void initInputViews() {
        nameInput = (EditText) findViewById(R.id.customerName);
        phoneInput = (EditText) findViewById(R.id.customerPhone);
        addressText = (TextView) findViewById(R.id.customerAddress);
        // The region is picked, not typed: a click opens LocationActivity, and onActivityResult
        // writes the result here.
        addressText.setOnClickListener(this::onRegionClicked);
        detailInput = (EditText) findViewById(R.id.customerAddressDetail);
    }

    private void initSaveButton() {
        //保存按钮
        Button saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this::onSaveClicked);
    }

    private void initCheckbox() {
        View checkboxLayout = findViewById(R.id.checkboxLayout);
        checkbox = findViewById(R.id.addressCheckbox);
        checkboxLayout.setOnClickListener(this::toggleDefault);
    }

    private void initDeleteButton() {
        Button delButton = (Button) findViewById(R.id.delButton);
        delButton.setOnClickListener(this::onDeleteClicked);
    }

    /**
     * Flips the flag and the view's selected state together so the two stay in step.
     */
    private void toggleDefault(View view) {
        isDefaultAddress = !isDefaultAddress;
        checkbox.setSelected(isDefaultAddress);
    }

    private void onDeleteClicked(View view) {
        confirmDelete();
    }

    private void onRegionClicked(View view) {
        pickLocation();
    }

    private void onSaveClicked(View view) {
        submitAddress();
    }

    private void initTabLayout() {
        FocusLinearLayout tabLayout = (FocusLinearLayout) findViewById(R.id.tabLayout);
        tabLayout.setFocusHighlightDrawable(R.drawable.tab_focus_line);
        tabLayout.setKeepFocus(true);
        tabLayout.setFocusMovingDuration(200);
        tabLayout.setOnChildViewSelectedListener(this::onTabSelected);
        tabLayout.requestFocus();
        tabLayout.setSelectedViewIndex(0);

        //初始化二维码请求服务
        qrCodeRequest = new GetAddressQrCode(this, Config.getInstance());
        // 5 * 60 * 1000 = 300000 ms, the same five-minute window showTab uses before it asks
        // again.
        qrCodeRequest.setExpireTime(5 * 60 * 1000);
        qrCodeRequest.setUserPhone(loginPhone);
    }

    /**
     * Only a focus gain on a different tab switches the content, so focus returning to the current
     * tab does nothing.
     */
    private void onTabSelected(View view, boolean hasFocus) {
        int id = view.getId();
        if (hasFocus && selectedViewId != id) {
            selectedViewId = id;
            showTab(id);
        }
    }

    /**
     * Hides all three panels first and then shows the one for the chosen tab, so at most one is
     * visible.
     */
    private void showTab(int viewId) {
        addressLayout.setVisibility(View.INVISIBLE);
        qrCodeImage.setVisibility(View.INVISIBLE);
        servicePhoneText.setVisibility(View.INVISIBLE);

        switch (viewId) {
            case R.id.remoteAdd:
                addressLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.phoneAdd:
                qrCodeImage.setVisibility(View.VISIBLE);
                // Reuses the shown code for five minutes. After a request at time 0, entering the
                // tab at 1000 ms keeps the image, while at 300001 ms it clears the image and asks
                // again. The time is stamped before the reply arrives, so quick tab switches send
                // only one request.
                if (System.currentTimeMillis() - lastQrRequestTime > 5 * 60 * 1000) {
                    qrCodeImage.setImageBitmap(null);
                    lastQrRequestTime = System.currentTimeMillis();
                    qrCodeRequest.execute(handler);
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.callAdd:
                servicePhoneText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds the text the QR code encodes: the action URL with "action.do" removed and "https:"
     * turned into "http:", then the reply path, "?token=" with the token, and "&signature=" with
     * the Base64 of the encrypt key. It returns an empty string when there is no key.
     */
    private String buildQrCodeUrl() {
        String prefix = TVRegistrationData.getEncryptKey();
        if (TextUtils.isEmpty(prefix))
            return "";
        String domain = Config.getInstance().getActionUrl().replace("action.do", "").replace("https:", "http:");
        StringBuilder builder = new StringBuilder();
        builder.append(domain).append(qrCodeData.getPath()).append("?");
        builder.append("token=").append(qrCodeData.getToken()).append("&");
        builder.append("signature=").append(Base64.encodeToString(prefix.getBytes(), Base64.DEFAULT));
        Log.d("AddressActivity", "qr code url:" + builder.toString());
        return builder.toString();
    }

    private void showQrCode() {
        // The spinner is hidden first so it stops on both outcomes. An empty URL shows a toast and
        // leaves the image blank; otherwise a 300x300 bitmap is drawn.
        progressBar.setVisibility(View.GONE);
        if (TextUtils.isEmpty(buildQrCodeUrl())) {
            Toast.makeText(this, com.zalveno.bylshop.R.string.qr_code_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap bitmap = QrCodeTools.createQrBitmap(buildQrCodeUrl(), 300, 300);
        qrCodeImage.setImageBitmap(bitmap);
    }

    /**
     * Delete applies only to an address opened for editing; while adding, the button has no
     * effect.
     */
    private void confirmDelete() {
        if (null == editingAddress) {
            return;
        }

        showDeleteDialog();
    }

    /**
     * Takes the service-phone text from cached ad data: the first entry with ad type "58" supplies
     * the description. With no cached data, the text stays as laid out.
     */
    private void loadServicePhone() {
        //读取联系我们的展示资源
        GetADsData adsData = (GetADsData) DataManager.getInstance().get(GetADsData.class.getName());
        if (null == adsData) {
            return;
        }

        for (GetADsData.Content c : adsData.getContentList()) {
            if ("58".equals(c.getAdType())) {
                servicePhoneText.setText(c.getDescription());
                break;
            }
        }
    }

    /**
     * Enters edit mode when the intent has an "address_edit" extra, which must be a
     * UserInfoData.DeliverToList or the cast throws. The region is rebuilt as province, city and
     * area joined by single spaces, skipping empty parts, which is the format submitAddress splits
     * on.
     */
    private void fillEditFields() {
        Intent intent = getIntent();
        Serializable address = intent.getSerializableExtra("address_edit");
        if (null != address) {
            titleText.setText(R.string.edit_address);

            UserInfoData.DeliverToList deliverTo = (UserInfoData.DeliverToList) address;
            editingAddress = deliverTo;
            nameInput.setText(deliverTo.getRecipient());
            phoneInput.setText(deliverTo.getPhone());

            String province = deliverTo.getProvince();
            String city = deliverTo.getCity();
            String area = deliverTo.getArea();

            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(province)) {
                sb.append(province);
            }

            if (!TextUtils.isEmpty(city)) {
                sb.append(' ').append(city);
            }

            if (!TextUtils.isEmpty(area)) {
                sb.append(' ').append(area);
            }

            addressText.setText(sb.toString());
            detailInput.setText(deliverTo.getStreet());
            checkbox.setSelected(deliverTo.isDefault());
            isDefaultAddress = deliverTo.isDefault();

            isEditing = true;
            // Keeps the stored region so the next save can send it as the old address.
            oldFullAddress = deliverTo.getRegion();
        }
    }

    /**
     * Returns early while finishing or while a dialog is already showing, so repeated clicks open
     * only one dialog.
     */
    private void showDeleteDialog() {
        if (isFinishing()) {
            return;
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        confirmDialog = new CustomDialog.Builder(this)
                .setLayoutResId(R.layout.normal_view_dialog)
                .setFocusDrawableResId(0)
                .setCustomView(View.inflate(this, R.layout.view_dialog, null))
                .setMessage(getResources().getString(R.string.del_address_confirm_tips))
                .setPositiveButton(R.string.cancel, AddressActivity::dismissDialog)
                .setNegativeButton(R.string.ok, this::onConfirmDelete).create();

        confirmDialog.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void pickLocation() {
        Intent intent = new Intent(this, LocationActivity.class);
        // Request code 1000 matches the check in onActivityResult.
        startActivityForResult(intent, 1000);
    }

    private void onConfirmDelete(DialogInterface dialog, int which) {
        dialog.dismiss();

        // Sends the edited address with option "del"; on success, onProtocolSucceed closes the
        // screen.
        deliverToRequest.setDeliverToList(editingAddress).setOption("del").execute(handler);
    }

    /**
     * Checks each field in order and stops at the first failure with that field's toast, then
     * builds a DeliverToList and sends it as "add" or "edit".
     */
    private void submitAddress() {
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.customer_name_tips);
            return;
        }

        if (AppUtils.containsSepcialChar(name)) {
            showToast(R.string.customer_name_valid_tips);
            return;
        }

        String phone = phoneInput.getText().toString();
        // The phone must be 10 to 13 digits: "0123456789" passes, while "012345678" (9 digits) or
        // "12345-67890" fails.
        if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone) || phone.length() > 13 || phone.length() < 10) {
            showToast(R.string.customer_phone_tips);
            return;
        }

        String address = addressText.getText().toString();
        if (TextUtils.isEmpty(address)) {
            showToast(R.string.customer_address_tips);
            return;
        }

        if (AppUtils.containsSepcialChar(address)) {
            showToast(R.string.customer_address_valid_tips);
            return;
        }

        String addressDetail = detailInput.getText().toString();
        if (TextUtils.isEmpty(addressDetail)) {
            showToast(R.string.customer_address_detail_tips);
            return;
        }

        if (AppUtils.containsSepcialChar(addressDetail)) {
            showToast(R.string.customer_address_detail_valid_tips);
            return;
        }

        // Splits the region on single spaces, the format built here and in onActivityResult. "A B
        // C" gives province A, city B and area C, while a lone "A" sets only the province.
        String[] tokens = address.split(" ");

        UserInfoData.DeliverToList deliverTo = new UserInfoData.DeliverToList();
        deliverTo.setRecipient(name);
        deliverTo.setPhone(phone);
        deliverTo.setProvince(tokens[0]);
        if (tokens.length > 1) {
            deliverTo.setCity(tokens[1]);
        }
        if (tokens.length > 2) {
            deliverTo.setArea(tokens[2]);
        }
        deliverTo.setStreet(addressDetail);
        deliverTo.setDefault(isDefaultAddress);

        String option;

        if (isEditing) {
            option = "edit";
        } else {
            option = "add";
            this.oldFullAddress = "";//新增地址，地址为空
        }

        deliverToRequest.setDeliverToList(deliverTo).setOption(option).setOldFullAddress(oldFullAddress).execute(handler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Fills the region only when request 1000 returns RESULT_OK, so cancelling leaves it as it
        // was. Empty parts are skipped: province "P" and district "D" with no city give "P D".
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            String province = data.getStringExtra("province");
            String city = data.getStringExtra("city");
            String district = data.getStringExtra("district");

            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(province)) {
                sb.append(province);
            }
            if (!TextUtils.isEmpty(city)) {
                sb.append(' ').append(city);
            }
            if (!TextUtils.isEmpty(district)) {
                sb.append(' ').append(district);
            }
            addressText.setText(sb.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        // The handler must exist before initViews, since every request there runs through it.
        handler = new AppBaseHandler(this);

        // Read before initViews, which copies it into both requests.
        loginPhone = LoginInfoUtil.getLoginPhoneNumber(this);

        if (LoginInfoUtil.shouldLogin(this)) {
            //配置了账号系统，但未登陆
            if (TextUtils.isEmpty(getIntent().getStringExtra("act"))) {
                //没有act参数时，才跳转到登陆界面
                LoginInfoUtil.startLoginActivity(getApplicationContext());
            }
            // finish runs whether or not the login screen was started, so the form is only built
            // for a user who does not need to log in.
            finish();
        } else {
            initViews();

            fillEditFields();

            TongJi.onEvent(this, "openPersonCenter");
        }

    }

    @Override
    protected String getPageName2() {
        return "AddressActivity";
    }

    @Override
    public void onProtocolSucceed(IProtocol service) {
        if (service instanceof AddDeliverToList) {
            // The option is read back from the shared request, so it is the one from the last call
            // sent.
            String option = deliverToRequest.getOption();
            int msgId = R.string.add_address_tips_success;
            boolean finished = false;
            switch (option) {
                case "add":
                    isEditing = true;//add后，继续edit
                    // The new region becomes the old address for the next save, which is now sent
                    // as an edit.
                    oldFullAddress = deliverToRequest.getAddressText();
                    break;
                case "edit":
                    break;
                case "del":
                    msgId = R.string.del_address_tips_success;
                    finished = true;
                    break;
                default:
                    // Any other option shows the failure text even though the request itself
                    // succeeded.
                    msgId = R.string.add_address_tips_failed;
            }
            showToast(msgId);

            // Only a delete closes the screen; add and edit leave the form open.
            if (finished) {
                finish();
            }
        } else if (service instanceof GetAddressQrCode) {
            // Stored before showQrCode, which reads it to build the URL.
            qrCodeData = (GetAddressQrCodeData) service.getModel();
            showQrCode();
        }
    }

    @Override
    public void onHttpFailed(IProtocol service) {
        // A failed QR request clears the timestamp, so the next visit to the tab retries at once
        // instead of waiting five minutes. Every network failure shows the same toast.
        if (service instanceof GetAddressQrCode) {
            progressBar.setVisibility(View.GONE);
            lastQrRequestTime = 0;
        }
        showToast(R.string.network_error_tips);
    }

    @Override
    public void onProtocolFailed(IProtocol service) {
        if (service instanceof AddDeliverToList) {
            // The failure message follows the option last sent: delete, or else add/edit.
            int msgId = "del".equals(deliverToRequest.getOption()) ? R.string.del_address_tips_failed : R.string.add_address_tips_failed;
            showToast(msgId);
        } else if (service instanceof GetAddressQrCode) {
            progressBar.setVisibility(View.GONE);
            lastQrRequestTime = 0;
            showToast(R.string.get_address_qrcode_failed);
        }
    }
}
