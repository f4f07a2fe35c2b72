/*
 * Shows the passed-in contacts as a checklist and, when Done is pressed, posts an
 * EditContactsEvent with the ids of the contacts the user unchecked. The contacts travel in the
 * fragment arguments as one string built by SimpleContact.toListString. onCreate decodes that
 * string and fills three parallel arrays before onCreateDialog hands the names and check states to
 * the list. The checkbox listener writes into the same boolean array, so the array read on Done
 * holds the latest choices, and Cancel posts nothing.
 */
package com.solvalia.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;

import com.solvalia.android.event.EditContactsEvent;
import com.solvalia.android.io.model.SimpleContact;
import com.solvalia.android.titanmessage.R;
import com.solvalia.android.util.Bus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Dialog to display contacts.
 */
public class EditContactsDialogFragment extends BaseDialogFragment implements
        DialogInterface.OnClickListener,
        DialogInterface.OnMultiChoiceClickListener {

    public static final String TAG = EditContactsDialogFragment.class.getName();
    private List<SimpleContact> contacts;
    private boolean[] selectionsHolder;
    private String[] contactNames;
    
    public EditContactsDialogFragment() {
    }
    
    /**
     * Encodes the map as a single argument string, so the contacts are still there when the system
     * recreates the fragment.
     */
    public static EditContactsDialogFragment instance(Map<Long, SimpleContact> contacts) {
        Bundle args = new Bundle();
        args.putString("ContactsKey", SimpleContact.toListString(contacts));
        EditContactsDialogFragment fragment = new EditContactsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    public static DialogFragment findByTag(FragmentManager fragmentManager) {
        return (DialogFragment) fragmentManager.findFragmentByTag(TAG);
    }
    
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        final Map<Long, SimpleContact> contactsMap = getCurrentSelectedContacts();
        initializeArraysForMultiChoiceListView(contactsMap);
    }
    
    /**
     * Index i in contactNames, selectionsHolder and contacts always refers to the same contact, in
     * the map's value iteration order, and every contact starts checked. An empty map gives empty
     * arrays and an empty list.
     */
    private void initializeArraysForMultiChoiceListView(Map<Long, SimpleContact> contactsMap) {
        final int size = contactsMap.size();
        selectionsHolder = new boolean[size];
        contactNames = new String[size];
        contacts = new ArrayList<SimpleContact>(size);
        int index = 0;
        for (SimpleContact contact : contactsMap.values()) {
            contactNames[index] = contact.getName();
            selectionsHolder[index] = true;
            contacts.add(contact);
            index++;
        }
    }
    
    /**
     * Without arguments, as with a fragment made through the empty constructor, this returns an
     * empty map and the dialog shows no items.
     */
    private Map<Long, SimpleContact> getCurrentSelectedContacts() {
        Bundle args = getArguments();
        return args != null ? SimpleContact.toMap(args.getString("ContactsKey"))
                : new ArrayMap<Long, SimpleContact>();
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.edit_contacts);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.done, this);
        // The dialog uses selectionsHolder as its initial checked state, which is why onCreate
        // must have filled it first.
        builder.setMultiChoiceItems(contactNames, selectionsHolder, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selectionsHolder[which] = isChecked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The result array has one slot per contact, not one per unchecked contact: unchecked
        // positions hold the contact id and checked positions stay 0. For example, with three
        // contacts and only the second unchecked, it is {0, id2, 0}.
        int size = selectionsHolder.length;
        final long[] goneContacts = new long[size];
        for (int index = 0; index < size; index++) {
            if (!selectionsHolder[index]) {
                goneContacts[index] = contacts.get(index).getId();
            }
        }
        Bus.post(new EditContactsEvent(goneContacts));
    }
    
    @Override
    String getFragmentTag() {
        return TAG;
    }

}
