/*
 * Binds each row of a RecyclerView to the user list held in the current live data that
 * AppController exposes, reading that shared list again on every bind and count instead of keeping
 * a copy. onCreateViewHolder inflates the row layout and the holder caches its views.
 * onBindViewHolder then chooses the rank, grade, nickname colour and gold text for the user at
 * that position, and getItemCount reports the list size. Because the list lives outside the
 * adapter, whoever changes it must notify the adapter so the count and the bound rows stay in
 * step.
 */
package com.obvolio.tv.data;

import com.obvolio.tv.R;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class Adapter_Live_Users extends RecyclerView.Adapter<Adapter_Live_Users.ListItemViewHolder> {

    private Context context;
    private Handler handler;
    /**
     * When true, binding forces white 16sp text on rank, nickname and gold, and white grade text
     * and line for rows that are not the signed-in user. The two-argument constructor leaves it
     * false.
     */
    private boolean textWhite;

    /**
     * Looks up each row view once, when the holder is created, so binding does not search the
     * layout again on every scroll.
     */
    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        public TextView rank_TV;
        public FrameLayout mc_manager_rank_FL;
        public ImageView mc_manager_rank_IV;
        public TextView nick_TV;
        public TextView gold_TV;
        public ImageView fanGrade_IV;
        public TextView fanGrade_TV;
        public TextView fanGrade_line_TV;

        public ListItemViewHolder(View row) {
            super(row);
            rank_TV = (TextView) row.findViewById(R.id.rank_TV);
            mc_manager_rank_FL = (FrameLayout) row.findViewById(R.id.mc_manager_rank_FL);
            mc_manager_rank_IV = (ImageView) row.findViewById(R.id.mc_manager_rank_IV);
            nick_TV = (TextView) row.findViewById(R.id.nick_TV);
            gold_TV = (TextView) row.findViewById(R.id.gold_TV);
            fanGrade_IV = (ImageView) row.findViewById(R.id.fanGrade_IV);
            fanGrade_TV = (TextView) row.findViewById(R.id.fanGrade_TV);
            fanGrade_line_TV = (TextView) row.findViewById(R.id.fanGrade_line_TV);
        }
    }

    public Adapter_Live_Users(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public Adapter_Live_Users(Context context, Handler handler, boolean textWhite) {
        this.context = context;
        this.handler = handler;
        this.textWhite = textWhite;
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        AppController.Debug("Adapter_Live_Users - onBindViewHolder(position) : " + position);

        // Only the white mode changes colour and size here. Otherwise rank and gold keep the
        // colours and sizes the layout was inflated with.
        if (this.textWhite){
            holder.rank_TV.setTextColor(Color.WHITE);
            holder.nick_TV.setTextColor(Color.WHITE);
            holder.gold_TV.setTextColor(Color.WHITE);

            holder.rank_TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.nick_TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.gold_TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        // A manager value of 99 or 90 replaces the numeric rank with an image badge, and each
        // value picks its own drawable. Both visibilities are set in each branch because a
        // recycled row may still carry the other state.
        if (AppController.getInstance().getCurrentLiveData().userDatas.get(position).manager == 99 || AppController.getInstance().getCurrentLiveData().userDatas.get(position).manager == 90){
            holder.rank_TV.setVisibility(View.GONE);
            holder.mc_manager_rank_FL.setVisibility(View.VISIBLE);
            if (AppController.getInstance().getCurrentLiveData().userDatas.get(position).manager == 99)
                holder.mc_manager_rank_IV.setImageResource(R.drawable.mc_rank_bj);
            else if (AppController.getInstance().getCurrentLiveData().userDatas.get(position).manager == 90)
                holder.mc_manager_rank_IV.setImageResource(R.drawable.mc_rank_manager);
        } else {
            holder.rank_TV.setVisibility(View.VISIBLE);
            holder.mc_manager_rank_FL.setVisibility(View.GONE);
            // Rank text falls back in order: a positive rank number, then a non-empty rankString,
            // then a dash. For example, rank 0 with an empty rankString shows "-".
            if (AppController.getInstance().getCurrentLiveData().userDatas.get(position).rank > 0)
                holder.rank_TV.setText(""+AppController.getInstance().getCurrentLiveData().userDatas.get(position).rank);
            else if (AppController.getInstance().getCurrentLiveData().userDatas.get(position).rankString.length() > 0)
                holder.rank_TV.setText(AppController.getInstance().getCurrentLiveData().userDatas.get(position).rankString);
            else
                holder.rank_TV.setText("-");
        }

        // The grade column repeats the same 99/90 test. Those rows hide the grade image and show a
        // fixed label instead.
        if (AppController.getInstance().getCurrentLiveData().userDatas.get(position).manager == 99 || AppController.getInstance().getCurrentLiveData().userDatas.get(position).manager == 90){
            holder.fanGrade_IV.setVisibility(View.GONE);
            if (AppController.getInstance().getCurrentLiveData().userDatas.get(position).manager == 99)
                holder.fanGrade_TV.setText("BJ");
            else if (AppController.getInstance().getCurrentLiveData().userDatas.get(position).manager == 90)
                holder.fanGrade_TV.setText("매니저");
        } else {
            // A bjFanGrade of 0 shows managerName when it has text, otherwise a fixed label,
            // together with the fangrade_none image. Any other grade is used directly as an index
            // into FAN_GRADE_IMAGES, so it must be a valid index into that array.
            if (AppController.getInstance().getCurrentLiveData().userDatas.get(position).bjFanGrade == 0){
                if (AppController.getInstance().getCurrentLiveData().userDatas.get(position).managerName.length() > 0) holder.fanGrade_TV.setText(AppController.getInstance().getCurrentLiveData().userDatas.get(position).managerName);
                else holder.fanGrade_TV.setText("민간인");

                holder.fanGrade_IV.setImageResource(R.drawable.fangrade_none);
            } else {
                holder.fanGrade_line_TV.setVisibility(View.VISIBLE);
                holder.fanGrade_IV.setImageResource(AppController.FAN_GRADE_IMAGES[AppController.getInstance().getCurrentLiveData().userDatas.get(position).bjFanGrade]);
                holder.fanGrade_TV.setText(AppController.getInstance().getCurrentLiveData().userDatas.get(position).bjFanGradeName);
            }

            holder.fanGrade_IV.setVisibility(View.VISIBLE);
        }

        holder.nick_TV.setText(AppController.getInstance().getCurrentLiveData().userDatas.get(position).nickName);
        // A row turns red only when its key equals the signed-in user's key and that key is
        // positive. A user key of 0 or less therefore never matches, even if rows also hold 0.
        if (AppController.getInstance().getCurrentLiveData().userDatas.get(position).key == AppController.getInstance().getUserData().key && AppController.getInstance().getUserData().key > 0){
            holder.nick_TV.setTextColor(context.getResources().getColor(R.color.appdefine_common_red));
            holder.fanGrade_TV.setTextColor(context.getResources().getColor(R.color.appdefine_common_red));
            holder.fanGrade_line_TV.setBackgroundColor(context.getResources().getColor(R.color.appdefine_common_red));
        } else {
            if (this.textWhite) {
                holder.nick_TV.setTextColor(Color.WHITE);
                holder.fanGrade_TV.setTextColor(Color.WHITE);
                holder.fanGrade_line_TV.setBackgroundColor(Color.WHITE);
            } else {
                holder.nick_TV.setTextColor(context.getResources().getColor(R.color.appdefine_listitem_text_color));
                holder.fanGrade_TV.setTextColor(context.getResources().getColor(R.color.appdefine_listitem_text_color));
                holder.fanGrade_line_TV.setBackgroundColor(context.getResources().getColor(R.color.appdefine_listitem_text_color));
            }
        }

        // Manager value 99 shows empty gold text. Every other row shows its gold number, including
        // rows with value 90.
        if (AppController.getInstance().getCurrentLiveData().userDatas.get(position).manager == 99) holder.gold_TV.setText("");
        else holder.gold_TV.setText(""+AppController.getInstance().getCurrentLiveData().userDatas.get(position).gold);
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_item_users, parent, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the live data or its user list is missing, so the list can be attached
        // before data arrives without a null error.
        if (AppController.getInstance().getCurrentLiveData() == null || AppController.getInstance().getCurrentLiveData().userDatas == null || AppController.getInstance().getCurrentLiveData().userDatas.size() <= 0) return 0;
        else return AppController.getInstance().getCurrentLiveData().userDatas.size();
    }
}
