/*
 * Builds its screen in code from the intent's type and target id; the type is an enum constant
 * name, so a missing or unknown one makes onCreate throw. While resumed it is RongIM's mShowing
 * and clears the unread status. refresh reloads the whole conversation and names senders through
 * RongIM's user info. Only non-blank text is sent, and the box clears only when sendMessage
 * returns non-null.
 */
package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RongCloud IM kit's conversation screen (see RongIM): the title, the messages
 * ("name: text"), a text box (android.R.id.edit) and a send button (android.R.id.button1).
 */
public class ConversationActivity extends Activity {

	public static final String EXTRA_TYPE = "io.rong.imkit.type";
	public static final String EXTRA_TARGET_ID = "io.rong.imkit.target_id";

	private RongIMClient.ConversationType mType;
	private String mTargetId;
	private TextView mTitleView;
	private ArrayAdapter<String> mAdapter;
	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = RongIMClient.ConversationType.valueOf(getIntent().getStringExtra(EXTRA_TYPE));
		mTargetId = getIntent().getStringExtra(EXTRA_TARGET_ID);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitleView = new TextView(this);
		mTitleView.setId(android.R.id.title);
		mTitleView.setTextSize(18);
		root.addView(mTitleView);
		ListView listView = new ListView(this);
		listView.setId(android.R.id.list);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(mAdapter);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout inputBar = new LinearLayout(this);
		mEditText = new EditText(this);
		mEditText.setId(android.R.id.edit);
		inputBar.addView(mEditText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setId(android.R.id.button1);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mEditText.getText().toString();
				if (text.trim().length() > 0
						&& RongIM.getInstance().sendMessage(mType, mTargetId, new RongIMClient.TextMessage(text)) != null) {
					mEditText.setText("");
					refresh();
				}
			}
		});
		inputBar.addView(send);
		root.addView(inputBar);
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		RongIM.getInstance().mShowing = this;
		RongIMClient.getInstance().clearMessagesUnreadStatus(mType, mTargetId);
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (RongIM.getInstance().mShowing == this) {
			RongIM.getInstance().mShowing = null;
		}
	}

	boolean shows(RongIMClient.ConversationType type, String targetId) {
		return mType == type && mTargetId.equals(targetId);
	}

	void refresh() {
		RongIMClient.Conversation c = RongIMClient.getInstance().getConversation(mType, mTargetId);
		mTitleView.setText(c != null && c.getConversationTitle() != null ? c.getConversationTitle() : nameOf(mTargetId));
		List<String> lines = new ArrayList<String>();
		for (RongIMClient.Message m : c != null ? c.getMessages() : new ArrayList<RongIMClient.Message>()) {
			String text = m.getContent() instanceof RongIMClient.TextMessage
					? ((RongIMClient.TextMessage) m.getContent()).getContent() : "[消息]";
			lines.add(nameOf(m.getSenderUserId()) + ": " + text);
		}
		mAdapter.clear();
		mAdapter.addAll(lines);
	}

	private static String nameOf(String userId) {
		RongIMClient.UserInfo info = RongIM.getInstance().getUserInfo(userId);
		return info != null && info.getName() != null ? info.getName() : userId;
	}
}
