/*
 * Starts the app and checks that the index and tracker fragments both have views. It then saves a
 * monster named Goblin through the editor opened by the index add button, and expects exactly that
 * one monster in manager() after restart().
 */
package com.calletor.dmtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void showsBothScreensAndLoadsSavedDataAfterARestart() {
        start();
        assertNotNull(index().getView());
        assertNotNull(tracker().getView());

        click(index().getView().findViewById(R.id.addButton));
        MonsterEditor editor = dialog("monster_editor");
        type(view(editor.getDialog(), R.id.name_editText), "Goblin");
        button(editor.getDialog(), POSITIVE);

        restart();
        assertEquals(1, manager().monsterList.size());
        assertEquals("Goblin", manager().monsterList.get(0).name);
    }
}
