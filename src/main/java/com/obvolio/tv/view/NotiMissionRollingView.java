/*
 * Shows an optional notice and then rolls through a list of missions using two layouts. setDatas
 * resets everything, shows the notice if there is one, and posts a notice message that fires at
 * once or after rollingDelay. Its handler switches to mission mode, fills the two layouts with the
 * first two missions and shows the front one. Each roll message slides the front layout out and
 * the back one in. When the slide-in ends, the layouts swap places in missionLayouts, the hidden
 * one is refilled with the next mission, and the next roll is posted. The loop runs on the main
 * looper until stopAnimations clears the handler queue.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.MISSION_DATA;
import com.obvolio.tv.data.MISSION_DATAS;

import java.util.ArrayList;

public class NotiMissionRollingView extends FrameLayout {

    Context context;
    public static final int TYPE_NOTI = 0;
    public static final int TYPE_MISSION = 1;

    TextView headerText;
    TextView titleText;
    ImageView iconView;
    LinearLayout notiLayout;
    TextView notiText;

    LinearLayout firstMissionLayout;
    LinearLayout secondMissionLayout;
    TextView firstContentText;
    TextView secondContentText;
    TextView firstPointText;
    TextView secondPointText;
    TextView firstTypeText;
    TextView secondTypeText;

    String notiContent = "";
    MISSION_DATAS missionData;
    /**
     * Only 1 and 2 change anything: initViews reads the screen type from the current live data for
     * 1 or from getMAKE_ROOM() for 2, and any other value keeps screen type 1.
     */
    int viewType = TYPE_MISSION;
    /**
     * Set to TYPE_MISSION by changeMission and to TYPE_NOTI by setNoti, so outside code can tell
     * which content is showing.
     */
    public int currentType = TYPE_NOTI;
    int currentPosition = 0;
    /**
     * True from the start of a roll until its slide-in ends; stopAnimations clears it, so a late
     * end callback neither rotates nor posts another roll.
     */
    boolean sliding = false;
    /**
     * Number of missions from the last setDatas call, or 0 when the data or its list is null.
     */
    public int itemCount = 0;
    /**
     * Holds the two mission layouts: index 0 is the one on screen and index 1 is the one that
     * slides in next. Rotation swaps them and setDatas restores the order.
     */
    ArrayList missionLayouts = new ArrayList();
    /**
     * Milliseconds, used both for how long a notice stays before missions appear and for the pause
     * between rolls.
     */
    private int rollingDelay = 5000;
    /**
     * Both codes are what values on the one handler, so removeCallbacksAndMessages(null) in
     * stopAnimations cancels both kinds.
     */
    private int rollMessage = 100;
    private int notiMessage = 101;

    public NotiMissionRollingView(Context con, int viewType) {
        super(con);

        context = con;
        missionData = new MISSION_DATAS();
        this.viewType = viewType;
        initViews();
    }

    Animation slideInAnimation;
    Animation slideOutAnimation;

    /**
     * Bound to the main looper, so rolls and layout changes run on the UI thread whatever thread
     * posts the messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            AppController.Debug("NotiMissionRollingView - handleMessage(msg) : " + msg.what);
            if (msg.what == rollMessage) {
                playSlideAnimations();

            } else if (msg.what == notiMessage) { //noti delay
                // With null or empty missions nothing happens, so a notice shown by setDatas stays
                // visible.
                if (missionData != null) {
                    if (missionData.missions != null && missionData.missions.size() > 0) {
                        // changeMission hides both layouts and cancels queued messages, so the
                        // views must be filled and the front layout shown only after it.
                        changeMission();

                        fillMissionViews();

                        //set first view
                        LinearLayout firstLayout = (LinearLayout) missionLayouts.get(0);
                        firstLayout.setVisibility(View.VISIBLE);
                        // A single mission is shown without rolling; with two or more, the first
                        // roll is posted.
                        if (missionData.missions.size() > 1) {
                            handler.sendEmptyMessageDelayed(rollMessage, rollingDelay);
                        }
                    }
                }
            }
        }
    };

    /**
     * Writes mission 0 into the first* text views and mission 1, if present, into the second*
     * ones, matching the list order setDatas restores. Type 1 shows "G"; every other type shows
     * the mission_keep string.
     */
    private void fillMissionViews() {
        if (missionData != null) {
            if (missionData.missions != null && missionData.missions.size() > 0) {
                firstContentText.setText(missionData.missions.get(0).content);
                firstPointText.setText("" + missionData.missions.get(0).point);
                if (missionData.missions.get(0).type == 1) {
                    firstTypeText.setText("G");
                } else {
                    firstTypeText.setText(context.getResources().getString(R.string.mission_keep));
                }

                if (missionData.missions.size() > 1) {
                    secondContentText.setText(missionData.missions.get(1).content);
                    secondPointText.setText("" + missionData.missions.get(1).point);
                    if (missionData.missions.get(1).type == 1) {
                        secondTypeText.setText("G");
                    } else {
                        secondTypeText.setText(context.getResources().getString(R.string.mission_keep));
                    }
                }
            }
        }
    }

    private void initViews() {

        initAnimations();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.noti_mission_view, this);

        int screenType = 1;

        headerText = (TextView) findViewById(R.id.headerText);
        LinearLayout.LayoutParams headerTextParams = (LinearLayout.LayoutParams) headerText.getLayoutParams();
        // The header is sized to half the value getScreenSize(1) returns.
        headerTextParams.width = AppController.getInstance().getScreenSize(1) / 2;
        headerText.setLayoutParams(headerTextParams);
        iconView = (ImageView) findViewById(R.id.icon);
        titleText = (TextView) findViewById(R.id.titleText);
        notiLayout = (LinearLayout) findViewById(R.id.notiView);
        notiText = (TextView) findViewById(R.id.notiText);
        firstMissionLayout = (LinearLayout) findViewById(R.id.firstMissionView);
        secondMissionLayout = (LinearLayout) findViewById(R.id.secondMissionView);
        // The tags let rotateMissionLayout tell which set of text views belongs to a layout after
        // the list order has changed.
        firstMissionLayout.setTag(1);
        secondMissionLayout.setTag(2);
        missionLayouts.add(firstMissionLayout);
        missionLayouts.add(secondMissionLayout);
        firstContentText = (TextView) findViewById(R.id.firstContentText);
        secondContentText = (TextView) findViewById(R.id.secondContentText);
        firstPointText = (TextView) findViewById(R.id.firstPointText);
        secondPointText = (TextView) findViewById(R.id.secondPointText);
        firstTypeText = (TextView) findViewById(R.id.firstMissionTypeText);
        secondTypeText = (TextView) findViewById(R.id.secondMissionTypeText);

        if (viewType == 1) {
            screenType = AppController.getInstance().getCurrentLiveData().screenType;
        } else if (viewType == 2) {
            screenType = AppController.getInstance().getMAKE_ROOM().screenType;
        }

        // Screen type 2 drops the mission row backgrounds and turns content and point text white;
        // type text keeps its colour.
        if (screenType == 2) {
            firstMissionLayout.setBackgroundColor(Color.TRANSPARENT);
            secondMissionLayout.setBackgroundColor(Color.TRANSPARENT);
            firstContentText.setTextColor(Color.WHITE);
            secondContentText.setTextColor(Color.WHITE);
            firstPointText.setTextColor(Color.WHITE);
            secondPointText.setTextColor(Color.WHITE);
        }
    }

    /**
     * Runs when a slide-in ends. It advances currentPosition with wrap-around (with 3 missions, 2
     * becomes 0). It moves the layout that just slid out to the back of the list and refills it
     * with the mission after the new position. Expects missions to be non-null and non-empty.
     */
    private void rotateMissionLayout() {

        AppController.Debug("NotiMissionRollingView - layoutChange(currentViewPosition) : " + currentPosition);

        if ((currentPosition + 1) < missionData.missions.size()) {
            currentPosition = currentPosition + 1;
        } else {
            currentPosition = 0;
        }

        AppController.Debug("NotiMissionRollingView - layoutChange(setCurrentViewPosition) : " + currentPosition);

        // The layout that just slid out is at index 0; moving it to the back makes the one now on
        // screen index 0 for the next roll.
        LinearLayout missionLayout = (LinearLayout) missionLayouts.get(0);
        missionLayouts.remove(0);
        missionLayouts.add(missionLayout);
        // With 2 missions at position 0, the position becomes 1 and fillPosition is 2 % 2 = 0, so
        // the hidden layout is loaded with mission 0 again for the next slide-in.
        int fillPosition = (currentPosition + 1) % missionData.missions.size();

        if (((Integer) missionLayout.getTag()) == 1) {
            firstContentText.setText(missionData.missions.get(fillPosition).content);
            firstPointText.setText("" + missionData.missions.get(fillPosition).point);
            if (missionData.missions.get(fillPosition).type == 1) {
                firstTypeText.setText("G");
            } else {
                firstTypeText.setText(context.getResources().getString(R.string.mission_keep));
            }
            AppController.Debug("NotiMissionRollingView - layoutChange(content)_1 : " + missionData.missions.get(currentPosition).content);
            AppController.Debug("NotiMissionRollingView - layoutChange(point)_1 : " + missionData.missions.get(currentPosition).point);
        } else {
            secondContentText.setText(missionData.missions.get(fillPosition).content);
            secondPointText.setText("" + missionData.missions.get(fillPosition).point);
            if (missionData.missions.get(fillPosition).type == 1) {
                secondTypeText.setText("G");
            } else {
                secondTypeText.setText(context.getResources().getString(R.string.mission_keep));
            }
            AppController.Debug("NotiMissionRollingView - layoutChange(content)_2 : " + missionData.missions.get(currentPosition).content);
            AppController.Debug("NotiMissionRollingView - layoutChange(point)_2 : " + missionData.missions.get(currentPosition).point);
        }
    }

    private void initAnimations() {
        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in);
        // Fill-after keeps each animation's final transform applied once it ends; the slid-out
        // layout is never hidden, so this holds it in its end position.
        slideInAnimation.setFillAfter(true);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ignores end callbacks that arrive after stopAnimations has reset the flag;
                // without this check they would rotate the layouts and restart the loop.
                if (!sliding) {
                    return;
                }
                sliding = false;
                rotateMissionLayout();

                // Each finished roll schedules the next one, so rolling continues until the queue
                // is cleared.
                handler.sendEmptyMessageDelayed(rollMessage, rollingDelay);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out);
        slideOutAnimation.setFillAfter(true);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void playSlideAnimations() {
        // Both animations start together, and only the slide-in listener advances state, so the
        // order in which they end does not matter.
        sliding = true;
        final LinearLayout firstLayout = (LinearLayout) missionLayouts.get(0);
        firstLayout.startAnimation(slideOutAnimation);

        LinearLayout secondLayout = (LinearLayout) missionLayouts.get(1);
        // The back layout may still be GONE from stopAnimations, so it is made visible before it
        // slides in.
        secondLayout.setVisibility(View.VISIBLE);
        secondLayout.startAnimation(slideInAnimation);
    }

    /**
     * Resets animation state, then cancels every queued message, roll and notice alike, and hides
     * both layouts. Expects missionLayouts to hold the two entries added in initViews.
     */
    private void stopAnimations() {
        AppController.Debug("NotiMissionRollingView - stopAni()");
        sliding = false;
        LinearLayout firstLayout = (LinearLayout) missionLayouts.get(0);
        firstLayout.clearAnimation();
        LinearLayout secondLayout = (LinearLayout) missionLayouts.get(1);
        secondLayout.clearAnimation();
        handler.removeCallbacksAndMessages(null);
        firstLayout.setVisibility(View.GONE);
        secondLayout.setVisibility(View.GONE);
    }

    /**
     * Calling this directly also cancels any pending roll and hides both mission layouts, so the
     * caller has to refill and show one, as the notice handler does. With null or empty missions
     * it changes nothing.
     */
    public void changeMission() {
        if (missionData != null) {
            if (missionData.missions != null && missionData.missions.size() > 0) {
                AppController.Debug("NotiMissionRollingView - changeMission()");
                notiLayout.setVisibility(View.GONE);
                currentType = TYPE_MISSION;
                stopAnimations();

                iconView.setImageResource(R.mipmap.icon_mission_main);
                titleText.setText(context.getResources().getString(R.string.my_mission));
            }
        }
    }

    public void show(boolean visible) {
    }

    /**
     * Removes queued roll and notice messages, stops running animations and hides both mission
     * layouts.
     */
    public void release() {
        stopAnimations();
    }

    /**
     * Can be called again at any time: it stops the current loop, resets the position to 0 and
     * puts the layouts back in their original order before taking the new data.
     */
    public void setDatas(MISSION_DATAS missions, String noti) {
        AppController.Debug("NotiMissionRollingView - setDatas()");
        stopAnimations();
        currentPosition = 0;
        // fillMissionViews writes mission 0 into the first* views and the handler shows index 0,
        // so the original order must be restored after any rotation.
        missionLayouts.set(0, firstMissionLayout);
        missionLayouts.set(1, secondMissionLayout);

        missionData = missions;
        notiContent = noti;
        itemCount = missions != null && missions.missions != null ? missions.missions.size() : 0;

        // A non-empty notice is shown for rollingDelay before missions replace it; without one,
        // the missions start on the next handler turn.
        if (noti != null && noti.length() > 0) {
            setNoti();
            handler.sendEmptyMessageDelayed(notiMessage, rollingDelay);
        } else {
            handler.sendEmptyMessage(notiMessage);
        }

    }

    public void setNoti() {
        AppController.Debug("NotiMissionRollingView - setNoti(noti) : " + notiContent);
        currentType = TYPE_NOTI;
        iconView.setImageResource(R.mipmap.icon_noti_main);
        titleText.setText(context.getResources().getString(R.string.notice));
        notiText.setText(notiContent);
        notiLayout.setVisibility(View.VISIBLE);
        // Selecting the text view lets a marquee ellipsize, if the layout sets one, scroll a long
        // notice.
        notiText.setSelected(true);
    }

    public void setOrientation(int orientation) {
        // Any orientation other than portrait, including undefined, shows the header.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            headerText.setVisibility(View.GONE);
        } else {
            headerText.setVisibility(View.VISIBLE);
        }
    }
}
