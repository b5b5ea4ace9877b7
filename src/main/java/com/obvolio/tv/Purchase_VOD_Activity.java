/*
 * Shows a screen for buying one video: onCreate reads the video key and optional video and auth
 * extras, shows a connect dialog and requests the detail data, and the main-thread handler fills
 * the views from the reply and sets dataLoaded so later resumes fetch the data again. The buy
 * button checks gold against price and the auth flag, then sends an itemProcess request. On
 * success that reply either returns RESULT_OK to the caller or, when isOnlyPurchase was passed,
 * calls join_purchaseVOD. The auth-check branch then either shows a message and closes, or copies
 * auth fields into intentVideoData and moves to the video. videoData is assigned only by a
 * successful detail reply.
 */
package com.obvolio.tv;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.data.AUTH_DATA;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.VIDEO_DATA;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.squareup.picasso.Picasso;

public class Purchase_VOD_Activity extends BaseActivity  {

	/**
	 * videoData holds the server detail and is replaced on each detail reply; intentVideoData
	 * comes from the intent and gets auth fields copied in before moveVideo.
	 */
	VIDEO_DATA videoData;
	VIDEO_DATA intentVideoData;

	/**
	 * Read from the "AUTH_DATA" extra; the buy button checks its blackList value.
	 */
	AUTH_DATA authData;

	/**
	 * Set from the "isOnlyPurchase" extra; it chooses what a successful buy reply does next.
	 */
	boolean onlyPurchase = false;
	ImageView thumbnailView;
	TextView titleView;
	TextView nickView;
	TextView goldView;
	TextView statusView;
	TextView priceView;
	TextView viewPeriodView;
	TextView infoView;
	TextView purchaseButton;
	TextView labelView;

	/**
	 * Bound to the main looper so handleMessage can update views; every network call here is given
	 * this handler for its reply.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg)
		{
			// custom dialog with two buttons
			if(msg.what == 2002) {

				AppController.Debug("Purchase_VOD_Activity - handler(CUSTOM_DIALOG_TYPE_BASE_TWO_BTN)");

				int type = msg.arg1;
				// right button pressed
				if(type == 2004) {
					AppController.Debug("Purchase_VOD_Activity - handler(CUSTOM_DIALOG_TYPE_BASE_RIGHT_BTN)");
					AppController.getInstance().setConnectDialog(new ConnectDialog(Purchase_VOD_Activity.this));
					// The key is parsed as an int and also sent as a string, so a non-numeric key
					// throws NumberFormatException here.
					HttpConnection.itemProcess(Purchase_VOD_Activity.this.handler,
							"V", "save", Integer.parseInt(videoData.key),
							1, "B", "VOD", videoData.key, 0);
				}

			// purchase video detail data
			} else if(msg.what == 3009) {

				// arg1 1 carries a VIDEO_DATA in obj; any other value carries an optional error
				// text, which is shown before the screen closes.
				if (msg.arg1 == 1) {
					videoData = (VIDEO_DATA) msg.obj;
					refreshVideoData();
				}else{

					String result = (String) msg.obj;

					if(result != null && result.length() > 0){
						Toast.makeText(Purchase_VOD_Activity.this, result, Toast.LENGTH_SHORT).show();
					}

					finish();
				}

				AppController.getInstance().removeConnectDialog();

				// Set even on the failure path, so onResume knows a first load has completed.
				dataLoaded = true;

			// buy video result
			}else if(msg.what == 3081){

				if(msg.arg1 == 1){
					AppController.Debug("isOnlyPurchase : " + onlyPurchase);

					// When isOnlyPurchase was set, the join request goes out with the same key.
					// Otherwise the caller receives RESULT_OK.
					if(onlyPurchase){
						HttpConnection.join_purchaseVOD(handler, videoData.key);
					}else{
						Purchase_VOD_Activity.this.setResult(RESULT_OK);
						finish();
					}

				}else{
					// On failure the screen stays open, so the user can try again.
					String message = (String) msg.obj;
					if(message != null){
						Toast.makeText(Purchase_VOD_Activity.this, message, Toast.LENGTH_SHORT).show();
					}
				}

				AppController.getInstance().removeConnectDialog();

			// web url
			}else if(msg.what == 3044){

				// A URL reply opens WebActivity with it in the "URL" extra; a failure shows
				// error_message_1.
				if(msg.arg1 == 1){

					String link = (String) msg.obj;
					AppController.Debug("Purchase_VOD_Activity - handleMessage(CONNECT_NETWORK_GET_WEB_URL) : " + link);

					Intent intent = new Intent(Purchase_VOD_Activity.this, WebActivity.class);
					intent.putExtra("URL", link);
					startActivity(intent);

				}else{
					Toast.makeText(Purchase_VOD_Activity.this, getResources().getString(R.string.error_message_1), Toast.LENGTH_SHORT).show();
				}

			// auth check
			}else if(msg.what == 3077){

				// The dialog is removed first, so every outcome of this branch clears it.
				AppController.getInstance().removeConnectDialog();

				if(msg.arg1 == 1){

					// The checks run in order and the first failing one picks the message.
					// Example: joinCount "true", user key 5, blackList "false" gives nickname +
					// error_message_4. If every check passes, it returns without a toast and the
					// screen stays. This local authData hides the field.
					AUTH_DATA authData = (AUTH_DATA) msg.obj;
					String message = "";
					if(!authData.joinCount.equals("true")){

						message = getResources().getString(R.string.error_message_3);

					}else if(AppController.getInstance().getUserData().key > 0 && !authData.blackList.equals("true")){

						message = AppController.getInstance().getUserData().nickName + getResources().getString(R.string.error_message_4);

					}else if(!authData.server.equals("true")) {

						message = getResources().getString(R.string.error_message_5);

					}else if(!authData.adult_age.equals("true")) {

						message = getResources().getString(R.string.error_message_6);

					}else{
						return;
					}

					Toast.makeText(Purchase_VOD_Activity.this, message, Toast.LENGTH_SHORT).show();
					finish();

				}else if(msg.arg1 == 2){

					// arg2 1 marks the user as manager. The auth fields are then copied so that
					// the next screen gets them with the video.
					if(msg.arg2 == 1)
						intentVideoData.isManager = true;

					AUTH_DATA authData = (AUTH_DATA) msg.obj;
					intentVideoData.chatHost = authData.chatHost;
					intentVideoData.isPurchaseTicket = authData.isPurchaseTicket;

					intentVideoData.isFanRoom = authData.isFanRoom;
					intentVideoData.isFreeze = authData.isFreeze;

					intentVideoData.dragonSendUsers = authData.dragonSendUsers;
					intentVideoData.loveSendUsers = authData.loveSendUsers;
					intentVideoData.hotTime = authData.hotTime;
					intentVideoData.screenType = authData.screenType;
					intentVideoData.jsonUserLevelupInfo = authData.jsonUserLevelupInfo;
					intentVideoData.reCommendCount = authData.reCommendCount;
					intentVideoData.isQuiz = authData.isQuiz;

					intentVideoData.viewCount = authData.userCount;
					intentVideoData.isAdultSticon = authData.isAdultSticon;

					AppController.mvController.moveVideo(Purchase_VOD_Activity.this, intentVideoData);
					finish();

				}else {
					// Other arg1 values are only logged and the screen stays open.
					String result = (String) msg.obj;
					if(result != null){
						AppController.Debug("AuthCheckActivity - " + "handleMessage(msg) : " + result);
					}
				}
			}
		}
	};

	/**
	 * Stays false until the first detail reply, so onResume does not refetch during the initial
	 * load.
	 */
	boolean dataLoaded = false;

	private void initViews(){

		((ImageButton)findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		statusView = (TextView) findViewById(R.id.detail_status);
		thumbnailView = (ImageView) findViewById(R.id.thumbnail_image);
		titleView = (TextView) findViewById(R.id.thumbnail_title);
		nickView = (TextView) findViewById(R.id.user_nick);
		goldView = (TextView) findViewById(R.id.user_gold);

		purchaseButton = (TextView) findViewById(R.id.purchase_btn);

		priceView = (TextView) findViewById(R.id.thumbnail_price);
		viewPeriodView = (TextView) findViewById(R.id.view_period);
		labelView = (TextView) findViewById(R.id.thumbnail_label);
		infoView = (TextView) findViewById(R.id.vod_info_1);

		((TextView)findViewById(R.id.btn_vod)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Gold must be positive and at least the price. Example: gold 500, price "300"
				// proceeds. Gold 0 with price "0" shows error_message_9.
				if(videoData.userGold > 0 && videoData.userGold >= Integer.parseInt(videoData.price)){

					// The request proceeds only when blackList equals "true"; any other value
					// shows the nickname toast and stops.
					if(!authData.blackList.equals("true")){
						Toast.makeText(Purchase_VOD_Activity.this, videoData.bjNick + getResources().getString(R.string.error_message_17), Toast.LENGTH_SHORT).show();
						return;
					}

					AppController.Debug("Purchase_VOD_Activity - handler(CUSTOM_DIALOG_TYPE_BASE_RIGHT_BTN)");
					AppController.getInstance().setConnectDialog(new ConnectDialog(Purchase_VOD_Activity.this));
					HttpConnection.itemProcess(handler, "V", "save", Integer.parseInt(videoData.key),
							1, "B", "VOD", videoData.key, 0);

				}else{
					Toast.makeText(Purchase_VOD_Activity.this, getResources().getString(R.string.error_message_9), Toast.LENGTH_SHORT).show();
				}

			}
		});

		purchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the store and closes this screen.
				AppController.moveStore(Purchase_VOD_Activity.this, "AA");
				finish();
			}
		});

	}
	private void refreshVideoData(){
		bindVideoData();
	}

	private void bindVideoData(){

		titleView.setText(videoData.title);
		nickView.setText(videoData.bjNick);
		goldView.setText(AppController.makeStringComma(String.valueOf(videoData.userGold)) + "G");

		statusView.setText(getResources().getString(R.string.profile_status_buy_vod));
		priceView.setText(AppController.makeStringComma(String.valueOf(videoData.price)));

		// This is the same affordability test as the buy button. When the user can afford it, the
		// store button is hidden and gold gets the purchase color.
		if(videoData.userGold > 0 && videoData.userGold >= Integer.parseInt(videoData.price)){
			goldView.setTextColor(getResources().getColor(R.color.mypage_purchase));
			purchaseButton.setVisibility(View.GONE);
		}else{
			goldView.setTextColor(Color.parseColor("#7f6170"));
			purchaseButton.setVisibility(View.VISIBLE);
		}

		// A null or empty thumbnail path falls back to the default image; otherwise Picasso shows
		// that image as a placeholder while loading.
		if(videoData.thumPath != null && videoData.thumPath.length() > 0)
			Picasso.get().load(videoData.thumPath).placeholder(R.drawable.default_img_vod).into(thumbnailView);
		else
			thumbnailView.setImageResource(R.drawable.default_img_vod);

		// A non-empty newViewPeriod is shown as is; otherwise viewPeriod gets the day suffix.
		if(videoData.newViewPeriod.length() > 0)
			viewPeriodView.setText(videoData.newViewPeriod);
		else
			viewPeriodView.setText(videoData.viewPeriod + getResources().getString(R.string.mypage_day));

        infoView.setText(videoData.vodInfo);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_vod);

		// VIDEO_KEY is required: null or "0" closes the screen before any request.
		String videoKey = getIntent().getStringExtra("VIDEO_KEY");
		onlyPurchase = getIntent().getBooleanExtra("isOnlyPurchase", false);

		intentVideoData = (VIDEO_DATA) getIntent().getSerializableExtra("VIDEO_DATA");
		authData = (AUTH_DATA) getIntent().getSerializableExtra("AUTH_DATA");

		// In isOnlyPurchase mode both the video and auth extras are needed.
		if(onlyPurchase && (intentVideoData == null || authData == null))
			finish();

		if(videoKey == null || videoKey.equals("0")) {
			finish();
			return;
		}

		// The connect dialog stays up until the detail reply removes it.
		AppController.getInstance().setConnectDialog(new ConnectDialog(Purchase_VOD_Activity.this));
		HttpConnection.getPurchaseVideoDetailData(handler, videoKey);

		initViews();

		// Registered with AppController here and removed in onDestroy.
		AppController.getInstance().addActivity(Purchase_VOD_Activity.this);
	}

	@Override
	protected void onDestroy() {
		AppController.getInstance().removeActivity(Purchase_VOD_Activity.this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// After the first load, each resume fetches the detail again, so gold and price reflect
		// changes made while away.
		if(dataLoaded && videoData.key.length() > 0){

			AppController.Debug("Purchase_VOD_Activity - onResume()");

			AppController.getInstance().setConnectDialog(new ConnectDialog(this));
			HttpConnection.getPurchaseVideoDetailData(handler, videoData.key);
		}

	}
}
