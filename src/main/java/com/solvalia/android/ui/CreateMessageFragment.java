/*
 * Composes a new scheduled text message, or edits a stored one. The fragment holds one Message, a
 * Calendar with the send time, and the chosen contacts keyed by contact id. Pickers, dialogs and
 * async loaders report back through bus events, which the onEventMainThread methods handle.
 * updateMessage copies the widget state into the Message before it is saved as a draft or
 * scheduled. onCreateView must run before bindDataToViews, because binding writes to the view
 * fields. The Message is saved in the instance state, and the contact map is rebuilt from it on
 * recreation.
 */
package com.solvalia.android.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvalia.android.TitanApp;
import com.solvalia.android.database.UserPreferences;
import com.solvalia.android.event.ControllerEvents;
import com.solvalia.android.event.EditContactsEvent;
import com.solvalia.android.io.MessageController;
import com.solvalia.android.io.model.Message;
import com.solvalia.android.io.model.SimpleContact;
import com.solvalia.android.service.LoginService;
import com.solvalia.android.titanmessage.R;
import com.solvalia.android.util.AlarmUtils;
import com.solvalia.android.util.Bus;
import com.solvalia.android.util.ContactPickAsync;
import com.solvalia.android.util.ContactUtils;
import com.solvalia.android.util.PullContactsAsync;
import com.solvalia.android.util.TitanDateUtils;
import com.solvalia.android.util.UiUtils;

import java.util.Calendar;
import java.util.Map;

public class CreateMessageFragment extends BusFragment implements Toolbar.OnMenuItemClickListener,
        View.OnClickListener, View.OnKeyListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {
    public static final String TAG = CreateMessageFragment.class.getName();

    private TextView hourMinTextView;
    private TextView dayTextView;
    private TextView monthTextView;
    private TextView yearTextView;
    private TextView numOfDayTextView;

    private MultiAutoCompleteTextView recipientsTextView;
    private EditText messageEditText;

    private EditText labelEditText;
    private CheckBox gvCheckBox;
    private Button frequencyButton;

    private Message message;
    private MessageController controller;
    private UserPreferences preferences;
    private ContactsAdapter adapter;
    /**
     * Keying by contact id means choosing the same contact twice keeps a single entry. The map is
     * replaced whenever a message is restored or loaded.
     */
    private Map<Long, SimpleContact> selectedContacts = new ArrayMap<>();
    private Calendar calendar;
    private String[] frequencies;
    /**
     * Set only by a successful pick result, resolved in onResume, and cleared when the
     * ContactPickedEvent arrives.
     */
    private Uri contactUri;

    private Toolbar toolbar;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TitanApp app = TitanApp.from(getActivity());
        this.preferences = app.preferences();
        this.controller = app.getLoadedController();
        this.frequencies = app.getResources().getStringArray(R.array.frequency_labels);
        this.calendar = Calendar.getInstance();
        if (savedInstanceState != null) {
            // A restored message is non-null, so onResume skips loading it and onCreateView binds
            // it directly.
            this.message = savedInstanceState.getParcelable("MessageSavedKey");
            this.selectedContacts = SimpleContact.toMap(message.getContacts());
        }
    }

    public void onResume() {
        super.onResume();
        if (message == null) {
            Bundle extras = getArguments();
            // With no arguments the row id is 0. Message.isNew decides whether to bind at once or
            // wait for the FoundMessageEvent from the async lookup.
            long rowId = extras == null ? 0L : extras.getLong("RowIdBundleKey");
            message = new Message(rowId);
            if (message.isNew()) {
                bindDataToViews();
            } else {
                controller.findMessageAsync(rowId);
            }
        }
        // The adapter stays null until PhoneContactsEvent arrives, so each resume before that
        // starts another contact pull.
        if (adapter == null) {
            new PullContactsAsync(getActivity()).run();
        }
        // Resolving the picked URI runs here, after the result has been delivered. The contact
        // comes back as a ContactPickedEvent.
        if (contactUri != null) {
            new ContactPickAsync(contactUri, getActivity()).run();
        }
    }

    public void onEventMainThread(ControllerEvents.FoundMessageEvent event) {
        // Replaces both the message and the contact map with the stored versions, then refreshes
        // every widget.
        message = event.getMessage();
        selectedContacts = SimpleContact.toMap(message.getContacts());
        bindDataToViews();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("MessageSavedKey", message);
        super.onSaveInstanceState(outState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_message, container, false);
        // findView infers the cast from the field type, so a mismatched id fails here with
        // ClassCastException.
        toolbar = findView(R.id.createToolbar, v);

        v.findViewById(R.id.pickContactButton).setOnClickListener(this);
        v.findViewById(R.id.emptySpace).setOnTouchListener(this);
        v.findViewById(R.id.createMessageContentHolder).setOnTouchListener(this);
        recipientsTextView = findView(R.id.contactsMultiAutoCompleteTextView, v);
        gvCheckBox = findView(R.id.googleVoiceCheckBox, v);
        gvCheckBox.setOnCheckedChangeListener(this);
        hourMinTextView = findView(R.id.hourMinTextView, v);
        dayTextView = findView(R.id.dayTextView, v);
        monthTextView = findView(R.id.monthTextView, v);
        yearTextView = findView(R.id.yearTextView, v);
        numOfDayTextView = findView(R.id.numOfDayTextView, v);
        messageEditText = findView(R.id.textMessageEditText, v);
        labelEditText = findView(R.id.labelEditText, v);
        frequencyButton = findView(R.id.frequencyButton, v);
        frequencyButton.setOnClickListener(this);
        v.findViewById(R.id.colorPickerImageView).setOnClickListener(this);
        hourMinTextView.setOnClickListener(this);
        v.findViewById(R.id.calendarImgView).setOnClickListener(this);
        v.findViewById(R.id.contactsEditButton).setOnClickListener(this);

        // A message exists here only on recreation, or when the view is rebuilt. Otherwise binding
        // waits for onResume or the found-message event.
        if (message != null) {
            bindDataToViews();
        }

        return v;
    }

    private void bindDataToViews() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        toolbar.inflateMenu(R.menu.menu_create_message);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setTitle(message.isNew() ? R.string.new_message : R.string.edit_message);

        labelEditText.setBackgroundColor(message.getLabelColor());
        // The calendar takes the message's time, so the pickers open at that time and later edits
        // change fields of this same calendar.
        calendar.setTimeInMillis(message.getDate());
        hourMinTextView.setText(TitanDateUtils.prettyTimeFormat(calendar));
        updateDateWidgets();
        frequencyButton.setText(AlarmUtils.getFrequencyResId(message.getFrequency()));
        messageEditText.setText(message.getMessage());
        labelEditText.setText(message.getLabel());

        // New messages and drafts take the default messenger preference, while scheduled ones keep
        // their stored type. Checking the box here fires onCheckedChanged, which may open the
        // login dialog.
        if (message.isNewMessageOrDraft()) {
            gvCheckBox.setChecked(preferences.isDefaultMessengerGoogleVoice());
        } else {
            gvCheckBox.setChecked(message.isGoogleVoiceType());
        }
        // updateRecipients also runs updateMessage, which writes the freshly bound widget values
        // back into the message.
        updateRecipients();
    }

    public void onClick(View v) {
        int id = v.getId();
        // Each picker gets the current calendar and answers with a TimeSetEvent, DateSetEvent or
        // FrequencySetEvent.
        if (id == R.id.hourMinTextView) {
            TimePickerDialogFragment.instance(calendar).show(getFragmentManager());

        } else if (id == R.id.calendarImgView) {
            DatePickerDialogFragment.instance(calendar).show(getFragmentManager());

        } else if (id == R.id.frequencyButton) {
            FrequencyDialogFragment.instance().show(getFragmentManager());

        } else if (id == R.id.colorPickerImageView) {
            // The chosen color comes back as a LabelColorChangeEvent.
            UiUtils.showColorMixerDialog(getActivity(), message.getLabelColor());

        } else if (id == R.id.pickContactButton) {
            pickContact();
        } else if (id == R.id.contactsEditButton) {
            // With no contacts to edit, the recipients field shows an error instead of the dialog
            // opening.
            if (selectedContacts.isEmpty()) {
                setFocusedError(R.string.please_set_atleast_one_contact, recipientsTextView);
                UiUtils.openKeyboard(getActivity());
            } else {
                EditContactsDialogFragment.instance(selectedContacts).show(getFragmentManager());
            }
        }
    }

    private void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        // Restricts the picker to phone-number entries. Request code 1 is matched in
        // onActivityResult.
        intent.setType("vnd.android.cursor.dir/phone_v2");
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app can handle the pick intent.
            Toast.makeText(getActivity(), R.string.no_contacts_viewer_installed, Toast.LENGTH_LONG).show();
        }
    }

    public void onEventMainThread(ContactPickAsync.ContactPickedEvent contactPickedEvent) {
        // Clearing the URI stops the next onResume from resolving the same pick again.
        contactUri = null;
        SimpleContact pickedContact = contactPickedEvent.getContact();
        if (pickedContact != null) {
            // A contact already in the map is replaced, not duplicated.
            selectedContacts.put(pickedContact.getId(), pickedContact);
            updateRecipients();
            updateMessage();
        } else {
            Toast.makeText(getActivity(), R.string.contact_not_selected, Toast.LENGTH_LONG).show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the URI is stored here; the lookup runs in onResume.
                    contactUri = intent.getData();
                }
                break;
        }
    }

    public void onPause() {
        UiUtils.closeKeyboard(getActivity(), messageEditText);
        super.onPause();
    }

    public void onDestroy() {
        if (adapter != null) {
            // changeCursor closes the old cursor, which releases the contacts query.
            adapter.changeCursor(null);
        }
        super.onDestroy();
    }

    public void onEventMainThread(PullContactsAsync.PhoneContactsEvent phoneContactsEvent) {
        // Suggestions become available only once the contacts cursor arrives. The CommaTokenizer
        // lets the field hold several comma-separated entries.
        adapter = new ContactsAdapter(getActivity(), phoneContactsEvent.getCursor(), true);
        recipientsTextView.setAdapter(adapter);
        recipientsTextView.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        recipientsTextView.setOnKeyListener(this);
        recipientsTextView.setOnItemClickListener(this);
    }

    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // When edit keys are used with contacts already chosen, the edit-contacts dialog opens and
        // the key is consumed, so the formatted list is never edited as raw text. With no
        // contacts, stray text is cleared. Otherwise the key passes through.
        if (UiUtils.userUsedEditKeys(keyCode, keyEvent)) {
            FragmentManager fragmentManager = getFragmentManager();
            if (EditContactsDialogFragment.findByTag(fragmentManager) == null && !selectedContacts.isEmpty()) {
                EditContactsDialogFragment.instance(selectedContacts).show(fragmentManager);
                return true;
            } else if (selectedContacts.isEmpty()) {
                recipientsTextView.setText("");
            }
        }
        return false;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touching the empty area closes the screen. Returning true consumes every touch on both
        // registered views, so touches never reach the views beneath.
        if (view.getId() == R.id.emptySpace) {
            getFragmentManager().popBackStack();
        }
        return true;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long row) {
        // The item is the adapter's cursor moved to the tapped row, and SimpleContact.from reads
        // that row.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        SimpleContact selectedContact = SimpleContact.from(cursor);
        selectedContacts.put(selectedContact.getId(), selectedContact);
        // Rewrites the field with the formatted list, replacing the text the tokenizer inserted.
        updateRecipients();
        updateMessage();
    }

    public void onCheckedChanged(CompoundButton toggle, boolean newVal) {
        // Checking the box without a verified login opens the login dialog and unchecks the box at
        // once. LoginSuccessEvent checks it again later.
        if (newVal && !preferences.isGoogleVoiceVerified()) {
            new LoginDialogFragment().show(getFragmentManager(), LoginDialogFragment.TAG);
            // If the user decides they do not want to login, uncheck the google voice toggle.
            gvCheckBox.setChecked(false);
        }
    }

    public void onEventMainThread(LoginService.LoginSuccessEvent event) {
        gvCheckBox.setChecked(true);
    }

    public void onEventMainThread(UiUtils.LabelColorChangeEvent labelColorChanged) {
        labelEditText.setBackgroundColor(labelColorChanged.getLabelColor());
        // Stored directly, because updateMessage does not copy the label color.
        message.setLabelColor(labelColorChanged.getLabelColor());
    }

    public void onEventMainThread(DatePickerDialogFragment.DateSetEvent dateSet) {
        // Calendar.MONTH is zero-based, so getMonthOfYear must be too (0 for January). The hour
        // and minute stay unchanged.
        calendar.set(Calendar.YEAR, dateSet.getYear());
        calendar.set(Calendar.MONTH, dateSet.getMonthOfYear());
        calendar.set(Calendar.DAY_OF_MONTH, dateSet.getDayOfMonth());
        updateDateWidgets();
        updateMessage();
    }

    private void updateDateWidgets() {
        TitanDateUtils.DisplayDate date = TitanDateUtils.getDisplayDate(calendar);
        monthTextView.setText(date.getMonthName());
        numOfDayTextView.setText(date.getNumberOfDay());
        dayTextView.setText(date.getDayName());
        yearTextView.setText(date.getNumberOfYear());
    }

    public void onEventMainThread(TimePickerDialogFragment.TimeSetEvent timeSetEvent) {
        // Only the hour and minute change, so picking 9:30 on the 5th gives 9:30 on the 5th.
        // Seconds and milliseconds keep their earlier values.
        calendar.set(Calendar.HOUR_OF_DAY, timeSetEvent.getHourOfDay());
        calendar.set(Calendar.MINUTE, timeSetEvent.getMinute());
        hourMinTextView.setText(TitanDateUtils.prettyTimeFormat(calendar));
        updateMessage();
    }

    public void onEventMainThread(FrequencyDialogFragment.FrequencySetEvent event) {
        int frequencyPosition = event.getFrequencyPositionInList();
        // updateMessage later sets the frequency again from the button text and the frequencies
        // array, overwriting this value.
        message.setFrequency(AlarmUtils.getInternalFrequencyBy(frequencyPosition));
        frequencyButton.setText(AlarmUtils.getFrequencyResIdBy(frequencyPosition));
        updateMessage();
    }

    public void onEventMainThread(EditContactsEvent editContactsEvent) {
        long[] removedIds = editContactsEvent.getRemovedContactIds();
        if (removedIds.length > 0) {
            for (long removedId : removedIds) {
                // Ids that are not in the map are ignored.
                selectedContacts.remove(removedId);
            }
        }
        updateRecipients();
        updateMessage();
    }

    private void updateRecipients() {
        String formattedContacts = ContactUtils.asPrettyList(selectedContacts);
        recipientsTextView.setText(formattedContacts);
        // Moves the cursor to the end of the list, so further typing appends after the last
        // recipient.
        recipientsTextView.setSelection(formattedContacts.length());
        updateMessage();
    }

    private String getTextMessage() {
        // Trimmed, so a message of only spaces counts as empty.
        return messageEditText.getText().toString().trim();
    }

    private boolean isValidScheduledTextMessage() {
        if (isValidTextMessage()) {
            // Rejects only times strictly before now. A time equal to the current millisecond
            // passes.
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                Toast.makeText(getActivity(), R.string.set_time_is_expired, Toast.LENGTH_LONG).show();
            } else {
                return true;
            }
        }

        return false;
    }

    private boolean isValidTextMessage() {
        // Checks contacts first, so only the first failing field gets an error and focus.
        if (selectedContacts.isEmpty()) {
            setFocusedError(R.string.please_set_atleast_one_contact, recipientsTextView);
            UiUtils.openKeyboard(getActivity());
        } else if (getTextMessage().isEmpty()) {
            setFocusedError(R.string.your_message_is_empty, messageEditText);
            UiUtils.openKeyboard(getActivity());
        } else {
            return true;
        }
        return false;
    }

    public void setFocusedError(int resId, EditText editText) {
        editText.setError(getString(resId));
        editText.requestFocus();
    }


    private void saveAsDraft() {
        Bus.post(new ControllerEvents.DraftSavedEvent());
        // Copies the current edits into the message. The type is left unset here, unlike when
        // scheduling.
        updateMessage();
        controller.saveDraftAsync(message);
    }

    private void scheduleMessage() {
        Bus.post(new ControllerEvents.MessageScheduledEvent());
        // New messages and drafts have their id reset to 0 before scheduling, while an edited
        // scheduled message keeps its id.
        if (message.isNewMessageOrDraft()) {
            message.setId(0L);
        }
        updateMessageFromWidgetsAndSetType();
        controller.scheduleMessageAsync(message);
    }

    private void updateMessageFromWidgetsAndSetType() {
        updateMessage();
        message.setType(getMessageType());
    }

    private void updateMessage() {
        // Copies the label, date, text, frequency and contacts from the widgets and state. The
        // color and type are not copied.
        message.setLabel(labelEditText.getText().toString());
        message.setDate(calendar.getTimeInMillis());
        message.setMessage(getTextMessage());
        message.setFrequency(AlarmUtils.getInternalFrequency(getFrequency(), frequencies));
        message.setContacts(SimpleContact.toListString(selectedContacts));
    }

    private String getFrequency() {
        return frequencyButton.getText().toString();
    }

    private String getMessageType() {
        // Returns "2" when the Google Voice box is checked and "0" otherwise. setType stores the
        // result.
        return gvCheckBox.isChecked() ? "2" : "0";
    }

    private static <T> T findView(int id, View view) {
        return (T) view.findViewById(id);
    }

    //Toolbar item clicked
    public boolean onMenuItemClick(MenuItem item) {
        // Saving a draft always closes the screen. Scheduling closes it only when validation
        // passes; otherwise it returns false and the screen stays.
        int itemId = item.getItemId();
        boolean consumedEvent = true;
        if (itemId == R.id.saveAsDraftActionItem) {
            saveAsDraft();
            getFragmentManager().popBackStack();
        } else if (itemId == R.id.scheduleMessageActionItem) {
            if (isValidScheduledTextMessage()) {
                scheduleMessage();
                getFragmentManager().popBackStack();
            } else {
                consumedEvent = false;
            }
        } else {
            consumedEvent = false;
        }
        return consumedEvent;
    }
}
