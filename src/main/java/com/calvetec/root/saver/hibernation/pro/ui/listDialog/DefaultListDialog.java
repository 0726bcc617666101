package com.calvetec.root.saver.hibernation.pro.ui.listDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calvetec.root.saver.hibernation.pro.R;
import com.tafayor.taflib.ui.PersistingDialogFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A dialog listing the entries of an EntryFactory under their section headers. In single mode a
 * tap picks one entry; in multiple mode the user ticks rows and OK hands the ticked ones on.
 */
public class DefaultListDialog extends PersistingDialogFragment {
    public static String TAG = "DefaultListDialog";
    public static final int SELECTION_MODE_SINGLE = 0;
    public static final int SELECTION_MODE_MULTIPLE = 1;

    public interface EntryFactory {
        List<Entry> buildEntries();

        Drawable buildIcon(Entry entry);

        Drawable buildEndIcon(Entry entry);
    }

    public interface ItemSelectionListener {
        void onItemSelected(Entry entry);

        void onItemsSelected(List<Entry> entries);
    }

    private String mTitle;
    private EntryFactory mFactory;
    private int mTheme;
    private int mSelectionMode = SELECTION_MODE_SINGLE;
    private List<Entry> mEntries = new ArrayList<>();
    private Set<Entry> mChecked = new HashSet<>();
    private CopyOnWriteArrayList<ItemSelectionListener> mListeners = new CopyOnWriteArrayList<>();

    public DefaultListDialog() {
    }

    public DefaultListDialog(String title, EntryFactory factory) {
        mTitle = title;
        mFactory = factory;
    }

    public void setTheme(int theme) {
        mTheme = theme;
    }

    public void setSelectionMode(int mode) {
        mSelectionMode = mode;
    }

    public void addItemSelectionListener(ItemSelectionListener listener) {
        mListeners.addIfAbsent(listener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mFactory != null && mEntries.isEmpty()) {
            List<Entry> entries = mFactory.buildEntries();
            if (entries != null) mEntries = entries;
        }
        final EntryAdapter adapter = new EntryAdapter();
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Entry entry = mEntries.get(position);
                if (entry.isHeader()) return;
                if (mSelectionMode == SELECTION_MODE_MULTIPLE) {
                    if (!mChecked.remove(entry)) mChecked.add(entry);
                    adapter.notifyDataSetChanged();
                } else {
                    for (ItemSelectionListener listener : mListeners) listener.onItemSelected(entry);
                    dismiss();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), mTheme)
                .setTitle(mTitle)
                .setView(listView)
                .setNegativeButton(android.R.string.cancel, null);
        if (mSelectionMode == SELECTION_MODE_MULTIPLE) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List<Entry> selected = new ArrayList<>();
                    for (Entry entry : mEntries) {
                        if (mChecked.contains(entry)) selected.add(entry);
                    }
                    for (ItemSelectionListener listener : mListeners) listener.onItemsSelected(selected);
                }
            });
        }
        return builder.create();
    }

    class EntryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mEntries.size();
        }

        @Override
        public Entry getItem(int position) {
            return mEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return !mEntries.get(position).isHeader();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_dialog, parent, false);
            Entry entry = mEntries.get(position);
            TextView title = row.findViewById(R.id.title);
            ImageView icon = row.findViewById(R.id.icon);
            ImageView endIcon = row.findViewById(R.id.end_icon);
            CheckBox check = row.findViewById(R.id.check);

            title.setText(entry.getTitle());
            title.setTypeface(null, entry.isHeader() ? Typeface.BOLD : Typeface.NORMAL);
            icon.setVisibility(entry.isHeader() ? View.GONE : View.VISIBLE);
            icon.setImageDrawable(entry.isHeader() ? null : mFactory.buildIcon(entry));
            Drawable end = entry.isHeader() ? null : mFactory.buildEndIcon(entry);
            endIcon.setImageDrawable(end);
            endIcon.setVisibility(end == null ? View.GONE : View.VISIBLE);
            check.setVisibility(!entry.isHeader() && mSelectionMode == SELECTION_MODE_MULTIPLE ? View.VISIBLE : View.GONE);
            check.setChecked(mChecked.contains(entry));
            return row;
        }
    }
}
