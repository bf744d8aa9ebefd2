/*
 * The constructor builds the form, fetches the stored info under a progress dialog and fills in
 * the fields. remoteUries records each existing picture's key in mPicKeys, indexed by its URI.
 * save uploads only the pictures that have no key yet, adds the new keys, then sends the text
 * fields and picture keys with SaveAuthenticInfo and detaches on success. mProgressDialog tracks
 * the one dialog shown at a time, and onSaveDone dismisses it.
 */
package com.app.lezhur.ui.personal;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.core.app.ManagedContextBase;
import com.app.lezhur.LzSubController;
import com.app.lezhur.account.Account;
import com.app.lezhur.domain.AuthenticatedInfo;
import com.app.lezhur.domain.RemotePic;
import com.app.lezhur.domain.web.LzStore;
import com.app.lezhur.ui.general.HeaderView;
import com.app.lezhur.ui.general.LzProgressDialog;
import com.app.lezhur.ui.general.PicSelectionView;
import com.app.lezhur.ui.utils.UpLoadPicUtils;
import com.app.ui.utils.UiUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 认证信息: the user's authentication data as the server holds it, edited and saved back. New
 * pictures are uploaded first; the save sends the keys of the first two pictures of each group.
 */
public class AuthenticController extends LzSubController {

	/**
	 * The account used for the fetch, for picture uploads and for the save.
	 */
	private final Account mAccount;
	private final EditText mRealNameView;
	private final EditText mCardNumberView;
	private final EditText mBankAccountView;
	private final EditText mAliAccountView;
	private final EditText mAddressView;
	/**
	 * The two picture groups. Only the first two URIs of each are sent on save.
	 */
	private final PicSelectionView mCardPicsView;
	private final PicSelectionView mZsPicsView;
	// The server's key of each picture already uploaded, by its URL or local path.
	private final Map<String, String> mPicKeys = new HashMap<String, String>();
	/**
	 * The dialog showProgress opened last. It is null until the constructor's loading dialog
	 * appears.
	 */
	private LzProgressDialog mProgressDialog = null;

	public AuthenticController(ManagedContextBase context, Account account) {
		super(context);
		mAccount = account;
		LinearLayout rootView = new LinearLayout(getContext());
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setBackgroundColor(Color.parseColor("#eeeeee"));
		HeaderView headerView = new HeaderView(getContext());
		headerView.setHasBackButton(true);
		headerView.setCenterTitle("认证信息");
		headerView.addRightButtonView("保存").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		rootView.addView(headerView);

		LinearLayout contentView = new LinearLayout(getContext());
		contentView.setOrientation(LinearLayout.VERTICAL);
		int padding = UiUtils.dip2px(getContext(), 15);
		contentView.setPadding(padding, 0, padding, padding);
		mRealNameView = addField(contentView, "真实姓名");
		mCardNumberView = addField(contentView, "身份证号");
		mBankAccountView = addField(contentView, "银行账号");
		mAliAccountView = addField(contentView, "支付宝账号");
		mAddressView = addField(contentView, "地址");
		addLabel(contentView, "身份证照片");
		mCardPicsView = new PicSelectionView(getContext());
		contentView.addView(mCardPicsView);
		addLabel(contentView, "证书照片");
		mZsPicsView = new PicSelectionView(getContext());
		contentView.addView(mZsPicsView);
		ScrollView scrollView = new ScrollView(getContext());
		scrollView.addView(contentView);
		rootView.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(rootView);

		// The fields are filled in before the user edits them.
		final LzProgressDialog loading = showProgress("正在加载...");
		// The loading dialog is dismissed on both outcomes. On error the fields stay empty, but
		// the page remains usable.
		LzStore.get().FetchAuthenticInfo(account, new LzStore.FetchAuthenticInfoHandler() {
			@Override
			public void onFetchAuthenticInfoOk(AuthenticatedInfo info) {
				loading.dismiss();
				mRealNameView.setText(info.mRealName);
				mCardNumberView.setText(info.mCardNumber);
				mBankAccountView.setText(info.mBankAccount);
				mAliAccountView.setText(info.mAliAccount);
				mAddressView.setText(info.mAddress);
				// The fetched pictures replace whatever each group showed. Empty slots are dropped
				// by remoteUries.
				mCardPicsView.setPicUries(remoteUries(info.mCardOne, info.mCardTwo));
				mZsPicsView.setPicUries(remoteUries(info.mZsOne, info.mZsTwo));
			}

			@Override
			public void onFetchAuthenticInfoError(String reason) {
				loading.dismiss();
				Toast.makeText(getContext(), reason, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void save() {
		final List<String> localPaths = new LinkedList<String>();
		// A URI that already has a key is on the server, from the fetch or an earlier upload, so
		// only the rest are queued. Card pictures come before certificate pictures, and that order
		// is what the upload results are matched against.
		for (String each : mCardPicsView.getPicUries()) {
			if (!mPicKeys.containsKey(each)) localPaths.add(each);
		}
		for (String each : mZsPicsView.getPicUries()) {
			if (!mPicKeys.containsKey(each)) localPaths.add(each);
		}
		showProgress("正在保存...");
		new UpLoadPicUtils(localPaths, new UpLoadPicUtils.UpLoadPicListener() {
			@Override
			public void onUpLoadPicFinished(List<RemotePic> pics) {
				// Results are matched to localPaths by position, so UpLoadPicUtils must return
				// them in the order given. Example: localPaths [a, b] and pics [p0, p1] map a to
				// p0's key and b to p1's key.
				for (int i = 0; i < pics.size(); i++) {
					mPicKeys.put(localPaths.get(i), pics.get(i).getKey());
				}
				Map<String, String> fields = new HashMap<String, String>();
				fields.put("real_name", mRealNameView.getText().toString());
				fields.put("sfz_number", mCardNumberView.getText().toString());
				fields.put("bank_account", mBankAccountView.getText().toString());
				fields.put("alipay_account", mAliAccountView.getText().toString());
				fields.put("address", mAddressView.getText().toString());
				// Every URI shown now has a key: either a fetched one or one just stored above.
				putPicKeys(fields, "sfz_img", mCardPicsView.getPicUries());
				putPicKeys(fields, "zs_img", mZsPicsView.getPicUries());
				LzStore.get().SaveAuthenticInfo(mAccount, fields, new LzStore.SaveAuthenticInfoHandler() {
					@Override
					public void onSaveAuthenticInfoOk() {
						// The dialog is dismissed and the toast shown before the page detaches.
						onSaveDone(null);
						requestDetach();
					}

					@Override
					public void onSaveAuthenticInfoError(String reason) {
						// The page stays open. Keys of pictures already uploaded remain in
						// mPicKeys, so saving again does not upload them a second time.
						onSaveDone(reason);
					}
				});
			}

			@Override
			public void onUpLoadPicError(String reason) {
				// No new keys were stored, so a retry uploads the same pictures again.
				onSaveDone(reason);
			}
		}).startUpload(mAccount);
	}

	private LzProgressDialog showProgress(String message) {
		// The previous dialog is dismissed first, so this controller never has two showing at
		// once. The constructor keeps the returned one to dismiss when the fetch answers.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = new LzProgressDialog(getContext());
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
		return mProgressDialog;
	}

	private void onSaveDone(String error) {
		// Assumes showProgress has run, which save() always does before any upload or save
		// callback can fire.
		mProgressDialog.dismiss();
		// A null error means success. Otherwise the reason follows the failure text; for example,
		// "timeout" shows as "保存失败：timeout".
		Toast.makeText(getContext(), error == null ? "保存成功" : "保存失败：" + error, Toast.LENGTH_SHORT).show();
	}

	private List<String> remoteUries(RemotePic... pics) {
		List<String> uries = new LinkedList<String>();
		for (RemotePic each : pics) {
			// An empty URI marks an unused slot. It is neither shown nor keyed, and getUri() must
			// not return null.
			if (each.getUri().length() > 0) {
				uries.add(each.getUri());
				mPicKeys.put(each.getUri(), each.getKey());
			}
		}
		return uries;
	}

	private void putPicKeys(Map<String, String> fields, String name, List<String> uries) {
		// At most two keys per group, named with the index appended. Example: three card pictures
		// give sfz_img0 and sfz_img1, and one picture gives only sfz_img0.
		for (int i = 0; i < 2 && i < uries.size(); i++) {
			fields.put(name + i, mPicKeys.get(uries.get(i)));
		}
	}

	/**
	 * Adds the label above a full-width, single-line, white field and returns the field so the
	 * constructor can keep it.
	 */
	private EditText addField(LinearLayout parent, String label) {
		addLabel(parent, label);
		EditText view = new EditText(getContext());
		view.setSingleLine();
		view.setBackgroundColor(Color.WHITE);
		int padding = UiUtils.dip2px(getContext(), 10);
		view.setPadding(padding, padding, padding, padding);
		parent.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return view;
	}

	private void addLabel(LinearLayout parent, String label) {
		TextView view = new TextView(getContext());
		int padding = UiUtils.dip2px(getContext(), 10);
		// The label gets full padding above and half below, which keeps it closer to the field it
		// names.
		view.setPadding(0, padding, 0, padding / 2);
		view.setTextColor(Color.parseColor("#666666"));
		view.setText(label);
		parent.addView(view);
	}
}
