package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveno.appbase.volley.VolleyClient;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.WheelView;
import com.zalveno.utils.LoginInfoUtil;

import net.wellenia.tools.AutoLocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import bmtv.server.BmtvServer;

/**
 * The personal centre behind the SMS login: logged out it sends the user to the login, where a
 * wrong code is refused; logged in with the code the stand-in sent, the address screen opens for
 * the first address, whose region comes from the location wheels, and the saved address is listed
 * and opens for editing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class PersonalCentreTest {
    private static final String PHONE = "13800138000";
    private BmtvServer server;

    @Before
    public void startServer() throws Exception {
        server = BmtvServer.start(0);
        System.setProperty("bylshop.server.url", server.getUrl());
    }

    @After
    public void stopServer() {
        VolleyClient.getInstance().shutdown();
        server.stop();
    }

    /** Opens the personal centre logged out and follows it to the login screen. */
    private static LoginActivity openLogin() throws InterruptedException {
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent().putExtra("act", "addr_list")).setup().get();
        assertTrue(UserScreens.idleUntil(start::isFinishing));
        PersonalActivity personal = UserScreens.next(start, PersonalActivity.class);
        assertTrue(personal.isFinishing());
        return UserScreens.next(personal, LoginActivity.class);
    }

    /** Types on the login screen's number keys. */
    private static void type(LoginActivity login, String digits) {
        int[] keys = {R.id.number_keyboard_wrapper_btn0, R.id.number_keyboard_wrapper_btn1, R.id.number_keyboard_wrapper_btn2,
                R.id.number_keyboard_wrapper_btn3, R.id.number_keyboard_wrapper_btn4, R.id.number_keyboard_wrapper_btn5,
                R.id.number_keyboard_wrapper_btn6, R.id.number_keyboard_wrapper_btn7, R.id.number_keyboard_wrapper_btn8,
                R.id.number_keyboard_wrapper_btn9};
        for (char digit : digits.toCharArray()) {
            login.findViewById(keys[digit - '0']).performClick();
        }
    }

    /** Types the phone number and waits for the stand-in to send its code. */
    private String requestCode(LoginActivity login) throws InterruptedException {
        type(login, PHONE);
        TextView fixedNumber = login.findViewById(R.id.number_keyboard_header_phone_number_fixed_tv);
        assertTrue(UserScreens.idleUntil(() -> server.getVerificationCode(PHONE) != null
                && PHONE.equals(fixedNumber.getText().toString())));
        return server.getVerificationCode(PHONE);
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        LoginActivity login = openLogin();
        String code = requestCode(login);
        type(login, code.equals("000000") ? "111111" : "000000");
        TextView info = login.findViewById(R.id.number_keyboard_header_info_tv);
        assertTrue(UserScreens.idleUntil(() -> login.getString(R.string.verify_failed).equals(info.getText().toString())));
        assertFalse(login.isFinishing());
        assertTrue(LoginInfoUtil.shouldLogin(login));
    }

    @Test
    public void addressIsSavedAndListed() throws Exception {
        AutoLocationManager.getInstance().loadAreaData();
        assertTrue(UserScreens.idleUntil(() -> AutoLocationManager.getInstance().getAreaMap().containsKey(4403)));

        LoginActivity login = openLogin();
        type(login, requestCode(login));
        assertTrue(UserScreens.idleUntil(login::isFinishing));
        ActivityController<PersonalActivity> personal = Robolectric.buildActivity(PersonalActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        assertTrue(UserScreens.idleUntil(() -> shadowOf(personal.get()).peekNextStartedActivity() != null));
        AddressActivity address = UserScreens.next(personal.get(), AddressActivity.class);

        ((EditText) address.findViewById(R.id.customerName)).setText("Li Lei");
        ((EditText) address.findViewById(R.id.customerPhone)).setText("13900139000");
        address.findViewById(R.id.customerAddress).performClick();
        Intent pick = shadowOf(address).peekNextStartedActivity();
        LocationActivity location = UserScreens.next(address, LocationActivity.class);
        assertEquals(1, ((WheelView) location.findViewById(R.id.wheel_city)).getViewAdapter().getItemsCount());
        location.findViewById(R.id.location_finish).performClick();
        shadowOf(address).receiveResult(pick, Activity.RESULT_OK, shadowOf(location).getResultIntent());
        assertEquals("Guangdong Shenzhen Nanshan", ((TextView) address.findViewById(R.id.customerAddress)).getText().toString());

        ((EditText) address.findViewById(R.id.customerAddressDetail)).setText("Keyuan Road 1");
        address.findViewById(R.id.saveButton).performClick();
        String saved = address.getString(R.string.add_address_tips_success);
        assertTrue(UserScreens.idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast())));

        personal.pause().resume();
        ListView list = personal.get().findViewById(R.id.personal_focus_list_view);
        assertTrue(UserScreens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Li Lei", ((TextView) row.findViewById(R.id.personal_address_name)).getText().toString());

        // A click on the address opens it for editing.
        list.performItemClick(row, 0, 0);
        AddressActivity edit = UserScreens.next(personal.get(), AddressActivity.class);
        assertEquals(edit.getString(R.string.edit_address), ((TextView) edit.findViewById(R.id.addressTitle)).getText().toString());
        assertEquals("Keyuan Road 1", ((TextView) edit.findViewById(R.id.customerAddressDetail)).getText().toString());
    }
}
