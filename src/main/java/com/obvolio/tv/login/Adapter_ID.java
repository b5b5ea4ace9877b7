/*
 * Lists a user's selectable accounts as rows, followed by one footer row that holds two buttons,
 * and keeps at most one row checked at a time. setDatas replaces the list and stores its size in
 * the static typeFooter, which serves as both the footer's position and its view type.
 * getItemViewType, onCreateViewHolder and the holder constructor all compare against that value to
 * choose the footer layout. Tapping a row checks only that row's user and rebinds every row; the
 * footer buttons then find the first checked user and post it to the caller's Handler as message
 * 7053 or 7054.
 */
package com.obvolio.tv.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.USER_DATA;

import java.util.ArrayList;

//사용자선택 ID
public class Adapter_ID extends RecyclerView.Adapter<Adapter_ID.ListItemViewHolder> {
    private Context context;
    private Handler handler;
    /**
     * Backing list; rows map one-to-one to its positions and the footer sits just past its end.
     */
    ArrayList<USER_DATA> datas;
    /**
     * Last holder passed to onBindViewHolder; each bind overwrites it before using it.
     */
    ListItemViewHolder currentHolder;

    /**
     * View type for ordinary rows; being negative it can never equal typeFooter, which is a list
     * size and so zero or more.
     */
    private static int typeItem = -1;
    /**
     * Static, so every Adapter_ID instance shares it; it holds the size from the most recent
     * constructor or setDatas call.
     */
    private static int typeFooter = 1;

    /**
     * Holds either the footer's two buttons or a row's views, never both; the other kind's fields
     * stay null, so viewType decides which set may be touched.
     */
    public final class ListItemViewHolder extends RecyclerView.ViewHolder {
        int viewType;

        ImageView levelImage;
        TextView joinTypeText;
        TextView dateText;
        TextView nickNameText;
        TextView goldText;

        ImageView checkIcon;
        FrameLayout itemLayout;
        TextView confirmButton;
        TextView selectButton;

        public ListItemViewHolder(View v, int type) {
            super(v);
            this.viewType = type;
            if(type == Adapter_ID.getTypeFooter()) {
                confirmButton = (TextView)itemView.findViewById(R.id.listForceButton);
                selectButton = (TextView)itemView.findViewById(R.id.listSelectButton);
            }
            else {
                levelImage = (ImageView) itemView.findViewById(R.id.id_level);
                joinTypeText = (TextView) itemView.findViewById(R.id.id_joinType);
                dateText = (TextView) itemView.findViewById(R.id.id_date);
                nickNameText = (TextView) itemView.findViewById(R.id.id_nickName);
                goldText = (TextView) itemView.findViewById(R.id.id_gold);
                itemLayout = (FrameLayout) itemView.findViewById(R.id.id_bg);
                checkIcon = (ImageView) itemView.findViewById(R.id.id_select);
            }

        }
    }

    /**
     * Static accessors the footer listeners use to reach this adapter's Context and Handler.
     */
    static Context getContext(Adapter_ID adapter_id) {
        return adapter_id.context;
    }

    static Handler getHandler(Adapter_ID adapter_id) {
        return adapter_id.handler;
    }

    public ArrayList<USER_DATA> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<USER_DATA> values) {
        // The size must be stored before notifyDataSetChanged so the rebind already sees the new
        // footer slot; with three users the footer becomes position 3 with view type 3.
        typeFooter = values.size();
        this.datas = values;

        notifyDataSetChanged();
    }

    public Adapter_ID(Context context, Handler handler) {
        datas = new ArrayList<>();
        // An empty list puts the footer at position 0.
        typeFooter = datas.size();
        AppController.Debug("Adapter_ID - Adapter_ID(TYPE_FOOTER) : " + typeFooter);

        this.context = context;
        this.handler = handler;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still shows the buttons.
        return datas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return typeFooter;
        }
        return typeItem;
    }

    /**
     * The footer is the slot right after the last user, at index datas.size().
     */
    private boolean isFooterPosition(int position) {
        return position == typeFooter;
    }

    static int getTypeFooter() {
        return typeFooter;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = null;
        AppController.Debug("Adapter_ID - onCreateViewHolder(viewType) : " + viewType);
        if(viewType == typeFooter) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_id_footer, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_id_item, parent, false);
        }

        return new ListItemViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(final ListItemViewHolder holder, final int position) {

        AppController.Debug("Adapter_ID - onBindViewHolder(holder.Holderid) : " + holder.viewType);
        AppController.Debug("Adapter_ID - onBindViewHolder(TYPE_FOOTER) : " + typeFooter);
        currentHolder = holder;

        if (holder.viewType == typeFooter) {
            AppController.Debug("Adapter_ID - onBindViewHolder(TYPE_FOOTER)");
            currentHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm posts the first checked user, or null when none is checked, so the
                    // receiver of 7053 must accept a null obj.
                    int index = -1;
                    for(int i=0; i < datas.size(); i++) {
                        if(datas.get(i).isCheck) {
                            index = i;
                            break;
                        }
                    }

                    if(index > -1) {
                        getHandler(Adapter_ID.this).sendMessage(getHandler(Adapter_ID.this).obtainMessage(7053, datas.get(index)));
                    }
                    else {
                        getHandler(Adapter_ID.this).sendMessage(getHandler(Adapter_ID.this).obtainMessage(7053, null));
                    }

                }
            });

            currentHolder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Select needs a checked user; without one it only shows a toast and posts
                    // nothing.
                    int index = -1;
                    for(int i=0; i < datas.size(); i++) {
                        if(datas.get(i).isCheck) {
                            index = i;
                            break;
                        }
                    }

                    if(index > -1) {
                        getHandler(Adapter_ID.this).sendMessage(getHandler(Adapter_ID.this).obtainMessage(7054, datas.get(index)));
                    }
                    else {
                        Toast.makeText(getContext(Adapter_ID.this), getContext(Adapter_ID.this).getResources().getString(R.string.message_d341), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // userLevel is either empty or a decimal index into AppController.LOGIN_ID_LEVEL;
            // level 0 still sets the image but hides it, and an empty level hides it as well.
            if (datas.get(position).userLevel.length() > 0) {
                currentHolder.levelImage.setImageResource(AppController.LOGIN_ID_LEVEL[Integer.parseInt(datas.get(position).userLevel)]);

                if (Integer.parseInt(datas.get(position).userLevel) != 0)
                    currentHolder.levelImage.setVisibility(View.VISIBLE);
                else currentHolder.levelImage.setVisibility(View.INVISIBLE);
            } else {
                currentHolder.levelImage.setVisibility(View.INVISIBLE);
            }


            // Type P shows the account id itself and N, F, G and K show their string resources;
            // any other value leaves the text as it was.
            if(datas.get(position).joinType.equals("P")) {
                currentHolder.joinTypeText.setText(datas.get(position).id);
            }
            else if(datas.get(position).joinType.equals("N")) {
                currentHolder.joinTypeText.setText(context.getResources().getString(R.string.LOGIN_JOIN_N));
            }
            else if(datas.get(position).joinType.equals("F")) {
                currentHolder.joinTypeText.setText(context.getResources().getString(R.string.LOGIN_JOIN_F));
            }
            else if(datas.get(position).joinType.equals("G")) {
                currentHolder.joinTypeText.setText(context.getResources().getString(R.string.LOGIN_JOIN_G));
            }
            else if(datas.get(position).joinType.equals("K")) {
                currentHolder.joinTypeText.setText(context.getResources().getString(R.string.LOGIN_JOIN_K));
            }

            currentHolder.dateText.setText(datas.get(position).date);
            currentHolder.nickNameText.setText(datas.get(position).nickName);
            currentHolder.goldText.setText(datas.get(position).gold + "");

            // Checked rows get color12 and the on icon, other rows a fixed grey and the off icon;
            // both branches set both values because holders are reused.
            if(datas.get(position).isCheck) {
                currentHolder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.color12));
                currentHolder.checkIcon.setImageResource(R.mipmap.check_on);
            }
            else {
                currentHolder.itemLayout.setBackgroundColor(Color.parseColor("#B0B0B0"));
                currentHolder.checkIcon.setImageResource(R.mipmap.check_off);
            }

            currentHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time to check exactly that row and clear
                    // every other one, then rebinds all rows so the colours and icons follow.
                    for(int i=0; i < datas.size(); i++) {
                        if(position == i) {
                            datas.get(i).isCheck = true;
                        }
                        else {
                            datas.get(i).isCheck = false;
                        }
                    }

                    notifyDataSetChanged();
                }
            });
        }

    }
}
