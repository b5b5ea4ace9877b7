/*
 * Feeds a RecyclerView with the live and VOD entries stored in AppController for one category key,
 * and adds a banner header row when that category has banner data. The counts, view types and
 * bound values are read from AppController on every call, so rows follow the stored lists and
 * shift down by one whenever a header exists. The header row hosts a ViewPager with dot indicators
 * and tracks the selected page. Item rows take their sizes from dimension resources and pass
 * clicks on: a row click posts message 2060 to the handler, while the fanbook area and invite
 * button open a web page or a dialog.
 */
package com.obvolio.tv.data;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obvolio.tv.R;
import com.obvolio.tv.view.Custom_Dialog_Invite;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class Adapter_MainList_Live extends RecyclerView.Adapter {
	/**
	 * The header type's value, 0, also serves as the header's position in isHeaderPosition, so
	 * changing it would move the header away from the first row.
	 */
	private static int itemViewType = 1;
	private static int headerViewType = 0;

	private int initialLimit = 50;

	private Context context;
	private Handler handler;
	int cateKey;
	ViewPager bannerView;
	/**
	 * Holds the last bound header row and stays null until a header has been bound; bannerRefresh
	 * relies on it.
	 */
	ListItemViewHolder headerHolder;

	/**
	 * Row height, item width and margins are in pixels and are all fixed in the constructor.
	 */
	int rowHeight = 0;
	int itemWidth;
	int sideMargin, topMargin;
	
	/**
	 * Set by the banner pager's page-change listener, so it starts at 0 until the first page
	 * change is reported.
	 */
	int currentAdPosition = 0;

	public Adapter_MainList_Live(Context $context, Handler $handler, int $cateKey) {
		context = $context;

		sideMargin = context.getResources().getDimensionPixelSize(R.dimen.top_header_home_video_padding_side);
		topMargin = context.getResources().getDimensionPixelSize(R.dimen.top_header_home_all_item_view_padding_top);

		int spaceY = context.getResources().getDimensionPixelSize(R.dimen.top_header_home_video_row_space);
		rowHeight = context.getResources().getDimensionPixelSize(R.dimen.top_header_main_video_row);

		// rowHeight * 4 is computed as an int before the float division; for example, a rowHeight
		// of 265 gives 1060 / 2.65 = 400 pixels wide.
		itemWidth = (int) (rowHeight * 4 / 2.65f);

		AppController.Debug("Adapter_MainList_Live - (width) : " + itemWidth);
		AppController.Debug("Adapter_MainList_Live - (rowHeight) : " + rowHeight);

		handler = $handler;
		cateKey = $cateKey;

	}

	/**
	 * Does nothing until a header row has been bound. After that it only tells the existing banner
	 * pager's adapter to reload, without rebuilding the indicators.
	 */
	public void bannerRefresh() {
		AppController.Debug("Adapter_MainList_Live - bannerRefresh(cateKey) : " +  cateKey);
		
		if (headerHolder != null) {
			headerHolder.ad_VP.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Returns the pager found by the most recently created header holder, or null if no header
	 * holder has been created.
	 */
	public ViewPager getBannerView() {
		return bannerView;
	}

	public int getCurrentADPosition() {
		return currentAdPosition;
	}

	/**
	 * Each holder serves one of two layouts and looks up only that layout's views. Fields for the
	 * other layout stay null, so a header holder must never reach bindItem.
	 */
	public final class ListItemViewHolder extends RecyclerView.ViewHolder {
		public ImageView video_IV, adult_IV, fanRoom_IV;
		public TextView title_TV, bj_TV, joinCount_TV, likeCount_TV, type_TV, charged_TV, level_TV;
		public LinearLayout fanbook_LL, fanInfo_LL, info_LL, title_LL;
		public FrameLayout back_FL;
		public TextView ticketCount_TV, grade_TV;
		public ImageView grade_IV, dragon_IV, listUp_IV, new_bj_IV;
		public FrameLayout listUp_FL, dragon_FL;
		LinearLayout rankLayout_LL;
		TextView rank_TV;
		public ImageView joinCount_IV, likeCount_IV, blur_IV;

		public LinearLayout invite_LL;

		public LinearLayout duration_Live_LL, duration_Vod_LL;
		public TextView duration_live_TV, duration_vod_TV, date_vod_TV;

		public ViewPager ad_VP;
		public LinearLayout adIndicator_LL;
		public ArrayList<ImageView> adIndicators = new ArrayList<ImageView>();
		int viewType;

		public ListItemViewHolder(View view, int $viewType) {
			super(view);

			viewType = $viewType;

			if (viewType == headerViewType) {

				// Also stores the pager in the adapter's bannerView so getBannerView can return
				// it.
				bannerView = ad_VP = (ViewPager) view.findViewById(R.id.banner_VP);
				adIndicator_LL = (LinearLayout) view.findViewById(R.id.ad_indicator_LL);
				adIndicators = new ArrayList<ImageView>();

				FrameLayout.LayoutParams adFLP = (FrameLayout.LayoutParams) ad_VP.getLayoutParams();
				// The banner height is getScreenSize(0) divided by 3.5 and then truncated; for
				// example, 1080 gives 308 pixels.
				adFLP.height = (int) (((float) AppController.getInstance().getScreenSize(0) / 3.5f));
				ad_VP.setLayoutParams(adFLP);

			} else {
				video_IV = view.findViewById(R.id.video_thumnail_IV);
				adult_IV = view.findViewById(R.id.adult_IV);
				title_TV = (TextView) view.findViewById(R.id.video_title_TV);
				bj_TV = (TextView) view.findViewById(R.id.bj_nick_name_TV);

				joinCount_TV = (TextView) view.findViewById(R.id.join_count_TV);
				likeCount_TV = (TextView) view.findViewById(R.id.like_count_TV);

				joinCount_IV = (ImageView) view.findViewById(R.id.join_IV);
				likeCount_IV = (ImageView) view.findViewById(R.id.like_IV);

				type_TV = (TextView) view.findViewById(R.id.type_TV);
				charged_TV = (TextView) view.findViewById(R.id.type_charge_TV);

				back_FL = (FrameLayout) view.findViewById(R.id.list_item_back_FL);

				fanInfo_LL = (LinearLayout) view.findViewById(R.id.fan_info_LL);

				ticketCount_TV = (TextView) view.findViewById(R.id.ticket_count_TV);

				grade_TV = (TextView) view.findViewById(R.id.fan_grade_TV);
				fanbook_LL = (LinearLayout) view.findViewById(R.id.fanbook_LL);

				new_bj_IV = view.findViewById(R.id.new_bj_IV);

				info_LL = (LinearLayout) view.findViewById(R.id.join_like_LL);
				title_LL = (LinearLayout) view.findViewById(R.id.title_LL);

				grade_IV = (ImageView) view.findViewById(R.id.fan_grade_IV);

				dragon_FL = (FrameLayout) view.findViewById(R.id.dragon_FL);
				dragon_IV = (ImageView) view.findViewById(R.id.dragon_IV);
				
				listUp_FL = (FrameLayout) view.findViewById(R.id.listUp_FL);
				listUp_IV = (ImageView) view.findViewById(R.id.listUp_IV);

				fanRoom_IV = (ImageView) view.findViewById(R.id.fan_room_ic);
				
				rankLayout_LL = (LinearLayout) view.findViewById(R.id.rank_LL);
				rank_TV = (TextView) view.findViewById(R.id.rank_TV);
				
				blur_IV = (ImageView) view.findViewById(R.id.blur_IV);

				// The thumbnail and the blur overlay get the same itemWidth by rowHeight size so
				// the overlay covers the image exactly.
				FrameLayout.LayoutParams videoFLP = (FrameLayout.LayoutParams) video_IV.getLayoutParams();
				videoFLP.width = itemWidth;
				videoFLP.height = rowHeight;
				video_IV.setLayoutParams(videoFLP);

				FrameLayout.LayoutParams blurFLP = (FrameLayout.LayoutParams) blur_IV.getLayoutParams();
				blurFLP.width = itemWidth;
				blurFLP.height = rowHeight;
				blur_IV.setLayoutParams(blurFLP);

				invite_LL = (LinearLayout) view.findViewById(R.id.invite_LL);

				duration_Live_LL = (LinearLayout) view.findViewById(R.id.duration_live_LL);
				duration_Vod_LL = (LinearLayout) view.findViewById(R.id.duration_vod_LL);

				duration_live_TV = (TextView) view.findViewById(R.id.duration_live_TV);
				duration_vod_TV = (TextView) view.findViewById(R.id.duration_vod_TV);
				date_vod_TV = (TextView) view.findViewById(R.id.date_vod_TV);

			}

		}
	}

	/**
	 * Because headerViewType is 0, only position 0 can be the header.
	 */
	private boolean isHeaderPosition(int position) {
		return (position == headerViewType);
	}

	@Override
	public int getItemViewType(int position) {
		// Returns the header type only when banner data exists and the position is 0. Without
		// banners every row is an item.
		if (AppController.getInstance().getBannerLiveData(cateKey).size() > 0) {
			if (isHeaderPosition(position)) {
				return headerViewType;
			} else {
				return itemViewType;
			}
		} else {
			return itemViewType;
		}
	}

	@Override
	public int getItemCount() {
		// The extra row makes room for the header, so with 10 live entries and any banners there
		// are 11 rows.
		if (AppController.getInstance().getBannerLiveData(cateKey).size() > 0) {
			return (AppController.getInstance().getLiveData(cateKey).size() + 1);
		} else {
			return AppController.getInstance().getLiveData(cateKey).size();
		}
	}

	/**
	 * Discards any old dots and builds Count new ones, with the first marked on. Each dot is 20 by
	 * 20 pixels with a 10 pixel right margin.
	 */
	private void buildIndicators(ArrayList<ImageView> indicators, int Count, LinearLayout lay) {
		indicators.clear();
		lay.removeAllViews();
		for (int i = 0; i < Count; i++) {
			ImageView img = new ImageView(context);
			indicators.add(img);
			img.setTag(i);
			// addView must come before getLayoutParams: the LinearLayout supplies the layout
			// params while adding the view, and without them the cast below would get null.
			lay.addView(img);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) img.getLayoutParams();
			param.rightMargin = 10;
			param.width = 20;
			param.height = 20;
			img.setLayoutParams(param);
			img.setImageResource((i == 0) ? R.drawable.slide_on : R.drawable.slide_off);
		}
	}

	/**
	 * Runs on every bind. It hides the fan info block, gives the title and join/like areas equal
	 * weights of 0.5, and lets the title use two lines.
	 */
	private void hideFanInfo(ListItemViewHolder holder) {
		AppController.Debug("Adapter_MainList_Live - setNotFan()");
		holder.fanInfo_LL.setVisibility(View.GONE);

		LinearLayout.LayoutParams lpleft = (LinearLayout.LayoutParams) holder.title_LL.getLayoutParams();
		lpleft.weight = 0.5f;
		holder.title_LL.setLayoutParams(lpleft);

		LinearLayout.LayoutParams lpRight = (LinearLayout.LayoutParams) holder.info_LL.getLayoutParams();
		lpRight.weight = 0.5f;
		holder.info_LL.setLayoutParams(lpRight);
		holder.title_TV.setLines(2);
	}

	/**
	 * position here is an index into getLiveData(cateKey), already shifted past any header. The
	 * tags keep that index so click listeners read it when the click happens.
	 */
	private void bindItem(final ListItemViewHolder holder, final int position) {
		holder.fanbook_LL.setTag(position);
		holder.back_FL.setTag(position);

		// An adult entry always shows the adult badge. The blur overlay appears only if the app
		// setting isBlur is on, and a blur image is loaded only when blur_url is non-empty.
		if (AppController.getInstance().getLiveData(cateKey).get(position).adult.equals("Y")) {

			
			if (AppController.getInstance().getAppData().isBlur) {
				
				if (AppController.getInstance().getAppData().blur_url.length() > 0) {
					Picasso
					.get()
					.load(AppController.getInstance().getAppData().blur_url)
					.fit()
					.centerCrop()
					.placeholder(R.drawable.downloading)
					.into(holder.blur_IV);

				}
				
				holder.blur_IV.setVisibility(View.VISIBLE);
			} else {
				holder.blur_IV.setVisibility(View.GONE);
			}

			holder.adult_IV.setVisibility(View.VISIBLE);
		} else {
			holder.blur_IV.setVisibility(View.GONE);
			holder.adult_IV.setVisibility(View.GONE);
		}
		
		// 팬룸 미리보기
		if(AppController.getInstance().getLiveData(cateKey).get(position).type.equals("1")){
			if (AppController.getInstance().getLiveData(cateKey).get(position).isFanRoom) {
				holder.fanRoom_IV.setVisibility(View.VISIBLE);
			} else {
				holder.fanRoom_IV.setVisibility(View.GONE);
			}
		} else {
			holder.fanRoom_IV.setVisibility(View.GONE);
		}
		
		// RANK
		if (AppController.getInstance().getLiveData(cateKey).get(position).rank > 0) {
			holder.rankLayout_LL.setVisibility(View.VISIBLE);			
			holder.rank_TV.setText(AppController.getInstance().getLiveData(cateKey).get(position).rank + "");
		} else {
			holder.rankLayout_LL.setVisibility(View.GONE);			
			holder.rank_TV.setText("");
		}

		hideFanInfo(holder);

		holder.bj_TV.setText(AppController.getInstance().getLiveData(cateKey).get(position).bjNick);

		holder.likeCount_TV.setText(AppController.getInstance().getLiveData(cateKey).get(position).likeCount + "");

		if (AppController.getInstance().getLiveData(cateKey).get(position).thumnail_path != null && AppController.getInstance().getLiveData(cateKey).get(position).thumnail_path.length() > 0) {

			RequestCreator rc;

			// Type "1" thumbnails skip Picasso's disk and memory caches, so each bind downloads
			// the image again. Other types use the caches.
			if (AppController.getInstance().getLiveData(cateKey).get(position).type.equals("1")) {

				rc = Picasso.get().load(AppController.getInstance().getLiveData(cateKey).get(position).thumnail_path).placeholder(R.drawable.img_loading_thumnail).fit().centerCrop()
						.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
				.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
			} else {
				rc = Picasso.get().load(AppController.getInstance().getLiveData(cateKey).get(position).thumnail_path).fit().centerCrop().placeholder(R.drawable.img_loading_thumnail);
			}

			rc.into(holder.video_IV);

		} else {

			// Cancels any pending load for this recycled view so an older request can't replace
			// the placeholder later.
			Picasso.get().cancelRequest(holder.video_IV);
			holder.video_IV.setImageResource(R.drawable.img_loading_thumnail);
		}

		ViewGroup.MarginLayoutParams params;
		// Only the last data entry gets a bottom margin equal to sideMargin. Every other row is
		// reset to 0 because recycled views keep their old params.
		if (position == AppController.getInstance().getLiveData(cateKey).size() - 1) {
			params = (RecyclerView.LayoutParams) holder.back_FL.getLayoutParams();
			params.bottomMargin = sideMargin;
		} else {
			params = (RecyclerView.LayoutParams) holder.back_FL.getLayoutParams();
			params.bottomMargin = 0;
		}
		holder.back_FL.setLayoutParams(params);

		holder.title_TV.setText(AppController.getInstance().getLiveData(cateKey).get(position).title);

		holder.fanbook_LL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BJ_DATA bjData = new BJ_DATA();
				// The entry is looked up from the view's tag at click time, and its bjKey is
				// passed to moveWebPage with "P".
				bjData.bjKey = AppController.getInstance().getLiveData(cateKey).get((int) v.getTag()).bjKey;

				AppController.moveWebPage(context, "P", bjData);
			}
		});
		holder.back_FL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Message 2060 carries the data index as arg1 and 0 as arg2.
				handler.sendMessage(handler.obtainMessage(2060, (int) v.getTag(), 0));
			}
		});

		// A newTag below 8 shows the new badge; for example, 7 shows it and 8 hides it.
		if (AppController.getInstance().getLiveData(cateKey).get(position).newTag < 8) {

			holder.new_bj_IV.setVisibility(View.VISIBLE);
		} else {

			holder.new_bj_IV.setVisibility(View.GONE);
		}

		// Type "1" rows show the live duration, stackUserCount and the mainColor2 label. All other
		// types show the VOD duration and date, a paid marker and viewCount.
		if (AppController.getInstance().getLiveData(cateKey).get(position).type.equals("1")) {

			holder.duration_Live_LL.setVisibility(View.VISIBLE);
			holder.duration_Vod_LL.setVisibility(View.GONE);
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) holder.dragon_IV.getLayoutParams();

			flp.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.top_header_main_video_info_margin_content_live);
			holder.dragon_IV.setLayoutParams(flp);

			// getLiveGapTime turns the entry's date into the elapsed-time text, and an empty
			// result clears the label.
			String gap = AppController.getLiveGapTime(AppController.getInstance().getLiveData(cateKey).get(position).date);
			if (gap.length() > 0) {
				holder.duration_live_TV.setText("" + gap);
			} else {
				holder.duration_live_TV.setText("");
			}

			// deviceType 1 or 2 selects on_live_mobiltv; any other value selects on_live_mobile.
			// The VOD branch makes the same choice.
			if (AppController.getInstance().getLiveData(cateKey).get(position).deviceType == 2
					|| AppController.getInstance().getLiveData(cateKey).get(position).deviceType == 1) {

				holder.type_TV.setText(R.string.on_live_mobiltv);

			} else {
				holder.type_TV.setText(R.string.on_live_mobile);
			}

			holder.type_TV.setBackgroundColor(context.getResources().getColor(R.color.mainColor2));
			holder.charged_TV.setVisibility(View.GONE);
			holder.joinCount_TV.setText(AppController.getInstance().getLiveData(cateKey).get(position).stackUserCount + "");
			holder.joinCount_IV.setImageResource(R.drawable.thumnail_live_appended_img_eye);

		} else {

			holder.duration_Live_LL.setVisibility(View.GONE);
			holder.duration_Vod_LL.setVisibility(View.VISIBLE);

			holder.duration_vod_TV.setText(AppController.getInstance().getLiveData(cateKey).get(position).duration);
			holder.date_vod_TV.setText(AppController.getVodDate(AppController.getInstance().getLiveData(cateKey).get(position).date));

			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) holder.dragon_IV.getLayoutParams();

			flp.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.top_header_main_video_info_margin_content);
			holder.dragon_IV.setLayoutParams(flp);

			// The paid marker appears only when price is a non-empty string that parses to a
			// positive int. A non-numeric price makes Integer.parseInt throw
			// NumberFormatException.
			if (AppController.getInstance().getLiveData(cateKey).get(position).price != null
					&& AppController.getInstance().getLiveData(cateKey).get(position).price.length() > 0
					&& Integer.parseInt(AppController.getInstance().getLiveData(cateKey).get(position).price) > 0) {
				holder.charged_TV.setVisibility(View.VISIBLE);

			} else {
				// 무료
				holder.charged_TV.setVisibility(View.GONE);
			}

			if (AppController.getInstance().getLiveData(cateKey).get(position).deviceType == 2
					|| AppController.getInstance().getLiveData(cateKey).get(position).deviceType == 1) {
				holder.type_TV.setText(R.string.on_live_mobiltv);
			} else {
				holder.type_TV.setText(R.string.on_live_mobile);
			}
			holder.type_TV.setBackgroundColor(context.getResources().getColor(R.color.mainColorDimBlack));

			holder.joinCount_TV.setText(AppController.getInstance().getLiveData(cateKey).get(position).viewCount + "");
			holder.joinCount_IV.setImageResource(R.drawable.thumnail_video_appended_img_eye);

		}

		// dragon_IV depends only on dragonCount, but its frame dragon_FL is decided below together
		// with the list-up flag.
		if (AppController.getInstance().getLiveData(cateKey).get(position).dragonCount > 0) {
			holder.dragon_IV.setVisibility(View.VISIBLE);

		} else {
			holder.dragon_IV.setVisibility(View.GONE);
		}
		
		
		// 끌올
		if (AppController.getInstance().getLiveData(cateKey).get(position).isUseListUpItem) {
			holder.listUp_FL.setVisibility(View.VISIBLE);	
			holder.listUp_IV.setVisibility(View.VISIBLE);	
			holder.dragon_FL.setVisibility(View.GONE);
		} else {
			holder.listUp_FL.setVisibility(View.GONE);
			holder.listUp_IV.setVisibility(View.GONE);
			
			if (AppController.getInstance().getLiveData(cateKey).get(position).dragonCount > 0) {
				holder.dragon_FL.setVisibility(View.VISIBLE);
			} else {
				holder.dragon_FL.setVisibility(View.GONE);
			}
		}

		// Unlike the other listeners, this one captures position at bind time instead of reading a
		// tag, and passes the whole entry to the invite dialog.
		if (AppController.getInstance().isInvite) {
			holder.invite_LL.setVisibility(View.VISIBLE);

			holder.invite_LL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Custom_Dialog_Invite dialog = new Custom_Dialog_Invite(context, handler, AppController.getInstance().getLiveData(cateKey).get(position));
					dialog.show();
				}
			});

		} else {
			holder.invite_LL.setVisibility(View.GONE);
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder creates only ListItemViewHolder instances.
		onBindViewHolder((ListItemViewHolder) holder, position);
	}

	public void onBindViewHolder(final ListItemViewHolder holder, final int position) {

		AppController.Debug("Adapter_MainList_Live - onBindViewHolder(position)_cateKey : " + position + " / cateKey = " + cateKey);
		
		// 해더일때  case -> 광고 버튼들 나옴
		if (AppController.getInstance().getBannerLiveData(cateKey).size() > 0) {

			// Moves past the header; for example, adapter position 3 becomes data index 2.
			final int dataPosition = position - 1;
			if (holder.viewType == headerViewType) {
				AppController.Debug("Adapter_MainList_Live - onBindViewHolder(TYPE_HEADER)");
				
				headerHolder = holder;

				// Only category 0 registers its banner pager with AppController as the current
				// one.
				if (cateKey == 0) {
					AppController.getInstance().setCurrentBannerPager(holder.ad_VP);
				}

				// Each header bind creates a new banner adapter and rebuilds one dot per banner
				// entry, so the dots always match the current banner count.
				holder.ad_VP.setAdapter(new Adapter_MainHome_BANNER(context, handler, cateKey, 0));
				buildIndicators(holder.adIndicators, AppController.getInstance().getBannerLiveData(cateKey).size(), holder.adIndicator_LL);
				// setOnPageChangeListener replaces any earlier listener, so rebinding the header
				// doesn't add duplicate listeners.
				holder.ad_VP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					 public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
					 public void onPageScrollStateChanged(int state) {}
					 public void onPageSelected(int position) {
						 updateIndicators(holder.adIndicators, position);
						 currentAdPosition = position;
					 }
				});
				// 해더 아닐할떄 -> 비디오 나옴
			} else {
				bindItem(holder, dataPosition);
			}
		} else {
			bindItem(holder, position);
		}
	}

	/**
	 * Turns on only the dot whose index equals currentClick; an index outside the list leaves
	 * every dot off.
	 */
	private void updateIndicators(ArrayList<ImageView> indicators, int currentClick) {
		for (int i = 0; i < indicators.size(); i++) {
			indicators.get(i).setImageResource((i == currentClick) ? R.drawable.slide_on : R.drawable.slide_off);
		}
	}

	@Override
	public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		// The banner layout is used only when banner data exists and the header type is requested.
		// Every other row uses the item layout, sized to rowHeight with topMargin above and
		// sideMargin on both sides.
		if (AppController.getInstance().getBannerLiveData(cateKey).size() > 0 && viewType == headerViewType) {

			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_banner_layout, parent, false);
		} else {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_header_main_video_status_layout, parent, false);

			ViewGroup.MarginLayoutParams rlp = (RecyclerView.LayoutParams) v.getLayoutParams();

			rlp.height = rowHeight;
			rlp.topMargin = topMargin;
			rlp.leftMargin = rlp.rightMargin = sideMargin;
			v.setLayoutParams(rlp);
		}

		return new ListItemViewHolder(v, viewType);
	}

}
