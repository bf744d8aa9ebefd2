/*
 * Base controller for pages that hide the surfing bar while attached. On attach it records whether
 * the bar was showing and, if so, hides it. On detach it shows the bar again only when it had been
 * showing. The feature is looked up in the constructor, so the context must already provide a
 * SurfingFeature.
 */
package com.app.lezhur;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContext;
import com.app.core.app.ManagedContextBase;
import com.app.lezhur.ui.surfing.SurfingFeature;

public class LzSubController extends Controller {

    private SurfingFeature mFeature;

    private boolean mParentShowSurfingBar = false;

    public LzSubController(ManagedContextBase managedContext) {
        super(managedContext);
        this.mFeature = ManagedContext.of(this.getContext()).queryFeature(SurfingFeature.class);
    }

    @Override
    protected void onAttachToStub() {
        super.onAttachToStub();
        // The state is read before hiding, so a bar that was already hidden stays hidden after
        // detach.
        mParentShowSurfingBar = this.mFeature.isSurfingBarShowing();
        if (mParentShowSurfingBar) {
            ManagedContext.of(this.getContext()).queryFeature(SurfingFeature.class)
                    .hideSurfingBar();
        }
    }

    @Override
    protected void onDetachFromStub() {

        if (mParentShowSurfingBar) {
            ManagedContext.of(this.getContext()).queryFeature(SurfingFeature.class)
                    .showSurfingBar();
        }
        // The bar is restored before the base detach runs.
        super.onDetachFromStub();
    }
}
