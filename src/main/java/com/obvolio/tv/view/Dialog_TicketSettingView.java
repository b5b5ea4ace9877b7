/*
 * Lets the user edit the room ticket's count, start count and fan level, previewing totals as they
 * type. Layout setup ends with a ticket data request whose 3313 reply fills the fields; text
 * watchers and the spinner then rerun setTicketData, which keeps inputValid and the totals
 * current. The OK button sends updateTicket, whose 3303 reply copies the accepted values into the
 * user data and the room ticket, sets ticketDataLoaded and requests ticket data again. Because of
 * that flag the second 3313 reply closes the dialog through closeHandler and notifies
 * refreshHandler instead of refilling the fields. All ticket state lives on the AppController
 * singleton's room object.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.R;
import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.CustomSpinnerAdapter;
import com.obvolio.tv.data.TICKET_DATA;
import com.obvolio.tv.network.ConnectDialog;
import com.obvolio.tv.network.HttpConnection;

public class Dialog_TicketSettingView extends LinearLayout
{
    int viewType;

    LinearLayout infoLayout;

    TextView closeButton;

    /**
     * Last values parsed by setTicketData; they are only written after both fields are non-empty
     * and parse.
     */
    int ticketCountValue;

    int startCountValue;

    /**
     * True only while both fields hold positive integers; the OK button refuses to send otherwise.
     */
    boolean inputValid = false;

    TextView enterCountText, totalSalesText, totalGoldText;

    EditText ticketCountEdit, startCountEdit;

    Spinner fanLevelSpinner;

    CustomSpinnerAdapter fanLevelAdapter;

    Context context;

    /**
     * Set in initLayout before initFanLevelSpinner, which sizes the dropdown from it.
     */
    int dialogWidth;

    /**
     * Both handlers come from the caller and must be non-null: the close and cancel buttons and
     * the final reply post empty messages to them.
     */
    Handler refreshHandler;

    Handler closeHandler;

    /**
     * Switches the meaning of a 3313 reply: false fills the fields, true closes the dialog after
     * an update.
     */
    boolean ticketDataLoaded = false;

    LinearLayout ticketInfoLayout;

    /**
     * Runs on the main looper so both replies update views on the UI thread.
     */
    private Handler dataHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message activityMSG)
        {
            switch(activityMSG.what)
            {
                // ticket update response
                case 3303:
                {
                    AppController.getInstance().removeConnectDialog();

                    // Values are copied only when arg1 is positive, with arg1 as the count and
                    // arg2 as the set; either way the flag is set and data reloaded.
                    if(activityMSG.arg1 > 0)
                    {
                        AppController.getInstance().getUserData().ticketCount = activityMSG.arg1;
                        AppController.getInstance().getUserData().ticketSet = activityMSG.arg2;

                        AppController.getInstance().getMAKE_ROOM().ticket.count = activityMSG.arg1;
                        AppController.getInstance().getMAKE_ROOM().ticket.set = activityMSG.arg2;
                    }

                    ticketDataLoaded = true;

                    // The reply to this request comes back as 3313 with ticketDataLoaded true,
                    // which ends the dialog.
                    HttpConnection.ticketData(dataHandler, false);
                }
                break;

                // ticket data response
                case 3313:
                {
                    TICKET_DATA t = (TICKET_DATA)activityMSG.obj;

                    // A null payload keeps the ticket the room already holds.
                    if(t != null)
                    {
                        AppController.getInstance().getMAKE_ROOM().ticket = t;
                    }

                    if(ticketDataLoaded)
                    {
                        closeHandler.sendEmptyMessage(-1);
                        refreshHandler.sendEmptyMessage(2033);
                    }
                    else
                    {
                        refreshTicketValues();
                    }
                }
                break;
            }
        }
    };

    private void initLayout()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_ticketsetting, this);

        // For example, if getScreenSize(1) returns 1000 the dialog width is 700.
        dialogWidth = (int) (AppController.getInstance().getScreenSize(1) * 0.7f);

        initFanLevelSpinner();

        infoLayout = (LinearLayout) findViewById(R.id.infoLayout);

        // An empty listener still makes the layout clickable, so taps on it are consumed here
        // instead of passing to views behind it.
        infoLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        ((TextView) findViewById(R.id.cancelButtonText)).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                closeHandler.sendEmptyMessage(-1);
            }
        });

        ((TextView) findViewById(R.id.okButtonText)).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The change permission is checked before input validity, so a locked ticket
                // always shows the cannot-change message.
                if(!AppController.getInstance().getMAKE_ROOM().ticket.isChangeTicket)
                {
                    Toast.makeText(context, getResources().getString(R.string.system_error_cannot_change_ticket), Toast.LENGTH_SHORT).show();

                }
                else if(inputValid == false)
                {
                    Toast.makeText(context, getResources().getString(R.string.ticket_ticket_counts_txt) + "," + getResources().getString(R.string.ticket_start_counts_txt) + "룰 입력해 주세요.",
                            Toast.LENGTH_SHORT).show();

                }
                else
                {
                    // These parses match what setTicketData accepted, because the watchers
                    // recompute inputValid on every edit.
                    int ticketCount = Integer.parseInt(ticketCountEdit.getText().toString());

                    int startCount = Integer.parseInt(startCountEdit.getText().toString());

                    AppController.getInstance().setConnectDialog(new ConnectDialog(context));

                    // The fan level sent is the one the spinner listener last wrote onto the room
                    // ticket.
                    HttpConnection.updateTicket(dataHandler, ticketCount, startCount, AppController.getInstance().getMAKE_ROOM().ticket.fanLevel);

                }
            }
        });

        ticketCountEdit = (EditText) findViewById(R.id.ticketCount);

        startCountEdit = (EditText) findViewById(R.id.startCount);

        // Each keystroke in either field reruns setTicketData, so the totals and inputValid follow
        // the text.
        ticketCountEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                setTicketData();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable arg0)
            {
            }
        });

        startCountEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                setTicketData();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable arg0)
            {
            }
        });

        enterCountText = (TextView) findViewById(R.id.enterCount);

        totalSalesText = (TextView) findViewById(R.id.totalSales);

        totalGoldText = (TextView) findViewById(R.id.totalGold);

        ticketInfoLayout = (LinearLayout) findViewById(R.id.ticketInfoLayout);

        closeButton = (TextView)findViewById(R.id.close);
        closeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeHandler.sendEmptyMessage(-1);
            }
        });

        // Sent last, after every view is found, because the first 3313 reply calls
        // refreshTicketValues on them.
        HttpConnection.ticketData(dataHandler, false);
    }

    private void refreshTicketValues()
    {
        AppController.Debug("Dialog_TicketSettingView - initTicket()");

        // Selects the position whose fanLevels id equals the ticket's level; with no match the
        // selection is left as it was, and with repeated ids the last match wins.
        for(int i=0; i<AppController.getInstance().getMAKE_ROOM().fanLevels.size(); i++)
        {
            if(AppController.getInstance().getMAKE_ROOM().ticket.fanLevel == AppController.getInstance().getMAKE_ROOM().fanLevels.get(i).id)
            {
                fanLevelSpinner.setSelection(i);
            }
        }

        // setText fires the text watchers, so setTicketData recomputes inputValid here; the three
        // totals set below then overwrite what it displayed with the server's figures.
        ticketCountEdit.setText("" + AppController.getInstance().getMAKE_ROOM().ticket.count);
        startCountEdit.setText("" + AppController.getInstance().getMAKE_ROOM().ticket.startCount);

        enterCountText.setText("" + AppController.getInstance().getMAKE_ROOM().ticket.enterCount);

        // Sales are count times enterCount: count 5 and enterCount 4 show 20.
        totalSalesText.setText("" + AppController.getInstance().getMAKE_ROOM().ticket.count * AppController.getInstance().getMAKE_ROOM().ticket.enterCount);

        totalGoldText.setText("" + AppController.getInstance().getMAKE_ROOM().ticket.countGold * AppController.getInstance().getMAKE_ROOM().ticket.enterCount);

        // A ticket that cannot change locks all three inputs; the OK button rejects it as well.
        if(!AppController.getInstance().getMAKE_ROOM().ticket.isChangeTicket)
        {
            fanLevelSpinner.setEnabled(false);

            ticketCountEdit.setEnabled(false);

            startCountEdit.setEnabled(false);

        }
    }

    private void initFanLevelSpinner()
    {
        // 31 and 50 dp converted to pixels; at density 2.0 they become 62 and 100.
        int setTextPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 31, getResources().getDisplayMetrics());
        int setDialogPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

        fanLevelSpinner = (Spinner) findViewById(R.id.fanLevel);

        fanLevelSpinner.setDropDownVerticalOffset(setTextPadding);
        // With dialogWidth 700 and a 100 px padding the dropdown is (700 - 100) * 0.65 = 390 px
        // wide.
        fanLevelSpinner.setDropDownWidth((int) ((dialogWidth - setDialogPadding)*0.65f));

        fanLevelAdapter = new CustomSpinnerAdapter(context, CustomSpinnerAdapter.SPINNER_TYPE_DIALOG_LEFT_GRADE, AppController.getInstance().FAN_LEVEL_STRING_VALUES);
        fanLevelSpinner.setAdapter(fanLevelAdapter);

        fanLevelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> p, View v, int pos, long arg3)
            {
                // Selections are ignored while the ticket cannot change, so the stored level is
                // not overwritten then.
                if(AppController.getInstance().getMAKE_ROOM().ticket.isChangeTicket)
                {
                    AppController.getInstance().getMAKE_ROOM().ticket.fanLevel = AppController.getInstance().getMAKE_ROOM().fanLevels.get(pos).id;

                    // With either field empty the input is marked invalid without touching the
                    // displayed totals.
                    if(ticketCountEdit.getText().toString().length() > 0 && startCountEdit.getText().toString().length() > 0)
                    {
                        setTicketData();
                    }
                    else
                    {
                        inputValid = false;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }
        });

        AppController.Debug("Dialog_TicketSettingView - makeGradeSpinner(fanLevel) : " + AppController.getInstance().getMAKE_ROOM().ticket.fanLevel);

        // Initial position assumes list order follows level numbers, level 1 at position 0;
        // refreshTicketValues later reselects by id once ticket data arrives.
        fanLevelSpinner.setSelection(AppController.getInstance().getMAKE_ROOM().ticket.fanLevel - 1);
    }

    /**
     * Validates both fields and previews the result: ticket count 3 and start count 4 show enter
     * count 4, sales 12 and gold 120, the gold being sales times 10.
     */
    private void setTicketData()
    {
        AppController.Debug("Dialog_TicketSettingView - setTicketData()");

        // A value that fails to parse marks the input invalid and leaves the displayed totals as
        // they were.
        try
        {
            if(ticketCountEdit.getText().toString().length() > 0 && startCountEdit.getText().toString().length() > 0)
            {
                ticketCountValue = Integer.parseInt(ticketCountEdit.getText().toString());

                startCountValue = Integer.parseInt(startCountEdit.getText().toString());

                // Zero or negative values mark the input invalid and keep the old totals.
                if(ticketCountValue > 0 && startCountValue > 0)
                {
                    enterCountText.setText("" + startCountValue);

                    totalSalesText.setText("" + ticketCountValue * startCountValue);

                    totalGoldText.setText("" + ticketCountValue * startCountValue * 10);

                    inputValid = true;
                }
                else
                {
                    inputValid = false;
                }
            }
            else
            {
                inputValid = false;
            }
        }
        catch(NumberFormatException e)
        {
            inputValid = false;
        }
    }

    public Dialog_TicketSettingView(Context _context, Handler closeDialogHandler, Handler refreshUIHandler, int _viewType)
    {
        super(_context);

        context = _context;

        //closehandler
        closeHandler = closeDialogHandler;

        //refreshhandler
        refreshHandler = refreshUIHandler;

        viewType = _viewType;

        // Runs after the handlers are stored, since its listeners and the replies it triggers post
        // to them.
        initLayout();
    }

    /**
     * Toggles the info layout between visible and gone and returns true when it is now visible.
     */
    public boolean infoView()
    {
        if(infoLayout.getVisibility() == View.VISIBLE)
        {
            infoLayout.setVisibility(View.GONE);

            return false;

        }
        else
        {
            infoLayout.setVisibility(View.VISIBLE);

            return true;
        }
    }
}
