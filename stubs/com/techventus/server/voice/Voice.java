/*
 * Stand-in for the Google Voice client. Creating one is the login: it is refused for an address
 * with no '@' or an empty password. It sends nothing anywhere; it keeps each text it was given in
 * sent, as "number: text", so that a run can see it.
 */
package com.techventus.server.voice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Voice {

    public final List<String> sent = new ArrayList<String>();

    public Voice(String email, String password) throws IOException {
        if (email == null || !email.contains("@") || password == null || password.isEmpty()) {
            throw new IOException("Login refused for " + email);
        }
    }

    /**
     * Refuses a number with no digits.
     */
    public void sendSMS(String number, String text) throws IOException {
        if (number == null || !number.matches(".*\\d.*")) {
            throw new IOException("Not a phone number: " + number);
        }
        sent.add(number + ": " + text);
    }
}
