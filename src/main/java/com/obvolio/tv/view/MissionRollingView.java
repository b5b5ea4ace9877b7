/*
 * Shows a rolling list of missions two rows at a time: one row is on screen while the other waits
 * with the next mission. Five seconds after binding, a main-looper handler message swaps them with
 * out and in animations. setDatas resets the rows and binds the first two missions. The end of
 * each in animation rotates the row order, refills the row that left with the following mission
 * and schedules the next swap. Colours follow the stream's screen type at creation and the
 * orientation passed to setOrientation afterwards.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.MISSION_DATAS;

import java.util.ArrayList;

public class MissionRollingView extends FrameLayout {

    Context context;
    MISSION_DATAS missionData;
    TextView firstContentText, secondContentText, firstPointText, secondPointText, firstTypeText,
            secondTypeText;
    LinearLayout firstLayout, secondLayout;
    Animation inAnimation, outAnimation;
    /**
     * Index of the mission held by the row that slides in next; it starts at 1 because
     * bindMissions fills the second row with mission 1.
     */
    int currentIndex = 1;
    /**
     * True from the start of a swap until its in animation ends; the end listener ignores
     * callbacks while it is false.
     */
    boolean swapping = false;
    int sourceType;                             // 1 : LivePlay, 2 : Broad
    /**
     * Holds the two rows in play order: index 0 is the row on screen, index 1 the row that slides
     * in on the next swap.
     */
    ArrayList layouts = new ArrayList();
    /**
     * Milliseconds from binding, or from the end of one swap, to the start of the next swap.
     */
    private int rollDelay = 5000;
    private int rollMessage = 100;
    /**
     * Runs on the main looper so playSwapAnimation touches the views on the UI thread; only
     * messages whose what equals rollMessage start a swap.
     */
    private Handler rollHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == rollMessage) {
                playSwapAnimation();
            }
        }
    };

    public MissionRollingView(Context context, int source) {
        super(context);

        this.context = context;
        missionData = new MISSION_DATAS();
        this.sourceType = source;

        initViews();
    }

    public void release() {
        // Drops every pending message so no swap fires after the owner is done with the view.
        rollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * missions must hold at least one entry, since bindMissions reads get(0). currentIndex and the
     * row order are reset on each call.
     */
    public void setDatas(MISSION_DATAS missions) {
        this.missionData = missions;
        // Cleared before the animations are cancelled so that any end callback arriving after the
        // reset neither advances the index nor schedules another swap.
        swapping = false;

        if (inAnimation != null) {
            inAnimation.cancel();
        }
        if (inAnimation != null) {
            outAnimation.cancel();
        }
        // Removes any pending swap so the new data starts with one timer, not two.
        rollHandler.removeCallbacksAndMessages(null);
        currentIndex = 1;
        // Restores the original row order, which earlier swaps may have rotated.
        layouts.set(0, firstLayout);
        layouts.set(1, secondLayout);
        // fillAfter keeps each row at its animated end position, so clearing puts both rows back
        // in place before the second one is hidden until the first swap.
        firstLayout.clearAnimation();
        secondLayout.clearAnimation();
        secondLayout.setVisibility(GONE);

        bindMissions();
    }

    public void setOrientation(int orientation) {
        // Portrait gives white rows with gray text; any other orientation gives black rows with
        // white text, replacing the screen-type colours set in initViews.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            firstLayout.setBackgroundColor(0xFFFFFFFF);
            secondLayout.setBackgroundColor(0xFFFFFFFF);
            firstContentText.setTextColor(context.getResources().getColor(R.color.gray_text));
            secondContentText.setTextColor(context.getResources().getColor(R.color.gray_text));
            firstPointText.setTextColor(context.getResources().getColor(R.color.gray_text));
            secondPointText.setTextColor(context.getResources().getColor(R.color.gray_text));
        } else {
            firstLayout.setBackgroundColor(0xFF000000);
            secondLayout.setBackgroundColor(0xFF000000);
            firstContentText.setTextColor(0xFFFFFFFF);
            secondContentText.setTextColor(0xFFFFFFFF);
            firstPointText.setTextColor(0xFFFFFFFF);
            secondPointText.setTextColor(0xFFFFFFFF);
        }
    }

    /**
     * Fills the first row from mission 0. When there is more than one mission it also fills the
     * second row from mission 1 and starts the timer; with a single mission no swap is ever
     * scheduled. A type of 1 shows "G", any other type the star_ballon string.
     */
    private void bindMissions() {
        firstContentText.setText(missionData.missions.get(0).content);
        firstPointText.setText(missionData.missions.get(0).point + "");

        if (missionData.missions.get(0).type == 1) {
            firstTypeText.setText("G");
        } else {
            firstTypeText.setText(context.getResources().getString(R.string.star_ballon));
        }

        if (missionData.missions.size() > 1) {
            secondContentText.setText(missionData.missions.get(1).content);
            secondPointText.setText(missionData.missions.get(1).point + "");
            if (missionData.missions.get(1).type == 1) {
                secondTypeText.setText("G");
            } else {
                secondTypeText.setText(context.getResources().getString(R.string.star_ballon));
            }

            rollHandler.sendEmptyMessageDelayed(rollMessage, rollDelay);
        }
    }

    private void initViews() {
        loadAnimations();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mission_rolling_layout, this);

        firstLayout = (LinearLayout) findViewById(R.id.mission_first_layout);
        secondLayout = (LinearLayout) findViewById(R.id.mission_second_layout);

        // The tags stay with the rows as layouts rotates and tell advanceMission which set of text
        // views belongs to the row it refills.
        firstLayout.setTag(new Integer(1));
        secondLayout.setTag(new Integer(2));
        layouts.add(firstLayout);
        layouts.add(secondLayout);

        firstContentText = (TextView) findViewById(R.id.mission_first_content);
        secondContentText = (TextView) findViewById(R.id.mission_second_content);
        firstPointText = (TextView) findViewById(R.id.first_mission_type);
        secondPointText = (TextView) findViewById(R.id.second_mission_type);

        firstTypeText = (TextView) findViewById(R.id.first_reward_type);
        secondTypeText = (TextView) findViewById(R.id.second_reward_type);

        // Stays 1 when sourceType is neither 1 nor 2; only screenType 2 changes the look, giving
        // transparent rows and white text.
        int screenType = 1;
        if (sourceType == 1) {
            screenType = AppController.getInstance().getCurrentLiveData().screenType;
        } else if (sourceType == 2) {
            screenType = AppController.getInstance().getMAKE_ROOM().screenType;
        }

        if (screenType == 2) {
            firstLayout.setBackgroundColor(0x00000000);
            secondLayout.setBackgroundColor(0x00000000);
            firstContentText.setTextColor(0xFFFFFFFF);
            secondContentText.setTextColor(0xFFFFFFFF);
            firstPointText.setTextColor(0xFFFFFFFF);
            secondPointText.setTextColor(0xFFFFFFFF);
        }
    }

    /**
     * Moves currentIndex to the next mission, wrapping to 0 after the last. It then moves the row
     * that just slid out to the back of layouts and fills it with that mission. With three
     * missions, swap 1 shows mission 1 and the first row gets mission 2; swap 2 shows it and the
     * second row gets mission 0; swap 3 shows mission 0.
     */
    private void advanceMission() {
        if ((currentIndex + 1) < missionData.missions.size()) {
            currentIndex++;
        } else {
            currentIndex = 0;
        }

        LinearLayout currentLayout;
        currentLayout = (LinearLayout) layouts.get(0);
        layouts.remove(0);
        layouts.add(currentLayout);

        if (((Integer) currentLayout.getTag()).intValue() == 1) {
            firstContentText.setText(missionData.missions.get(currentIndex).content);
            firstPointText.setText(missionData.missions.get(currentIndex).point + "");
            if (missionData.missions.get(currentIndex).type == 1) {
                firstTypeText.setText("G");
            } else {
                firstTypeText.setText(context.getResources().getString(R.string.star_ballon));
            }
        } else {
            secondContentText.setText(missionData.missions.get(currentIndex).content);
            secondPointText.setText(missionData.missions.get(currentIndex).point + "");
            if (missionData.missions.get(currentIndex).type == 1) {
                secondTypeText.setText("G");
            } else {
                secondTypeText.setText(context.getResources().getString(R.string.star_ballon));
            }
        }
    }

    private void loadAnimations() {
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.swap_in);
        // fillAfter keeps the incoming row in its end position once the animation finishes.
        inAnimation.setFillAfter(true);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the in animation drives the cycle, so the index advances and the next swap
                // is scheduled once per swap, after the new row has arrived.
                if (!swapping) {
                    return;
                }
                swapping = false;
                advanceMission();

                rollHandler.sendEmptyMessageDelayed(rollMessage, rollDelay);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.swap_out);
        // The out animation also fills after, so the departing row stays where the animation
        // leaves it; its listener does nothing.
        outAnimation.setFillAfter(true);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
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

    private void playSwapAnimation() {
        // Marks the swap active, animates the current row out, and makes the waiting row visible
        // as it animates in; the in animation's end listener finishes the swap.
        swapping = true;
        ((LinearLayout) layouts.get(0)).startAnimation(outAnimation);
        ((LinearLayout) layouts.get(1)).setVisibility(VISIBLE);
        ((LinearLayout) layouts.get(1)).startAnimation(inAnimation);
    }

    public void show(boolean missionEnable) {

    }
}
