package com.obvolio.tv.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.obvolio.tv.R;
import com.obvolio.tv.data.Adapter_EmoticonsGrid;
import com.obvolio.tv.data.Adapter_NewLive_Item;
import com.obvolio.tv.data.AppController;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLiveView extends FrameLayout implements Adapter_EmoticonsGrid.KeyClickListener
{
    /**
     * These values are compared by value in setItemType and setSendType. They are not final, so
     * reassigning one changes which branch matches.
     */
    static public int SEND_TYPE_NONE = 0;
    static public int SEND_TYPE_GOLDCON = 1;
    static public int SEND_TYPE_STICON = 2;
    static public int SEND_TYPE_ADULT = 3;
    static public int SEND_TYPE_ITEM = 4;

    Context context;

    boolean autoScrolling;

    /**
     * Layout, badge, margin and grid span all branch on this value; it starts as portrait.
     */
    public int orientation = Configuration.ORIENTATION_PORTRAIT;	// 화면 방향

    Adapter_NewLive_Item	itemAdapter;
    Adapter_NewLive_Item	itemAdapter2;

    Menu_Land_Live_View	landMenuView;

    ConstraintLayout rootLayout;
    FrameLayout framePanel;
    LiveLayout liveLayout;
    LinearLayout bottomBar2;

    ImageButton chatToggleButton;
    ImageButton goldToggleButton;
    ImageView imageView;

    FrameLayout chatPanel;
    public WebView chat_WV;
    public UserListWebView userListWebView;
    LinearLayout userListPanel;
    FrameLayout stickerPanel;

    InputMethodManager inputMethodManager;

    TextView amountText;

    RecyclerView recyclerView;
    RecyclerView gridItemList;

    LinearLayoutManager linearLayoutManager;
    GridLayoutManager gridLayoutManager;

    FrameLayout badgeContainer;

    int sendType;

    private int scaleMode;
    private int videoHeight;

    boolean chatEnabled;
    boolean debugEnabled;

    String missionId;
    String dragonMessage;
    Animation slideAnimation;
    LinearLayout slideLayout;

    LinearLayout userListLayout;

    CookieManager cookieManager;
    String cookieDomain;



    // **************************************************************************************
    private int getNavigationBarHeight() {
        int result = 0;
        // 네비게이션바 높이 구하기 --S
        boolean showNavigationBar;

        // An id of 0 means the platform has no such resource; the key check below is then the
        // fallback.
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");

        if(id > 0)
            showNavigationBar = context.getResources().getBoolean(id);
        else {
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
            // A missing back or home hardware key is taken to mean an on-screen navigation bar.
            showNavigationBar = !hasBackKey || !hasHomeKey;
        }

        if (showNavigationBar) {
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            // Without the dimension resource the height stays 0.
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }

        return result;
        // 네비게이션바 높이 구하기 --E
    }
    // **************************************************************************************


    // **************************************************************************************
	// 디바이스에 패키지 설치 여부 확인
    public static boolean isPackageInstalled(Context context, String pkgName) {
        try {
            // Only NameNotFoundException counts as not installed; any other exception goes to the
            // caller.
            context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
    // **************************************************************************************


    // **************************************************************************************
    private void setCookie(String url) {
    	AppController.Debug("LiveView_WebView - setCookie : " + url);

        // CookieSyncManager.getInstance() below throws unless createInstance has run first, so
        // this call has to stay ahead of the sync.
        CookieSyncManager.createInstance(context);
    	
    	cookieManager = CookieManager.getInstance();
        String preCookie = cookieManager.getCookie(url);
        cookieManager.setAcceptCookie(true);

        AppController.Debug("LiveView_WebView - preCookie : " + preCookie);

        String cookieString;
        
        if(AppController.getInstance().getUserData().key <= 0) {
            cookieString = "userInfo=" + "0" + "|" + "A" + "|" + AppController.VERSION + "|" + "1" + "|" + AppController.getInstance().getLanguage() + ";";
        } else {
            // Example: key 42 gives "userInfo=42|A|<VERSION>|1|<language>;". A key of 0 or below
            // is written as 0.
            cookieString = "userInfo=" + AppController.getInstance().getUserData().key + "|" + "A" + "|" + AppController.VERSION + "|" + "1" + "|" + AppController.getInstance().getLanguage() + ";";
        }

        AppController.Debug("LiveView_WebView - cookieString : " + cookieString);

        // Cookies are rewritten only when the stored cookie lacks the current key, version and
        // language; a matching cookie leaves everything untouched.
        if(preCookie == null || !preCookie.contains(AppController.getInstance().getUserData().key + "|" + "A" + "|" + AppController.VERSION + "|" + "1" + "|" + AppController.getInstance().getLanguage())) {
            // This clears every cookie in the WebView, not only userInfo. With a null callback the
            // removal runs without notifying anyone.
            cookieManager.removeAllCookies(null);
            
            // An empty url falls back to cookieDomain as the cookie's target.
            if(url.length() <= 0) {
            	cookieManager.setCookie(cookieDomain, cookieString);
            } else {
            	cookieManager.setCookie(url, cookieString);
            }

            CookieSyncManager.getInstance().sync();
        }
    }


    // 용머리 표시
    private void setDragonBadgeVisibility(int visibility) {
    	// Landscape never changes the badge. In portrait the chat panel is shown or hidden
    	// together with it.
    	if(orientation == Configuration.ORIENTATION_LANDSCAPE)	return;

        if(badgeContainer != null) {
        	badgeContainer.setVisibility(visibility);
        	chatPanel.setVisibility(visibility);

            AppController.Debug("LiveView - setDragonBadgeVisibility(visibility) : " + visibility);
        }
    }


    private void setItemType(int n) {
    	this.sendType = n;

    	if(sendType == SEND_TYPE_GOLDCON) {
    		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_gold);
    	} else if(sendType == SEND_TYPE_STICON) {
    		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_st);
    	} else if(sendType == SEND_TYPE_ADULT) {
    		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_adult);
    	} else if(sendType == SEND_TYPE_ITEM) {
    		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_item);
    	} else {
    		// An unknown type is still stored in sendType; only the icon stays as it was.
    		return;
    	}
    }


    private void setMessage(String msg) {
		AppController.Debug("LiveVideoActivity - setMessage(msg) : " + msg);

		// The substring test avoids parsing every message. A missing or non-numeric count throws
		// JSONException, which is caught, and the chat handling below still runs.
		if(msg.contains("user_total_count")) {
			try {
				JSONObject temp = new JSONObject(msg);

				int userCount = temp.getInt("user_total_count");

				AppController.Debug("LiveVideoActivity - setMessage(userCount) : " + userCount);

				landMenuView.setUserCount(userCount);

				if(userListPanel.getVisibility() == View.VISIBLE || userListLayout.getVisibility() == View.VISIBLE) {
					userListWebView.reLoad();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}


        if(chat_WV != null) {
        	// 메시지를 가지고 드래곤 메시지 판단..
        	boolean messageHandled = false;

        	// A message that handleDragonMessage accepts is not passed on to chatData().
        	if(msg.contains("sg_key")) {
            	if(handleDragonMessage(msg)) {
            		messageHandled = true;
            	}
        	}


        	if(!messageHandled) {
            	// 메시지로 드래곤 메시지가 아니면 진행...

                if(debugEnabled) {
                    showEffect5(msg);
                }

            	handleMessageType(msg);

                AppController.Debug("LiveVideoActivity - chatData(msg)_msg1 : " + msg);
    			AppController.Debug("HttpConnection - sendItem_time(wetView - input)");

    			// JSONObject.quote turns the whole message into one quoted JS string literal,
    			// escaping quotes and backslashes, so the text reaches chatData() as an argument
    			// and not as script.
    			String chatScript = "chatData(" + JSONObject.quote(msg) + ")";

    			chat_WV.evaluateJavascript(chatScript, null);

    			AppController.Debug("LiveVideoActivity - javascript(setMessage)javascript:" + chatScript);

        	}
        }


        if(userListWebView != null) {
    		JSONObject jsonObject = null;

			try {
				// A message that is not a JSON object throws here and is only logged, so plain
				// chat text never reaches the user list.
				jsonObject = new JSONObject(msg);

				if(!jsonObject.isNull("json_str")) {
	    			String rtcMsg = jsonObject.getString("json_str");
	    			JSONObject rtcObject = new JSONObject(rtcMsg);

	    			if(!rtcObject.isNull("n_msg_type")) {
	    				// Only message types 800, 801, 802 and 810 reach the user list. 800 with
	    				// user_key stores that key, 801 resets it to 0, and 802 and 810 are
	    				// forwarded without touching it.
	    				if(rtcObject.getInt("n_msg_type") == 800 || rtcObject.getInt("n_msg_type") == 801 ||
	    				rtcObject.getInt("n_msg_type") == 802 || rtcObject.getInt("n_msg_type") == 810) {

		    				if(rtcObject.getInt("n_msg_type") == 800) {
		    					if(!rtcObject.isNull("user_key")) {
			    					AppController.getInstance().setRtcUserKeyFromChatMsg(rtcObject.getInt("user_key"));
		    					}
		    				} else if(rtcObject.getInt("n_msg_type") == 801) {
		    					AppController.getInstance().setRtcUserKeyFromChatMsg(0);
		    				}

		    				// Every backslash is doubled before the list view gets the message, so
		    				// a \" inside the text arrives as \\\". The chat view above already
		    				// received the undoubled text.
		    				msg = msg.replace("\\", "\\\\");

		    				userListWebView.rtcListUpdate(msg);
	    				}
	    			}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }


    public void SystemBar(int orientation) {
        // ----------------------------------------------------------------------------------------
        // 시스템 바 변경
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            AppController.Debug("WindowView - SystemBar(Configuration.ORIENTATION_PORTRAIT)");

            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            AppController.Debug("WindowView - SystemBar(Configuration.ORIENTATION_LANDSCAPE)");

            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        // ----------------------------------------------------------------------------------------
    }


    private void setScaleType(boolean b) {
        // true flips scaleMode between 0 and 1 and its icon; false only re-lays out with the
        // current mode.
        if(b) {
            liveLayout.getEffectView().gunHideEffect();

            if(scaleMode == 0) {
                scaleMode = 1;

                landMenuView.scale_IB.setImageResource(R.drawable.play_icon_crop);
            } else {
                scaleMode = 0;

                landMenuView.scale_IB.setImageResource(R.drawable.play_icon_full);
            }
        }

        int width = 0;
        int height = 0;

        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 방송 해상도 얻기
            String quality = AppController.getInstance().getCurrentLiveData().quality;
            // quality is expected as "WxH", e.g. "1280x720"; qualitys[0] is the width part and
            // qualitys[1] the height part.
            String[] qualitys = quality.split("x");

            if (AppController.getInstance().getCurrentLiveData().screenType == 2) {
                // Multiply before divide so integer division loses only the final fraction: 1920 *
                // 720 / 1280 = 1080.
                width = AppController.getInstance().getScreenSize(1) * Integer.parseInt(qualitys[0]) / Integer.parseInt(qualitys[1]);
                height = AppController.getInstance().getScreenSize(1);
            } else if (AppController.getInstance().getCurrentLiveData().screenType == 1) {
                width = AppController.getInstance().getScreenSize(0);

                if(scaleMode == 0) {
                    // 16:9 by width, e.g. 1080 * 9 / 16 = 607.
                    height = width * 9 / 16;
                } else {
                    height = width * 3 / 4;

                    AppController.Debug("LiveVideoActivity - setScaleType(quality) : " + AppController.getInstance().getCurrentLiveData().quality);

                    if(qualitys != null && qualitys.length > 0) {
                        AppController.Debug("LiveVideoActivity - setScaleType(qualitys[0]) : " + qualitys[0]);
                        AppController.Debug("LiveVideoActivity - setScaleType(qualitys[1]) : " + qualitys[1]);

                        // Streams under 720 high use their own ratio instead of 4:3; 854x480 on
                        // width 1080 gives 1080 * 480 / 854 = 607.
                        if(Integer.parseInt(qualitys[1]) < 720) {
                            height = width * Integer.parseInt(qualitys[1]) / Integer.parseInt(qualitys[0]);
                        }
                    } else {
                        height = AppController.getInstance().getScreenSize(0) * 3 / 4;
                    }
                }
            }

            // videoHeight keeps the computed video height; for screenType 2 it is replaced below
            // and used only for the EffectView height.
            videoHeight = height;

            if(AppController.getInstance().getCurrentLiveData().screenType == 2) {
                height = AppController.getInstance().getScreenSize(1) - context.getResources().getDimensionPixelSize(R.dimen.live_video_top_bar_size);
                width = AppController.getInstance().getScreenSize(0);

                // Example: 1920 * 3 / 5 = 1152.
                videoHeight = AppController.getInstance().getScreenSize(1) * 3 / 5;
            }

            AppController.Debug("LiveVideoActivity - setScaleType(width) : " + width);
            AppController.Debug("LiveVideoActivity - setScaleType(height) : " + height);

            ConstraintSet set = new ConstraintSet();

            // Cloning the current constraints first keeps every other view's constraints when the
            // set is applied back.
            set.clone(rootLayout);

            set.clear(R.id.gamePanel, ConstraintSet.BOTTOM);

            set.connect(R.id.gamePanel, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(R.id.gamePanel, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

            set.applyTo(rootLayout);

            FrameLayout.LayoutParams params;

            // 부모 레이아웃 조정 --S
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) framePanel.getLayoutParams();

            layoutParams.width = width;
            layoutParams.height = height;

            framePanel.setLayoutParams(layoutParams);
            // 부모 레이아웃 조정 --E


            // 종속요소 자식 레이아웃 조정 --S
            // LiveLayout
            params = (FrameLayout.LayoutParams) liveLayout.getLayoutParams();

            params.width = width;
            params.height = height;

            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;


            // VideoSurface
            params = (FrameLayout.LayoutParams) liveLayout.getVideoSurface().getLayoutParams();

            params.width = width;
            params.height = height;

            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;


            // EffectView
            params = (FrameLayout.LayoutParams) liveLayout.getEffectView().getLayoutParams();

            params.width = width;
            params.height = height;

            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            if(AppController.getInstance().getCurrentLiveData().screenType == 2) {
                params.height = videoHeight;
            }

            // FreezeView
            params = (FrameLayout.LayoutParams) liveLayout.getFreezeView().getLayoutParams();

            params.width = width;
            params.height = height;


            // FreezeImageView
            params = (FrameLayout.LayoutParams) liveLayout.getFreezeImageView().getLayoutParams();

            params.width = width / 3;
            params.height = width / 3;

            // Mutating the LayoutParams fields above does not re-measure anything by itself;
            // handing each object back through setLayoutParams requests the new layout, so these
            // calls must stay after all the size edits.
            liveLayout.setLayoutParams(liveLayout.getLayoutParams());

            liveLayout.getVideoSurface().setLayoutParams(liveLayout.getVideoSurface().getLayoutParams());
            liveLayout.getVideoSurface().setLayoutSize(width, height);
            liveLayout.getVideoSurface().invalidate();

            liveLayout.getEffectView().setLayoutParams(liveLayout.getEffectView().getLayoutParams());
            liveLayout.getFreezeView().setLayoutParams(liveLayout.getFreezeView().getLayoutParams());
            liveLayout.getFreezeImageView().setLayoutParams(liveLayout.getFreezeImageView().getLayoutParams());

            liveLayout.getEffectView().changeDisPlay(width, height);
            // 종속요소 자식 레이아웃 조정 --E


            applyNormalLayout();
        } else {
            Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point size = new Point();

            // getRealSize reports the whole physical display, including the area of hidden system
            // bars, which suits the immersive landscape mode.
            display.getRealSize(size);

            width = size.x;
            height = width * 9 / 16;

            AppController.Debug("LiveVideoActivity - setScaleType(width) : " + width);
            AppController.Debug("LiveVideoActivity - setScaleType(height) : " + height);

            // Cover fit. A 1920x1200 display gives 1920x1080 first; that is shorter than 1200, so
            // the result is 2133x1200, wider than the screen and centered. A 2400x1080 display
            // keeps 2400x1350 and spills vertically.
            if(height < size.y) {
                height = size.y;
                width = size.y * 16 / 9;

                AppController.Debug("LiveVideoActivity - setScaleType(width) : " + width);
                AppController.Debug("LiveVideoActivity - setScaleType(height) : " + height);
            }

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) framePanel.getLayoutParams();

            layoutParams.width = width;
            layoutParams.height = height;

            layoutParams.topToTop = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams.startToStart = ConstraintSet.PARENT_ID;
            layoutParams.endToEnd = ConstraintSet.PARENT_ID;

            framePanel.setLayoutParams(layoutParams);


            FrameLayout.LayoutParams params;

            params = (FrameLayout.LayoutParams) liveLayout.getLayoutParams();

            params.width = width;
            params.height = height;

            params.gravity = Gravity.CENTER;

            liveLayout.setLayoutParams(params);

            params = (FrameLayout.LayoutParams) liveLayout.getVideoSurface().getLayoutParams();

            params.width = width;
            params.height = height;

            params.gravity = Gravity.CENTER;

            liveLayout.getVideoSurface().setLayoutParams(params);

            liveLayout.getVideoSurface().setLayoutSize(params.width, params.height);

            // Effect and freeze views take the display size here, not the possibly larger video
            // size.
            params = (FrameLayout.LayoutParams) liveLayout.getEffectView().getLayoutParams();

            params.width = size.x;
            params.height = size.y;

            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            liveLayout.getEffectView().setLayoutParams(params);

            liveLayout.getEffectView().changeDisPlay(size.x, size.y);

            params = (FrameLayout.LayoutParams) liveLayout.getFreezeView().getLayoutParams();

            params.width = size.x;
            params.height = size.y;

            liveLayout.getFreezeView().setLayoutParams(params);

            params = (FrameLayout.LayoutParams) liveLayout.getFreezeImageView().getLayoutParams();

            params.width = size.y / 3;
            params.height = size.y / 3;

            liveLayout.getFreezeImageView().setLayoutParams(params);

            AppController.Debug("LiveVideoActivity - setScaleType(size.x) : " + size.x);
            AppController.Debug("LiveVideoActivity - setScaleType(size.y) : " + size.y);
        }
    }


	private void setSendType(int type) {
		AppController.Debug("NewLiveView - setSendType(setType) : " + type);

        if(type == SEND_TYPE_NONE) {
        	// NONE keeps the previous sendType and shows its disabled icon. The enabled-icon chain
        	// below matches nothing for NONE, so the disabled icon stays.
        	if(sendType == SEND_TYPE_GOLDCON) {
        		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_gold_dis);
        	} else if(sendType == SEND_TYPE_STICON) {
        		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_st_dis);
        	} else if(sendType == SEND_TYPE_ADULT) {
        		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_adult_dis);
        	} else if(sendType == SEND_TYPE_ITEM) {
        		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_item_dis);
        	}
        } else {
        	this.sendType = type;
        }

        if(orientation == Configuration.ORIENTATION_PORTRAIT)
        	setChatBottomMargin(type);

        // Grid columns: 8 or 6 in landscape, 5 or 3 in portrait, tablet first.
        if(gridLayoutManager != null) {
        	if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
        		if(AppController.getInstance().isTablet) {
        			gridLayoutManager.setSpanCount(8);
        		} else {
        			gridLayoutManager.setSpanCount(6);
        		}
        	} else {
        		if(AppController.getInstance().isTablet) {
        			gridLayoutManager.setSpanCount(5);
        		} else {
        			gridLayoutManager.setSpanCount(3);
        		}
        	}
        }

        if(liveLayout != null) {
        	if(liveLayout.getEffectView() != null) {
            	liveLayout.getEffectView().gunHideEffect();
        	}
        }

        if(type == SEND_TYPE_GOLDCON) {
    		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_gold);
    	} else if(type == SEND_TYPE_ITEM) {
    		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_item);
    	} else if(type == SEND_TYPE_STICON) {
    		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_st);
    	} else if(type == SEND_TYPE_ADULT) {
    		goldToggleButton.setImageResource(R.drawable.nl_gold_icon_adult);
    	}


        if(AppController.getInstance().getCurrentLiveData() != null) {	// 방송관련 데이터가 있으면..
	        // Only the list matching the sticker panel state is scrolled. An INVISIBLE panel
	        // scrolls neither.
	        if(stickerPanel.getVisibility() == View.GONE) {
	        	if(itemAdapter != null) {
    		    	autoScrolling = true;

	    		    // The cast needs a LinearLayoutManager; a GridLayoutManager also passes, since
	    		    // it extends it.
	    		    LinearLayoutManager linearlayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
	    		    // Offset 0 puts the chosen type's first item at the start edge.
	    		    linearlayoutManager.scrollToPositionWithOffset(itemAdapter.getType(type, AppController.getInstance().getCurrentLiveData().isAdultSticon), 0);

		    		recyclerView.invalidate();
	        	}
	        }

    		if(stickerPanel.getVisibility() == View.VISIBLE) {
	        	if(itemAdapter2 != null) {
	        		autoScrolling = true;

	        		LinearLayoutManager linearlayoutManager = (LinearLayoutManager) gridItemList.getLayoutManager();
	        		linearlayoutManager.scrollToPositionWithOffset(itemAdapter2.getType(type, AppController.getInstance().getCurrentLiveData().isAdultSticon), 0);

	            	gridItemList.invalidate();
	        	}
    		}
        }


		// The amount is reset to 1 on every type change.
		amountText.setText("1");

        // The slide animation restarts only while its layout is shown.
        if(slideLayout.getVisibility() == View.VISIBLE) {
            slideLayout.startAnimation(slideAnimation);
        }
    }
}
