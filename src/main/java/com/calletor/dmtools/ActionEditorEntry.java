/*
 * Displays one Action as a vertical row: its text sits in an EditText, and a nested row follows
 * for each sub-action, built recursively. A long press on the text opens a three-item menu with
 * ids 1 to 3 (edit, duplicate, delete), and each click is passed to popupMenuListener, which the
 * owner sets. Nested rows are given no listener, so their menus do nothing.
 */
package com.calletor.dmtools;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ActionEditorEntry extends LinearLayout
{
    EditText actionText;
    LinearLayout entry;
    LinearLayout subactionLayout;

    Action action;

    PopupMenu.OnMenuItemClickListener popupMenuListener;

    public ActionEditorEntry(Context context)
    {
        super(context);
        DefaultSettings(context);
    }

    public ActionEditorEntry(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        DefaultSettings(context);
    }

    // Inflate the entry layout and hook up the long-press menu
    private void DefaultSettings(Context context)
    {
        setOrientation(VERTICAL);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.action_editor_entry, this, true);
        actionText = (EditText) getChildAt(0);
        entry = (LinearLayout) getChildAt(1);
        subactionLayout = (LinearLayout) entry.getChildAt(1);

        actionText.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                showActionPopup();
                return true;
            }
        });
    }

    /**
     * Replaces any existing sub-rows. It recurses through advancedActions, so the nesting depth of
     * rows follows the depth of sub-actions.
     */
    public void setAction(Action action)
    {
        this.action = action;

        actionText.setText(action.getActionAsText());

        subactionLayout.removeAllViews();
        for (int i = 0; i < action.getNumberOfSubActions(); i++)
        {
            ActionEditorEntry subEntry = new ActionEditorEntry(getContext());
            subEntry.setAction(action.advancedActions.get(i));
            subactionLayout.addView(subEntry);
        }
    }

    public void showActionPopup()
    {
        // Anchored to the text view so the menu opens next to the row that was pressed.
        PopupMenu popup = new PopupMenu(getContext(), actionText);
        popup.getMenu().add(Menu.NONE, 1, 1, "Edit Action");
        popup.getMenu().add(Menu.NONE, 2, 2, "Duplicate Action");
        popup.getMenu().add(Menu.NONE, 3, 3, "Delete Action");


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if (popupMenuListener != null)
                {
                    popupMenuListener.onMenuItemClick(item);
                }

                // Always reports the click as handled, whether or not a listener is set.
                return true;
            }
        });

        popup.show();
    }
}
