/*
 * Shows a one-column, paged list of blog posts of a single type, fetched through LzStore. The
 * adapter asks for more, loadMoreBlogs requests the next page, and onloadMoreBlogsDone appends the
 * results and tells the adapter whether more remain. Only the "guanzhu" type first resolves the
 * current account; other types fetch with a null account. Tapping a post opens its detail page,
 * tapping the author opens the dresser page, and the like button toggles the like through the
 * store. setBlogType must be called before the first load.
 */
package com.app.lezhur.ui.blog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.app.core.app.ManagedContext;
import com.app.core.app.ManagedContextBase;
import com.app.lezhur.LzFrameFeature;
import com.app.lezhur.account.Account;
import com.app.lezhur.account.AccountManager;
import com.app.lezhur.domain.Blog;
import com.app.lezhur.domain.CustomPic;
import com.app.lezhur.domain.web.LzStore;
import com.app.lezhur.ui.general.CustomWebListView;
import com.app.lezhur.ui.general.WebListEmptyView;
import com.app.lezhur.ui.home.DreDetailController;
import com.app.lezhur.ui.utils.DateUtils;
import com.app.ui.utils.UiUtils;
import com.app.ui.view.HatGridView;
import com.app.ui.view.WebListView;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class BlogListView extends CustomWebListView {

	/**
	 * Backing list of the adapter: appended to by onloadMoreBlogsDone and emptied by
	 * onClearAllItems.
	 */
	private List<Blog> mBlogs = new LinkedList<Blog>();
	private String mBlogsType = "";
	/**
	 * Turns the number of loaded items into a page index. It starts at 1, so the first request
	 * asks for page 0. After the first reply it holds the server's page size: with 20 posts loaded
	 * and a page size of 10, the next request asks for page 2.
	 */
	private int mCountPerPage = 1;

	private BlogListAdatper mAdapter;

	public BlogListView(Context context) {
		this(context, null);
	}

	public BlogListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setNumColumns(1);
		mAdapter = new BlogListAdatper();
		setAdapter(mAdapter);
		setOnItemClickListener(new HatGridView.OnItemClickListener() {
			@Override
			public void onItemClick(HatGridView gridView, View itemView,
					int pos) {
				ManagedContextBase ui = ManagedContext.of(getContext());
				LzFrameFeature frameFeature = ui.queryFeature(LzFrameFeature.class);

				// The detail page gets the same Blog object that this list shows.
				BlogDetailController details = new BlogDetailController(ui, mAdapter.getItem(pos)) {
					@Override
					protected void onDetachFromStub() {
						super.onDetachFromStub();

						// Redraws the list when the detail page detaches, so the rows reflect that
						// shared Blog object.
						BlogListView.this.getAdapter().notifyItemsChanged();
					}
				};
				frameFeature.pushPageSmoothly(details, null);
			}
		});

		int padding = UiUtils.dip2px(context, 10);
		// The bottom padding is six times the others.
		setListPadding(padding, padding, padding, padding * 6);
	}

	public void setBlogType(String type) {
		mBlogsType = type;
	}

	/**
	 * suggestedCount is the number of posts already loaded, as the adapter passes it, so dividing
	 * it by the page size gives the next page index.
	 */
	protected void loadMoreBlogs(final int suggestedCount) {
		if (needCheckAccount()) {
			AccountManager.get().queryAccount(
					new AccountManager.QueryAccountListener() {
						@Override
						public void onQueryAccountOk(Account account) {
							LzStore.get().FetchBlogList(
									account,
									mBlogsType,
									suggestedCount / mCountPerPage,
									new LzStore.FetchBlogsHandler() {
										@Override
										public void onFetchBlogsOk(
												List<Blog> blogs,
												int countPerPage,
												boolean hasmore) {
											// The page size is stored before the append, so the
											// next request uses the server's value.
											mCountPerPage = countPerPage;
											onloadMoreBlogsDone(blogs, hasmore);
										}

										@Override
										public void onFetchBlogsError(
												String reason) {
											// A failure ends paging for this load and adds
											// nothing.
											onloadMoreBlogsDone(null, false);
										}
									});
						}

						@Override
						public void onQueryAccountError(Account account,
								String reason) {
							// Without an account the followed list cannot be fetched, so loading
							// ends with no items.
							onloadMoreBlogsDone(null, false);
						}
					}, "");
		} else {
			LzStore.get().FetchBlogList(
					null,
					mBlogsType,
					suggestedCount / mCountPerPage,
					new LzStore.FetchBlogsHandler() {
						@Override
						public void onFetchBlogsOk(List<Blog> blogs,
								int countPerPage, boolean hasmore) {
							mCountPerPage = countPerPage;
							onloadMoreBlogsDone(blogs, hasmore);
						}

						@Override
						public void onFetchBlogsError(String reason) {
							onloadMoreBlogsDone(null, false);
						}
					});
		}
	}

	/**
	 * A null list means the fetch failed; posts are appended at the end, and more tells the
	 * adapter whether to ask again.
	 */
	protected void onloadMoreBlogsDone(List<Blog> topics, boolean more) {
		if (topics != null) {
			mBlogs.addAll(mBlogs.size(), topics);
		}
		mAdapter.notifyLoadingDone(more);
	}

	/**
	 * Compares without regard to case, so "GuanZhu" also needs an account.
	 */
	private boolean needCheckAccount() {
		return !TextUtils.isEmpty(mBlogsType)
				&& mBlogsType.equalsIgnoreCase("guanzhu");
	}

	private class BlogListAdatper extends WebListView.ListAdapter {

		@Override
		public int getItemCount() {
			return mBlogs.size();
		}

		@Override
		public Blog getItem(int position) {
			return mBlogs.get(position);
		}

		@Override
		protected void onLoadMoreItems(int suggestedCount) {
			// Ignores the adapter's suggested count and passes the loaded count, which the page
			// arithmetic in loadMoreBlogs depends on.
			loadMoreBlogs(mBlogs.size());
		}

		@Override
		public View getItemView(int position, View recycleView,
				ViewGroup parentView) {
			BlogListItemView item = null;
			if (recycleView == null) {
				item = new BlogListItemView(BlogListView.this.getContext());
			} else {
				item = (BlogListItemView) recycleView;
			}

			final Blog blog = getItem(position);

			item.setDescription(blog.getDescription());
			// The first picture may be missing, which clears the image, while the count comes from
			// the whole picture list.
			CustomPic pic = blog.getCustomPic(0);
			item.setImageCount(blog.getCustomPic().size());
			item.setImage(pic == null ? null : pic.getUriL());
			item.setTime(DateUtils.fromToday(new Date(blog.getTime())));
			item.setCommuntNum(blog.getCommentNum());

			item.setLikeAttr(blog.isLiked(), blog.getLikeNum(),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The button flips at once. If the request fails, notifyItemsChanged
							// redraws the row from the unchanged Blog, which undoes the flip.
							v.setSelected(!v.isSelected());
							changeLikeStatus(blog);
						}
					});

			item.setUser(blog.getDresser().getNiceName(), blog.getDresser()
					.getCustomPic().getUriS(), new OnClickListener() {
				@Override
				public void onClick(View v) {
					ManagedContextBase ui = ManagedContext.of(BlogListView.this.getContext());
					DreDetailController pager = new DreDetailController(ui,
							blog.getDresser());
					LzFrameFeature frameFeature = ui
							.queryFeature(LzFrameFeature.class);
					frameFeature.pushPageSmoothly(pager, null);
				}
			});

			return item;
		}

		@Override
		protected void onClearAllItems() {
			mBlogs.clear();
		}

		@Override
		public View getEmptyView(View recycleView, ViewGroup parentView) {
			return new WebListEmptyView(BlogListView.this.getContext());
		}
	};

	/**
	 * Reads the like state before the request and sends its opposite. The Blog is updated only on
	 * success, so a failed request leaves the model as it was.
	 */
	private void changeLikeStatus(final Blog blog) {
		AccountManager.get().queryAccount(
				new AccountManager.QueryAccountListener() {
					@Override
					public void onQueryAccountOk(Account account) {
						final boolean isLiked = blog.isLiked();
						LzStore.get().ChangeLikeStatus(
								account,
								blog.getId(),
								"blog",
								!isLiked,
								new LzStore.ChangeStatusHandler() {
									@Override
									public void onChangeStatusOk(String jsonObject) {
										blog.changeLikeStatus(!isLiked);
										Toast.makeText(
												getContext(),
												isLiked ? "成功取消收藏" : "收藏成功",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onChangeStatusError(
											String reason) {
										getAdapter().notifyItemsChanged();
										Toast.makeText(getContext(), "操作失败",
												Toast.LENGTH_SHORT).show();
									}
								});
					}

					@Override
					public void onQueryAccountError(Account account,
							String reason) {
						getAdapter().notifyItemsChanged();
						Toast.makeText(getContext(), "操作失败",
								Toast.LENGTH_SHORT).show();
					}
				}, "");
	}
}
