/*
 * Takes the personal centre through the SMS login against the rule's BmtvServer. openLogin opens
 * PersonalActivity logged out, which finishes at once and starts LoginActivity; requestCode types
 * PHONE on the on-screen keyboard and reads back the code the server issued for that number.
 * Activities started by another are built by the test from the captured intents, and results are
 * delivered by hand with receiveResult, so each step waits with idleUntil before going on.
 */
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

import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.WheelView;
import com.zalveno.utils.LoginInfoUtil;

import net.wellenia.tools.AutoLocationManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import bmtv.server.BmtvServerRule;

/**
 * The personal centre behind the SMS login: logged out it sends the user to the login, where a
 * wrong code is refused; logged in with the code the stand-in sent, the address screen opens for
 * the first address, whose region comes from the location wheels, and the saved address is listed
 * and opens for editing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class PersonalCentreTest {
    /**
     * The server files the verification code under this number, so the same constant is typed and
     * used for the lookup.
     */
    private static final String PHONE = "13800138000";
    @Rule
    public final BmtvServerRule server = new BmtvServerRule("bylshop.server.url");

    /** Opens the personal centre logged out and follows it to the login screen. */
    private static LoginActivity openLogin() throws InterruptedException {
        // A logged-out personal centre does not stay open, which is why it must be finishing
        // before the login screen is taken.
        PersonalActivity personal = UserScreens.open("addr_list", PersonalActivity.class);
        assertTrue(personal.isFinishing());
        return UserScreens.next(personal, LoginActivity.class);
    }

    /** Types the phone number and waits for the stand-in to send its code. */
    private String requestCode(LoginActivity login) throws InterruptedException {
        UserScreens.type(login.getWindow().getDecorView(), PHONE);
        TextView fixedNumber = login.findViewById(R.id.number_keyboard_header_phone_number_fixed_tv);
        // Both conditions must hold: the server has issued a code, and the header shows the number
        // as fixed, meaning the keyboard has moved on to code entry.
        assertTrue(UserScreens.idleUntil(() -> server.get().getVerificationCode(PHONE) != null
                && PHONE.equals(fixedNumber.getText().toString())));
        // The code is read again after the wait, so it is the one issued for this request.
        return server.get().getVerificationCode(PHONE);
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        LoginActivity login = openLogin();
        String code = requestCode(login);
        // The code typed is sure to differ from the real one: "000000" unless that is the real
        // code, then "111111".
        UserScreens.type(login.getWindow().getDecorView(), code.equals("000000") ? "111111" : "000000");
        TextView info = login.findViewById(R.id.number_keyboard_header_info_tv);
        assertTrue(UserScreens.idleUntil(() -> login.getString(R.string.verify_failed).equals(info.getText().toString())));
        assertFalse(login.isFinishing());
        // The refused code leaves no login behind, so the app still asks for one.
        assertTrue(LoginInfoUtil.shouldLogin(login));
    }

    @Test
    public void addressIsSavedAndListed() throws Exception {
        AutoLocationManager.getInstance().loadAreaData();
        // The area data loads in the background and the location wheels read from that map, so the
        // test waits until it holds key 4403.
        assertTrue(UserScreens.idleUntil(() -> AutoLocationManager.getInstance().getAreaMap().containsKey(4403)));

        LoginActivity login = openLogin();
        UserScreens.type(login.getWindow().getDecorView(), requestCode(login));
        // A right code makes LoginActivity finish, and the intent it started is then used to build
        // the new PersonalActivity.
        assertTrue(UserScreens.idleUntil(login::isFinishing));
        ActivityController<PersonalActivity> personal = Robolectric.buildActivity(PersonalActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        // With no saved address, the personal centre starts the address screen by itself, so the
        // test waits for that started intent.
        assertTrue(UserScreens.idleUntil(() -> shadowOf(personal.get()).peekNextStartedActivity() != null));
        AddressActivity address = UserScreens.next(personal.get(), AddressActivity.class);

        ((EditText) address.findViewById(R.id.customerName)).setText("Li Lei");
        ((EditText) address.findViewById(R.id.customerPhone)).setText("13900139000");
        address.findViewById(R.id.customerAddress).performClick();
        // peek leaves the intent queued for UserScreens.next, and keeps it as the request to match
        // when the location result is delivered.
        Intent pick = shadowOf(address).peekNextStartedActivity();
        LocationActivity location = UserScreens.next(address, LocationActivity.class);
        // With the loaded data, the city wheel holds just one item.
        assertEquals(1, ((WheelView) location.findViewById(R.id.wheel_city)).getViewAdapter().getItemsCount());
        location.findViewById(R.id.location_finish).performClick();
        // Robolectric does not return results between activities by itself, so the picker's result
        // intent is handed to the address screen's onActivityResult here.
        shadowOf(address).receiveResult(pick, Activity.RESULT_OK, shadowOf(location).getResultIntent());
        // The picked province, city and district are joined with single spaces into the address
        // field.
        assertEquals("Guangdong Shenzhen Nanshan", ((TextView) address.findViewById(R.id.customerAddress)).getText().toString());

        ((EditText) address.findViewById(R.id.customerAddressDetail)).setText("Keyuan Road 1");
        address.findViewById(R.id.saveButton).performClick();
        String saved = address.getString(R.string.add_address_tips_success);
        // The save is confirmed only by the success toast, shown after the server answers, so the
        // test waits for its text.
        assertTrue(UserScreens.idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast())));

        // Pausing and resuming makes the personal centre reload its list, which now has the new
        // address.
        personal.pause().resume();
        ListView list = personal.get().findViewById(R.id.personal_focus_list_view);
        assertTrue(UserScreens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Li Lei", ((TextView) row.findViewById(R.id.personal_address_name)).getText().toString());

        // A click on the address opens it for editing.
        list.performItemClick(row, 0, 0);
        // The item click starts a new AddressActivity, which shows the edit title and the saved
        // detail.
        AddressActivity edit = UserScreens.next(personal.get(), AddressActivity.class);
        assertEquals(edit.getString(R.string.edit_address), ((TextView) edit.findViewById(R.id.addressTitle)).getText().toString());
        assertEquals("Keyuan Road 1", ((TextView) edit.findViewById(R.id.customerAddressDetail)).getText().toString());
    }
}
