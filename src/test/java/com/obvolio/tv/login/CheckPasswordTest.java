/*
 * Checks CheckPassword.checkPassword against the expected result code, one sample password and id
 * per case. check puts the password in the assertion message, so a failure names its sample.
 */
package com.obvolio.tv.login;

import static com.obvolio.tv.login.CheckPassword.CHECK_PASSWORD.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The sign-up / password-change rules: 8–20 chars, 3 of 4 classes, no aaa / abc / qwe runs, not the id, no spaces. */
public class CheckPasswordTest {
    static void check(CheckPassword.CHECK_PASSWORD expected, String password, String id) {
        assertEquals(password, expected, CheckPassword.checkPassword(password, id));
    }

    @Test
    public void lengthAndCharacterClasses() {
        check(OK, "Zq7!Zq7!", "someone");
        check(OK, "Zq7!Zq7!Zq7!Zq7!Zq7!", "someone");
        check(EMPTY, "", "someone");
        // Seven characters, one below the minimum of eight; the next sample has twenty-one, one
        // above twenty.
        check(SHORT_OR_OVERFLOW, "Zq7!Zq7", "someone");
        check(SHORT_OR_OVERFLOW, "Zq7!Zq7!Zq7!Zq7!Zq7!Z", "someone");
        check(OK, "zq7!zq7!", "someone");
        check(OK, "ZQ7ZQ7zq", "someone");
        check(NOT_TYPE_3, "zq7zq7zq", "someone");
        check(NOT_TYPE_3, "zq!zq!zq", "someone");
    }

    @Test
    public void runsTheIdAndSpaces() {
        check(EQUAL_3_LETTER, "Zq7!111x", "someone");
        check(EQUAL_3_LETTER, "Zq7!zzzX", "someone");
        check(CONTINUOUS_3_LETTER, "Zq7!Abc!", "someone");
        check(CONTINUOUS_3_LETTER, "Zq!789xY", "someone");
        // A descending run such as cba is allowed.
        check(OK, "Zq7!cba!", "someone");
        check(CONTINUOUS_3_KEYBOARD, "Zq7!Qwe!", "someone");
        check(CONTINUOUS_3_KEYBOARD, "Zx7!Asdf", "someone");
        check(EQUAL_ID, "Zq7!Zq7!", "Zq7!Zq7!");
        // The id differs only in letter case, so it is not taken as equal.
        check(OK, "Zq7!Zq7!", "zq7!zq7!");
        check(SPACES, "Zq7! Zq7!", "someone");
        // An empty or null id gives ETC, even for a password that otherwise passes.
        check(ETC, "Zq7!Zq7!", "");
        check(ETC, "Zq7!Zq7!", null);
    }
}
