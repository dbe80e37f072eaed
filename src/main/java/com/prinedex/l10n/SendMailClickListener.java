/*
 * OK handler for the send-mail confirmation built in L10NResourceActivity.confirmSendMail; it
 * passes the activity's current language to sendMail.
 */
package com.prinedex.l10n;

import android.content.DialogInterface;

import com.gaoguai.ncam.magic.R;

import java.util.ArrayList;
import java.util.List;

class SendMailClickListener implements DialogInterface.OnClickListener {

	/**
	 * The activity whose language field is read and whose sendMail is called on each click.
	 */
	final L10NResourceActivity activity;

    SendMailClickListener(L10NResourceActivity activity) {

    	this.activity = activity;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
        
        // The list always holds exactly the current language, so sendMail takes its
        // single-attachment ACTION_SEND path.
        List<String> selectedLanguages = new ArrayList<String>();

        selectedLanguages.add(activity.language);

		if (selectedLanguages.size() > 0)
			activity.sendMail(selectedLanguages);
		else
			activity.showToast(R.string.l10n_toast_no_selection, true);
	}
}
