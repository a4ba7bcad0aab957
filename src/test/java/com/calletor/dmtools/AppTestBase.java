package com.calletor.dmtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The app as a user runs it: MainActivity started in Robolectric, its fragments and dialogs
 * found by their tags, views typed into and tapped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    MainActivity start() {
        // setup drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs main-looper work that was posted during startup, so fragments and dialogs are in
        // place.
        idle();
        return activity;
    }

    /** Closes the app and starts it again on the same database and settings. */
    MainActivity restart() {
        // Data inserted through manager() before this is read back by the new activity, which is
        // how tests check persistence.
        controller.pause().stop().destroy();
        return start();
    }

    DataManager manager() {
        return activity.manager;
    }

    /** A monster saved as the editor saves one. */
    Monster monster(String name, int challengeRating, int hitPoints) {
        Monster monster = new Monster();
        monster.name = name;
        monster.challengeRating = challengeRating;
        monster.hitPoints = hitPoints;
        manager().insertNewMonsterIntoTable(monster);
        return monster;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void menu(int itemId) {
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        idle();
    }

    MonsterIndexFragment index() {
        return (MonsterIndexFragment) fragment("monster_index_fragment");
    }

    InitiativeFragment tracker() {
        return (InitiativeFragment) fragment("initiative_fragment");
    }

    Fragment fragment(String tag) {
        // Commits that are still pending would not be found by tag otherwise.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The open dialog fragment of that tag, or null. */
    @SuppressWarnings("unchecked")
    <T extends DialogFragment> T dialog(String tag) {
        // A dialog shown by a posted task exists only after the looper has run; with no such
        // fragment the result is null.
        idle();
        return (T) fragment(tag);
    }

    static View view(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    static void type(View view, String text) {
        ((TextView) view).setText(text);
        idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** Taps one of an AlertDialog's own buttons (DialogInterface.BUTTON_POSITIVE, ...). */
    static void button(Dialog dialog, int which) {
        // Dialogs may be support or platform AlertDialogs, and each class has its own getButton.
        Button button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        click(button);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    /** Long-presses the index row at that position and picks the item of that title. */
    void longPress(int position, String title) {
        ListView list = index().listView;
        // getChildAt counts only visible rows, so the first visible position is subtracted.
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        idle();
        choose(title);
    }

    /** Taps the button and then the item of that title in the popup menu it opens. */
    static void popup(View button, String title) {
        click(button);
        choose(title);
    }

    /** Picks the row at that position in a Select*Dialog and taps its Select button. */
    void select(String tag, int listId, int position) {
        Dialog d = ((DialogFragment) dialog(tag)).getDialog();
        ((ListView) view(d, listId)).performItemClick(null, position, position);
        idle();
        click(view(d, R.id.select_button));
    }

    /** Taps the item of that title in the newest open popup menu. */
    static void choose(String title) {
        idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Newer windows come later in the list, so searching from the end finds the newest popup
        // before older ones.
        for (int i = names.length - 1; i >= 0; i--) {
            ListView list = findList(windows.getRootView(names[i]));
            if (list != null) {
                for (int j = 0; j < list.getAdapter().getCount(); j++) {
                    // Items are matched by their toString text.
                    if (title.equals(list.getAdapter().getItem(j).toString())) {
                        list.performItemClick(list.getChildAt(j), j, list.getAdapter().getItemId(j));
                        idle();
                        return;
                    }
                }
            }
        }
        // No open window has an item of that title.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search that returns the first ListView found, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
    static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
    static final int NEUTRAL = DialogInterface.BUTTON_NEUTRAL;
}
