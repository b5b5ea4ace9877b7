/*
 * Runs a message box screen with three tabs (received, sent and blocked) over one RecyclerView
 * whose rows are the shared list AppController.getInstance().getMessageDatas(), plus an edit mode
 * for picking rows to delete, block, report or unblock. setMessageType is the hub: it stores the
 * tab, resets paging, requests the first page and restyles the tabs and the bottom buttons, while
 * later pages come from the endless scroll listener. Replies arrive on one main-thread handler,
 * which refreshes the adapter for list results and reloads the tab after a send. Confirmed dialogs
 * go through the same handler to deleteSelected, blockSelected, reportSelected or
 * blockOutSelected, which join the selected keys and call HttpConnection.sendMSG.
 */
package com.obvolio.tv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvolio.tv.data.Adapter_Message;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.DividerItemDecoration;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;
import com.obvolio.tv.view.Custom_Dialog;
import com.obvolio.tv.view.RecyclerViewOnItemClickListener;
import com.obvolio.tv.view.ScrollablePager.EndlessRecyclerOnScrollListener;

public class MessageActivity extends BaseActivity {
    /**
     * Values for messageType. The three tabs use RECEIVE, SENT and REPORT_BLOCK, and the current
     * value is also passed to Adapter_Message.setType and to MessageDetailActivity as the TYPE
     * extra.
     */
    public static final int MessageType_MULTI_SEND = 5;
    public static final int MessageType_NONE = 3;
    public static final int MessageType_RECEIVE = 0;
    public static final int MessageType_REPORT_BLOCK = 2;
    public static final int MessageType_SENT = 1;
    public static final int MessageType_TARGET = 4;

    // Views
    TextView receiveTab;
    /**
     * Each indicator is VISIBLE only under the selected tab and INVISIBLE otherwise, so it keeps
     * its space; setMessageType sets the indicators together with the tab text colours.
     */
    TextView receiveIndicator;

    TextView sentTab;
    TextView sentIndicator;

    TextView reportTab;
    TextView reportIndicator;

    /**
     * editBar is shown only while edit mode is on. bottomBar gets its weightSum from
     * updateTabLayout to match the weights given to the delete, block, action and cancel buttons.
     */
    LinearLayout editBar;
    LinearLayout bottomBar;

    TextView deleteButton;
    TextView blockButton;
    /**
     * Its label and dialog depend on the tab; on the blocked tab it shows message_action_unblock
     * and asks to unblock.
     */
    TextView actionButton;
    TextView cancelButton;

    Button editButton;

    RecyclerView messageList;
    Adapter_Message adapter;
    LinearLayoutManager layoutManager;
    /**
     * Created in initScrollListener and reset by setMessageType on every tab change and by some
     * list replies in the handler.
     */
    EndlessRecyclerOnScrollListener scrollListener;

    /**
     * Current tab. It is read by load-more, the action button and row taps, and reused whenever
     * the list is reloaded after a send or a returned screen.
     */
    int messageType = MessageType_RECEIVE;
    /**
     * When true, row taps toggle isSelect instead of opening the detail screen. It is set by the
     * edit button and cleared by exitEditMode.
     */
    boolean editMode = false;

    /**
     * Rows requested per page, and also the cut-off in onLoadMore: with fewer than 20 rows loaded,
     * no further page is requested.
     */
    private int pageSize = 20;

    /**
     * Both codes make onActivityResult reload the current tab, whatever resultCode the child
     * screen returns.
     */
    private int detailRequestCode = 100;
    private int sendRequestCode = 101;

    /**
     * Set before each load-more request and cleared only when a list result (3070, 3071 or 3072)
     * reaches the handler, so scrolling keeps at most one page request in flight.
     */
    boolean loading = false;

    /**
     * Scratch state filled by collectSelectedKeys and reset to empty and 0 after each sendMSG
     * call. collectSelectedKeys appends to whatever is already here, so that reset is required.
     */
    String selectedKeys = "";
    int selectedType = 0; // type of the first selected message

    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // confirmation dialogs answered
                case AppController.CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_DELETE:
                    AppController.Debug("HttpConnection - handler(CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_DELETE)");
                    // Only an answer whose arg1 is 2004 runs the action; the three dialog cases
                    // below follow the same rule.
                    if (msg.arg1 == 2004) {
                        deleteSelected();
                        return;
                    }
                    break;

                case AppController.CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_BLOCK:
                    AppController.Debug("HttpConnection - handler(CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_BLOCK)");
                    if (msg.arg1 == 2004) {
                        blockSelected();
                        return;
                    }
                    break;

                case AppController.CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_REPORT:
                    AppController.Debug("HttpConnection - handler(CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_REPORT)");
                    if (msg.arg1 == 2004) {
                        reportSelected();
                        return;
                    }
                    break;

                case AppController.CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_BLOCK_OUT:
                    AppController.Debug("HttpConnection - handler(CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_BLOCK_OUT)");
                    if (msg.arg1 == 2004) {
                        blockOutSelected();
                        return;
                    }
                    break;

                // receive / sent / block message lists loaded
                case 3070:
                case 3071:
                case 3072:
                    // Branches on the reply's arg fields. When arg2 is 0, an arg1 of 0 empties the
                    // shared list and any other arg1 resets the scroll listener instead, and both
                    // then redraw. When arg2 is nonzero, the adapter is redrawn only if arg1 is 1.
                    if (msg.arg2 == 0) {
                        if (msg.arg1 == 0) {
                            AppController.getInstance().getMessageDatas().clear();
                        } else {
                            scrollListener.onReset();
                        }
                        adapter.notifyDataSetChanged();
                    } else if (msg.arg1 == 1) {
                        adapter.notifyDataSetChanged();
                    }

                    final TextView message_no_data_TV = (TextView) findViewById(R.id.message_no_data_TV);

                    // The empty label depends on which list code arrived, so 3071 with no rows
                    // shows message_empty_sent; any loaded row hides the label.
                    if (AppController.getInstance().getMessageDatas().isEmpty()) {
                        switch (msg.what) {
                            case 3070:
                                message_no_data_TV.setText(R.string.message_empty_received);
                                break;

                            case 3071:
                                message_no_data_TV.setText(R.string.message_empty_sent);
                                break;

                            case 3072:
                                message_no_data_TV.setText(R.string.message_empty_blocked);
                                break;
                            default:
                                break;
                        }
                        message_no_data_TV.setVisibility(View.VISIBLE);
                    } else {
                        message_no_data_TV.setVisibility(View.GONE);
                    }

                    // Cleared for every list result, including empty ones, so scrolling can
                    // request the next page again.
                    loading = false;
                    break;

                case AppController.CONNECT_NETWORK_SEND_MESSAGE:
                    // After a send reply, setMessageType fetches the current tab again from offset
                    // 0 and also leaves edit mode if the edit bar is showing.
                    setMessageType(messageType);
                    break;

                default:
                    break;
            }

            // Runs for every message except a confirmed dialog answer, so any ConnectDialog
            // shown before a request is closed by the next message that arrives.
            AppController.getInstance().removeConnectDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);

        // Context and handler are registered with AppController before initViews, whose last step
        // calls setMessageType and starts the first request.
        AppController.getInstance().setContext(MessageActivity.this);
        AppController.getInstance().setHandler(handler);

        initViews();

        // Paired with removeActivity in onDestroy.
        AppController.getInstance().addActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppController.Debug("MessageActivity - startActivityForResult(requestCode) : " + requestCode);

        // Returning from the detail or send screen refetches the current tab's first page and
        // leaves edit mode if it was on.
        if (requestCode == detailRequestCode || requestCode == sendRequestCode) {
            setMessageType(messageType);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        AppController.getInstance().removeActivity(this);

        super.onDestroy();
    }

    private void initViews() {
        final ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        FrameLayout sendLayout = (FrameLayout) findViewById(R.id.sendLayout);
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageActivity.this, MessageSendActivity.class);
                // TYPE 3 equals the value of MessageType_NONE. The reload on return comes from
                // sendRequestCode.
                intent.putExtra("TYPE", 3);
                startActivityForResult(intent, sendRequestCode);
            }
        });

        receiveTab = (TextView) findViewById(R.id.menu_receive_TV);
        receiveIndicator = (TextView) findViewById(R.id.menu_receive_vertical_line);

        sentTab = (TextView) findViewById(R.id.menu_sent_TV);
        sentIndicator = (TextView) findViewById(R.id.menu_sent_vertical_line);

        reportTab = (TextView) findViewById(R.id.menu_report_TV);
        reportIndicator = (TextView) findViewById(R.id.menu_report_vertical_line);

        receiveTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.Debug("MessageActivity - changeType(menu_receive_TV.click)");
                setMessageType(MessageType_RECEIVE);
            }
        });

        sentTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.Debug("MessageActivity - changeType(menu_sent_TV.click)");
                setMessageType(MessageType_SENT);
            }
        });

        reportTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.Debug("MessageActivity - changeType(menu_report_TV.click)");
                setMessageType(MessageType_REPORT_BLOCK);
            }
        });

        editBar = (LinearLayout) findViewById(R.id.editBar);
        bottomBar = (LinearLayout) findViewById(R.id.bottomBar);

        deleteButton = (TextView) findViewById(R.id.deleteButton);
        blockButton = (TextView) findViewById(R.id.blockButton);
        actionButton = (TextView) findViewById(R.id.actionButton);
        cancelButton = (TextView) findViewById(R.id.cancelButton);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's answer reaches the handler with this CUSTOM_DIALOG_TYPE code as
                // msg.what, where a confirm runs deleteSelected; the block, report and unblock
                // dialogs work the same way.
                new Custom_Dialog(MessageActivity.this, handler,
                        getResources().getString(R.string.message_delete_title),
                        getResources().getString(R.string.message_delete_confirm),
                        getResources().getString(R.string.dialog_cancel),
                        getResources().getString(R.string.dialog_confirm),
                        AppController.CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_DELETE).show();
            }
        });

        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Custom_Dialog(MessageActivity.this, handler,
                        getResources().getString(R.string.message_block_title),
                        getResources().getString(R.string.message_block_confirm),
                        getResources().getString(R.string.dialog_cancel),
                        getResources().getString(R.string.dialog_confirm),
                        AppController.CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_BLOCK).show();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the received and blocked tabs open a dialog here (report for received,
                // unblock for blocked); on the sent tab a tap does nothing.
                switch (messageType) {
                    case MessageType_RECEIVE:
                        new Custom_Dialog(MessageActivity.this, handler,
                                getResources().getString(R.string.message_report_title),
                                getResources().getString(R.string.message_report_confirm),
                                getResources().getString(R.string.dialog_cancel),
                                getResources().getString(R.string.dialog_confirm),
                                AppController.CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_REPORT).show();
                        break;

                    case MessageType_REPORT_BLOCK:
                        new Custom_Dialog(MessageActivity.this, handler,
                                getResources().getString(R.string.message_unblock_title),
                                getResources().getString(R.string.message_unblock_confirm),
                                getResources().getString(R.string.dialog_cancel),
                                getResources().getString(R.string.dialog_confirm),
                                AppController.CUSTOM_DIALOG_TYPE_MESSAGE_SELECT_BLOCK_OUT).show();
                        break;

                    default:
                        break;
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });

        editButton = (Button) findViewById(R.id.editButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode swaps the edit button for the edit bar; exitEditMode reverses
                // both and clears every selection.
                editMode = true;
                adapter.setEdit(true);

                editButton.setVisibility(View.GONE);
                editBar.setVisibility(View.VISIBLE);
            }
        });

        messageList = (RecyclerView) findViewById(R.id.messageList);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        messageList.setLayoutManager(layoutManager);

        adapter = new Adapter_Message(MessageActivity.this, handler);
        messageList.setAdapter(adapter);

        final DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST);
        messageList.addItemDecoration(divider);
        messageList.setItemAnimator(new DefaultItemAnimator());

        messageList.addOnItemTouchListener(new RecyclerViewOnItemClickListener(MessageActivity.this, messageList, new RecyclerViewOnItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (editMode) {
                    // position indexes the shared list directly, so it must line up with the
                    // adapter's rows. Each tap flips that row's isSelect and redraws all rows.
                    AppController.getInstance().getMessageDatas().get(position).isSelect = !AppController.getInstance().getMessageDatas().get(position).isSelect;

                    adapter.notifyDataSetChanged();
                } else {
                    // Outside edit mode, rows on the blocked tab open nothing. Other rows open
                    // MessageDetailActivity with the tab and row index, and the reload on return
                    // comes from detailRequestCode.
                    if (messageType == MessageType_REPORT_BLOCK) return;

                    Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
                    intent.putExtra("TYPE", messageType);
                    intent.putExtra("POSITION", position);
                    startActivityForResult(intent, detailRequestCode);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        // initScrollListener must run before setMessageType below, because setMessageType calls
        // scrollListener.onReset and would otherwise hit a null field.
        initScrollListener();
        messageList.addOnScrollListener(scrollListener);

        AppController.Debug("MessageActivity - changeType(init)");
        setMessageType(MessageType_RECEIVE);
    }

    private void initScrollListener() {
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount, RecyclerView view) {
                // No page is requested while the list holds fewer than pageSize rows. Otherwise
                // the next page starts at the current row count; with 20 rows loaded, it asks for
                // offset 20 and 20 more rows.
                if (AppController.getInstance().getMessageDatas().size() < pageSize) return;

                AppController.Debug("MessageActivity - onLoadMore(live_RV)" + "_page : " + current_page);
                // The loading check comes after the size check. The flag is set before the
                // request, so further scroll events are ignored until the handler clears it.
                if (MessageActivity.this.loading) return;

                MessageActivity.this.loading = true;
                // 加入連線行為

                if (messageType == MessageType_RECEIVE) {
                    HttpConnection.getReceiveMessage(handler, AppController.getInstance().getMessageDatas().size(), pageSize);
                } else if (messageType == MessageType_SENT) {
                    HttpConnection.getSentMessage(handler, AppController.getInstance().getMessageDatas().size(), pageSize);
                } else if (messageType == MessageType_REPORT_BLOCK) {
                    HttpConnection.getBlockMessage(handler, AppController.getInstance().getMessageDatas().size(), pageSize);
                }
            }
        };
    }

    /**
     * Sizes the bottom buttons per tab. Received shows delete, block and cancel at 0.3 each
     * against a weightSum of 0.9. Sent shows delete and cancel at 0.5 each against 1.0. Blocked
     * shows delete, unblock and cancel at 0.3 each. The weights are written into the buttons'
     * existing LayoutParams objects, and an unknown type returns before the cancel button is made
     * visible.
     */
    private void updateTabLayout(int type) {
        switch (type) {
            case MessageType_RECEIVE:
                bottomBar.setWeightSum(0.9f);

                LinearLayout.LayoutParams deleteParam0 = (LinearLayout.LayoutParams) deleteButton.getLayoutParams();
                deleteParam0.weight = 0.3f;

                LinearLayout.LayoutParams blockParam0 = (LinearLayout.LayoutParams) blockButton.getLayoutParams();
                blockParam0.weight = 0.3f;

                LinearLayout.LayoutParams cancelParam0 = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
                cancelParam0.weight = 0.3f;

                deleteButton.setVisibility(View.VISIBLE);
                blockButton.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                break;

            case MessageType_SENT:
                bottomBar.setWeightSum(1.0f);

                LinearLayout.LayoutParams deleteParam1 = (LinearLayout.LayoutParams) deleteButton.getLayoutParams();
                deleteParam1.weight = 0.5f;

                LinearLayout.LayoutParams cancelParam1 = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
                cancelParam1.weight = 0.5f;

                deleteButton.setVisibility(View.VISIBLE);
                blockButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                break;

            case MessageType_REPORT_BLOCK:
                bottomBar.setWeightSum(0.9f);

                LinearLayout.LayoutParams deleteParam2 = (LinearLayout.LayoutParams) deleteButton.getLayoutParams();
                deleteParam2.weight = 0.3f;

                LinearLayout.LayoutParams actionParam2 = (LinearLayout.LayoutParams) actionButton.getLayoutParams();
                actionParam2.weight = 0.3f;

                LinearLayout.LayoutParams cancelParam2 = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
                cancelParam2.weight = 0.3f;

                deleteButton.setVisibility(View.VISIBLE);
                blockButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(getResources().getString(R.string.message_action_unblock));
                break;

            default:
                return;
        }

        cancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * Changes tab. A ConnectDialog is set first, then messageType and paging are reset and the
     * first page is requested from offset 0 with pageSize rows. A type outside the three tabs
     * sends no request and restyles no tab, but still stores messageType and reaches
     * adapter.setType.
     */
    private void setMessageType(int type) {
        AppController.Debug("MessageActivity - changeType(type) : " + type);
        AppController.getInstance().setConnectDialog(new ConnectDialog(MessageActivity.this));

        messageType = type;
        scrollListener.onReset();

        if (type == MessageType_RECEIVE) {
            HttpConnection.getReceiveMessage(handler, 0, pageSize);

            receiveTab.setTextColor(getResources().getColor(R.color.point_color));
            receiveIndicator.setVisibility(View.VISIBLE);

            sentTab.setTextColor(getResources().getColor(R.color.tab_text_unselected));
            sentIndicator.setVisibility(View.INVISIBLE);

            reportTab.setTextColor(getResources().getColor(R.color.tab_text_unselected));
            reportIndicator.setVisibility(View.INVISIBLE);
        } else if (type == MessageType_SENT) {
            HttpConnection.getSentMessage(handler, 0, pageSize);

            receiveTab.setTextColor(getResources().getColor(R.color.tab_text_unselected));
            receiveIndicator.setVisibility(View.INVISIBLE);

            sentTab.setTextColor(getResources().getColor(R.color.point_color));
            sentIndicator.setVisibility(View.VISIBLE);

            reportTab.setTextColor(getResources().getColor(R.color.tab_text_unselected));
            reportIndicator.setVisibility(View.INVISIBLE);
        } else if (type == MessageType_REPORT_BLOCK) {
            HttpConnection.getBlockMessage(handler, 0, pageSize);

            receiveTab.setTextColor(getResources().getColor(R.color.tab_text_unselected));
            receiveIndicator.setVisibility(View.INVISIBLE);

            sentTab.setTextColor(getResources().getColor(R.color.tab_text_unselected));
            sentIndicator.setVisibility(View.INVISIBLE);

            reportTab.setTextColor(getResources().getColor(R.color.point_color));
            reportIndicator.setVisibility(View.VISIBLE);
        }

        // Edit mode is detected through the edit bar's visibility, which the edit button and
        // exitEditMode keep in step with editMode.
        if (editBar.getVisibility() == View.VISIBLE) {
            exitEditMode();
        }

        updateTabLayout(type);
        adapter.setType(type);
    }

    private void exitEditMode() {
        // Clears isSelect on every loaded row, so a later collectSelectedKeys call does not pick
        // up earlier selections, then redraws the list.
        editMode = false;
        adapter.setEdit(false);

        editButton.setVisibility(View.VISIBLE);
        editBar.setVisibility(View.GONE);

        for (int i = 0; i < AppController.getInstance().getMessageDatas().size(); i++) {
            AppController.getInstance().getMessageDatas().get(i).isSelect = false;
        }

        adapter.notifyDataSetChanged();
    }

    // 執行動作
    private void deleteSelected() {
        // Delete is the only action that sends selectedType, the type of the first selected row;
        // report, block and unblock send 0 in that position.
        AppController.Debug("MessageActivity - delete()");

        collectSelectedKeys();

        // With nothing selected, no request is made and no ConnectDialog is opened.
        if (selectedKeys.length() == 0) return;
        AppController.getInstance().setConnectDialog(new ConnectDialog(MessageActivity.this));

        HttpConnection.sendMSG(handler, "delete", selectedKeys, selectedType, "", 0, "");

        // Reset so the next collectSelectedKeys starts empty; the rows' isSelect flags and edit
        // mode are left as they are.
        selectedKeys = "";
        selectedType = 0;
    }

    private void reportSelected() {
        AppController.Debug("MessageActivity - report()");

        collectSelectedKeys();

        if (selectedKeys.length() == 0) return;
        AppController.getInstance().setConnectDialog(new ConnectDialog(MessageActivity.this));

        // Report, block and unblock differ only in the action string passed to sendMSG.
        HttpConnection.sendMSG(handler, "report", selectedKeys, 0, "", 0, "");

        selectedKeys = "";
        selectedType = 0;
    }

    private void blockSelected() {
        AppController.Debug("MessageActivity - block()");

        collectSelectedKeys();

        if (selectedKeys.length() == 0) return;
        AppController.getInstance().setConnectDialog(new ConnectDialog(MessageActivity.this));

        HttpConnection.sendMSG(handler, "block", selectedKeys, 0, "", 0, "");

        selectedKeys = "";
        selectedType = 0;
    }

    private void blockOutSelected() {
        AppController.Debug("MessageActivity - blockOut()");

        collectSelectedKeys();

        if (selectedKeys.length() == 0) return;
        AppController.getInstance().setConnectDialog(new ConnectDialog(MessageActivity.this));

        HttpConnection.sendMSG(handler, "blockout", selectedKeys, 0, "", 0, "");

        selectedKeys = "";
        selectedType = 0;
    }

    private void collectSelectedKeys() {
        // Walks the shared list in order and appends each selected row's key to selectedKeys,
        // comma-separated, taking selectedType from the first match only. With rows keyed 7, 12
        // and 30 and the first and last selected, selectedKeys becomes "7,30" and selectedType is
        // the type of row 7.
        for (int i = 0; i < AppController.getInstance().getMessageDatas().size(); i++) {
            if (AppController.getInstance().getMessageDatas().get(i).isSelect) {
                if (selectedKeys.length() == 0) {
                    selectedKeys = "" + AppController.getInstance().getMessageDatas().get(i).key;
                    selectedType = AppController.getInstance().getMessageDatas().get(i).type;
                } else {
                    selectedKeys = selectedKeys + "," + AppController.getInstance().getMessageDatas().get(i).key;
                }
            }
        }
    }
}
