/*
 * Builds the portrait overlay menu for a live broadcast: it inflates a layout into itself, fills
 * the header from AppController's current live data, and turns every button press into an empty
 * message on the supplied Handler. The view starts GONE, so whoever owns it must make it visible.
 * Three popups (quality panel, expanded panel, text-size panel) are kept mutually exclusive by the
 * click listeners, and clicks on the bare frame close them all. The public setters let the owner
 * refresh counts, chat and effect state, the like/favorite buttons and the RTC buttons after
 * construction.
 */
package com.obvolio.tv.view;

import com.obvolio.tv.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolio.tv.data.AppController;
import com.squareup.picasso.Picasso;

public class Menu_Port_Live_View extends FrameLayout {
	/* View */
	ImageButton shareButton, moreButton;
	ImageButton expandButton;
	ImageButton qualityButton, rtcSubButton;
	ImageButton reportButton;
	ImageButton chatButton;
	Button rtcButton;
	ImageButton likeButton;
	ImageButton favoriteButton;
	TextView likeCountText;
	ImageButton textSizeButton;
	ImageButton prevButton;
	ImageButton nextButton;
	TextView viewCountText;
	/**
	 * Quality, expanded and text-size panels are toggled only between VISIBLE and INVISIBLE, so
	 * they keep their layout space while hidden.
	 */
	LinearLayout expandedPanel;
	LinearLayout qualityPanel;
	LinearLayout linkPanel;
	LinearLayout morePanel;
	TextView actionLabel;
	private int userCount = 0, lastUserCount = 0;

	/* 폰트 사이즈 BACK */
	public LinearLayout textSizeBack_LL;

	ImageView avatarView;
	TextView nickText;
	TextView startTimeText;
	LinearLayout chatLayout;
	TextView chatStatusText;
	LinearLayout effectLayout;
	TextView effectText;

	/* Class */
	Context context;

	/* Handler */
	private Handler handler;

	/**
	 * Current live data must already be set in AppController, since initViews reads its fields
	 * without a null check; every user action is reported to handler as an empty message carrying
	 * an integer code.
	 */
	public Menu_Port_Live_View(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;

		setVisibility(GONE);

		initViews();
	}

	private void initViews() {
		// Inflating with this as root makes the layout's views children of this frame, so the
		// findViewById calls below resolve against it.
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.menu_port_live_view, this);

		// 플레이어 메뉴 이외 component 들을 클릭하면 메뉴 사라지게 함
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks land here only when no child with its own listener took them; each open
				// popup is closed and its button icon or tint reset before 2101 is sent. The panel
				// fields are assigned later in initViews, which works because they are read only
				// when a click arrives.
				if (qualityPanel.getVisibility() == View.VISIBLE) {
					qualityPanel.setVisibility(View.INVISIBLE);
					qualityButton.setImageTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.white)));
				}

				if (expandedPanel.getVisibility() == View.VISIBLE) {
					expandedPanel.setVisibility(View.INVISIBLE);
					expandButton.setImageResource(R.drawable.port_expand_off);
				}

				if (textSizeBack_LL.getVisibility() == View.VISIBLE) {
					textSizeBack_LL.setVisibility(View.INVISIBLE);
					textSizeButton.setImageResource(R.drawable.port_text_size_off);
				}

				handler.sendEmptyMessage(2101);
			}
		});

		// 아바타
		avatarView = (ImageView) findViewById(R.id.avatar_IV);
		// The avatar URL is the base image path plus the broadcaster key, cropped into a square
		// whose side is the page_margin dimension; the placeholder shows until the image loads.
		Picasso.get().load(AppController.getInstance().getBaseImgPath() + AppController.getInstance().getCurrentLiveData().bjKey)
				.resize(context.getResources().getDimensionPixelSize(R.dimen.page_margin), context.getResources().getDimensionPixelSize(R.dimen.page_margin))
				.centerCrop()
				.placeholder(R.drawable.menu_profile_placeholder)
				.into(avatarView);
		avatarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 2101 is sent before the action code (7209 here), the same order used by share,
				// more, report and chat.
				handler.sendEmptyMessage(2101);
				handler.sendEmptyMessage(7209);
			}
		});

		// 닉네임
		nickText = (TextView) findViewById(R.id.menu_nick_TV);
		// Only a non-empty nick replaces the layout's text; dataSetting later accepts empty
		// strings as well.
		if (AppController.getInstance().getCurrentLiveData().bjNick != null && AppController.getInstance().getCurrentLiveData().bjNick.length() > 0)
			nickText.setText(AppController.getInstance().getCurrentLiveData().bjNick);

		// 시작 시간
		startTimeText = (TextView) findViewById(R.id.start_time_TV);
		if (AppController.getInstance().getCurrentLiveData().startTime != null && AppController.getInstance().getCurrentLiveData().startTime.length() > 0)
			startTimeText.setText(getResources().getString(R.string.start_time_label) + AppController.getInstance().getCurrentLiveData().startTime);

		// 시청자
		viewCountText = (TextView) findViewById(R.id.view_count_TV);
		// Passing 0 makes setUserCount fall back to the live data's viewCount string.
		setUserCount(0);

		// 좋아요
		likeCountText = (TextView) findViewById(R.id.menu_like_count_TV);
		// Must run after likeCountText is found, because setLikeCount writes straight into it.
		setLikeCount();

		// 전체 메뉴 패널
		expandedPanel = (LinearLayout) findViewById(R.id.expanded_panel_LL);

		// 레이아웃
		chatLayout = (LinearLayout) findViewById(R.id.chat_status_LL);
		chatStatusText = (TextView) findViewById(R.id.chat_status_TV);
		effectLayout = (LinearLayout) findViewById(R.id.effect_LL);
		effectText = (TextView) findViewById(R.id.effect_TV);

		// Listener chat layout, effect layout 클릭시 Handler를 호출해서 Player 메뉴가 사라지지 않게 설정
		chatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while the expanded panel is hidden, so only a visible chat toggle sends
				// 7210; the effect layout below follows the same rule with 7211.
				if (expandedPanel.getVisibility() == View.INVISIBLE)
					return;

				handler.sendEmptyMessage(7210);
			}
		});
		effectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expandedPanel.getVisibility() == View.INVISIBLE)
					return;

				handler.sendEmptyMessage(7211);
			}
		});

		shareButton = (ImageButton) findViewById(R.id.menu_share_port_IB);
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				handler.sendEmptyMessage(2101);
				handler.sendEmptyMessage(7200);
			}
		});

		moreButton = (ImageButton) findViewById(R.id.menu_share_IB);
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				handler.sendEmptyMessage(2101);
				handler.sendEmptyMessage(7201);
			}
		});

		qualityPanel = (LinearLayout) findViewById(R.id.quality_panel_LL);
		linkPanel = (LinearLayout) findViewById(R.id.link_panel_LL);
		morePanel = (LinearLayout) findViewById(R.id.more_menu_LL);

		// Giving the panel its own listener stops its clicks from reaching the frame's close-all
		// listener; it sends 2101 then 7202.
		qualityPanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				handler.sendEmptyMessage(2101);
				handler.sendEmptyMessage(7202);
			}
		});

		morePanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				handler.sendEmptyMessage(2101);
				handler.sendEmptyMessage(7232);
			}
		});

		qualityButton = (ImageButton) findViewById(R.id.menu_option_IB);
		qualityButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opening tints the button with point_color_tint and closing restores white; if
				// the panel were GONE, neither branch runs and the button does nothing.
				if (qualityPanel.getVisibility() == View.VISIBLE) {
					qualityPanel.setVisibility(View.INVISIBLE);
					qualityButton.setImageTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.white)));
				} else if (qualityPanel.getVisibility() == View.INVISIBLE) {
					qualityPanel.setVisibility(View.VISIBLE);
					qualityButton.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.point_color_tint)));
				}

				// Unlike the text-size and expand toggles, these closes run on both opening and
				// closing the quality panel.
				if (textSizeBack_LL.getVisibility() == View.VISIBLE) {
					textSizeBack_LL.setVisibility(View.INVISIBLE);
					textSizeButton.setImageResource(R.drawable.port_text_size_off);
				}

				if (expandedPanel.getVisibility() == View.VISIBLE) {
					expandedPanel.setVisibility(View.INVISIBLE);
					expandButton.setImageResource(R.drawable.port_expand_off);
				}
			}
		});

		// 좋아요
		likeButton = (ImageButton) findViewById(R.id.menu_like_IB);
		likeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Like (7208) and favorite (7212) send only their own code, without the 2101 that
				// share or report send first.
				handler.sendEmptyMessage(7208);
			}
		});

		// 즐겨찾기
		favoriteButton = (ImageButton) findViewById(R.id.menu_favorite_IB);
		favoriteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				handler.sendEmptyMessage(7212);
			}
		});

		// 폰트 사이즈
		textSizeBack_LL = (LinearLayout) findViewById(R.id.text_size_back_LL);
		textSizeButton = (ImageButton) findViewById(R.id.text_size_IB);
		textSizeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opening the text-size panel sends 7220 and closes the other two popups; closing
				// it sends nothing.
				if (textSizeBack_LL.getVisibility() == View.VISIBLE) {
					textSizeBack_LL.setVisibility(View.INVISIBLE);
					textSizeButton.setImageResource(R.drawable.port_text_size_off);
				} else if (textSizeBack_LL.getVisibility() == View.INVISIBLE) {
					textSizeBack_LL.setVisibility(View.VISIBLE);
					textSizeButton.setImageResource(R.drawable.port_text_size_on);
					handler.sendEmptyMessage(7220);

					if (expandedPanel.getVisibility() == View.VISIBLE) {
						expandedPanel.setVisibility(View.INVISIBLE);
						expandButton.setImageResource(R.drawable.port_expand_off);
					}

					if (qualityPanel.getVisibility() == View.VISIBLE) {
						qualityPanel.setVisibility(View.INVISIBLE);
						qualityButton.setImageTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.white)));
					}
				}
			}
		});

		prevButton = (ImageButton) findViewById(R.id.prev_IB);
		nextButton = (ImageButton) findViewById(R.id.next_IB);

		prevButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Previous and next send 7217 and 7218 only while the text-size panel is shown, so
				// taps on them while it is hidden have no effect.
				if (textSizeBack_LL.getVisibility() == View.INVISIBLE)
					return;

				handler.sendEmptyMessage(7217);
			}
		});

		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (textSizeBack_LL.getVisibility() == View.INVISIBLE)
					return;

				handler.sendEmptyMessage(7218);
			}
		});

		// 확장
		expandButton = (ImageButton) findViewById(R.id.more_IB);
		expandButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same toggle pattern as text size: the on/off icon tracks visibility, and opening
				// closes the text-size and quality panels.
				if (expandedPanel.getVisibility() == View.VISIBLE) {
					expandedPanel.setVisibility(View.INVISIBLE);
					expandButton.setImageResource(R.drawable.port_expand_off);
				} else if (expandedPanel.getVisibility() == View.INVISIBLE) {
					expandedPanel.setVisibility(View.VISIBLE);
					expandButton.setImageResource(R.drawable.port_expand_on);

					if (textSizeBack_LL.getVisibility() == View.VISIBLE) {
						textSizeBack_LL.setVisibility(View.INVISIBLE);
						textSizeButton.setImageResource(R.drawable.port_text_size_off);
					}

					if (qualityPanel.getVisibility() == View.VISIBLE) {
						qualityPanel.setVisibility(View.INVISIBLE);
						qualityButton.setImageTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.white)));
					}
				}
			}
		});

		reportButton = (ImageButton) findViewById(R.id.menu_report_IB);
		reportButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				handler.sendEmptyMessage(2101);
				handler.sendEmptyMessage(7205);
			}
		});

		chatButton = (ImageButton) findViewById(R.id.chat_IB);
		chatButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				handler.sendEmptyMessage(2101);
				handler.sendEmptyMessage(7207);
			}
		});

		// RTC
		rtcButton = (Button) findViewById(R.id.rtc_BT);
		rtcButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both RTC buttons send a single code (8026, 8031) with no 2101 first.
				handler.sendEmptyMessage(8026);
			}
		});

		rtcSubButton = (ImageButton) findViewById(R.id.rtc_sub_IB);
		rtcSubButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				handler.sendEmptyMessage(8031);
			}
		});

		actionLabel = (TextView) findViewById(R.id.action_label_TV);

		// 좋아요, 즐겨찾기 Gone 설정
		setLikeFavoriteSetting();
	}

	/**
	 * Re-reads the current live data; unlike initViews it writes any non-null value, even an empty
	 * one, and viewCount here overwrites whatever setUserCount last showed.
	 */
	public void dataSetting() {
		// 닉네임
		if (AppController.getInstance().getCurrentLiveData().bjNick != null)
			nickText.setText(AppController.getInstance().getCurrentLiveData().bjNick);

		// 시작 시간
		if (AppController.getInstance().getCurrentLiveData().startTime != null)
			startTimeText.setText(getResources().getString(R.string.start_time_label) + AppController.getInstance().getCurrentLiveData().startTime);

		// 시청자
		if (AppController.getInstance().getCurrentLiveData().viewCount != null)
			viewCountText.setText(AppController.getInstance().getCurrentLiveData().viewCount);
	}

	// 채팅 버튼 상태 설정
	public void setChat(boolean flag) {
		// ON is drawn in the accent color and OFF in grey.
		if (flag) {
			chatStatusText.setTextColor(Color.parseColor("#ec6467"));
			chatStatusText.setText("ON");
		} else {
			chatStatusText.setTextColor(Color.parseColor("#acabac"));
			chatStatusText.setText("OFF");
		}
	}

	// 이펙트 버튼 상태 설정 + 텍스트 변화
	public void setEffect(String text) {
		effectText.setText(text);

		// The match is exact and case-sensitive, so only "ON" gets the accent color ("on" stays
		// grey); text must not be null.
		if (text.equals("ON")) {
			effectText.setTextColor(Color.parseColor("#ec6467"));
		} else {
			effectText.setTextColor(Color.parseColor("#acabac"));
		}

	}

	// 좋아요
	public void setLikeCount() {
		// Returns without change when no live data is set; the count is appended to "" to turn it
		// into text.
		if (AppController.getInstance().getCurrentLiveData() == null)
			return;

		likeCountText.setText(AppController.getInstance().getCurrentLiveData().reCommendCount + "");
	}

	// 좋아요, 즐겨찾기 Gone 설정
	public void setLikeFavoriteSetting() {
		// Each button hidden here adds 0.1 to actionLabel's weight so the label widens into the
		// freed space; hiding both adds 0.2.
		if (AppController.getInstance().getCurrentLiveData() == null) {
			return;
		}

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionLabel.getLayoutParams();

		if (AppController.getInstance().getCurrentLiveData().bjData != null) {
			if (AppController.getInstance().getCurrentLiveData().bjData.uf_key != null
					&& !AppController.getInstance().getCurrentLiveData().bjData.uf_key.equals("")) {
				// The VISIBLE check makes repeat calls harmless: a button already GONE is skipped,
				// so the weight is not raised twice.
				if (favoriteButton.getVisibility() == View.VISIBLE) {
					favoriteButton.setVisibility(View.GONE);
					params.weight += 0.1f;
				}
			}
		}

		if (AppController.getInstance().getCurrentLiveData().isLike) {
			if (likeButton.getVisibility() == View.VISIBLE) {
				likeButton.setVisibility(View.GONE);
				params.weight += 0.1f;
			}
		}

		actionLabel.setLayoutParams(params);
	}

	// 시청자 설정
	public void setUserCount(int count) {
		// A positive count is shown as a number; zero or negative falls back to the live data's
		// viewCount string, and if that is null or empty the text is left as is.
		if (count > 0)
			viewCountText.setText(count + "");
		else {
			if (AppController.getInstance().getCurrentLiveData().viewCount != null
					&& AppController.getInstance().getCurrentLiveData().viewCount.length() > 0)
				viewCountText.setText(AppController.getInstance().getCurrentLiveData().viewCount);
		}
	}

	// RTC 버튼들 visible 설정
	public void setVisibilityRTCButtons(boolean isVisible) {
		// GONE rather than INVISIBLE, so hidden RTC buttons also give up their layout space.
		rtcButton.setVisibility(isVisible ? VISIBLE : GONE);
		rtcSubButton.setVisibility(isVisible ? VISIBLE : GONE);
	}
}
