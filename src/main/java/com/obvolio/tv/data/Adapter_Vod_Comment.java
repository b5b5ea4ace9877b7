/*
 * Binds the VOD comment list held by AppController into RecyclerView rows and turns row button
 * taps into Handler messages. Each bind reads the comment at its position from
 * AppController.getInstance().getVodCommentDatas(), and getItemCount takes its size from the same
 * list, so the adapter keeps no copy of its own. Whether a comment belongs to the signed-in user
 * decides which buttons show. The Handler given to the constructor receives what-code 3102, 3103
 * or 3104 with the row position as arg1.
 */
package com.obvolio.tv.data;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.obvolio.tv.R;

public class Adapter_Vod_Comment extends RecyclerView.Adapter {
    private LayoutInflater inflater = null;
    private Context context = null;
    /**
     * Receives the edit, report and delete messages built in onBindViewHolder.
     */
    private Handler handler = null;

    public static final int COMMENT_TYPE_VOD = 0;

    public Adapter_Vod_Comment(Context c, Handler h) {
        inflater = LayoutInflater.from(c);
        context = c;
        handler = h;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_vod_comment, viewGroup, false);
        return new CommentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        onBindViewHolder((CommentViewHolder) holder, position);
    }

    public void onBindViewHolder(CommentViewHolder holder, final int position) {

        // A comment is the user's own when its userKey equals the key of AppController's user
        // data. Such rows show edit and delete and a white nickname, while other rows show only
        // report and a grey nickname. Each branch sets all three buttons and the colour because
        // holders are recycled between own and other comments.
        if(AppController.getInstance().getVodCommentDatas().get(position).userKey == AppController.getInstance().getUserData().key)
        {
            holder.edit_LL.setVisibility(View.VISIBLE);
            holder.delete_LL.setVisibility(View.VISIBLE);
            holder.report_LL.setVisibility(View.GONE);
            holder.nickName_TV.setTextColor(context.getResources().getColor(R.color.white));
        }
        else
        {
            holder.edit_LL.setVisibility(View.GONE);
            holder.delete_LL.setVisibility(View.GONE);
            holder.report_LL.setVisibility(View.VISIBLE);
            holder.nickName_TV.setTextColor(Color.parseColor("#6b7179"));
        }

        holder.nickName_TV.setText(AppController.getInstance().getVodCommentDatas().get(position).nickName);
        holder.date_TV.setText(AppController.getInstance().getVodCommentDatas().get(position).date);
        holder.content_TV.setText(AppController.getInstance().getVodCommentDatas().get(position).content);

        // Each listener captures the position of this bind and sends it as arg1, with arg2 set to
        // 0; whoever owns the Handler decides what edit, report and delete then do.
        holder.edit_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendMessage(handler.obtainMessage(3102, position, 0));
            }
        });
        holder.report_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendMessage(handler.obtainMessage(3103, position, 0));
            }
        });
        holder.delete_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendMessage(handler.obtainMessage(3104, position, 0));
            }
        });

        int comDataCnt = AppController.getInstance().getVodCommentDatas().size();

        // Only the last row gets the bottom padding from vod_bottom_comment_margin; with 5
        // comments that is position 4. The else branch clears the padding so that a recycled
        // holder that was last before does not keep the gap.
        if(position == comDataCnt - 1)
        {
            holder.bottomFrame.setPadding(0,0,0,context.getResources().getDimensionPixelSize((R.dimen.vod_bottom_comment_margin)));
        }
        else
        {
            holder.bottomFrame.setPadding(0,0,0,0);
        }
    }

    @Override
    public int getItemCount() {
        return AppController.getInstance().getVodCommentDatas().size();
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView nickName_TV;
        TextView date_TV;
        TextView content_TV;
        LinearLayout report_LL;
        LinearLayout edit_LL;
        LinearLayout delete_LL;
        FrameLayout bottomFrame;

        public CommentViewHolder(View convertView) {
            super(convertView);
            bottomFrame = (FrameLayout)convertView.findViewById(R.id.bottomFrame_FL);
            nickName_TV = (TextView) convertView.findViewById(R.id.nickName_TV);
            date_TV = (TextView) convertView.findViewById(R.id.date_TV);
            report_LL = (LinearLayout) convertView.findViewById(R.id.report_LL);
            edit_LL = (LinearLayout) convertView.findViewById(R.id.edit_LL);
            delete_LL = (LinearLayout) convertView.findViewById(R.id.delete_LL);
            content_TV = (TextView) convertView.findViewById(R.id.content_TV);
        }
    }
}
