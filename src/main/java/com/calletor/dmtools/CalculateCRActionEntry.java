package com.calletor.dmtools;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Expandable row for one action: the main line shows name and damage, a tap reveals details and
 * sub actions, and a usage count is typed into the EditText.
 */
public class CalculateCRActionEntry extends LinearLayout
{
    LinearLayout background;    // The entry's background
    LinearLayout entry;         // The LinearLayout that holds the name / usage / detail entries
    RelativeLayout details;     // The details view that can be displayed or not
    RelativeLayout mainLayout;  // The top portion of the entry (used for text and clickable area)
    EditText usageEditText;     // An EditText to set the usage of the action
    TextView mainText;          // The action text
    TextView detailsText;       // The text for the action's details
    TextView downArrow;         // A down arrow to expand the detail view

    Action action;
    TextWatcher entryTextListener;

    /**
     * Forwards every usage edit to entryTextListener when one is set, so the owner hears about
     * changes without attaching to the EditText itself.
     */
    public TextWatcher usageTextListener = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            if(entryTextListener != null)
                entryTextListener.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if(entryTextListener != null)
                entryTextListener.onTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if(entryTextListener != null)
                entryTextListener.afterTextChanged(s);
        }
    };

    /**
     * Toggles the details: they open only when currently GONE, so a tap on either the main line or
     * the open details closes them again.
     */
    public View.OnClickListener entryClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            showDetails(details.getVisibility() == View.GONE);
        }
    };

    public CalculateCRActionEntry(Context context)
    {
        super(context);

        DefaultSettings(context);
    }

    public CalculateCRActionEntry(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        DefaultSettings(context);
    }
    private void DefaultSettings(Context context)
    {
        this.setOrientation(VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The child lookups below rely on the inflated layout order: background first, then entry
        // and details inside it, then usage, main layout, text and arrow.
        inflater.inflate(R.layout.calculate_cr_action_entry, this, true);

        // Set convenient references for all of the main elements
        background =    (LinearLayout) this.getChildAt(0);
        entry =         (LinearLayout) background.getChildAt(0);
        details =       (RelativeLayout) background.getChildAt(1);

        usageEditText = (EditText) entry.getChildAt(0);
        mainLayout =    (RelativeLayout) entry.getChildAt(1);
        mainText =      (TextView) mainLayout.getChildAt(0);
        downArrow =     (TextView) mainLayout.getChildAt(1);
        detailsText =   (TextView) details.getChildAt(0);

        // Add the on click listeners
        mainLayout.setOnClickListener(entryClickListener);
        details.setOnClickListener(entryClickListener);

        usageEditText.addTextChangedListener(usageTextListener);

    }

    /**
     * The down arrow is shown only while the details are hidden, so it always hints that there is
     * more to expand.
     */
    public void showDetails(boolean show)
    {
        if(show)
        {
            details.setVisibility(View.VISIBLE);
            downArrow.setVisibility(View.GONE);
        }
        else
        {
            details.setVisibility(View.GONE);
            downArrow.setVisibility(View.VISIBLE);
        }
    }

    // Configures the entry with an action
    public void setAction(Action action)
    {
        this.action = action;
        mainText.setText(action.getActionNameAndDamageAsText());

        // Every new action starts collapsed, even if the previous action on this entry was
        // expanded.
        showDetails(false);

        // Plain and damage-only actions without details or sub actions have nothing to expand
        if((action.displayType == Action.DISPLAY_NONE || action.displayType == Action.DISPLAY_DAMAGE_ONLY) &&
                action.details.length() < 1 && action.getNumberOfSubActions() == 0)
        {
            downArrow.setVisibility(View.GONE);
            // Only the main line is made non-clickable; the details layout keeps its listener but
            // stays hidden.
            mainLayout.setClickable(false);
        }
        else
        {
            mainLayout.setClickable(true);
            String text = action.getActionAsTextWithoutName();

            // Each sub action goes on its own line, indented by three spaces under the main
            // details.
            for(int i = 0; i < action.getNumberOfSubActions(); i++)
            {
                text += "\n   " + action.advancedActions.get(i).getActionAsText();
            }

            detailsText.setText(text);
        }
    }

    public void setUsage(int usage)
    {
        usageEditText.setText(Integer.toString(usage));
    }

    /**
     * Returns 0 when the field is empty or holds anything Integer.parseInt rejects, such as "1.5"
     * or "abc".
     */
    public int getUsage()
    {
        int usage = 0;
        try
        {
            usage = Integer.parseInt(usageEditText.getText().toString());
        }
        catch(Exception e)
        {

        }

        return usage;
    }
}
