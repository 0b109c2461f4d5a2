/*
 * Keeps an in-memory list of original→replacement key code pairs. The list is read from a
 * persisted string shaped "orig,repl;orig,repl" when the initial value is set. A click opens a
 * reused list dialog. Tapping a row or pressing Add builds a fresh edit dialog with two key code
 * spinners. Its OK or Remove button changes the list, refreshes the list adapter, persists the
 * string and reloads KeyBindings, then reopens the list dialog. Edit dialogs are reached only from
 * the list dialog, so mappingList already exists when their buttons touch its adapter.
 */
package com.obvivik.deskdock.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.bindings.KeyBindings;

import java.util.ArrayList;
import java.util.Map;

/**
 * A preference that displays a dialog for specifying a list of key code replacements.
 */
public class KeymapPreference extends Preference
{
    /**
     * Order matches both the persisted string and the displayed rows; adapter positions index this
     * list directly.
     */
    private ArrayList<KeymapEntry> mappings = new ArrayList<>();

    /**
     * Built once, so its ListView and adapter stay bound to mappings for the life of the
     * preference.
     */
    private Dialog listDialog;
    /**
     * Rebuilt on every showEditDialog call, and each rebuild also replaces both spinner fields
     * below.
     */
    private Dialog editDialog;
    private ListView mappingList;
    private Spinner originalSpinner;
    private Spinner replacementSpinner;
    /**
     * Null while a new pair is being added. Otherwise it is the very object held in mappings,
     * which OK updates in place.
     */
    private KeymapEntry editingEntry;

    public KeymapPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * No equals override, so mappings.remove(entry) matches by object identity. The fields are
     * mutable so an edit changes the pair without replacing the list element.
     */
    private class KeymapEntry
    {
        public int originalCode;
        public int replacementCode;

        public KeymapEntry(int originalCode, int replacementCode) {
            this.originalCode = originalCode;
            this.replacementCode = replacementCode;
        }
    }

    public class KeymapAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mappings.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mappings.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0; the click handler works from position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Inflated rows cache their two TextViews in the view tag, so recycled rows skip the
            // findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.keymap_item, parent, false);
                holder = new ViewHolder();
                holder.originalView = convertView.findViewById(R.id.original);
                holder.replacementView = convertView.findViewById(R.id.replacement);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            KeymapEntry entry = mappings.get(position);
            holder.originalView.setText(KeyCodes.getKeyName(entry.originalCode));
            holder.replacementView.setText(KeyCodes.getKeyName(entry.replacementCode));
            return convertView;
        }

        class ViewHolder {
            public TextView originalView;
            public TextView replacementView;
        }
    }

    @Override
    protected void onClick()
    {
        showListDialog();
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
    {
        super.onSetInitialValue(restorePersistedValue, defaultValue);
        // Appends the stored pairs to mappings without clearing it, relying on the field starting
        // empty.
        loadMappings();
    }

    private void loadMappings() {
        // With nothing stored, "".split(";") yields one empty string, which is skipped, so the
        // list stays empty.
        String value = getPersistedString("");
        String[] entries = value.split(";");
        for (String entry : entries) {
            if (entry.length() == 0)
                continue;
            // For example, "24,25;82,4" gives the pairs 24→25 and 82→4. A piece without two
            // integer parts throws from parseInt or the array index.
            String[] parts = entry.split(",");
            int originalCode = Integer.parseInt(parts[0]);
            int replacementCode = Integer.parseInt(parts[1]);
            mappings.add(new KeymapEntry(originalCode, replacementCode));
        }
    }

    private void saveMappings() {
        String value = "";
        for (KeymapEntry entry : mappings) {
            // The separator goes only before the second and later pairs, matching what
            // loadMappings reads; an empty list persists "".
            if (value.length() > 0)
                value += ";";
            value += entry.originalCode + "," + entry.replacementCode;
        }
        persistString(value);
        // Reload the key bindings
        KeyBindings.load(getContext());
    }

    private View createEditView() {
        // Create the view
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.keymap_detail, null);
        // Add key code labels to first spinner
        originalSpinner = layout.findViewById(R.id.original_spinner);
        // Each spinner gets its own adapter over KeyCodes.getKeyInfoList(). Each item is a map
        // whose "name" and "description" fill the two text views and whose "code" string the OK
        // handler parses.
        SimpleAdapter adapter = new SimpleAdapter(getContext(),
            KeyCodes.getKeyInfoList(), R.layout.keymap_keycode_item,
            new String[] {"name", "description"},
            new int[] {android.R.id.text1, android.R.id.text2});
        adapter.setDropDownViewResource(R.layout.keymap_keycode_item);
        originalSpinner.setAdapter(adapter);
        // Add key code labels to second spinner
        replacementSpinner = layout.findViewById(R.id.replacement_spinner);
        adapter = new SimpleAdapter(getContext(),
            KeyCodes.getKeyInfoList(), R.layout.keymap_keycode_item,
            new String[] {"name", "description"},
            new int[] {android.R.id.text1, android.R.id.text2});
        adapter.setDropDownViewResource(R.layout.keymap_keycode_item);
        replacementSpinner.setAdapter(adapter);
        // Return the fully initialized view
        return layout;
    }

    private View createListView() {
        // Create the view
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.keymap_list, null);
        // Attach an adapter to fill the list with entries
        mappingList = layout.findViewById(R.id.mapping);
        // The adapter reads mappings live, so notifyDataSetChanged after a change is enough to
        // redraw the rows.
        mappingList.setAdapter(new KeymapAdapter());
        // Set click handler
        mappingList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Passes the list's own entry object so OK can edit it in place and Remove can
                // find it by identity.
                showEditDialog(mappings.get(position));
            }
        });
        // Return the fully initialized view
        return layout;
    }

    private void showListDialog() {
        // Built only once; later calls just reshow it. Add and Done need no dismiss call because
        // AlertDialog buttons close the dialog themselves.
        if (listDialog == null) {
            listDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.pref_keymap)
                    .setView(createListView())
                    .setPositiveButton(R.string.pref_keymap_add, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Null tells the edit dialog to add a new pair instead of editing one.
                            showEditDialog(null);
                        }
                    })
                    .setNegativeButton(R.string.pref_keymap_done, null)
                    .create();
        }
        listDialog.show();
    }

    private void showEditDialog(final KeymapEntry entry) {
        // Kept in a field for the OK listener, while the final parameter is captured by the Remove
        // listener.
        editingEntry = entry;

        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
            .setView(createEditView())
            .setTitle(R.string.pref_keymap_detail_title)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Get the binding from the spinners...
                    Map originalItem = (Map) originalSpinner.getSelectedItem();
                    Map replacementItem = (Map) replacementSpinner.getSelectedItem();
                    // Null selections leave mappings and storage untouched, but the list dialog
                    // still reopens below.
                    if (originalItem != null && replacementItem != null) {
                        int originalCode = Integer.parseInt((String) originalItem.get("code"));
                        // The map's "code" value is a decimal string, so a non-numeric value would
                        // throw here.
                        int replacementCode = Integer.parseInt((String) replacementItem.get("code"));
                        // And add / update the mapping...
                        if (editingEntry == null)
                            mappings.add(new KeymapEntry(originalCode, replacementCode));
                        else {
                            editingEntry.originalCode = originalCode;
                            editingEntry.replacementCode = replacementCode;
                        }
                        // Finally, refresh the mapping list and save all
                        ((BaseAdapter) mappingList.getAdapter()).notifyDataSetChanged();
                        // Saving after every single change keeps storage and KeyBindings in step
                        // with the visible list.
                        saveMappings();
                    }

                    // Close the dialog and show the list dialog again
                    dialog.dismiss();
                    // Reopens the same reused list dialog, which now shows the refreshed rows.
                    showListDialog();
                }
            });

        // Show different buttons depending on new vs. existing entry
        if (entry != null) {
            // Delete button deletes the binding and exits
            builder.setNegativeButton(R.string.pref_keymap_remove, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Removes by identity, so only this exact entry goes even if another pair has
                    // equal codes.
                    mappings.remove(entry);
                    ((BaseAdapter) mappingList.getAdapter()).notifyDataSetChanged();
                    saveMappings();
                    // Close the dialog and show the list dialog again
                    dialog.dismiss();
                    showListDialog();
                }
            });
            // Display the selection for existing entries
            originalSpinner.setSelection(KeyCodes.getKeyCodes().indexOf(entry.originalCode));
            // Preselection assumes spinner positions follow KeyCodes.getKeyCodes() order; a code
            // absent from that list gives index -1.
            replacementSpinner.setSelection(KeyCodes.getKeyCodes().indexOf(entry.replacementCode));
        } else {
            // Cancel button just closes and shows the list dialog again
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    showListDialog();
                }
            });
        }

        // Show the edit dialog
        editDialog = builder.create();
        // Each call replaces the reference, so only the most recent edit dialog is held.
        editDialog.show();
    }
}
