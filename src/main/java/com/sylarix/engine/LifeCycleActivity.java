package com.sylarix.engine;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the engine's activities: a FragmentActivity, so popups can be shown as fragments.
 */
public class LifeCycleActivity extends FragmentActivity {
}
