/*
 * Asks for a four-digit PIN and finishes with RESULT_OK when it matches the APP_LOCK intent extra.
 * It returns RESULT_CANCELED on back, the back icon, the forgot link or a missing PIN. Every
 * keypad button goes through onClick to handleKey, which either removes the last digit or appends
 * one. appendDigit fills the dot for the new length and calls checkPin on the fourth digit. A
 * wrong PIN shows a toast and resetPin empties the entry and all four dots, with no limit on
 * attempts.
 */
package com.obvolio.tv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolio.tv.data.AppController;

/**
 * PIN lock screen.
 * Returns RESULT_OK if PIN is correct, RESULT_CANCELED otherwise.
 */
public class AppLockActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Prompt line, which resetPin sets back to the enter-PIN text after each failed attempt.
     */
    TextView messageText;

    ImageButton digit1Button;
    ImageButton digit2Button;
    ImageButton digit3Button;
    ImageButton digit4Button;
    ImageButton digit5Button;
    ImageButton digit6Button;
    ImageButton digit7Button;
    ImageButton digit8Button;
    ImageButton digit9Button;
    ImageButton digit0Button;
    ImageButton deleteButton;

    /**
     * The dots mirror enteredPin's length: dot n is filled exactly when at least n digits have
     * been entered.
     */
    ImageView pinDot1;
    ImageView pinDot2;
    ImageView pinDot3;
    ImageView pinDot4;

    ImageView backIcon;

    /**
     * expectedPin is replaced from the intent in onCreate. enteredPin grows by one character per
     * digit key and is emptied by resetPin.
     */
    String expectedPin = "";
    String enteredPin = "";

    private void initViews()
    {
        messageText = (TextView) findViewById(R.id.tv_lock_message);

        backIcon = (ImageView) findViewById(R.id.iv_lock_back);
        backIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Forgot PIN gives the same result as back, so the caller sees only RESULT_CANCELED and
        // cannot tell the two apart.
        TextView forgotPin = (TextView) findViewById(R.id.tv_lock_forgot);
        forgotPin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        digit1Button = (ImageButton) findViewById(R.id.ib_lock_digit_1);
        digit2Button = (ImageButton) findViewById(R.id.ib_lock_digit_2);
        digit3Button = (ImageButton) findViewById(R.id.ib_lock_digit_3);
        digit4Button = (ImageButton) findViewById(R.id.ib_lock_digit_4);
        digit5Button = (ImageButton) findViewById(R.id.ib_lock_digit_5);
        digit6Button = (ImageButton) findViewById(R.id.ib_lock_digit_6);
        digit7Button = (ImageButton) findViewById(R.id.ib_lock_digit_7);
        digit8Button = (ImageButton) findViewById(R.id.ib_lock_digit_8);
        digit9Button = (ImageButton) findViewById(R.id.ib_lock_digit_9);
        digit0Button = (ImageButton) findViewById(R.id.ib_lock_digit_0);
        deleteButton = (ImageButton) findViewById(R.id.ib_lock_delete);

        // All digit buttons and delete share this activity as their listener; onClick maps the
        // view id to a key string.
        digit1Button.setOnClickListener(this);
        digit2Button.setOnClickListener(this);
        digit3Button.setOnClickListener(this);
        digit4Button.setOnClickListener(this);
        digit5Button.setOnClickListener(this);
        digit6Button.setOnClickListener(this);
        digit7Button.setOnClickListener(this);
        digit8Button.setOnClickListener(this);
        digit9Button.setOnClickListener(this);
        digit0Button.setOnClickListener(this);

        deleteButton.setOnClickListener(this);

        pinDot1 = (ImageView) findViewById(R.id.iv_lock_dot_1);
        pinDot2 = (ImageView) findViewById(R.id.iv_lock_dot_2);
        pinDot3 = (ImageView) findViewById(R.id.iv_lock_dot_3);
        pinDot4 = (ImageView) findViewById(R.id.iv_lock_dot_4);
    }

    /**
     * Compares entered PIN with expected value.
     * Resets on failure (too short or mismatch).
     * Finishes with RESULT_OK on success.
     */
    private void checkPin()
    {
        // Only called from appendDigit at length four, so the length branch is a guard. equals
        // compares exact strings, so an expected PIN that is not four characters can never match.
        if(enteredPin.length() != 4)
        {
            resetPin();
        }
        else
        {
            if(enteredPin.equals(expectedPin))
            {
                // Success - PIN matches
                setResult(RESULT_OK);
                finish();
            }
            else
            {
                // Wrong PIN - show error and reset
                Toast.makeText(this, getResources().getString(R.string.msg_sign_in_password_wrong), Toast.LENGTH_SHORT).show();
                resetPin();
            }
        }
    }

    /**
     * Drops the last character and clears the dot at the old length; for example, 123 becomes 12
     * and the third dot empties. An empty entry changes nothing, and handleKey already skips that
     * case.
     */
    private void deleteLastDigit()
    {
        if(enteredPin.length() == 1)
        {
            enteredPin = "";
            pinDot1.setImageResource(R.drawable.pin_code_dot);
        }
        else if(enteredPin.length() == 2)
        {
            enteredPin = enteredPin.substring(0, 1);
            pinDot2.setImageResource(R.drawable.pin_code_dot);
        }
        else if(enteredPin.length() == 3)
        {
            enteredPin = enteredPin.substring(0, 2);
            pinDot3.setImageResource(R.drawable.pin_code_dot);
        }
        else if(enteredPin.length() == 4)
        {
            enteredPin = enteredPin.substring(0, 3);
            pinDot4.setImageResource(R.drawable.pin_code_dot);
        }
    }

    /**
     * delete is the only non-digit key; anything else is appended exactly as given.
     */
    private void handleKey(String key)
    {
        if(key.equals("delete"))
        {
            if(enteredPin.length() > 0)
            {
                deleteLastDigit();
            }
        }
        else
        {
            appendDigit(key);
        }
    }

    private void appendDigit(String digit)
    {
        enteredPin += digit;

        if(enteredPin.length() == 1)
        {
            pinDot1.setImageResource(R.drawable.pin_code_dot_filled);
        }
        else if(enteredPin.length() == 2)
        {
            pinDot2.setImageResource(R.drawable.pin_code_dot_filled);
        }
        else if(enteredPin.length() == 3)
        {
            pinDot3.setImageResource(R.drawable.pin_code_dot_filled);
        }
        else if(enteredPin.length() == 4)
        {
            pinDot4.setImageResource(R.drawable.pin_code_dot_filled);
            // The fourth digit is checked immediately, so there is no separate confirm key.
            checkPin();
        }
    }

    /** Clear entered digits and reset all pin dot icons */
    private void resetPin()
    {
        enteredPin = "";
        messageText.setText(getResources().getString(R.string.lock_entered_pin_code));

        pinDot1.setImageResource(R.drawable.pin_code_dot);
        pinDot2.setImageResource(R.drawable.pin_code_dot);
        pinDot3.setImageResource(R.drawable.pin_code_dot);
        pinDot4.setImageResource(R.drawable.pin_code_dot);
    }

    @Override
    public void onBackPressed()
    {
        // Back button = cancel
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View view)
    {
        // Ids outside the keypad fall through every branch and are ignored.
        int id = view.getId();

        if(id == R.id.ib_lock_digit_0)
            handleKey("0");
        else if(id == R.id.ib_lock_digit_1)
            handleKey("1");
        else if(id == R.id.ib_lock_digit_2)
            handleKey("2");
        else if(id == R.id.ib_lock_digit_3)
            handleKey("3");
        else if(id == R.id.ib_lock_digit_4)
            handleKey("4");
        else if(id == R.id.ib_lock_digit_5)
            handleKey("5");
        else if(id == R.id.ib_lock_digit_6)
            handleKey("6");
        else if(id == R.id.ib_lock_digit_7)
            handleKey("7");
        else if(id == R.id.ib_lock_digit_8)
            handleKey("8");
        else if(id == R.id.ib_lock_digit_9)
            handleKey("9");
        else if(id == R.id.ib_lock_delete)
            handleKey("delete");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);

        // Get expected PIN from intent
        Intent data = getIntent();
        // getStringExtra returns null when the caller set no APP_LOCK extra, which is why the
        // check below tests for null first.
        expectedPin = data.getStringExtra("APP_LOCK");

        if(expectedPin == null || expectedPin.length() <= 0)
        {
            // No PIN provided, cancel
            setResult(RESULT_CANCELED);
            finish();
        }

        // finish() does not return from onCreate, so the views are still built and the activity
        // registered even without a PIN; onDestroy removes it again.
        initViews();
        AppController.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy()
    {
        AppController.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
