/*
 * With item 1 of three disabled, selectNext and selectPrevious step over it and wrap past either
 * end. From 0, for example, selectNext gives 2, then 0.
 */
package Game;

import static org.junit.Assert.*;

import org.junit.Test;

public class SelectionListTest {

    @Test
    public void selectionSkipsDisabledItemsAndWraps() {
        SelectionList list = new SelectionList(3);
        list.layout();
        list.enabled[1] = false;
        list.selectNext();
        assertEquals(2, list.selected);
        list.selectNext();
        assertEquals(0, list.selected);
        list.selectPrevious();
        assertEquals(2, list.selected);
        list.selectPrevious();
        assertEquals(0, list.selected);
    }
}
