/*
 * A quiz panel that shows one question with tappable answer rows, counts down nine seconds with a
 * ticking sound, then colours each row with its share of votes and finally shows a summary panel
 * with winners and a ranking list. The owner drives it in order: QuizDataSetting loads a question,
 * start runs the countdown, quizCheck shows the outcome, and setResultLayout shows the summary,
 * while release frees the audio. The view reports back through the owner's Handler with codes 7073
 * (the chosen answer when time runs out), 7074 (a joined user answered wrong) and 7071 (close the
 * quiz). The shared state is data, currentType, second and answerViews, which every phase reads
 * and rewrites.
 */
package com.obvolio.tv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.R;
import com.obvolio.tv.data.ANSWER_DATA;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.QUIZ_DATA;

import java.util.ArrayList;

public class QuizView extends FrameLayout {
    /**
     * QUIZ_START and QUIZ_RESULT_LAYOUT are message codes handled by timerHandler;
     * ANSWER_LAYOUT_DELAY is the wait in milliseconds between showing the outcome and
     * QUIZ_RESULT_LAYOUT; QUIZ_TYPE_ING and QUIZ_TYPE_RESULT are the two values of currentType.
     */
    public static final int QUIZ_START = 100, QUIZ_RESULT_LAYOUT = 101, ANSWER_LAYOUT_DELAY = 7000, QUIZ_TYPE_ING = 1, QUIZ_TYPE_RESULT = 2;
    FrameLayout resultLayout, quizLayout;
    public QUIZ_DATA data;
    Context context;
    TextView successGoldText, successUserText, questionNumberText, timerText, questionText;
    TextView joinStatusText;
    ImageView resultImage;
    ListView userList;
    /**
     * Holds the views of one answer row: a horizontal progress bar lying under a text row with the
     * answer title, a flexible spacer and the vote count.
     */
    class AnswerViewHolder {
        public int tag = 0;
        public int selectCount = 0;
        public FrameLayout main_FL;
        public TextView answer_TV, answerCount_TV;
        public LinearLayout text_LL;
        public ProgressBar progressBar;
    }
    /**
     * Raw list of AnswerViewHolder; entry i belongs to data.answers entry i, and the list is
     * rebuilt whenever the answer count changes.
     */
    ArrayList answerViews = new ArrayList();
    LinearLayout answerContainer;
    SoundPool soundPool;
    private int[] soundIds = new int[4];
    /**
     * -1 means no effect stream has been started yet, so there is nothing to stop.
     */
    private int playingStreamId = -1;
    MediaPlayer mediaPlayer;
    Handler handler;
    /**
     * second is the remaining countdown and is reset to 9 by dataSetting; currentType gates answer
     * clicks and decides whether a delayed QUIZ_RESULT_LAYOUT still acts.
     */
    public int second = 9, currentType = QUIZ_TYPE_ING;
    /**
     * Bound to the main looper, so the timer ticks and delayed result messages update views on the
     * UI thread.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each QUIZ_START shows second and, while it is above 0, decrements it and posts
            // itself again 1000 ms later; starting from 9 the display runs 9, 8, … 0, which is ten
            // updates over nine seconds. At 0 the tick sound is paused, the pick is reported only
            // if one was made, and the code falls through to 7071.
            switch (msg.what) {
                case QUIZ_START:
                    AppController.Debug("QuizView - handler(QUIZ_START)_second : "+second);
                    timerText.setText(second+"");
                    if(second > 0){
                        second--;
                        timerHandler.sendEmptyMessageDelayed(QUIZ_START,1000);
                        return;
                    }
                    mediaPlayer.pause();
                    AppController.Debug("QuizView - handler(QUIZ_START)_selectAnswerNum : "+data.selectAnswerNum);
                    if(data.selectAnswerNum > 0){
                        // report the selected answer to the owner
                        handler.sendMessage(handler.obtainMessage(7073, data));
                    }
                    break;
                case QUIZ_RESULT_LAYOUT:
                    AppController.Debug("QuizView - handler(QUIZ_RESULT_LAYOUT)_currentType : "+currentType);
                    // A new question resets currentType to QUIZ_TYPE_ING, so a result message
                    // still pending from the previous question is dropped without reporting or
                    // closing.
                    if(currentType == QUIZ_TYPE_ING){
                        return;
                    }
                    AppController.Debug("QuizView - handler(QUIZ_RESULT_LAYOUT)_data.isJoin : "+data.isJoin);
                    AppController.Debug("QuizView - handler(QUIZ_RESULT_LAYOUT)_data.selectAnswerNum : "+data.selectAnswerNum);
                    AppController.Debug("QuizView - handler(QUIZ_RESULT_LAYOUT)_data.successAnswerNum : "+data.successAnswerNum);
                    if(data.isJoin) {
                        // Both numbers are 1-based, so a joined user who picked nothing (0) is
                        // also reported as wrong when the correct answer is 1 or higher.
                        if (data.selectAnswerNum != data.successAnswerNum) {
                            // report a wrong answer of a joined user to the owner
                            handler.sendMessage(handler.obtainMessage(7074, data));
                        }
                    }
                    break;
                default:
                    // Unknown codes return here so they do not trigger the close message below.
                    return;
            }
            // let the owner close the quiz layout
            handler.sendEmptyMessage(7071);
        }
    };
    /**
     * Both audio fields become null, so no sound or countdown method may run after this call, and
     * it may be called only once.
     */
    public void release(){
        soundPool.release();
        soundPool = null;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }
    /**
     * The given handler receives all outgoing codes; init must run before any other method because
     * it looks up every child view and creates the audio players.
     */
    public QuizView(Context context, Handler handler) {
        super(context);
        AppController.Debug("QuizView - QuizView()");
        this.handler = handler;
        this.context = context;
        init();
    }
    /**
     * Lets the owner post or remove QUIZ_START and QUIZ_RESULT_LAYOUT messages, for example to
     * cancel a pending countdown.
     */
    public Handler getViewHandler(){
        return timerHandler;
    }
    private void init(){
        AppController.Debug("QuizView - init()");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_quiz, this);

        quizLayout = (FrameLayout) findViewById(R.id.quiz_view_main);
        resultLayout = (FrameLayout)  findViewById(R.id.quiz_view_result_main);
        questionNumberText = (TextView)  findViewById(R.id.qiz_view_question_number);
        questionText = (TextView)  findViewById(R.id.qiz_view_question_text);
        answerContainer = (LinearLayout)  findViewById(R.id.qiz_view_answer_container);
        resultImage = (ImageView)  findViewById(R.id.qiz_view_result_image);
        timerText = (TextView)  findViewById(R.id.qiz_view_timer_text);
        successUserText = (TextView)  findViewById(R.id.qiz_view_result_success_user);
        successGoldText = (TextView)  findViewById(R.id.qiz_view_result_success_gold);
        userList = (ListView)  findViewById(R.id.qiz_view_result_gold_listView);
        userList.setDividerHeight(0);

        joinStatusText = (TextView) findViewById(R.id.qiz_view_join_status_text);

        ImageButton closeButton = (ImageButton) findViewById(R.id.quiz_view_result_close);
        // The close button sends the same 7071 that the timer paths send, so the owner handles
        // both closes alike.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(7071);
            }
        });
        initSounds();
    }
    /**
     * Builds one row for data.answers at this position, so data must be set first; the position is
     * stored as the row's tag and later read by the click listener.
     */
    private AnswerViewHolder createAnswerView(final int position){
        AppController.Debug("QuizView - getAnswerView(position) : "+position);
        AnswerViewHolder answerViewHolder = new AnswerViewHolder();
        answerViewHolder.main_FL = new FrameLayout(context);
        answerViewHolder.main_FL.setTag(position);

        answerViewHolder.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        answerViewHolder.progressBar.setMax(100);
        answerViewHolder.progressBar.setProgress(0);
        answerViewHolder.progressBar.setBackground(context.getResources().getDrawable(R.drawable.quiz_progress_bg_select));

        // The bar stays hidden during the question and is shown with the vote share only by
        // quizResult.
        answerViewHolder.progressBar.setVisibility(GONE);
        answerViewHolder.main_FL.addView(answerViewHolder.progressBar);
        FrameLayout.LayoutParams progressParams = (FrameLayout.LayoutParams) answerViewHolder.progressBar.getLayoutParams();
        // The bar gets the same fixed height as the row set in makeAnswerLayout, so it fills the
        // whole row behind the text.
        progressParams.height = context.getResources().getDimensionPixelSize(R.dimen.quiz_answer_view_height);
        progressParams.width = LayoutParams.MATCH_PARENT;
        answerViewHolder.progressBar.setLayoutParams(progressParams);
        answerViewHolder.text_LL = new LinearLayout(context);
        answerViewHolder.text_LL.setGravity(Gravity.CENTER_VERTICAL);
        answerViewHolder.text_LL.setOrientation(LinearLayout.HORIZONTAL);
        answerViewHolder.text_LL.setPadding(context.getResources().getDimensionPixelSize(R.dimen.quiz_answer_left_padding),0,context.getResources().getDimensionPixelSize(R.dimen.quiz_answer_left_padding),0);
        answerViewHolder.text_LL.setBackgroundResource(R.drawable.quiz_answer_bg);
        answerViewHolder.main_FL.addView(answerViewHolder.text_LL);
        FrameLayout.LayoutParams answerLLParams = (FrameLayout.LayoutParams) answerViewHolder.text_LL.getLayoutParams();
        answerLLParams.height = LayoutParams.MATCH_PARENT;
        answerLLParams.width = LayoutParams.MATCH_PARENT;
        answerLLParams.gravity = Gravity.CENTER_VERTICAL;
        answerViewHolder.text_LL.setLayoutParams(answerLLParams);

        answerViewHolder.answer_TV = new TextView(context);
        answerViewHolder.answer_TV.setText(data.answers.get(position).title);
        answerViewHolder.answer_TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        answerViewHolder.answer_TV.setTypeface(Typeface.DEFAULT_BOLD);
        answerViewHolder.answer_TV.setTextColor(Color.BLACK);
        answerViewHolder.answer_TV.setGravity(Gravity.CENTER_VERTICAL);
        answerViewHolder.text_LL.addView(answerViewHolder.answer_TV);
        LinearLayout.LayoutParams answerParams = (LinearLayout.LayoutParams) answerViewHolder.answer_TV.getLayoutParams();
        answerParams.width = LayoutParams.WRAP_CONTENT;
        answerParams.height = LayoutParams.MATCH_PARENT;
        answerParams.gravity = Gravity.CENTER_VERTICAL;
        answerViewHolder.answer_TV.setLayoutParams(answerParams);

        // spacer that pushes the count text to the right edge
        TextView spaceText = new TextView(context);
        answerViewHolder.text_LL.addView(spaceText);
        LinearLayout.LayoutParams spaceParams = (LinearLayout.LayoutParams) spaceText.getLayoutParams();
        spaceParams.width = 0;
        spaceParams.weight = 1;
        spaceParams.height = LayoutParams.MATCH_PARENT;
        spaceText.setLayoutParams(spaceParams);

        answerViewHolder.answerCount_TV = new TextView(context);
        answerViewHolder.answerCount_TV.setText(data.answers.get(position).selectCount+"");
        answerViewHolder.answerCount_TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        answerViewHolder.answerCount_TV.setTextColor(Color.parseColor("#656565"));
        answerViewHolder.answerCount_TV.setGravity(Gravity.CENTER_VERTICAL);
        // The count is hidden until quizResult fills it in and shows it.
        answerViewHolder.answerCount_TV.setVisibility(GONE);
        answerViewHolder.text_LL.addView(answerViewHolder.answerCount_TV);
        LinearLayout.LayoutParams answerCountParams = (LinearLayout.LayoutParams) answerViewHolder.answerCount_TV.getLayoutParams();
        answerCountParams.width = LayoutParams.WRAP_CONTENT;
        answerCountParams.height = LayoutParams.MATCH_PARENT;
        answerCountParams.gravity = Gravity.CENTER_VERTICAL;
        answerViewHolder.answerCount_TV.setLayoutParams(answerCountParams);

        // Clicks are ignored in three cases: users who have not joined only get a toast, clicks
        // after the outcome phase has started do nothing, and once an answer is chosen
        // selectAnswerNum is above 0, so only the first pick counts.
        answerViewHolder.main_FL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!data.isJoin) {
                    Toast.makeText(context, context.getResources().getString(R.string.quiz_not_join_user), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(currentType != QUIZ_TYPE_ING){
                    return;
                }
                if(data.selectAnswerNum > 0){
                    return;
                }
                int position = (Integer)v.getTag();
                selectAnswer(position);
            }
        });
        return answerViewHolder;
    }

    /**
     * Stores the choice 1-based in the shared data object (resultData is the same object, not a
     * copy); for example, tapping the row at position 2 sets selectAnswerNum to 3. It also marks
     * only that answer as selected and swaps its background to the pressed drawable. The loop uses
     * answerViews.size, which matches data.answers.size because dataSetting rebuilds the rows when
     * the counts differ.
     */
    private void selectAnswer(int position) {
        AppController.Debug("QuizView - click(position) : "+position);
        QUIZ_DATA resultData = data;
        resultData.selectAnswerNum = position+1;
        for(int i = 0; i < answerViews.size(); i++) {
            ANSWER_DATA answer = resultData.answers.get(i);
            if (i == position) {
                answer.isSelect = true;
                ((AnswerViewHolder) (answerViews.get(i))).text_LL.setBackgroundResource(R.drawable.quiz_answer_down);
            } else {
                answer.isSelect = false;
                ((AnswerViewHolder) (answerViews.get(i))).text_LL.setBackgroundResource(R.drawable.quiz_answer_bg);
            }
        }
    }

    /**
     * Only one effect plays at a time because the previous stream is stopped first; soundID
     * indexes soundIds, where 0 is success, 1 is fail and 2 is result.
     */
    private void playEffectSound(int soundID){
        AppController.Debug("QuizView - effectSound(soundID) : "+soundID);
        if(playingStreamId > -1) {
            soundPool.stop(playingStreamId);
        }
        playingStreamId = soundPool.play(soundIds[soundID], 1, 1, 1, 0, 1.0f);
    }
    private void initSounds(){
        // The SoundPool allows up to four streams and loads the three effects at startup; the
        // MediaPlayer holds the countdown tick that start rewinds and plays and the timer pauses
        // at zero.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundIds[0] = soundPool.load(context, R.raw.sound_answer_success, 1);
        soundIds[1] = soundPool.load(context, R.raw.sound_answer_fail, 1);
        soundIds[2] = soundPool.load(context, R.raw.sound_answer_result, 1);

        mediaPlayer = MediaPlayer.create(context, R.raw.sound_answer_time);
    }
    /**
     * Appends one row per answer, each with the fixed answer height and equal top and bottom
     * margins taken from quiz_answer_margin_top.
     */
    private void makeAnswerLayout(){
        AppController.Debug("QuizView - makeAnswerLayout()");
        for(int i = 0; i < data.answers.size(); i++){
            AnswerViewHolder answerViewHolder = createAnswerView(i);
            answerViews.add(answerViewHolder);
            answerContainer.addView(answerViewHolder.main_FL);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) answerViewHolder.main_FL.getLayoutParams();
            params.height = context.getResources().getDimensionPixelSize(R.dimen.quiz_answer_view_height);
            params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.quiz_answer_margin_top);
            params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.quiz_answer_margin_top);
            answerViewHolder.main_FL.setLayoutParams(params);

        }
    }
    /**
     * Clears the rows left from the previous question (titles, counts, pressed backgrounds,
     * visible bars) so no old outcome shows; answerSetting or makeAnswerLayout then fills them
     * again.
     */
    public void answerViewReset(){
        AppController.Debug("QuizView - answerViewReset()");
        for (int i = 0; i < answerViews.size(); i++) {
            ((AnswerViewHolder) (answerViews.get(i))).answer_TV.setText("");
            ((AnswerViewHolder) (answerViews.get(i))).answerCount_TV.setText("");
            ((AnswerViewHolder) (answerViews.get(i))).text_LL.setBackgroundResource(R.drawable.quiz_answer_bg);
            ((AnswerViewHolder) (answerViews.get(i))).progressBar.setVisibility(GONE);
            ((AnswerViewHolder) (answerViews.get(i))).progressBar.setProgress(0);
        }
    }
    /**
     * Enters the question phase and shows the question panel instead of the summary. The join
     * notice is hidden for joined users and otherwise left as it was.
     */
    public void QuizDataSetting(QUIZ_DATA resultData){
        currentType = QUIZ_TYPE_ING;
        if(resultLayout.getVisibility() == VISIBLE){
            resultLayout.setVisibility(GONE);
        }
        if(quizLayout.getVisibility() == GONE){
            quizLayout.setVisibility(VISIBLE);
        }
        if(resultData.isJoin) {
            joinStatusText.setVisibility(INVISIBLE);
        }
        dataSetting(resultData);
    }
    /**
     * The tick sound is rewound so every question plays it from the beginning, and the countdown
     * begins from the current second, which dataSetting has set to 9.
     */
    public void start(){
        AppController.Debug("QuizView - start()");
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
        timerHandler.sendEmptyMessage(QUIZ_START);
    }
    /**
     * Enters the outcome phase, redraws the question from resultData, and compares the 1-based
     * selected and correct answer numbers. Only joined users hear the success or fail effect and
     * see the join notice change. QUIZ_RESULT_LAYOUT then follows after ANSWER_LAYOUT_DELAY (7000
     * ms).
     */
    public void quizCheck(QUIZ_DATA resultData){
        AppController.Debug("QuizView - quizCheck()");
        currentType = QUIZ_TYPE_RESULT;
        if(resultLayout.getVisibility() == VISIBLE){
            resultLayout.setVisibility(GONE);
        }
        if(quizLayout.getVisibility() == GONE){
            quizLayout.setVisibility(VISIBLE);
        }
        data = resultData;
        AppController.Debug("QuizView - quizCheck(data.selectAnswerNum) : "+data.selectAnswerNum);
        AppController.Debug("QuizView - quizCheck(data.successAnswerNum) : "+data.successAnswerNum);
        AppController.Debug("QuizView - quizCheck(resultData.isJoin) : "+resultData.isJoin);
        // dataSetting resets the row backgrounds and bars before quizResult draws the outcome over
        // them; it also resets second, though no countdown runs in this phase.
        dataSetting(resultData);
        if(data.selectAnswerNum == data.successAnswerNum){
            if(resultData.isJoin) {
                joinStatusText.setVisibility(INVISIBLE);
                playEffectSound(0);
            }
            quizResult(true);
        }else{
            if(resultData.isJoin) {
                joinStatusText.setVisibility(VISIBLE);
                playEffectSound(1);
            }
            quizResult(false);
        }
        timerHandler.sendEmptyMessageDelayed(QUIZ_RESULT_LAYOUT,ANSWER_LAYOUT_DELAY);
    }
    /**
     * Reuses the existing rows when the answer count is unchanged and only renames them; otherwise
     * it rebuilds them. For example, going from 4 answers to 4 just renames the rows, and going
     * from 4 to 3 clears the list and container and builds 3 new rows.
     */
    public void dataSetting(QUIZ_DATA resultData){
        AppController.Debug("QuizView - dataSetting()");
        data = resultData;
        second = 9;
        questionNumberText.setText("Q"+resultData.num);
        questionText.setText(resultData.question);
        resultImage.setImageResource(R.drawable.layer_blank);
        timerText.setText(second+"");
        answerViewReset();
        // On the first question the list is empty, so the else branch builds the rows.
        if(answerViews != null && answerViews.size() > 0) {
            if (resultData.answers.size() == answerViews.size()) {
                answerSetting();
            }else{
                answerViews.clear();
                answerContainer.removeAllViews();
                makeAnswerLayout();
            }
        }else {
            makeAnswerLayout();
        }
    }
    public void answerSetting(){
        AppController.Debug("QuizView - answerSetting()");
        for(int i = 0; i < data.answers.size(); i++) {
            ((AnswerViewHolder) (answerViews.get(i))).answer_TV.setText(data.answers.get(i).title);
        }
    }
    /**
     * For every row it shows the vote count, removes the text background so the bar shows through,
     * chooses a bar colour and sets the bar length. The picked row is coloured success or fail; on
     * a correct pick every other row is plain. On a wrong pick, or when nothing was picked, the
     * correct row is coloured success and the rest are plain.
     */
    public void quizResult(boolean isSuccess){
        AppController.Debug("QuizView - quizResult(isSuccess) : "+isSuccess);
        timerText.setText("");
        resultImage.setImageResource(isSuccess ? R.drawable.text_quiz_result_success : R.drawable.text_quiz_result_fail);

        for(int i = 0; i < answerViews.size(); i++){
            ((AnswerViewHolder) (answerViews.get(i))).answerCount_TV.setText(data.answers.get(i).selectCount+"");
            ((AnswerViewHolder) (answerViews.get(i))).answerCount_TV.setVisibility(VISIBLE);
            ((AnswerViewHolder) (answerViews.get(i))).text_LL.setBackground(null);
            // selectAnswerNum is 1-based with 0 meaning no pick, so row i is the picked one when i
            // equals selectAnswerNum - 1.
            if(data.selectAnswerNum > 0) {
                if(i == data.selectAnswerNum-1) {
                    AppController.Debug("QuizView - quizResult("+i+")_quiz_progress_select");
                    ((AnswerViewHolder) (answerViews.get(i))).progressBar.setProgressDrawable(isSuccess ? context.getResources().getDrawable(R.drawable.quiz_progress_bg_success) : context.getResources().getDrawable(R.drawable.quiz_progress_bg_fail));
                }else{
                    if (isSuccess) {
                        AppController.Debug("QuizView - quizResult("+i+")_quiz_progress_unselect");
                        ((AnswerViewHolder) (answerViews.get(i))).progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.quiz_progress_bg_unselect));
                    } else {
                        if(i == data.successAnswerNum-1){
                            AppController.Debug("QuizView - quizResult("+i+")_quiz_progress_answer");
                            ((AnswerViewHolder) (answerViews.get(i))).progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.quiz_progress_bg_success));
                        }else{
                            AppController.Debug("QuizView - quizResult("+i+")_quiz_progress_unselect");
                            ((AnswerViewHolder) (answerViews.get(i))).progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.quiz_progress_bg_unselect));
                        }
                    }
                }
            }else{
                if(i == data.successAnswerNum-1) {
                    AppController.Debug("QuizView - quizResult("+i+")_quiz_progress_answer");
                    ((AnswerViewHolder) (answerViews.get(i))).progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.quiz_progress_bg_success));
                }else{
                    AppController.Debug("QuizView - quizResult("+i+")_data.selectAnswerNum <= 0");
                    ((AnswerViewHolder) (answerViews.get(i))).progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.quiz_progress_bg_unselect));
                }
            }
            ((AnswerViewHolder) (answerViews.get(i))).progressBar.setVisibility(VISIBLE);
            // The bar length is the integer percentage of joined users who chose this answer; for
            // example, 3 votes out of 12 gives 300 / 12 = 25, and 1 out of 3 truncates to 33. A
            // joinUserCount of 0 throws ArithmeticException, which is caught so value stays at 10.
            int value = 10;
            try {
                value = (data.answers.get(i).selectCount * 100) / data.joinUserCount;
                AppController.Debug("QuizView - quizResult(value) : " + value);
                AppController.Debug("QuizView - quizResult(selectCount) : " + data.answers.get(i).selectCount);
                AppController.Debug("QuizView - quizResult(joinUserCount) : " + data.joinUserCount);
            } catch (ArithmeticException e){
                AppController.Debug("QuizView - quizResult(e)"+e.getMessage().toString());
            }
            // keep a minimum visible bar
            if (value < 10) {
                value = 10;
            }
            if (!isSuccess) {
                if (i == data.successAnswerNum-1) {
                }
            }
            ((AnswerViewHolder) (answerViews.get(i))).progressBar.setProgress(value);
        }
    }
    @SuppressLint("StringFormatInvalid")
    public void setResultLayout(QUIZ_DATA resultData){
        quizLayout.setVisibility(GONE);
        playEffectSound(2);
        successUserText.setText(String.format(context.getResources().getString(R.string.quiz_success_user), resultData.successUserCount));
        successGoldText.setText(String.format(context.getResources().getString(R.string.quiz_success_gold), AppController.makeStringComma(String.valueOf(resultData.successGold))));
        ArrayAdapter adapter = new ArrayAdapter<>(context,R.layout.item_rank,resultData.userListDatas);
        userList.setAdapter(adapter);
        resultLayout.setVisibility(VISIBLE);
    }
}
