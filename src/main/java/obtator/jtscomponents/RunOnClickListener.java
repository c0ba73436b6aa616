/*
 * Mouse listener that runs its stored action on each click, whatever the button or click count.
 */
package obtator.jtscomponents;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RunOnClickListener extends MouseAdapter
{
    final Runnable action;
    final GradientPanel row;
    
    RunOnClickListener(GradientPanel row_, Runnable action_) {
        row = row_;
        action = action_;
    }
    
    public void mouseClicked(MouseEvent e) {
       action.run();
    }
}
