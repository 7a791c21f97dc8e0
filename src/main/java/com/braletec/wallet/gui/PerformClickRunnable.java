/*
 * Runnable that simulates a press on the activity's home button, letting the logout listener reuse
 * that button's own navigation.
 */
package com.braletec.wallet.gui;

final class PerformClickRunnable implements Runnable
{
    private LogoutClickListener parent;
    
    PerformClickRunnable(LogoutClickListener ac)
    {
        super();
        parent = ac;
    }

    @Override
    public final void run()
    {
    	parent.activity.homeButton.performClick();
    }
}
