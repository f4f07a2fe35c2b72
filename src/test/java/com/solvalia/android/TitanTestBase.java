/*
 * Gives Robolectric tests a shared setup. Before each test it waits out background jobs left from
 * earlier tests, drops the default EventBus, clears the recorded texts and installs a fake
 * contacts provider. Helpers start the home screen from the launch intent, store messages through
 * the app's MessageController, and pump the main looper until a condition holds. This lets tests
 * wait on work that AsyncJob runs on its own thread and posts back to the UI. The
 * RecordingSmsManager shadow, named in @Config, keeps every text sent during a test.
 */
package com.solvalia.android;

import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.solvalia.android.io.MessageController;
import com.solvalia.android.io.model.Message;
import com.solvalia.android.io.model.SimpleContact;
import com.solvalia.android.ui.HomeActivity;
import com.solvalia.android.util.AsyncJob;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in a new app, with a fresh event bus, a contacts provider that holds Ann and Bob,
 * and an SmsManager that records every text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TitanTestBase.RecordingSmsManager.class)
public abstract class TitanTestBase {

    /**
     * The same fixed contacts feed both the provider and schedule, so a test can compare the
     * numbers texts went to with these.
     */
    protected static final SimpleContact ANN = new SimpleContact(1, "Ann", "555-0001");
    protected static final SimpleContact BOB = new SimpleContact(2, "Bob", "555-0002");
    /**
     * One hour in milliseconds, for dates set relative to System.currentTimeMillis().
     */
    protected static final long HOUR = AlarmManager.INTERVAL_HOUR;

    protected TitanApp app;
    /**
     * Set by startHome so a test can drive the activity through later lifecycle steps.
     */
    protected ActivityController<HomeActivity> homeController;

    @Before
    public void setUpApp() throws InterruptedException {
        // Jobs run one at a time, so once this one has run, none of an earlier test's is left.
        CountDownLatch drained = new CountDownLatch(1);
        new AsyncJob() {
            @Override
            public void task() {
                drained.countDown();
            }
        }.run();
        // Blocks only the test thread; jobs run on the executor's own thread, so they can finish
        // meanwhile.
        drained.await(10, TimeUnit.SECONDS);
        // With the static defaultInstance nulled, EventBus.getDefault() builds a new bus, so
        // subscribers and sticky events from an earlier test are gone.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // The list is static and outlives each test, so it must be emptied here.
        RecordingSmsManager.texts.clear();
        // Robolectric has already created the application and run its onCreate, so the controller
        // and preferences exist.
        app = (TitanApp) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    protected MessageController controller() {
        return app.getLoadedController();
    }

    protected ShadowAlarmManager alarms() {
        // Shadow of the app's AlarmManager, for checking the alarms the controller set.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Starts the launcher activity as Android does, from the manifest. */
    protected HomeActivity startHome() {
        // Uses the manifest's launch intent, with its action and category, as the intent
        // HomeActivity receives.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, postCreate, resume and visible, leaving the activity in the
        // foreground.
        homeController = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        // listCount stays -1 until the list has an adapter, so this waits for the first load, even
        // one with 0 rows.
        waitFor(() -> listCount(homeController.get(), com.solvalia.android.titanmessage.R.id.messageListView) >= 0);
        return homeController.get();
    }

    /** Stores a message through the controller, which also sets its alarm. */
    protected Message schedule(String type, long date, String frequency, String text, SimpleContact... to) {
        // Id 0 makes the controller treat it as a new message.
        Message message = new Message(0);
        message.setType(type);
        message.setDate(date);
        message.setFrequency(frequency);
        message.setMessage(text);
        message.setContacts(contacts(to));
        controller().scheduleMessage(message);
        return message;
    }

    protected static String contacts(SimpleContact... to) {
        // Keyed by contact id, so passing the same contact twice lists it once.
        Map<Long, SimpleContact> map = new android.support.v4.util.ArrayMap<>();
        for (SimpleContact contact : to) {
            map.put(contact.getId(), contact);
        }
        return SimpleContact.toListString(map);
    }

    protected static void clickMenu(android.view.View toolbar, int itemId) {
        ((Toolbar) toolbar).getMenu().performIdentifierAction(itemId, 0);
    }

    /** The number of rows of a list, or -1 before its first load. */
    protected static int listCount(android.app.Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // A missing list or adapter gives -1, so 0 means loaded and empty.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    protected static void idle() {
        // Runs main-looper tasks due within the next 100 ms of fake time and advances the looper
        // clock by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds, while background jobs go on. */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            // Allows up to 500 rounds, each an idle plus a 10 ms real sleep: at least 5 seconds of
            // wall time and 50 seconds of looper time before failing.
            for (int i = 0; i < 500; i++) {
                idle();
                if (condition.call()) {
                    return;
                }
                // The real sleep gives AsyncJob's thread time to run; idling the main looper does
                // not run it.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception from the condition fails the test at once, with that exception as the
            // cause.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** A phone's contacts, as rows in whichever columns are asked for. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the projection asked for, so this one provider answers any contacts
            // query shape.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (SimpleContact contact : new SimpleContact[]{ANN, BOB}) {
                List<Object> row = new ArrayList<>();
                for (String column : projection) {
                    // display_name gets the name, data1 the number, and every other column the id;
                    // a projection of _id and display_name gives the row id, name.
                    row.add(column.equals("display_name") ? contact.getName()
                            : column.equals("data1") ? contact.getNumber() : (Object) contact.getId());
                }
                // Keeps the row when the last path segment has no digits, as in a list URI, or
                // equals this contact's id. For a URI ending in /2 only the contact with id 2
                // matches.
                if (uri.getLastPathSegment().matches("\\D+|" + contact.getId())) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // There is nothing to set up; returning true marks the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes store nothing, so queries always return the same two contacts.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Keeps every text handed to SmsManager, not only the last. */
    @Implements(SmsManager.class)
    public static class RecordingSmsManager extends ShadowSmsManager {
        /**
         * A CopyOnWriteArrayList lets the test thread read the list while another thread adds to
         * it.
         */
        public static final List<TextSmsParams> texts = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void sendTextMessage(String to, String center, String text, android.app.PendingIntent sent,
                                       android.app.PendingIntent delivery) {
            // The superclass stores this call as the last-sent params, which the next line then
            // appends, so the call must come first.
            super.sendTextMessage(to, center, text, sent, delivery);
            texts.add(getLastSentTextMessageParams());
        }
    }
}
