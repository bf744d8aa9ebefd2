/*
 * Builds a text list of the IM client's conversations each time the activity resumes, and opens
 * the tapped one in the chat UI. onResume fetches the list into mConversations and turns each
 * entry into one row. onListItemClick reads that same list by position, so rows and entries stay
 * aligned. getTitle serves both, so a row and the chat it opens show the same title.
 */
package com.app.lezhur.rongyun;

import android.app.ListActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat list: the conversations the IM client holds, the latest first, each with its title, unread
 * count and last message. A tap opens the conversation.
 */
public class ConversationListActivity extends ListActivity {

	/**
	 * Replaced on every resume together with the adapter; row position N is entry N here, so the
	 * two must never be refreshed apart.
	 */
	private List<RongIMClient.Conversation> mConversations = new ArrayList<RongIMClient.Conversation>();

	@Override
	protected void onResume() {
		super.onResume();
		mConversations = RongIMClient.getInstance().getConversationList();
		List<String> items = new ArrayList<String>();
		for (RongIMClient.Conversation c : mConversations) {
			String item = getTitle(c);
			// A conversation with 3 unread messages gets " (3)" after its title; zero or fewer
			// adds nothing.
			if (c.getUnreadMessageCount() > 0) {
				item += " (" + c.getUnreadMessageCount() + ")";
			}
			List<RongIMClient.Message> messages = c.getMessages();
			// Only a text last message adds a second line; an empty message list or any other
			// content type leaves the row at the title alone.
			if (!messages.isEmpty()
					&& messages.get(messages.size() - 1).getContent() instanceof RongIMClient.TextMessage) {
				item += "\n" + ((RongIMClient.TextMessage) messages.get(messages.size() - 1).getContent()).getContent();
			}
			items.add(item);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		RongIMClient.Conversation c = mConversations.get(position);
		RongIM.getInstance().startConversation(this, c.getConversationType(), c.getTargetId(), getTitle(c));
	}

	private String getTitle(RongIMClient.Conversation c) {
		if (c.getConversationTitle() != null) {
			return c.getConversationTitle();
		}
		// Fallback order: the conversation's own title, then the user info name for the target id,
		// then the raw target id.
		RongIMClient.UserInfo info = RongIM.getInstance().getUserInfo(c.getTargetId());
		return info != null ? info.getName() : c.getTargetId();
	}
}
