/*
 * Shows and edits the current account's profile: portrait, nickname, signature, description,
 * gender and constellation. Each text field is updated on screen first, then sent as one key/value
 * pair through restPersonalInfo, which puts the old text back and shows a toast if the account
 * lookup or the request fails. A new portrait follows a longer chain: account lookup, upload of
 * the local file, then setting the uploaded key as portrait, with any failure restoring
 * mPortraitUri. A null personal leaves the text fields and the portrait empty; leaving the page
 * goes through the callback's requestBack.
 */
package com.app.lezhur.ui.personal;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.ilezhur.R;
import com.app.lezhur.LeZhurActivity;
import com.app.lezhur.LeZhurApp;
import com.app.lezhur.account.Account;
import com.app.lezhur.account.AccountManager;
import com.app.lezhur.domain.Dresser;
import com.app.lezhur.domain.RemotePic;
import com.app.lezhur.domain.web.LzStore;
import com.app.lezhur.ui.account.MiddleFaceView;
import com.app.lezhur.ui.general.DropDownListView;
import com.app.lezhur.ui.general.HeaderView;
import com.app.lezhur.ui.general.SpirtListDialog;
import com.app.lezhur.ui.general.TextInputDialog;
import com.app.lezhur.ui.utils.ConstellationUtils;
import com.app.lezhur.ui.utils.UpLoadPicUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 个人账户详情显示
 * 头像 昵称 个性签名 个人详情 
 * 性别设置 星座设置
 */
public class AccountDetailView extends FrameLayout implements LeZhurActivity.ImageFindListener{

	/**
	 * Receives the request to leave this page, from the header back button and after saving.
	 */
	private AccountDetailViewCallBack mCallBack;
	
	/**
	 * The portrait the server holds, shown again when a change fails.
	 */
	private String mPortraitUri;
	
	public AccountDetailView(Context context,final Dresser personal,AccountDetailViewCallBack callBack) {
		super(context);
		mCallBack=callBack;
		inflate(context, R.layout.personal__account_detail_view, this);
		//init the nicename contain...
		View nicenameGroup=findViewById(R.id.personal__account_detail_view__nicename_contain);
		//init the signname contain...
		View signnameGroup=findViewById(R.id.personal__account_detail_view__signname_contain);
		final TextView signnameView=(TextView) findViewById(R.id.personal__account_detail_view__signname);
		final TextView nicenameView=(TextView) findViewById(R.id.personal__account_detail_view__nicename);
		signnameView.setText(personal==null?"":personal.getPhrase());
		nicenameView.setText(personal==null?"":personal.getNiceName());
		// Nickname and signature both open a text dialog and send under the keys nick_name and
		// phrase respectively.
		handleViewClickedEvent(nicenameGroup, nicenameView,"昵称","nick_name");
		handleViewClickedEvent(signnameGroup, signnameView,"个性签名","phrase");
		MiddleFaceView faceView=(MiddleFaceView) findViewById(R.id.personal__account_detail_view__icon);
		mPortraitUri=personal==null?"":personal.getCustomPic().getUriS();
		faceView.setUser(mPortraitUri, false);
		faceView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LeZhurActivity activity=(LeZhurActivity) LeZhurApp.get().getTopActivity();
				activity.doFindImage(AccountDetailView.this);
			}
		});
		
		//work detail
		final TextView desView=(TextView) findViewById(R.id.personal__account_detail_view__workdetail);
		desView.setText(personal==null?"":personal.getDescription());
		
		//handle sex..
		View xbGroup=findViewById(R.id.personal__account_detail_view__xingbie_contain);
		final TextView xbView=(TextView) findViewById(R.id.personal__account_detail_view__xingbie);
		// Empty when there is no personal; otherwise f or F shows the female label and any other
		// gender value the male label.
		xbView.setText(personal==null?"":personal.getGender().equalsIgnoreCase("f")?"女":"男");
		xbGroup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SpirtListDialog dialog=new SpirtListDialog(getContext(),"选择性别");
				dialog.addListItem("男");
				dialog.addListItem("女");
				dialog.setOnItemClickListener(new DropDownListView.OnItemClickListener() {
					
					@Override
					public void onItemClick(View view, String t,int index) {
						CharSequence old=xbView.getText();
						xbView.setText(t);
						// Items were added male first, so index 0 sends M and index 1 sends F.
						String sex=index==0?"M":"F";
						restPersonalInfo("gender", sex, xbView, old);
					}
				});
				dialog.show();
			}
		});
		
		//星座
		View xzGroup=findViewById(R.id.personal__account_detail_view__xingzuo_contain);
		final TextView xzView=(TextView) findViewById(R.id.personal__account_detail_view__xingzuo);
		xzView.setText(personal==null?"":personal.getStar());
		xzGroup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SpirtListDialog dialog=new SpirtListDialog(getContext(),"选择星座");
				for(ConstellationUtils.Constellation each:ConstellationUtils.Constellation.values()){
					// Unknow is left out so it cannot be chosen.
					if(each!=ConstellationUtils.Constellation.Unknow)
					dialog.addListItem(each.toString());
				}
				dialog.setOnItemClickListener(new DropDownListView.OnItemClickListener() {
					
					@Override
					public void onItemClick(View view, String t,int index) {
						CharSequence old=xzView.getText();
						xzView.setText(t);
						// The enum is looked up by the item's text, and its English name from
						// ConstellationUtils is what is sent under xingzuo.
						ConstellationUtils.Constellation constellation=ConstellationUtils.Constellation.valueOf(t);
						restPersonalInfo("xingzuo", ConstellationUtils.getConstellationEnName(constellation), xzView, old);
					}
				});
				dialog.show();
			}
		});
		
		//set header view click event
		HeaderView headerView=(HeaderView) findViewById(R.id.personal__account_detail_view__header);
		headerView.setCenterTitle("我的账号");
		headerView.setOnBackListener(new HeaderView.OnBackListener() {
			
			@Override
			public boolean onBack() {
				mCallBack.requestBack();
				return true;
			}
		});
		//add right operation group...
		View saveView=headerView.addRightButtonView("保存");
		saveView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String des=desView.getText().toString();
				hideVirtualKeyboard(getContext(), desView);
				// With no personal and an empty description nothing is sent; otherwise the text is
				// sent under detail, with the personal's description as the value to restore on
				// failure.
				if(TextUtils.isEmpty(des) && personal==null){
					mCallBack.requestBack();
				}else{
					restPersonalInfo("detail", des, desView, personal==null?"":personal.getDescription());
					// requestBack runs right after the request is started, without waiting for its
					// result.
					mCallBack.requestBack();
				}
			}
		});
	}

	@Override
	public void onImageFind(final String uri) {
		MiddleFaceView faceView=(MiddleFaceView) findViewById(R.id.personal__account_detail_view__icon);
		// The chosen local file is shown at once, before the upload and the portrait change
		// finish; if either fails, the portrait the server holds comes back.
		faceView.setUser(Uri.fromFile(new File(uri)).toString(), false);
		// The account must be known before uploading, since startUpload and SetAccountPortrait
		// both take it.
		AccountManager.get().queryAccount(new AccountManager.QueryAccountListener() {
			@Override
			public void onQueryAccountOk(final Account account) {
				List<String> uries = new LinkedList<String>();
				uries.add(uri);
				new UpLoadPicUtils(uries,new UpLoadPicUtils.UpLoadPicListener() {
					
					@Override
					public void onUpLoadPicError(String reason) {
						onPortraitError(reason);
					}
					
					@Override
					public void onUpLoadPicFinished(List<RemotePic> pices) {
						// Only one file was uploaded, so the first returned RemotePic's key is set
						// as the portrait.
						LzStore.get().SetAccountPortrait(account, pices.get(0).getKey(), new LzStore.SetPortraitHandler() {
							
							@Override
							public void onSetPortraitOk(Dresser personal) {
								// Only a confirmed change moves the fallback portrait forward, so
								// later failures return to the newest saved one.
								mPortraitUri=personal.getCustomPic().getUriS();
							}
							
							@Override
							public void onSetPortraitError(String reason) {
								onPortraitError(reason);
							}
						});
					}
				}).startUpload(account);
			}
			
			@Override
			public void onQueryAccountError(Account account, String reason) {
				onPortraitError(reason);
			}
		}, "");
	}
	
	/**
	 * Shared failure path for all three portrait steps: restores the last confirmed portrait and
	 * toasts the reason.
	 */
	private void onPortraitError(String reason) {
		((MiddleFaceView) findViewById(R.id.personal__account_detail_view__icon)).setUser(mPortraitUri, false);
		Toast.makeText(getContext(), "保存失败：" + reason, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Wires a row to a text input dialog opened with empty text; on finish the new text is shown
	 * at once and sent under type, with the previous text kept for rollback.
	 */
	private void handleViewClickedEvent(View view,final TextView handleView,final String title,final String type){
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new TextInputDialog(getContext(), title, "",new TextInputDialog.OnFinishListener() {
					@Override
					public boolean onFinish(String text) {
						// Old text is captured before overwriting so onSaveError can restore it.
						CharSequence old=handleView.getText();
						handleView.setText(text);
						restPersonalInfo(type, text, handleView, old);
						return true;
					}
				}).show();
			}
		});
	}

	/**
	 * Sends one key/value pair for the current account. On success, autoLogin runs; on failure,
	 * view shows old again.
	 */
	private void restPersonalInfo(final String key,final String value,final TextView view,final CharSequence old) {
		AccountManager.get().queryAccount(new AccountManager.QueryAccountListener() {
			@Override
			public void onQueryAccountOk(Account account) {
				LzStore.get().restAccountInfo(account, key, value, new Account.LoginListener() {
					@Override
					public void onLoginOk(Account account) {
						// On success the account is logged in again through autoLogin; the view
						// keeps the text it already shows.
						AccountManager.get().autoLogin();
					}
					
					@Override
					public void onLoginError(Account account, String reason) {
						onSaveError(view, old, reason);
					}
				});
			}
			
			@Override
			public void onQueryAccountError(Account account, String reason) {
				onSaveError(view, old, reason);
			}
		}, "");
	}
	
	/**
	 * Puts the pre-edit text back and shows the failure reason.
	 */
	private void onSaveError(TextView view, CharSequence old, String reason) {
		view.setText(old);
		Toast.makeText(getContext(), "保存失败：" + reason, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 隐藏虚拟键盘 
	 * @param context
	 * @param layout
	 */
	private void hideVirtualKeyboard(Context context,View layout){
		if(context==null||layout==null){
			return;
		}
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides only while the input method reports it is active, using the window token of the
		// given view.
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(layout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Lets the host close this page.
	 */
	public interface AccountDetailViewCallBack{
		
		public void requestBack();
		
	}
}
