/*
 * Handles a pick in the language dialog. It shows the chosen label, stores the matching locale
 * code through LocaleHelper, clears WebView cookies, calls AppController.backPress, shows a notice
 * and closes the settings screen.
 */
package com.obvolio.tv;

import android.content.DialogInterface;
import android.widget.Toast;

import com.obvolio.tv.data.AppController;
import com.obvolio.tv.data.LocaleHelper;

class LanguageChoiceListener implements DialogInterface.OnClickListener {

    final LanguagePickerListener picker;

    LanguageChoiceListener(LanguagePickerListener picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int pos) {
        // pos indexes both parallel picker arrays, so 2 gives label "JAPANESE" and code "ja".
        picker.activity.tvLanguage.setText(picker.sequences[pos]);
        LocaleHelper.setLanguage(picker.activity, picker.ss[pos]);
        picker.activity.removeCookie();
        AppController.getInstance().backPress(picker.activity, 10000);
        Toast.makeText(picker.activity, picker.activity.getResources().getString(R.string.change_language_text), Toast.LENGTH_SHORT).show();
        picker.activity.finish();
    }
}
