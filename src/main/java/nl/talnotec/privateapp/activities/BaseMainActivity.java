/*
 * Abstract activity that leaves transformPage to subclasses and keeps a shadow scroll value they
 * can read.
 */
package nl.talnotec.privateapp.activities;

import androidx.viewpager.widget.ViewPager;

import nl.talnotec.privateapp.core.AppActivity;

public abstract class BaseMainActivity extends AppActivity implements ViewPager.PageTransformer {
    protected float shadowScrollState = 0f;

    public void setShadowScrollState(float shadowScrollState) {
        this.shadowScrollState = shadowScrollState;
    }
}
