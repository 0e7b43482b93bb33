/*
 * Shows a scrolling list of saved recognition results, either the collection or the history,
 * according to the "iscollect" argument read in onAttach. onViewCreated sets up the list, an
 * empty-state text and the adapter. loadData then fetches rows from DBManager as a bolts Task and
 * hands them to the adapter on the main thread. While it shows the collection, change events add a
 * result to the top of the list or remove it, so the page follows collect and uncollect actions
 * made elsewhere. Tapping a row opens MusicResultActivity with that row's result.
 */
package com.solnevik.musicrecognize.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solnevik.musicrecognize.R;
import com.solnevik.musicrecognize.core.BaseFragment;
import com.solnevik.musicrecognize.core.utils.BaseHolder;
import com.solnevik.musicrecognize.core.utils.SafeUtil;
import com.solnevik.musicrecognize.page.db.DBManager;
import com.solnevik.musicrecognize.page.event.CollectChangeEvent;
import com.solnevik.musicrecognize.page.javabean.MusicResult;
import com.solnevik.musicrecognize.view.FixRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectDetailFragment extends BaseFragment {

    @BindView(R.id.recycler)
    FixRecyclerView mRecycler;
    private ListAdapter adapter;
    /**
     * Defaults to the collection page, and stays true when there are no arguments or the key is
     * absent.
     */
    private boolean isCollect = true;


    // Loads either the collected results or the history, depending on the "iscollect" argument
    private void loadData() {
        Task<List<MusicResult>> task;
        if (isCollect) {
            task = DBManager.getInstance().getCollection();
        } else {
            task = DBManager.getInstance().getHistory();
        }
        // The continuation runs on the UI thread executor because it touches the adapter; a null
        // or empty result leaves the list as it was.
        task.continueWith(new Continuation<List<MusicResult>, Object>() {
            @Override
            public Object then(Task<List<MusicResult>> task) throws Exception {
                if (task != null && task.getResult() != null && !task.getResult().isEmpty()) {
                    adapter.setItems(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectChangeEvent(CollectChangeEvent event) {
        // The history page ignores these events. For example, an event with collect true puts its
        // result at index 0, and one with collect false removes the first item equal to it.
        if (isCollect && event != null) {
            if (event.collect) {
                adapter.addItem(event.result);
            } else {
                adapter.removeItem(event.result);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isCollect = bundle.getBoolean("iscollect", true);
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new ListAdapter();
        mRecycler.setAdapter(adapter);
        // A white, centred 17 dp text showing the nodata string is handed to the list as its empty
        // view.
        TextView tv = new TextView(getContext());
        tv.setText(R.string.nodata);
        tv.setTextColor(0xffffffff);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tv.setGravity(Gravity.CENTER);
        mRecycler.setEmptyView(tv);
        // Runs last because its continuation writes into the adapter created above.
        loadData();


    }

    class ListAdapter extends RecyclerView.Adapter<Holder> {
        /**
         * Backing list of the adapter; each mutator below ends with notifyDataSetChanged so the
         * list redraws.
         */
        ArrayList<MusicResult> items = new ArrayList<>();

        public void setItems(List<MusicResult> items) {
            if (items == null) {
                return;
            }
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void removeItem(MusicResult result) {
            for (MusicResult musicResult : items) {
                if (musicResult.equals(result)) {
                    // Breaking right after the removal keeps the for-each loop from advancing over
                    // a modified list, which would throw ConcurrentModificationException; only the
                    // first match is removed.
                    items.remove(musicResult);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        public void addItem(MusicResult result) {
            if (result == null) {
                return;
            }
            items.add(0, result);
            notifyDataSetChanged();
        }


        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // Whatever getOrNull returns is passed on; Holder.bind ignores null.
            holder.bind(SafeUtil.getOrNull(items, position));
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(parent);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recognize_list;
    }


    class Holder extends BaseHolder<MusicResult> {
        @BindView(R.id.image)
        ImageView mImage;
        @BindView(R.id.title)
        TextView mTitle;
        @BindView(R.id.singer)
        TextView mSinger;
        @BindView(R.id.date)
        TextView mDate;

        /**
         * Kept from the last bind so a click can pass the row's result to the detail screen.
         */
        private MusicResult result;

        public Holder(@NonNull ViewGroup parent) {
            super(parent, R.layout.holder_history);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(MusicResult bean) {

            if (bean == null) {
                return;
            }
            result = bean;
            mTitle.setText(bean.title);
            mSinger.setText(bean.singer);
            mDate.setText(bean.getFormatData("yyyy-MM-dd"));
            // The pic_bg drawable shows until Glide has loaded bean.image as a bitmap into the
            // row's image view.
            Glide.with(context).applyDefaultRequestOptions(new RequestOptions().placeholder(R.drawable.pic_bg))
                    .asBitmap()
                    .load(bean.image)
                    .into(mImage);
        }

        @OnClick(R.id.root)
        public void onViewClicked() {
            Intent intent = new Intent(context, MusicResultActivity.class);
            // Before the first non-null bind, result is still null and the extra carries null.
            intent.putExtra("result", result);
            context.startActivity(intent);
        }
    }


}
