/*
 * Hosts a single tapp from the intent in a full-screen FrameLayout. The layout gets the id
 * flActContainer so showTapp can place the tapp into it, and a missing tapp ends the activity at
 * once.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Tab;

/**
 * Shows one tapp (INTENT_EXTRA_TAPP) on its own, filling the screen.
 */
public class ExclusiveActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle _args) {
        Logger.enter();
        super.onCreate(_args);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.flActContainer);
        setContentView(container);

        Tab tab = getIntent().getParcelableExtra("INTENT_EXTRA_TAPP");
        if (tab == null)
            finish();
        else
            showTapp(R.id.flActContainer, tab);
    }
}
