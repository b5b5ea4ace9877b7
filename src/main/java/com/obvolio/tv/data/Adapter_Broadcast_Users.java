/*
 * Binds the current room's user list into rows showing rank, nickname, gold and fan grade. The
 * list is AppController's MAKE_ROOM userDatas, and both getItemCount and onBindViewHolder read it
 * fresh on every call. That list must therefore be changed on the UI thread and followed by a
 * notify call, or bound positions can go stale. Rows whose manager value is 99 or 90 show a
 * manager label instead of a rank and hide the fan grade views. All other rows show a rank and a
 * fan grade.
 */
package com.obvolio.tv.data;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.R;

public class Adapter_Broadcast_Users extends RecyclerView.Adapter<Adapter_Broadcast_Users.ListItemViewHolder> {

    private final Context context;
    private Handler handler;

    /**
     * When true, rank, nickname and gold text are switched to white 16sp at bind time; when false
     * the layout's own styling is left as it is.
     */
    private boolean isWhiteText = false;
    @Override
    public void onBindViewHolder(final ListItemViewHolder hodler, final int position) {

        if(isWhiteText) {
            hodler.rank_TV.setTextColor(Color.WHITE);
            hodler.rank_TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            hodler.nick_TV.setTextColor(Color.WHITE);
            hodler.nick_TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            hodler.gold_TV.setTextColor(Color.WHITE);
            hodler.gold_TV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        // Manager rows use managerName as the rank label, falling back to "-" when it is empty,
        // and centre the nickname because the fan grade views beside it are hidden below.
        if(AppController.getInstance().getMAKE_ROOM().userDatas.get(position).manager == 99 || AppController.getInstance().getMAKE_ROOM().userDatas.get(position).manager == 90){
            if(!AppController.getInstance().getMAKE_ROOM().userDatas.get(position).managerName.equals("")) hodler.rank_TV.setText( AppController.getInstance().getMAKE_ROOM().userDatas.get(position).managerName);
            else hodler.rank_TV.setText("-");

            hodler.nick_TV.setGravity(Gravity.CENTER);
        } else {
            hodler.nick_TV.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            // A rank of 0 or below shows "-", so only positive ranks appear as numbers; e.g. rank
            // 3 shows "3".
            if(AppController.getInstance().getMAKE_ROOM().userDatas.get(position).rank >0)  hodler.rank_TV.setText("" + AppController.getInstance().getMAKE_ROOM().userDatas.get(position).rank);
            else hodler.rank_TV.setText("-");
        }

        // Same manager test as above, so a row that shows a manager label also hides the fan grade
        // icon, name and divider.
        if(AppController.getInstance().getMAKE_ROOM().userDatas.get(position).manager == 99 || AppController.getInstance().getMAKE_ROOM().userDatas.get(position).manager == 90){
            hodler.fanGrade_IV.setVisibility(View.GONE);
            hodler.fanGrade_TV.setVisibility(View.GONE);
            hodler.fanGrade_line_TV.setVisibility(View.GONE);
        } else {
            hodler.fanGrade_IV.setVisibility(View.VISIBLE);
            hodler.fanGrade_TV.setVisibility(View.VISIBLE);
            hodler.fanGrade_line_TV.setVisibility(View.VISIBLE);

            // bjFanGrade is used directly as an index into FAN_GRADE_IMAGES, so it must lie within
            // that array's bounds.
            hodler.fanGrade_IV.setImageResource(AppController.FAN_GRADE_IMAGES[AppController.getInstance().getMAKE_ROOM().userDatas.get(position).bjFanGrade]);
            hodler.fanGrade_TV.setText(AppController.getInstance().getMAKE_ROOM().userDatas.get(position).bjFanGradeName);
        }

        hodler.nick_TV.setText(AppController.getInstance().getMAKE_ROOM().userDatas.get(position).nickName);
        // Concatenating with an empty string turns the numeric gold into text; passing the int to
        // setText directly would be treated as a string resource id.
        hodler.gold_TV.setText(""+AppController.getInstance().getMAKE_ROOM().userDatas.get(position).gold);

    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_available_live_discussions, parent, false);
        return new ListItemViewHolder(view);
    }


    public Adapter_Broadcast_Users(Context context, Handler handler, boolean isWhiteText) {

        this.context = context;
        this.handler = handler;

        this.isWhiteText = isWhiteText;

    }

    @Override
    public int getItemCount() {
        return AppController.getInstance().getMAKE_ROOM().userDatas.size();
    }


    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        public TextView rank_TV, nick_TV, gold_TV, fanGrade_line_TV, fanGrade_TV;
        public ImageView fanGrade_IV;


        /**
         * Looks up the row's views once so each bind can reuse them without repeating
         * findViewById.
         */
        public ListItemViewHolder(View v) {
            super(v);
            this.rank_TV = v.findViewById(R.id.channel_item_rank_TV);
            this.nick_TV = v.findViewById(R.id.channel_item_nickName_TV);
            this.gold_TV = v.findViewById(R.id.channel_item_gold_TV);

            this.fanGrade_IV = v.findViewById(R.id.broadcast_fan_grade_IV);
            this.fanGrade_TV = v.findViewById(R.id.broadcast_fan_grade_TV);
            this.fanGrade_line_TV = v.findViewById(R.id.broadcast_fan_grade_line_TV);

        }

    }


}
