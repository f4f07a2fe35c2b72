/*
 * Hosts SummaryFragment as the whole content of the screen, passing it the launching intent's
 * extras. The up button leads to HomeActivity, either by rebuilding the task or by returning to a
 * home screen already in it.
 */
package com.solvalia.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.solvalia.android.titanmessage.R;

public class SummaryActivity extends ActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);

        FragmentManager fm = getSupportFragmentManager();
        Fragment summaryFragment = fm.findFragmentByTag(SummaryFragment.TAG);

        // After recreation the fragment manager restores the fragment under its tag, so a new one
        // is added only on first creation; otherwise two would stack.
        if (summaryFragment == null) {
            summaryFragment = SummaryFragment.instance(getIntent().getExtras());

            fm.beginTransaction()
                    .add(android.R.id.content, summaryFragment, SummaryFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean wasConsumed;

        if (item.getItemId() == android.R.id.home) {
            goHome();
            wasConsumed = true;
        }
        else {
            wasConsumed = super.onOptionsItemSelected(item);
        }

        return wasConsumed;
    }

    private void goHome() {
        final Intent upIntent = new Intent(this, HomeActivity.class);
        // True when this activity runs in another app's task. In that case a fresh HomeActivity is
        // started and this one finishes; otherwise navigateUpTo returns to the home screen in the
        // current task.
        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            startActivity(upIntent);
            finish();
        } else {
            NavUtils.navigateUpTo(this, upIntent);
        }
    }
}
