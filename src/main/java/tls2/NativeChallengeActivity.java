package tls2;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import app.security.challenge.ViewIds;

import com.nsoftware.ipworks3ds.sdk.core.ClientMultiSelectChallengeListener;
import com.nsoftware.ipworks3ds.sdk.core.ClientOutOfBandChallengeListener;
import com.nsoftware.ipworks3ds.sdk.core.ClientSingleSelectorChallengeListener;

/**
 * The challenge screen: filled from the ACS's last answer, it sends the entered answer on submit.
 */
public class NativeChallengeActivity extends ChallengeActivity implements ClientSingleSelectorChallengeListener,
        ClientMultiSelectChallengeListener, ClientOutOfBandChallengeListener {
    private String[][] selection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The submit action reads the answer when it is pressed, not when the screen is built.
        populateChallenge(this, this, view -> submitResponse(enteredAnswer(), this));
    }

    /**
     * The entered text, the chosen option's key, or the chosen options' keys joined by commas; an
     * out-of-band screen enters nothing.
     */
    public String enteredAnswer() {
        LinearLayout dataLayout = findViewById(ViewIds.challengeDataLayout);
        StringBuilder keys = new StringBuilder();
        // The first text field or radio group gives the answer at once; check boxes are gathered
        // only until one of those appears.
        for (int i = 0; i < dataLayout.getChildCount(); i++) {
            View child = dataLayout.getChildAt(i);
            if (child instanceof EditText) {
                return ((EditText) child).getText().toString();
            } else if (child instanceof RadioGroup) {
                // Radio button ids count up from radioIdBase, so the difference is the option's
                // index in selection. A difference below zero gives an empty answer.
                int index = ((RadioGroup) child).getCheckedRadioButtonId() - radioIdBase;
                return index >= 0 ? selection[index][0] : "";
            } else if (child instanceof CheckBox && ((CheckBox) child).isChecked()) {
                // A check box is matched to selection by its position among the layout's children,
                // so the boxes must come first and in the options' order.
                keys.append(keys.length() > 0 ? "," : "").append(selection[i][0]);
            }
        }
        // No ticked box, or an out-of-band screen, gives an empty string.
        return keys.toString();
    }

    @Override
    public void setSelection(String[][] selection) {
        this.selection = selection;
    }

    @Override
    public String[] getSelectionLabels() {
        // Null until setSelection is called.
        if (selection == null) {
            return null;
        }
        String[] labels = new String[selection.length];
        for (int i = 0; i < labels.length; i++) {
            // Each option is {key, label}: index 0 is sent and index 1 is shown.
            labels[i] = selection[i][1];
        }
        return labels;
    }

    @Override
    public boolean showsOobText() {
        return true;
    }
}
