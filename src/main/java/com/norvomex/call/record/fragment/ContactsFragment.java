package com.norvomex.call.record.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.norvomex.call.record.R;
import com.norvomex.call.record.adapter.ContactListAdapter;
import com.norvomex.call.record.adapter.ContactPickerAdapter;
import com.norvomex.call.record.db.CallRecordDatabase;
import com.norvomex.call.record.model.StringPair;
import com.norvomex.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact picker: header row for strangers, then all contacts. Selections are mirrored into
 * "select_table_name", and the stranger choice into the "stranger" preference.
 */
public class ContactsFragment extends Fragment {
    private View rootView;
    private View headerView;
    private ListView contactsListView;
    private ListView searchResultListView;

    private List<StringPair> contacts;
    private List<StringPair> selectedContacts = new ArrayList<>();
    private List<StringPair> searchResults = new ArrayList<>();

    private ContactListAdapter contactsAdapter;
    private ContactPickerAdapter searchAdapter;

    private CallRecordDatabase dbHelper;

    private ImageView strangeHeadButton;
    private EditText searchBox;
    private ImageView searchButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ivy_record_contacts_fragment, container, false);

        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ivy_record_head, null);

        contactsListView = (ListView) rootView.findViewById(R.id.ivy_record_contacts_list);
        searchResultListView = (ListView) rootView.findViewById(R.id.ivy_record_contacts_search_result_list);

        contactsListView.setOnItemClickListener(contactItemClickListener);

        strangeHeadButton = (ImageView) headerView.findViewById(R.id.ivy_record_strange_head_select_btn);

        searchBox = (EditText) rootView.findViewById(R.id.ivy_record_contacts_search_box);
        searchButton = (ImageView) rootView.findViewById(R.id.ivy_record_contacts_search_btn);

        searchBox.addTextChangedListener(searchTextWatcher);

        // The stranger flag is stored inverted: false (also the default when unset) shows the
        // selected icon, true shows the unselected one. The header click below keeps this mapping.
        Boolean stranger = (Boolean) PrefsUtil.getValue(getActivity(), "_share_fill_", "stranger", false);
        if (!stranger) {
            strangeHeadButton.setImageResource(R.drawable.ivy_record_btn_selected);
        }
        SQLiteDatabase db = null;
        try {
            dbHelper = CallRecordDatabase.getInstance(getActivity());
            db = dbHelper.getWritableDatabase();
            contacts = dbHelper.queryContacts(db, "contacts_table_name");
            // This replaces the initial empty list with a separate query result. Its objects are
            // distinct from those in contacts, so they are matched by value in findSelected.
            selectedContacts = dbHelper.queryContacts(db, "select_table_name");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        // The header goes in before setAdapter; on older platform versions adding a header after
        // the adapter is set throws.
        contactsListView.addHeaderView(headerView);
        contactsAdapter = new ContactListAdapter(getActivity(), contacts, selectedContacts);
        contactsListView.setAdapter(contactsAdapter);
    }

    private AdapterView.OnItemClickListener contactItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the stranger header, so contact rows are shifted by one. For
                    // example, position 3 maps to contacts.get(2).
                    if (position == 0) {
                        Boolean stranger = (Boolean) PrefsUtil.getValue(getActivity(), "_share_fill_", "stranger", false);
                        if (stranger) {
                            strangeHeadButton.setImageResource(R.drawable.ivy_record_btn_selected);
                            PrefsUtil.putValue(getActivity(), "_share_fill_", "stranger", false);
                        } else {
                            strangeHeadButton.setImageResource(R.drawable.ivy_record_btn_unslected);
                            PrefsUtil.putValue(getActivity(), "_share_fill_", "stranger", true);
                        }

                    } else {
                        StringPair contact = contacts.get(position - 1);
                        StringPair selected = findSelected(selectedContacts, contact);

                        if (selected != null) {
                            // Removing the instance returned by findSelected always hits an
                            // element actually in the list, whatever StringPair.equals does.
                            selectedContacts.remove(selected);
                            updateSelectionInDb(selected, false);
                        } else {
                            selectedContacts.add(contact);
                            updateSelectionInDb(contact, true);
                        }

                        // refresh this contact
                        contactsAdapter.setSelectedContacts(selectedContacts);
                    }
                }
            };


    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs before every edit. It rebuilds the adapter over the shared searchResults list,
            // so onTextChanged only mutates that list and calls notifyDataSetChanged.
            searchAdapter = new ContactPickerAdapter(getActivity(), searchResults);
            searchResultListView.setVisibility(View.VISIBLE);
            searchResultListView.setAdapter(searchAdapter);
            searchResultListView.setOnItemClickListener(searchResultClickListener);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (searchResults != null) {
                // Results are rebuilt from the full contact list on every change, never narrowed
                // from the previous results.
                searchResults.clear();
            }
            if (s != null && s.length() > 0) {
                for (StringPair contact : contacts) {
                    // Case-sensitive substring test on either value, so "ann" does not match
                    // "Ann".
                    if (contact.second.contains(s) || contact.first.contains(s)) {
                        searchResults.add(contact);
                    }
                }
                searchAdapter.notifyDataSetChanged();
            } else {
                // Empty text hides the list; the results were already cleared above.
                searchResultListView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private AdapterView.OnItemClickListener searchResultClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (selectedContacts != null) {
                        // The search list has no header, so its positions index searchResults
                        // directly.
                        StringPair contact = searchResults.get(position);
                        StringPair selected = findSelected(selectedContacts, contact);

                        if (selected != null) {
                            selectedContacts.remove(selected);
                            updateSelectionInDb(selected, false);
                        } else {
                            selectedContacts.add(contact);
                            updateSelectionInDb(contact, true);
                        }

                        // refresh this contact
                        contactsAdapter.setSelectedContacts(selectedContacts);
                    }
                }
            };

    /**
     * Flips select-all using the separate "check_state" preference, which defaults to true. The
     * first call with nothing stored therefore clears everything. Each branch also resets the
     * stranger flag and icon to match.
     */
    public void toggleSelectAll(){
        Boolean checkAll = (Boolean) PrefsUtil.getValue(getActivity(), "_share_fill_", "check_state", true);
        if (!checkAll) {
            strangeHeadButton.setImageResource(R.drawable.ivy_record_btn_selected);
            PrefsUtil.putValue(getActivity(), "_share_fill_", "stranger", false);
            selectedContacts.clear();
            // The table is emptied first so re-inserting every contact leaves no duplicates.
            clearSelectionInDb();
            for (StringPair contact : contacts) {
                selectedContacts.add(contact);
                // One insert per contact, each opening and closing its own database handle.
                updateSelectionInDb(contact, true);
            }
            PrefsUtil.putValue(getActivity(), "_share_fill_", "check_state", true);
        } else {
            strangeHeadButton.setImageResource(R.drawable.ivy_record_btn_unslected);
            PrefsUtil.putValue(getActivity(), "_share_fill_", "stranger", true);
            selectedContacts.clear();
            clearSelectionInDb();
            PrefsUtil.putValue(getActivity(), "_share_fill_", "check_state", false);
        }
        if (contactsAdapter != null) {
            contactsAdapter.setSelectedContacts(selectedContacts);
        }
    }

    /**
     * Returns the list's own element, or null when no entry matches both values. TextUtils.equals
     * treats two nulls as equal.
     */
    private StringPair findSelected(List<StringPair> selectedContacts, StringPair contact) {
        for (StringPair selected : selectedContacts) {
            if (TextUtils.equals(contact.first, selected.first) &&
                    TextUtils.equals(contact.second, selected.second)) {
                return selected;
            }
        }
        return null;
    }

    /**
     * Returns quietly when detached or on any database error. The caller has already changed the
     * in-memory list by then.
     */
    private void updateSelectionInDb(StringPair pair, boolean isSelected) {
        if (pair == null || getActivity() == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            if (dbHelper == null) {
                dbHelper = CallRecordDatabase.getInstance(getActivity());
            }
            db = dbHelper.getWritableDatabase();
            // clearSelectionInDb drops and recreates this table, so its existence is checked
            // before each write.
            if(!dbHelper.tableExists(db, "select_table_name")){
                dbHelper.createContactTable(db, "select_table_name");
            }
            if (isSelected) {
                dbHelper.insertContact(db, "select_table_name", pair);
            } else {
                dbHelper.deleteContact(db, "select_table_name", pair);
            }
        } catch (Exception e) {
            return;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    private void clearSelectionInDb() {
        if (getActivity() == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            if (dbHelper == null) {
                dbHelper = CallRecordDatabase.getInstance(getActivity());
            }
            db = dbHelper.getWritableDatabase();
            // Drop plus create is how the selection table is emptied.
            dbHelper.dropTable(db, "select_table_name");
            dbHelper.createContactTable(db, "select_table_name");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
