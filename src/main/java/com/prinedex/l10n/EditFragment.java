/*
 * Shows one translatable string, its resource name and an editable translation, and writes the
 * edit back through the host L10NResourceActivity. onAttach reads the activity's language, and
 * onCreateView inflates the views and locks the editor for "ko". onViewCreated then loads the
 * StringRes passed in the arguments, and onPause hands the typed text to the activity's store
 * through saveEdit.
 */
package com.prinedex.l10n;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gaoguai.ncam.magic.R;

public class EditFragment extends Fragment {

    private TextView defText;
    private TextView resNameText;
    private EditText userEdit;
    private StringRes stringRes;
    private String language;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.l10n_translation_useredit, container, /*attachToRoot*/ false);

        if (savedInstanceState != null) {
            stringRes = savedInstanceState.getParcelable("INTENT_EXTRA_STRING_RES");
        }

        defText = (TextView)root.findViewById(R.id.def_string);
        resNameText = (TextView)root.findViewById(R.id.res_name);
        userEdit = (EditText)root.findViewById(R.id.user_string);
      	// isUnsupportedLanguage is false only for "ko", so that language gets a read-only field
      	// with no input type; every other code, including null, stays editable.
      	if (!L10NResourceActivity.isUnsupportedLanguage(language)) {
    		userEdit.setRawInputType(InputType.TYPE_NULL);
    		userEdit.setEnabled(false);
    	}
      	
        userEdit.addTextChangedListener(new EditTextWatcher(this));

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null && activity instanceof L10NResourceActivity) {
            language = ((L10NResourceActivity) activity).getLanguage();
        }
    }

    /**
     * Text identical to the existing translation is stored as "" so only real changes count: for
     * example, translation "Save" left as "Save" gives "", while typing "Enregistrer" keeps it.
     * The activity then puts the string into its store and, in two-pane mode, refreshes the list.
     */
    void saveEdit() {
        String old = stringRes.getTranslation();
        String user = userEdit.getText().toString();
        stringRes.setUserTranslation(user);
        if (user.equals(old)) {
            // clear the user string when it is unchanged from the existing translation
            stringRes.setUserTranslation("");
        }
        Activity activity = getActivity();
        if (activity instanceof L10NResourceActivity) {
            ((L10NResourceActivity)activity).saveTranslation(stringRes);
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // showEditor in the activity puts the string into the arguments; this replaces any value
        // read from savedInstanceState in onCreateView.
        stringRes = getArguments().getParcelable("INTENT_EXTRA_STRING_RES");
        if (stringRes != null) {
            setStringRes(stringRes);
        }
    }

    public void setStringRes(StringRes stringRes) {
        this.stringRes = stringRes;
        defText.setText(stringRes.getDefaultString());
        resNameText.setText(stringRes.getName());
        // Prefers a non-empty user translation, then a non-empty existing translation; for
        // example, user "" and translation "Open" shows "Open". When both are null or empty the
        // field gets null, which shows as empty.
        String userTransString = null;
        if (stringRes.getUserTranslation() != null && stringRes.getUserTranslation().length() > 0) {
            userTransString = stringRes.getUserTranslation();
        } else if (stringRes.getTranslation() != null && stringRes.getTranslation().length() > 0) {
            userTransString = stringRes.getTranslation();
        }
        userEdit.setText(userTransString);
        
        // show keyboard when there is no userTransString
        if (userTransString == null || userTransString.length() == 0) {
        	userEdit.requestFocus();

  			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
  			imm.showSoftInput(userEdit, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        
        // Runs whenever the fragment pauses or is popped off the back stack, so the typed text
        // reaches the store before the activity's onPause writes the file.
        saveEdit();
    }

}
