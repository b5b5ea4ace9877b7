/*
 * Opens a single-choice dialog of language labels with the activity's languageIndex preselected.
 * Each pick goes to a LanguageChoiceListener, which reads the arrays and the activity back through
 * this object.
 */
package com.obvolio.tv;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class LanguagePickerListener implements View.OnClickListener {

    final CharSequence[] sequences;
    final SettingActivity activity;
    /**
     * Locale codes, kept index-aligned with sequences.
     */
    final String[] ss;

    LanguagePickerListener(SettingActivity activity, CharSequence[] sequences, String[] ss) {
        this.activity = activity;
        this.sequences = sequences;
        this.ss = ss;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setSingleChoiceItems(sequences, activity.languageIndex, new LanguageChoiceListener(this));
        builder.create().show();
    }
}
