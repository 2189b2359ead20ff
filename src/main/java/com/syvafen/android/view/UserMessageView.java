/*
 * Shows a titled list of message items with a "see more" button. setMessages uses
 * GenericRecyclerAdapter to create and bind one view per item, then adds them directly to a
 * LinearLayout. All items are built at once and none are recycled. Both the button and any tapped
 * item call the same OnSeeMoreClickListener. That listener is read at click time, so it can be set
 * before or after the messages.
 */
package com.syvafen.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnorex.voiturelib.R;
import com.syvafen.android.data.model.generic.GenericItem;
import com.syvafen.android.adapter.GenericRecyclerAdapter;
import com.raltatia.cobalt.presentation.view.ClickableViewHolder;
import com.raltatia.cobalt.presentation.view.SectionLayout;

import java.util.List;

public class UserMessageView extends SectionLayout {
    protected TextView mTitleView;
    protected LinearLayout mMessagesView;
    protected Button mSeeMoreButton;

    private OnSeeMoreClickListener mOnSeeMoreClickListener;

    public UserMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_user_message, this);

        mTitleView = findViewById(R.id.match_messages_title);
        mMessagesView = findViewById(R.id.match_messages_list);
        mSeeMoreButton = findViewById(R.id.match_messages_seeMore);

        // android:title gives the heading, and an empty one hides it. seeMoreText gives the button
        // label.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserMessageView, 0, 0);
        CharSequence title = a.getText(R.styleable.UserMessageView_android_title);
        setTitle(title);
        CharSequence moreText = a.getString(R.styleable.UserMessageView_seeMoreText);
        setMoreButtonText(moreText);
        a.recycle();

        mSeeMoreButton.setOnClickListener(view -> {
            if (mOnSeeMoreClickListener != null) {
                mOnSeeMoreClickListener.onSeeMoreClick();
            }
        });
    }

    public void setMessages(List<GenericItem> messages, boolean invalidateHighlight) {
        // Each call builds a new adapter. Item clicks ignore the position and act like the button.
        // Long clicks return false, so they are not consumed.
        final GenericRecyclerAdapter adapter = new GenericRecyclerAdapter(getContext(), invalidateHighlight, new ClickableViewHolder.OnClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (mOnSeeMoreClickListener != null) {
                    mOnSeeMoreClickListener.onSeeMoreClick();
                }
            }

            @Override
            public boolean onLongClick(View view, int position) {
                return false;
            }
        });

        adapter.addItems(messages);

        // Old rows are removed so that a repeated call replaces the list instead of adding to it.
        mMessagesView.removeAllViews();

        for (int i = 0; i < messages.size(); i++) {
            int viewType = adapter.getItemViewType(i);
            // The holder is created with mMessagesView as parent so the item layout gets matching
            // layout params. The item is then bound at index i and its view added in list order.
            RecyclerView.ViewHolder viewHolder = adapter.onCreateViewHolder(mMessagesView, viewType);
            adapter.onBindViewHolder(viewHolder, i);

            mMessagesView.addView(viewHolder.itemView);
        }
    }

    public void setTitle(CharSequence title) {
        // A hidden title keeps its old text; only its visibility changes.
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
            mTitleView.setVisibility(VISIBLE);
        } else {
            mTitleView.setVisibility(GONE);
        }
    }

    public void setMoreButtonText(CharSequence text) {
        mSeeMoreButton.setText(text);
    }

    /**
     * Passing null makes the button and item clicks do nothing.
     */
    public void setOnSeeMoreClickListener(OnSeeMoreClickListener listener) {
        mOnSeeMoreClickListener = listener;
    }

    public interface OnSeeMoreClickListener {
        void onSeeMoreClick();
    }
}
