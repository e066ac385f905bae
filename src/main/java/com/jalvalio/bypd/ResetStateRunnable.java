package com.jalvalio.bypd;

import app.core.AppContext;

/**
 * Posted 3000 ms after a first back press; restores idle flowState 1.
 */
public final class ResetStateRunnable implements Runnable
{
    // back press state returns to normal
    @Override
    public final void run()
    {
        AppContext.flowState = 1;
    }
}
