/*
 * Checks Parameter.encodingAccount, which reads a hand-off text carrying an account and a member
 * code and returns whether it applied it. Setup stores an account in the system record and saves
 * one member whose code the hand-offs name.
 */
package com.dalrito.library;

import android.app.Application;

import com.dalrito.protocol.Global;
import com.dalrito.sql.SystemDB;
import com.dalrito.sql.UserDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParameterEncodingAccountTest {

    @Before
    public void setUp() {
        CoreTestState.reset();
        Application app = RuntimeEnvironment.getApplication();
        Variable.NowSystem = new SystemDB(app);
        Variable.NowSystem.Select();
        Variable.NowSystem.account = "stored-account";
        Variable.UserDB = new UserDB(app);
        UserDB member = new UserDB(app);
        member.User_ID = "7";
        member.User_Name = "Ben";
        member.Member_Code = "code-7";
        member.InsertData();
        // Cleared so that the member code checked later can only have come from the hand-off.
        Parameter.setCourseMemCode("");
    }

    @Test
    public void handOffFromAnotherAppSelectsItsMemberAndAccount() {
        boolean applied = Parameter.encodingAccount(
                "com.dalrito.spoz.training://?data={\"account\":\"other-account\",\"memberCode\":\"code-7\",\"data\":[]}");

        // The JSON after data= in the scheme link switches the account and loads the member with
        // the matching code into Variable.UserDB.
        assertTrue(applied);
        assertEquals("other-account", Global.getAccount());
        assertEquals("code-7", Variable.UserDB.Member_Code);
        assertEquals("Ben", Variable.UserDB.User_Name);
        assertEquals("code-7", Parameter.getMemCode());
    }

    @Test
    public void guestAccountKeepsTheStoredAccount() {
        // The text is accepted, but with this account value the stored account stays in place.
        assertTrue(Parameter.encodingAccount("{\"account\":\"tW+BGVQzY9Mcj2YA0lUDgg==\",\"memberCode\":\"code-7\"}"));

        assertEquals("stored-account", Global.getAccount());
    }

    @Test
    public void unreadableHandOffIsRefused() {
        // Without an account key the text is refused.
        assertFalse(Parameter.encodingAccount("{\"memberCode\":\"code-7\"}"));
    }
}
