/*
 * Checks three sets of static rules. The first is how Types flips and classifies type codes. The
 * second is how AlarmUtils steps a repeating date past now and sizes each repeat. The third is the
 * string form in which SimpleContact and ContactUtils store contact lists. next builds a bare
 * Message only to feed getNextScheduleDate.
 */
package com.solvalia.android.util;

import android.app.AlarmManager;

import com.solvalia.android.io.model.Message;
import com.solvalia.android.io.model.SimpleContact;
import com.solvalia.android.io.model.Types;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that scheduling and sending rest on: type states, repeat dates and the contact lists
 * stored as strings.
 */
public class RulesTest {

    private static final long DAY = AlarmManager.INTERVAL_DAY;

    @Test
    public void typesFlipBetweenScheduledAndPaused() {
        // Pairs of input and expected flip: "0" and "1" swap, "2" and "3" swap, and "4" goes to
        // "0".
        String[][] flips = {{"0", "1"}, {"1", "0"}, {"2", "3"}, {"3", "2"}, {"4", "0"}};
        for (String[] flip : flips) {
            assertEquals(flip[1], Types.getChangedTypeState(flip[0]));
        }
        assertTrue(Types.isScheduledText("0") && Types.isScheduledText("2"));
        assertFalse(Types.isScheduledText("1") || Types.isScheduledText("3") || Types.isScheduledText("4"));
        assertTrue(Types.isGvText("3") && !Types.isGvText("1") && !Types.isRegularText("4"));
    }

    private static long next(long date, String frequency) {
        Message message = new Message(1);
        message.setDate(date);
        message.setFrequency(frequency);
        return AlarmUtils.getNextScheduleDate(message);
    }

    @Test
    public void repeatsStepToTheFirstDateAfterNow() {
        // For a date 2.5 days back, daily steps give -1.5, -0.5, then +0.5 days, so the first date
        // after now is 3 days on. One weekly step already lands 4.5 days ahead. "Once" returns the
        // date unchanged even though it is past.
        long twoAndAHalfDaysAgo = System.currentTimeMillis() - 5 * DAY / 2;
        assertEquals(twoAndAHalfDaysAgo + 3 * DAY, next(twoAndAHalfDaysAgo, "Daily"));
        assertEquals(twoAndAHalfDaysAgo + 7 * DAY, next(twoAndAHalfDaysAgo, "Weekly"));
        assertEquals(twoAndAHalfDaysAgo, next(twoAndAHalfDaysAgo, "Once"));
        // Month and year are fixed counts of days (28 and 364), not calendar lengths. "Daily "
        // with a trailing space gives 0, so the frequency must match exactly.
        assertEquals(28 * DAY, AlarmUtils.getRepeatTime("Monthly"));
        assertEquals(364 * DAY, AlarmUtils.getRepeatTime("Yearly"));
        assertEquals(0, AlarmUtils.getRepeatTime("Daily "));
    }

    @Test
    public void contactListsSurviveTheirStringForm() {
        Map<Long, SimpleContact> contacts = new LinkedHashMap<>();
        contacts.put(7L, new SimpleContact(7, "Ann Lee", "+1 (555) 010-0000"));
        contacts.put(9L, new SimpleContact(9, "Bob", "555 0002"));
        String stored = SimpleContact.toListString(contacts);
        // Each contact is stored as "name, digits, id ; " in map order, with every non-digit
        // stripped from the number. The LinkedHashMap keeps that order fixed.
        assertEquals("Ann Lee, 15550100000, 7 ; Bob, 5550002, 9 ; ", stored);

        Map<Long, SimpleContact> back = SimpleContact.toMap(stored);
        assertEquals(2, back.size());
        assertEquals("Ann Lee", back.get(7L).getName());
        assertEquals("5550002", back.get(9L).getNumber());
        // An empty stored string parses to an empty map.
        assertTrue(SimpleContact.toMap("").isEmpty());

        // From the map, the names are joined with a trailing comma. From the stored string, the
        // names come back with trailing whitespace, which the test trims.
        assertEquals("Ann Lee, Bob,", ContactUtils.asPrettyList(contacts));
        assertEquals("Ann Lee, Bob", ContactUtils.asPrettyList(stored).trim());
        assertEquals("", ContactUtils.asPrettyList(""));
    }
}
