/*
 * An AWT event with a new Object as its source and id 0, whose dispatch does nothing.
 */
package LorbeRo;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

class ActiveTask extends AWTEvent implements ActiveEvent
{
    ActiveTask()
    {
        super(new Object(),0);
    }

    public void dispatch()
    {
    }
}
