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

        Monster goblin = new Monster();
        goblin.name = "Goblin";
        manager().insertNewMonsterIntoTable(goblin);

        restart();
        assertEquals(1, manager().monsterList.size());
        assertEquals("Goblin", manager().monsterList.get(0).name);
    }
}
