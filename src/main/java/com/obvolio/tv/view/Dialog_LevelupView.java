/*
 * Builds and fills a level-up dialog from a JSON payload. A caller checks wantShowDialog on the
 * payload, constructs the dialog with a context and a handler, and then calls setting. setting
 * parses the payload into fields, inflates one of two layouts according to orientation and grade,
 * and picks colours and drawables for the grade. It then hands everything to applyStandardLayout
 * or applyCompactLayout. The parsed fields, the orientation and the view references are shared
 * state that must be set in that order, because the apply methods read all of them. After styling,
 * setting reports completion to the server with the caller's key and the parsed key.
 */
package com.obvolio.tv.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.network.HttpConnection;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Content is inflated only inside setting, through initViews, and never in the constructor.
 */
public class Dialog_LevelupView extends Dialog
{
    private TextView titleText;
    private TextView messageText;
    private TextView confirmButton;
    private ImageView badgeTop;
    private ImageView badgeBottom;
    private View divider;
    private TextView remainGoldText;
    private LinearLayout gradeInfoLayout;
    private LinearLayout benefitContainer;
    private LinearLayout compactContainer;
    /**
     * Six slot layouts in slot order. Benefit entry i goes into index i of this list and of
     * benefitIcons and benefitTexts, so at most six benefits have a slot.
     */
    private ArrayList benefitLayouts;
    private ArrayList benefitIcons;
    private ArrayList benefitTexts;
    private Context context;
    /**
     * May be null; the confirm button then only dismisses.
     */
    private Handler handler;
    private ImageView backgroundImage;
    /**
     * Holds a Configuration orientation constant. The constructor seeds it with 1, which is
     * ORIENTATION_PORTRAIT, and initViews replaces it with the current configuration before
     * setting and the apply methods read it.
     */
    private int orientation;

    private String vodKey;
    private String userNick;
    private String gradeName;
    private String gradeLevel;
    private String vodLimitBenefit;
    private String goldPgBenefit;
    private String itemDiscountBenefit;
    private String bonusGoldBenefit;
    private String giftCardBenefit;
    /**
     * Stays null when the payload has no n_grade object. Both apply methods treat null here as "no
     * next grade" and skip the confirm button and remaining-gold styling.
     */
    private String nextGradeName;
    private String remainGold;
    /**
     * An object keyed by the strings "0", "1" and so on, not an array; the apply methods look
     * entries up by index.
     */
    private JSONObject benefitList;

    /**
     * Requires parseLevelupInfo to have run first. If gradeLevel is null or not numeric,
     * Integer.parseInt throws and the exception reaches setting's catch before any view is set.
     */
    private void initViews() {

        int userGrade = Integer.parseInt(gradeLevel);
        getWindow().getDecorView();

        // The compact layout is chosen unless the screen is portrait or is landscape with grade 1.
        // For example, landscape grade 3 gets compact, while landscape grade 1 and every portrait
        // grade get the standard layout; an undefined orientation also gets compact. setting
        // repeats the same test to pick the matching apply method.
        this.orientation = context.getResources().getConfiguration().orientation;

        // 세로 화면, 또는 가로 화면의 1등급은 기본 layout, 그 외는 compact layout
        setContentView( ( (Configuration.ORIENTATION_PORTRAIT != orientation) && (Configuration.ORIENTATION_LANDSCAPE != orientation || userGrade != 1) ) ? R.layout.dialog_levelup_compact : R.layout.dialog_levelup );

        // Both layouts are searched with the same ids, and findViewById returns null for an id the
        // inflated layout does not contain.
        badgeTop = (ImageView) findViewById(R.id.badge_top);

        badgeBottom = (ImageView) findViewById(R.id.badge_bottom);

        divider = findViewById(R.id.divider);

        titleText = (TextView) findViewById(R.id.vod_level_up_title);
        messageText = (TextView) findViewById(R.id.vod_level_up_message);

        remainGoldText = (TextView) findViewById(R.id.gold_count);

        gradeInfoLayout = (LinearLayout) findViewById(R.id.grade_info_layout);

        benefitContainer = (LinearLayout) findViewById(R.id.benefit_container);

        backgroundImage = (ImageView) findViewById(R.id.benefit_bg_img);

        compactContainer = (LinearLayout) findViewById(R.id.compact_layout);

        // item bg, icon, text init
        benefitLayouts = new ArrayList();
        benefitLayouts.add((LinearLayout) findViewById(R.id.benefit_layout_one));
        benefitLayouts.add((LinearLayout) findViewById(R.id.benefit_layout_two));
        benefitLayouts.add((LinearLayout) findViewById(R.id.benefit_layout_three));
        benefitLayouts.add((LinearLayout) findViewById(R.id.benefit_layout_four));
        benefitLayouts.add((LinearLayout) findViewById(R.id.benefit_layout_five));
        benefitLayouts.add((LinearLayout) findViewById(R.id.benefit_layout_six));

        benefitIcons = new ArrayList();
        benefitIcons.add((ImageView) findViewById(R.id.benefit_icon_one));
        benefitIcons.add((ImageView) findViewById(R.id.benefit_icon_two));
        benefitIcons.add((ImageView) findViewById(R.id.benefit_icon_three));
        benefitIcons.add((ImageView) findViewById(R.id.benefit_icon_four));
        benefitIcons.add((ImageView) findViewById(R.id.benefit_icon_five));
        benefitIcons.add((ImageView) findViewById(R.id.benefit_icon_six));

        benefitTexts = new ArrayList();
        benefitTexts.add((TextView) findViewById(R.id.benefit_text_one));
        benefitTexts.add((TextView) findViewById(R.id.benefit_text_two));
        benefitTexts.add((TextView) findViewById(R.id.benefit_text_three));
        benefitTexts.add((TextView) findViewById(R.id.benefit_text_four));
        benefitTexts.add((TextView) findViewById(R.id.benefit_text_five));
        benefitTexts.add((TextView) findViewById(R.id.benefit_text_six));

        confirmButton = (TextView) findViewById(R.id.btn_ok);
        // Tapping confirm always dismisses. The getWebURL request with code "ZC" is sent first
        // only when a handler was supplied, and an exception from it is printed without stopping
        // the dismiss.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if(handler != null) {
                        HttpConnection.getWebURL(context, handler, "ZC", 0, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });

        AppController.Debug("Dialog_LevelupView init()");
    }

    /**
     * Expects de_grade_info holding c_grade and, optionally, n_grade. optJSONObject returns null
     * for a missing object and optString returns an empty string for a missing key. A missing
     * de_grade_info or c_grade therefore raises a NullPointerException, which is caught here and
     * leaves every field not yet reached null.
     */
    private void parseLevelupInfo(String _info) {

        try {

            // Clearing everything first stops values from an earlier payload from surviving when
            // this one is shorter or malformed.
            vodKey = userNick = gradeName = gradeLevel = vodLimitBenefit = goldPgBenefit = itemDiscountBenefit = bonusGoldBenefit = giftCardBenefit = nextGradeName = remainGold = null;
            benefitList = null;

            JSONObject json = new JSONObject(_info);

            JSONObject de_grade_info = json.optJSONObject("de_grade_info");

            vodKey           = de_grade_info.optString("key");
            userNick         = de_grade_info.optString("u_nick");

            JSONObject c_grade  = de_grade_info.optJSONObject("c_grade");

            gradeName         = c_grade.optString("ug_name");
            gradeLevel        = c_grade.optString("ug_grade");

            vodLimitBenefit    = c_grade.optString("ug_vod_limit_benefit");
            goldPgBenefit      = c_grade.optString("ug_gold_pg_benefit");
            itemDiscountBenefit= c_grade.optString("ug_item_dc_benefit");
            bonusGoldBenefit   = c_grade.optString("ug_bonus_gold_su");
            giftCardBenefit    = c_grade.optString("ug_giftcard_su");

            JSONObject n_grade  = de_grade_info.optJSONObject("n_grade");

            // nextGradeName is assigned before the number is parsed. A non-numeric remain_gold
            // therefore still counts as having a next grade, with remainGold left as the raw
            // string.
            if (n_grade != null) {
                nextGradeName          = n_grade.optString("ug_name");
                remainGold       = n_grade.optString("remain_gold");

                // Groups thousands and drops the fraction using the default locale's symbols. In
                // an English locale "1234567" becomes "1,234,567" and "1234.6" rounds to "1,235".
                DecimalFormat myFormatter = new DecimalFormat("#,##0");
                remainGold = myFormatter.format(Double.parseDouble(remainGold));
            }

            // Read last, so any exception earlier in the method leaves it null and no benefit
            // slots are filled.
            benefitList = c_grade.optJSONObject("benefit_list");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 세로 화면(가로 화면의 1등급 포함)용 스타일
    private void applyStandardLayout(int userGrade, String titleBadgeColorCode,
                            int titleTextColor, int dividerColor, int titleBadge,
                            int gradeNameColor, int benefitItemBorderColor, int benefitItemBgColor,
                            int benefitItemTextColor, String iconBadgeTextColorCode, JSONObject benefitData,
                            int confirmButtonTextColor, int confirmButtonBgColor, int bgImage,
                            int benefitBgLayout ) {

        // Both drawables come from setting's grade theme: bgImage fills the full background image
        // and benefitBgLayout fills the benefit container.
        backgroundImage.setBackgroundResource(bgImage);

        benefitContainer.setBackgroundResource(benefitBgLayout);

        // divider
        divider.setBackgroundColor(dividerColor);
        // Landscape grade 1 also uses this layout. In that case the divider gets 10dp top and
        // bottom margins and the button gets a smaller height; applyDimension converts dp to
        // pixels for the current display.
        if(userGrade == 1 && Configuration.ORIENTATION_LANDSCAPE == orientation) {
            LinearLayout.LayoutParams dividerLayout = (LinearLayout.LayoutParams) divider.getLayoutParams();
            dividerLayout.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            dividerLayout.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            divider.setLayoutParams(dividerLayout);

            // 버튼 높이 조절
            confirmButton.post(new Runnable() {
                public void run() {
                    // Runs later from the button's message queue rather than inline, then sets the
                    // button's height to 30dp.
                    LinearLayout.LayoutParams confirmButtonLayout = (LinearLayout.LayoutParams) confirmButton.getLayoutParams();
                    confirmButtonLayout.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
                    confirmButton.setLayoutParams(confirmButtonLayout);
                }});
        }

        // img, text properties
        badgeTop.setBackgroundResource(titleBadge);
        badgeBottom.setBackgroundResource(titleBadge);
        // The levelup_title format takes the badge colour code, the nick and the grade name, and
        // the result is passed through AppController.fromHtml. The message below is set as plain
        // text.
        String title = context.getString(R.string.levelup_title, titleBadgeColorCode, userNick, gradeName);
        titleText.setText(AppController.fromHtml(title));
        titleText.setTextColor(titleTextColor);
        String message = context.getString(R.string.levelup_message, userNick);
        messageText.setText(message);
        messageText.setTextColor(gradeNameColor);

        // 혜택 layout 수정 및 적용
        if(null != benefitData) {

            if ( benefitData.length() > 0 ) {

                try {

                    int itemCount = benefitData.length();

                    String string = "";
                    TextView textView = null;
                    LinearLayout linearLayout = null;

                    for (int i = 0; i < itemCount; i++) {

                        // Entries are fetched by the keys "0" through itemCount-1. A gap in the
                        // numbering makes optJSONObject return null, so the next getString throws
                        // a NullPointerException.
                        JSONObject object = benefitData.optJSONObject(Integer.toString(i));
                        // getString throws JSONException when any of the five keys is missing.
                        // That jumps to the catch below and leaves the later slots unfilled.
                        String type = object.getString("type");
                        String iconUrl = object.getString("icon");
                        String name = object.getString("name");
                        String iconBadgeTextColor = iconBadgeTextColorCode;
                        String desc = object.getString("desc");
                        String value = object.getString("value");

                        // icon set
                        Picasso.get().load(iconUrl).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into((ImageView) benefitIcons.get(i));

                        // text 추가 및 정렬
                        // { 0:name, 1:icon_badge_text_color, 2:desc }
                        string = context.getString(R.string.levelup_benefit_item, name, iconBadgeTextColor, desc );
                        // The icon above is fetched with both disk and memory caching turned off,
                        // so it is downloaded again on every show. Icon, text and slot layout all
                        // share index i.
                        textView = (TextView) benefitTexts.get(i);
                        textView.setText( AppController.fromHtml(string) );
                        textView.setTextColor(benefitItemTextColor);

                        // grade layout bg 변경
                        linearLayout = (LinearLayout) benefitLayouts.get(i);
                        // Each slot is given the badge shape drawable, restroked 2px in the
                        // grade's border colour and filled with the grade's item colour.
                        GradientDrawable gd = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.levelup_title_badge_shape);
                        gd.setStroke(2,benefitItemBorderColor);
                        gd.setColor(benefitItemBgColor);
                        linearLayout.setBackground(gd);

                        // Only filled slots are made visible; slots past itemCount keep the
                        // visibility the layout gave them.
                        linearLayout.setVisibility(View.VISIBLE);
                    }

                    // After the loop, textView, linearLayout and string all belong to the last
                    // filled slot. With an odd count that slot is adjusted: its text is redrawn
                    // without "<br>" tags, and a lone item also gets 12sp centred text. For
                    // example, three benefits give slot index 2 a 20dp right margin, while one
                    // benefit gets 43dp on both sides.
                    if (null != textView && itemCount % 2 == 1) {

                        // replaceAll treats "<br>" as a pattern that matches only that exact
                        // lowercase tag, so other spellings such as "<br/>" remain.
                        string = string.replaceAll("<br>", "");
                        textView.setText(AppController.fromHtml(string));

                        // item size
                        if (itemCount == 1) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            linearLayout.setGravity(Gravity.CENTER);
                        }
                        // item margin
                        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();

                        if (itemCount == 1) {
                            linearLayoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, context.getResources().getDisplayMetrics());
                            linearLayoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, context.getResources().getDisplayMetrics());
                        } else {
                            linearLayoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
                        }
                        linearLayout.setLayoutParams(linearLayoutParams);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 다음 등급 정보가 있을 경우
        if (nextGradeName != null) {
            // The button label names the next grade, and the button shape is recoloured with the
            // grade's button colour.
            confirmButton.setText(context.getString(R.string.levelup_next_grade, nextGradeName));
            confirmButton.setTextColor(confirmButtonTextColor);
            GradientDrawable gd = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.levelup_button_shape);
            gd.setColor(confirmButtonBgColor);
            confirmButton.setBackground(gd);
            confirmButton.setVisibility(View.VISIBLE);

            remainGoldText.setText(context.getString(R.string.levelup_remain_gold, nextGradeName, remainGold));
        } else {
            // 다음 등급 정보가 없음.
            FrameLayout.LayoutParams gradeInfoLayoutParams = (FrameLayout.LayoutParams) gradeInfoLayout.getLayoutParams();
            // Without a next grade, the grade info block gets a bottom margin of 3 raw pixels (not
            // dp), and the benefit container's bottom padding becomes 22dp while its other
            // paddings are kept. The cast requires the block's parent to be a FrameLayout.
            gradeInfoLayoutParams.bottomMargin = 3;
            gradeInfoLayout.setLayoutParams(gradeInfoLayoutParams);

            // 다음 등급 정보가 없음. benefit container 하단 padding 수정
            benefitContainer.setPadding( benefitContainer.getPaddingLeft(), benefitContainer.getPaddingTop(), benefitContainer.getPaddingRight(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, context.getResources().getDisplayMetrics()) );
        }
    }

    // 가로 화면용 스타일
    private void applyCompactLayout(int userGrade, String titleBadgeColorCode,
                                           int titleTextColor, int titleBadge,
                                           int gradeNameColor, int benefitItemBorderColor, int benefitItemBgColor,
                                           int benefitItemTextColor, String iconBadgeTextColorCode, JSONObject benefitData,
                                           int confirmButtonTextColor, int confirmButtonBgColor, int bgImage ) {

        // bgImage here is the benefitBgLayout drawable that setting passes, and it goes on the
        // compact container itself. This layout styles no divider and no separate benefit
        // container.
        compactContainer.setBackgroundResource(bgImage);

        // img, text properties
        badgeTop.setBackgroundResource(titleBadge);
        badgeBottom.setBackgroundResource(titleBadge);

        // Uses the levelup_title_top format with the same three arguments as the standard title.
        String title = context.getString(R.string.levelup_title_top, titleBadgeColorCode, userNick, gradeName);
        titleText.setText(AppController.fromHtml(title));
        titleText.setTextColor(titleTextColor);
        String message = context.getString(R.string.levelup_message, userNick);
        messageText.setText(message);
        messageText.setTextColor(gradeNameColor);

        // 혜택 layout 수정 및 적용
        if( null != benefitData ) {

            if ( benefitData.length() > 0 ) {

                try {

                    int itemCount = benefitData.length();

                    String string = "";
                    TextView textView = null;
                    LinearLayout linearLayout = null;

                    for (int i = 0; i < itemCount; i++) {

                        // Fills each slot the same way as the standard layout: keys "0" and up by
                        // index, five required fields, uncached icons and a recoloured badge
                        // shape.
                        JSONObject object = benefitData.optJSONObject(Integer.toString(i));
                        String type = object.getString("type");
                        String iconUrl = object.getString("icon");
                        String name = object.getString("name");
                        String iconBadgeTextColor = iconBadgeTextColorCode;
                        String desc = object.getString("desc");
                        String value = object.getString("value");

                        // icon set
                        Picasso.get().load(iconUrl).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into((ImageView) benefitIcons.get(i));

                        // text 추가 및 정렬
                        // { 0:name, 1:icon_badge_text_color, 2:desc }
                        string = context.getString(R.string.levelup_benefit_item, name, iconBadgeTextColor, desc );
                        textView = (TextView) benefitTexts.get(i);
                        textView.setText( AppController.fromHtml(string) );
                        textView.setTextColor(benefitItemTextColor);

                        // grade layout bg 변경
                        linearLayout = (LinearLayout) benefitLayouts.get(i);
                        GradientDrawable gd = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.levelup_title_badge_shape);
                        gd.setStroke(2,benefitItemBorderColor);
                        gd.setColor(benefitItemBgColor);
                        linearLayout.setBackground(gd);

                        linearLayout.setVisibility(View.VISIBLE);
                    }

                    // Odd counts are handled as in the standard layout except for the margin.
                    // Every odd count, one included, gets an 18dp right margin and no change to
                    // the left margin.
                    if ( null != textView && itemCount % 2 == 1 ) {

                        string = string.replaceAll("<br>", "");
                        textView.setText( AppController.fromHtml(string) );

                        // item size
                        if (itemCount == 1) {
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            linearLayout.setGravity(Gravity.CENTER);
                        }

                        // item margin
                        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                        linearLayoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());
                        linearLayout.setLayoutParams(linearLayoutParams);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 다음 등급 정보가 있을 경우
        if ( nextGradeName != null ) {
            confirmButton.setText( context.getString(R.string.levelup_next_grade, nextGradeName) );
            confirmButton.setTextColor( confirmButtonTextColor );
            // Uses the landscape button shape and sets the title's top margin to 106dp.
            GradientDrawable gd = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.levelup_button_shape_land);
            gd.setColor(confirmButtonBgColor);
            confirmButton.setBackground(gd);
            confirmButton.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams titleTextLayoutParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();
            titleTextLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 106, context.getResources().getDisplayMetrics() );
            titleText.setLayoutParams(titleTextLayoutParams);

            remainGoldText.setText( context.getString(R.string.levelup_remain_gold, nextGradeName, remainGold) );
        } else {
            // 다음 등급 정보가 없음.
            FrameLayout.LayoutParams compactContainerLayoutParams = (FrameLayout.LayoutParams) compactContainer.getLayoutParams();
            // With no next grade, the container gets a bottom margin of 8 raw pixels, and the
            // title gets a 119dp top margin instead of the 106dp used when the button is shown.
            compactContainerLayoutParams.bottomMargin = 8;
            compactContainer.setLayoutParams(compactContainerLayoutParams);

            // 타이틀 위치 조정(하단 버튼 없을 경우)
            LinearLayout.LayoutParams titleTextLayoutParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();
            titleTextLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 119, context.getResources().getDisplayMetrics() );
            titleText.setLayoutParams(titleTextLayoutParams);
        }
    }

    /**
     * Window features must be requested before any content is set, so the no-title request is made
     * here, ahead of setContentView in setting. The transparent window background leaves only the
     * layout's own backgrounds visible.
     */
    public Dialog_LevelupView(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.orientation = 1;
        this.handler = handler;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Reads the top-level de_levelup flag. A payload that is not JSON, lacks the key or holds a
     * non-boolean value has its exception printed and yields false.
     */
    public static boolean wantShowDialog(String info) {

        boolean result = false;
        try {
            JSONObject json = new JSONObject(info);
            result = json.getBoolean("de_levelup");

            AppController.Debug("Dialog_LevelupView wantShowDialog() result : " + result);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses info, inflates the views, builds the grade theme, styles the chosen layout and
     * finally calls completeLevelUpNoti with key and the parsed vodKey. Any exception that escapes
     * these steps, such as a non-numeric grade, is printed and ends the sequence, so no
     * notification is sent.
     */
    public void setting(String key, String info) {

        try {

            AppController.Debug("Dialog_LevelupView setting(vodKey) : " + key);
            AppController.Debug("Dialog_LevelupView setting(jsonUserLevelupInfo) : " + info);

            parseLevelupInfo(info);

            initViews();

            // gradeLevel was already parsed in initViews, so execution reaches this line only when
            // it is numeric.
            int userLevel = Integer.parseInt(gradeLevel);
            // These defaults hold for every grade unless a case overrides them. Colours are ARGB
            // ints with full alpha, while the two colour codes are strings inserted into
            // formatted, fromHtml-rendered text.
            String titleBadgeColorCode = "#ffdf9e"; // title
            int titleTextColor = 0xFFFFFFFF; // white
            int dividerColor = 0xFFFFFFFF; // white
            int levelUpBadge = 0;
            int gradeNameColor = 0; // message and grade name
            int benefitItemBorderColor = 0;
            int benefitItemBgColor = 0;
            int benefitItemTextColor = 0;
            String iconBadgeTextColor = "";
            int benefitBgLayout = 0;
            int confirmButtonTextColor = 0;
            int confirmButtonBgColor = 0;
            int bgImage = 0;

            // Grades 1 to 6 each have their own theme. Any other number falls to default, which
            // copies grade 1's colours but always uses the portrait grade 1 images.
            switch(userLevel) {
                case 1:
                    gradeNameColor = 0xFFFFFFFF;
                    benefitItemBorderColor = 0xFF512C19;
                    benefitItemBgColor = 0xFF70300F;
                    benefitItemTextColor = 0xFFFFFFFF;
                    iconBadgeTextColor = "#ffc145";

                    levelUpBadge = R.drawable.levelup_badge;

                    titleTextColor = 0xFFFFFFFF;
                    dividerColor = 0xFFFFFFFF;
                    confirmButtonTextColor = 0xFFFFFFFF;
                    confirmButtonBgColor = 0xFF6B625F;

                    // Grade 1 always uses the standard layout, which draws bgImage, so its
                    // landscape variant is chosen here. Grades 2 to 6 instead vary
                    // benefitBgLayout, which becomes the whole background of the compact layout in
                    // landscape.
                    if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                        bgImage = R.drawable.levelup_bg_1_land;
                    } else {
                        bgImage = R.drawable.levelup_bg_1;
                    }

                    benefitBgLayout = R.drawable.levelup_benefit_bg_1;
                    break;
                case 2:
                    gradeNameColor = 0xFFFFFFFF;
                    benefitItemBorderColor = 0xFF626262;
                    benefitItemBgColor = 0xFFCECECE;
                    benefitItemTextColor = 0xFF3F3F3F;
                    iconBadgeTextColor = "#a43c3c";

                    levelUpBadge = R.drawable.levelup_badge;

                    titleTextColor = 0xFFFFFFFF;
                    dividerColor = 0xFFFFFFFF;
                    confirmButtonTextColor = 0xFF3D3C3C;
                    confirmButtonBgColor = 0xFFFBC739;

                    bgImage = R.drawable.levelup_bg_2;

                    if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                        benefitBgLayout = R.drawable.levelup_benefit_bg_2_land;
                    } else {
                        benefitBgLayout = R.drawable.levelup_benefit_bg_2;
                    }
                    break;
                case 3:
                    // Grade 3 alone switches to the gold badge, a darker title and divider, and
                    // its own title badge colour code.
                    titleBadgeColorCode = "#b52324";
                    gradeNameColor = 0xFF51441B;
                    benefitItemBorderColor = 0xFFAC7C16;
                    benefitItemBgColor = 0xFFFFE399;
                    benefitItemTextColor = 0xFF2C2004;
                    iconBadgeTextColor = "#a43c3c";

                    levelUpBadge = R.drawable.levelup_badge_gold;

                    titleTextColor = 0xFF51441B;
                    dividerColor = 0xFF5D4025;
                    confirmButtonTextColor = 0xFFFFFFFF;
                    confirmButtonBgColor = 0xFF2C58A1;

                    bgImage = R.drawable.levelup_bg_3;

                    if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                        benefitBgLayout = R.drawable.levelup_benefit_bg_3_land;
                    } else {
                        benefitBgLayout = R.drawable.levelup_benefit_bg_3;
                    }
                    break;
                case 4:
                    gradeNameColor = 0xFFFFFFFF;
                    benefitItemBorderColor = 0xFFB3CAF1;
                    benefitItemBgColor = 0xFF0048C1;
                    benefitItemTextColor = 0xFFFFFFFF;
                    iconBadgeTextColor = "#ffe4bd";

                    levelUpBadge = R.drawable.levelup_badge;
                    titleTextColor = 0xFFFFFFFF;
                    dividerColor = 0xFFFFFFFF;
                    confirmButtonTextColor = 0xFFFFFFFF;
                    confirmButtonBgColor = 0xFFB03636;

                    bgImage = R.drawable.levelup_bg_4;

                    if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                        benefitBgLayout = R.drawable.levelup_benefit_bg_4_land;
                    } else {
                        benefitBgLayout = R.drawable.levelup_benefit_bg_4;
                    }
                    break;
                case 5:
                    gradeNameColor = 0xFFFFFFFF;
                    benefitItemBorderColor = 0xFFEEB7B7;
                    benefitItemBgColor = 0xFFB70D0D;
                    benefitItemTextColor = 0xFFFFFFFF;
                    iconBadgeTextColor = "#ffe4bd";

                    levelUpBadge = R.drawable.levelup_badge;

                    titleTextColor = 0xFFFFFFFF;
                    dividerColor = 0xFFFFFFFF;
                    confirmButtonTextColor = 0xFFFFFFFF;
                    confirmButtonBgColor = 0xFF0598AE;

                    bgImage = R.drawable.levelup_bg_5;

                    if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                        benefitBgLayout = R.drawable.levelup_benefit_bg_5_land;
                    } else {
                        benefitBgLayout = R.drawable.levelup_benefit_bg_5;
                    }
                    break;
                case 6:
                    // Grade 6 also overrides the title badge colour code.
                    titleBadgeColorCode = "#ffe56d";
                    gradeNameColor = 0xFFFFFFFF;
                    benefitItemBorderColor = 0xFF178B97;
                    benefitItemBgColor = 0xFFBBEEF3;
                    benefitItemTextColor = 0xFF083B40;
                    iconBadgeTextColor = "#983939";

                    levelUpBadge = R.drawable.levelup_badge;

                    titleTextColor = 0xFFFFFFFF;
                    dividerColor = 0xFFFFFFFF;
                    confirmButtonTextColor = 0xFFFFFFFF;
                    confirmButtonBgColor = 0xFF6B625F;

                    bgImage = R.drawable.levelup_bg_6;

                    if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                        benefitBgLayout = R.drawable.levelup_benefit_bg_6_land;
                    } else {
                        benefitBgLayout = R.drawable.levelup_benefit_bg_6;
                    }
                    break;
                // For example, grade 7 in landscape fails the test below and gets the compact
                // layout, with levelup_benefit_bg_1 as its background.
                default:
                    gradeNameColor = 0xFFFFFFFF;
                    benefitItemBorderColor = 0xFF512C19;
                    benefitItemBgColor = 0xFF70300F;
                    benefitItemTextColor = 0xFFFFFFFF;
                    iconBadgeTextColor = "#ffc145";

                    levelUpBadge = R.drawable.levelup_badge;

                    titleTextColor = 0xFFFFFFFF;
                    dividerColor = 0xFFFFFFFF;
                    confirmButtonTextColor = 0xFFFFFFFF;
                    confirmButtonBgColor = 0xFF6B625F;

                    bgImage = R.drawable.levelup_bg_1;

                    benefitBgLayout = R.drawable.levelup_benefit_bg_1;
                    break;
            }

            // Same test as in initViews, so the apply method always matches the inflated layout.
            // Only the standard method receives the divider colour and both background drawables.
            if (Configuration.ORIENTATION_PORTRAIT == orientation || (Configuration.ORIENTATION_LANDSCAPE == orientation && userLevel == 1) ) {
                applyStandardLayout(userLevel, titleBadgeColorCode, titleTextColor, dividerColor, levelUpBadge, gradeNameColor,
                        benefitItemBorderColor, benefitItemBgColor, benefitItemTextColor, iconBadgeTextColor,
                        benefitList, confirmButtonTextColor, confirmButtonBgColor, bgImage, benefitBgLayout );
            } else {
                // compact layout 은 benefitBgLayout 을 배경으로 사용
                applyCompactLayout(userLevel, titleBadgeColorCode, titleTextColor, levelUpBadge, gradeNameColor,
                        benefitItemBorderColor, benefitItemBgColor, benefitItemTextColor, iconBadgeTextColor,
                        benefitList, confirmButtonTextColor, confirmButtonBgColor, benefitBgLayout );
            }

            // 레벨업 완료 노티 보내기
            HttpConnection.completeLevelUpNoti(key, vodKey);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
}
