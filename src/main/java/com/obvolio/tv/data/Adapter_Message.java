/*
 * Shows the message list held by AppController in a RecyclerView, one row per entry of
 * getMessageDatas. Each row shows nick, date and text colored by read state, plus a checkbox that
 * appears only in edit mode and a block or report label that appears only when the message type is
 * 2. setEdit and setType change that shared display state and rebind every row.
 */
package com.obvolio.tv.data;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.R;

public class Adapter_Message extends RecyclerView.Adapter<Adapter_Message.ListItemViewHolder> {
    /**
     * Selects extra row content; only the value 2 shows block and report labels.
     */
    private int messageType = 0;
    private Context context;
    private Handler handler;
    /**
     * When true, every row shows its selection checkbox.
     */
    boolean editMode = false;

    /**
     * Reads the message at position on each bind; checkbox and label visibility are set in both
     * branches so recycled rows do not keep earlier state.
     */
    public void onBindViewHolder(@NonNull ListItemViewHolder holder, int position) {
        holder.nick_TV.setText(AppController.getInstance().getMessageDatas().get(position).nick);
        holder.date_TV.setText(AppController.getInstance().getMessageDatas().get(position).date);
        holder.msg_TV.setText(AppController.getInstance().getMessageDatas().get(position).msg);

        if(editMode) {
            holder.check_IV.setVisibility(View.VISIBLE);
        } else {
            holder.check_IV.setVisibility(View.GONE);
        }

        // The check icon is updated even while hidden, so it is already correct when edit mode
        // turns on.
        holder.check_IV.setImageResource(AppController.getInstance().getMessageDatas().get(position).isSelect ? R.drawable.check_sel : R.drawable.check_unsel);
        // Read messages draw nick, date, text and divider in color_a0a0a0, unread ones in
        // color_f7f7f7.
        holder.nick_TV.setTextColor(AppController.getInstance().getMessageDatas().get(position).isRead ? context.getResources().getColor(R.color.color_a0a0a0) : context.getResources().getColor(R.color.color_f7f7f7));
        holder.date_TV.setTextColor(AppController.getInstance().getMessageDatas().get(position).isRead ? context.getResources().getColor(R.color.color_a0a0a0) : context.getResources().getColor(R.color.color_f7f7f7));
        holder.msg_TV.setTextColor(AppController.getInstance().getMessageDatas().get(position).isRead ? context.getResources().getColor(R.color.color_a0a0a0) : context.getResources().getColor(R.color.color_f7f7f7));
        holder.line_TV.setBackgroundColor(AppController.getInstance().getMessageDatas().get(position).isRead ? context.getResources().getColor(R.color.color_a0a0a0) : context.getResources().getColor(R.color.color_f7f7f7));

        // A blocked message shows the block text even if it is also reported; only unblocked
        // reported messages show the report text.
        if(messageType == 2) {
            if(AppController.getInstance().getMessageDatas().get(position).isBlock) {
                holder.report_defence_TV.setVisibility(View.VISIBLE);
                holder.report_defence_TV.setText(context.getResources().getString(R.string.share_msg_item_report_block));
            } else if(AppController.getInstance().getMessageDatas().get(position).isReport) {
                holder.report_defence_TV.setVisibility(View.VISIBLE);
                holder.report_defence_TV.setText(context.getResources().getString(R.string.share_msg_item_report));
            } else {
                holder.report_defence_TV.setVisibility(View.GONE);
            }
        } else {
            holder.report_defence_TV.setVisibility(View.GONE);
        }
    }

    public Adapter_Message(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @NonNull
    @Override
    public ListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new ListItemViewHolder(view);
    }

    /**
     * Static holder that looks up each row's views once, when the row is created.
     */
    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView check_IV;
        public LinearLayout back_LL;
        public TextView nick_TV, date_TV, msg_TV, line_TV;
        public TextView report_defence_TV;

        public ListItemViewHolder(View v) {
            super(v);

            check_IV = (ImageView) v.findViewById(R.id.check_IV);
            back_LL = (LinearLayout) v.findViewById(R.id.back_LL);
            nick_TV = (TextView) v.findViewById(R.id.nick_TV);
            date_TV = (TextView) v.findViewById(R.id.date_TV);
            msg_TV = (TextView) v.findViewById(R.id.msg_TV);
            line_TV = (TextView) v.findViewById(R.id.line_TV);
            report_defence_TV = (TextView) v.findViewById(R.id.report_defence_TV);
        }
    }

    @Override
    public int getItemCount() {
        return AppController.getInstance().getMessageDatas().size();
    }

    /**
     * A full notify is needed because every row's checkbox visibility depends on editMode.
     */
    public void setEdit(boolean value) {
        editMode = value;
        notifyDataSetChanged();
    }

    /**
     * A full notify is needed because every row's label visibility depends on messageType.
     */
    public void setType(int type) {
        messageType = type;
        notifyDataSetChanged();
    }
}
