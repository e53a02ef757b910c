/*
 * Full-width destination search pop-up whose list follows the text typed into its field. Every
 * edit goes to afterTextChanged, then handleSearchKeyChanged, which asks the search listener for
 * matching PoiName entries and pushes them into the adapter. A tapped row hands that entry's id to
 * the item listener. The views exist only after the first show runs onCreate, but both listeners
 * are read at event time, so they can be set at any point; dismissing the window empties the
 * field.
 */
package com.torbelio.android.cityguide.popwindow;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.adapter.DestSearchAdapter;
import com.torbelio.android.cityguide.db.domain.PoiName;

import java.util.List;

/**
 * 目的地搜索pop
 */
public class DestSearchWindow extends PopWindow {

    private EditText                        mEditTextSearch;
    private ImageButton                     ibtnClear;

    private DestSearchAdapter               mDestSearchAdapter;

    private OnSearchKeyChangedListener      mOnSearchKeyChangedLisn;
    private OnDestItemClickListener         mOnDestItemClickLisn;

    public DestSearchWindow(Context context) {
        // Fills the parent's width and wraps the content's height.
        super(context,
              LayoutParams.FILL_PARENT,
              WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.pop_dest_search);
        initData();
        initContentView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the text fires the watcher, so the search listener is asked with an empty key
        // and the list is reset before the next show; the length check skips that extra query when
        // the field is already empty.
        if (mEditTextSearch.getText().length() != 0) {
            mEditTextSearch.setText(null);
        }
    }

    private void initData() {
        mDestSearchAdapter = new DestSearchAdapter((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    private void initContentView() {
        RelativeLayout rlLayoutRoot = (RelativeLayout) findViewById(R.id.rlLayoutRoot);
        // A touch that reaches the root layout itself closes the window; returning false leaves
        // the event unconsumed.
        rlLayoutRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isShowing()) {
                    dismiss();
                }
                return false;
            }
        });

        // mEditTextSearch
        mEditTextSearch = (EditText) findViewById(R.id.etDestSearch);
        mEditTextSearch.setFocusable(true);
        mEditTextSearch.setFocusableInTouchMode(true);
        // Focus goes to the field so typing lands there as soon as the window shows.
        mEditTextSearch.requestFocus();
        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the ones made in code by the clear button and
                // by onStop.
                handleSearchKeyChanged(s.toString());
            }
        });

        // ibtnClear
        ibtnClear = (ImageButton) findViewById(R.id.ibtnClear);
        ibtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text goes through the watcher, so clearing also reloads the list
                // for an empty key.
                mEditTextSearch.setText("");
            }
        });


        ListView lv = (ListView) findViewById(R.id.lvPoiList);
        lv.setAdapter(mDestSearchAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnDestItemClickLisn != null) {
                    // The position indexes the adapter's current data, so the id passed on is that
                    // of the entry shown in the tapped row.
                    mOnDestItemClickLisn.onDestItemClick(mDestSearchAdapter
                            .getItem(position).getId());
                }
            }
        });
    }

    private void handleSearchKeyChanged(String key) {
        // With no search listener set, the list keeps whatever data it last had.
        if (mOnSearchKeyChangedLisn != null) {
            List<PoiName> poiBases = mOnSearchKeyChangedLisn.onSearchKeyChanged(key);
            mDestSearchAdapter.setData(poiBases);
            mDestSearchAdapter.notifyDataSetChanged();
        }

    }

    public void setOnDestItemClickListener(OnDestItemClickListener lisn) {
        mOnDestItemClickLisn = lisn;
    }

    public void setOnSearchKeyChangedListener(OnSearchKeyChangedListener lisn) {
        mOnSearchKeyChangedLisn = lisn;
    }

    public static interface OnSearchKeyChangedListener {
        List<PoiName> onSearchKeyChanged(String key);
    }

    public static interface OnDestItemClickListener {
        void onDestItemClick(int mddid);
    }
}
