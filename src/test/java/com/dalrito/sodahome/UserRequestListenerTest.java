/*
 * Feeds a personal-edition sign-in answer, parsed from JSON into PersonalData, to
 * UserRequestListener on a live LoginActivity. It checks that the member lands in UserDBAPI with
 * mapped fields, and that MainActivity opens only after a delay on the main looper.
 */
package com.dalrito.sodahome;

import android.os.Looper;

import com.dalrito.data.PersonalData;
import com.dalrito.library.CoreTestState;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserRequestListenerTest {

    @Before
    public void setUp() {
        CoreTestState.reset();
    }

    @Test
    public void storesThePersonalUserThenGoesToTheMainMenu() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Drops what LoginActivity's own setup started, so the checks below see only the
        // listener's start.
        shadowOf(login).clearNextStartedActivities();
        // The screen's own web sign-in marks the community edition; the listener answers the
        // personal edition's sign-in.
        Global.IsCommunity = false;
        PersonalData amy = new Gson().fromJson("{\"email\":\"amy@example.com\",\"name\":\"Amy\",\"password\":\"pw\","
                + "\"member_id\":\"77\",\"sex\":2,\"birthday\":\"1950-03-04\",\"weight\":\"55\",\"height\":\"160\"}",
                PersonalData.class);

        // Called directly with the parsed answer, as a successful request would call it.
        new UserRequestListener(login).onRequestSuccess(amy);

        ArrayList<HashMap<String, Object>> users = Variable.UserDBAPI.SelectAllUser();
        assertEquals(1, users.size());
        HashMap<String, Object> stored = users.get(0);
        assertEquals("Amy", stored.get("User_Name"));
        // sex 2 is stored as "女", and only the year part of the birthday goes into User_Birth.
        assertEquals("女", stored.get("User_Gender"));
        assertEquals("1950", stored.get("User_Birth"));
        assertEquals("amy@example.com", stored.get("User_Account"));
        // Nothing has started yet, because the move to the main menu is posted with a delay.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Advancing the main looper by 3 seconds runs the delayed start, which opens MainActivity
        // and finishes the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
