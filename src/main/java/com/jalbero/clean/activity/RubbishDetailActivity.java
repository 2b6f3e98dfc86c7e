/*
 * Shows a list of junk files handed over by title: the intent's title extra keys a weak reference
 * in ObjectCache, whose list is sorted with ChildSizeComparator and bound to a RecyclerView. Each
 * row shows the formatted size, the file name and a fixed file icon. If the reference is absent or
 * its list has been collected, an empty list is shown.
 */
package com.jalbero.clean.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbero.clean.R;
import com.jalbero.clean.base.CleanBaseFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ixvalor.model.JunkFile;
import ixvalor.sort.ChildSizeComparator;
import ixvalor.util.GarbageDbUtils;
import ixvalor.util2.ObjectCache;

public class RubbishDetailActivity extends CleanBaseFragmentActivity {

    public RubbishAdapter adapter;
    /**
     * Read from the title extra in initViewAndEvent; it is both the cache key and the text
     * onCreate passes to setTitleBar.
     */
    public String pageTitle;

    @Override
    public void initViewAndEvent() {
        pageTitle = getIntent().getStringExtra("title");
        WeakReference<Object> reference = ObjectCache.instance.cache.get(pageTitle);
        // The weak reference may already be cleared, so get can return null and is checked below.
        List<JunkFile> files = (List<JunkFile>) (reference != null ? reference.get() : null);
        if (files == null) {
            files = new ArrayList<>();
        }
        // Sorting works on the cached list itself, so its order changes for anything else holding
        // that list.
        Collections.sort(files, new ChildSizeComparator());

        RecyclerView listView = findViewById(R.id.rv_list);
        // Fixed size tells RecyclerView that item changes do not resize the list view itself.
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RubbishAdapter(files);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_ly_activity_rubbish_detail);
        GarbageDbUtils.setTitleBar(activity, pageTitle, true, false);
    }

    public class RubbishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<JunkFile> items;

        /**
         * The adapter keeps the given list rather than a copy.
         */
        public RubbishAdapter(List<JunkFile> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.clean_ly_item_rubbish, parent, false);
            return new RubbishItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            RubbishItemHolder holder = (RubbishItemHolder) viewHolder;
            JunkFile item = items.get(position);
            // Sizes are formatted with the same helper the boost screen uses for its result.
            holder.sizeView.setText(GarbageDbUtils.formatSize(item.size));
            holder.titleView.setText(item.fileName);
            holder.iconView.setImageResource(R.drawable.clean_icon_file);
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class RubbishItemHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView sizeView;
            public ImageView iconView;
            public View contentView;

            public RubbishItemHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
                sizeView = itemView.findViewById(R.id.tv_size);
                iconView = itemView.findViewById(R.id.iv_icon);
                // content_view is the row's clickable area; the other three views carry the bound
                // data.
                contentView = itemView.findViewById(R.id.content_view);
            }
        }
    }

}
